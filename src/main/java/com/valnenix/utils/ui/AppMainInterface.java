/*
 * Lists the operations the main frame offers to its hosted windows, which reach it through
 * Application.appMain.
 */
package com.valnenix.utils.ui;

import android.content.Context;

/** 主框架提供给各窗口的操作 */
public interface AppMainInterface {
	void setSubDialog(String key, boolean isFastRefresh);

	void setDialog(String key);

	void showWindow(WindowsBase win);

	void closeWindow(WindowsBase win);

	void showMainMenu(boolean visable);

	WindowsBase getCurrentWindow();

	Context getAppContext();
}
