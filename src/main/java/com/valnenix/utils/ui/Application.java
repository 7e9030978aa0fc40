/*
 * Holds one static reference, which stays null until the main frame assigns it.
 */
package com.valnenix.utils.ui;

/** 当前主框架的引用 */
public class Application {
	public static AppMainInterface appMain;
}
