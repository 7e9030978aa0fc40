/*
 * Builds the 300 ms horizontal slides used for window switches and for Banner's image changes.
 */
package com.valnenix.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** 窗口切换的滑动动画 */
public class AnimationRes {
	public static Animation inFromRightAnimation() {
		return slide(1, 0);
	}

	public static Animation outToLeftAnimation() {
		return slide(0, -1);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1, 0);
	}

	public static Animation outToRightAnimation() {
		return slide(0, 1);
	}

	private static Animation slide(float fromX, float toX) {
		// fromX and toX are fractions of the parent's width: 1 starts one full width to the right,
		// -1 one width to the left, and 0 in place. Vertical offsets stay 0.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		a.setDuration(300);
		return a;
	}
}
