// Replacement for the gesture-lock widget's GestureContentView (working replacement): the frame
// that holds a GestureDrawline and puts it into the screen's container.
package com.wujay.fund.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GestureContentView extends FrameLayout {
	private final GestureDrawline drawline;

	public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureCallBack callBack) {
		super(context);
		drawline = new GestureDrawline(context, isVerify, passWord, callBack);
		addView(drawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void clearDrawlineState(long delayTime) {
		drawline.clearDrawlineState(delayTime);
	}
}
