/*
 * Base class for windows hosted by the main frame. Subclasses override onResume, onPause and
 * onActivityResult, which do nothing here.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

/** 主框架中的一个窗口 */
public class WindowsBase extends LinearLayout {
	/** true：窗口下方显示导航栏 */
	public boolean isShowMainMenu = true;
	/**
	 * FrameParent sets this to true.
	 */
	public boolean isRootWindow = false;

	public WindowsBase(Context context) {
		super(context);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
