/*
 * A root window that reports its most recently added child as the current window.
 */
package com.valnenix.utils.ui;

import android.content.Context;

/** 根窗口：其中显示的窗口是它最上面的子窗口 */
public class FrameParent extends WindowsBase {
	public FrameParent(Context context) {
		super(context);
		isRootWindow = true;
	}

	public WindowsBase getCurrentDialog() {
		// Children stack in the order they were added, so the last one is on top; with no
		// children, getChildAt(-1) gives null.
		return (WindowsBase) getChildAt(getChildCount() - 1);
	}
}
