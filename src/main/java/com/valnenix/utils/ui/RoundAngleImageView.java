/*
 * An ImageView that clips its picture to a rectangle whose chosen corners are rounded.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 圆角图片 */
public class RoundAngleImageView extends ImageView {
	private float roundWidth, roundHeight;
	/** 左上、右上、右下、左下 */
	private boolean[] arc = new boolean[4];

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 圆角的横向、纵向半径(px) */
	public void setParam(int roundWidth, int roundHeight) {
		this.roundWidth = roundWidth;
		this.roundHeight = roundHeight;
		invalidate();
	}

	/** 哪几个角是圆角 */
	public void setArc(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
		// The arguments give left-bottom before right-bottom, but the array keeps clockwise order,
		// so the last two are swapped here.
		arc = new boolean[] { leftTop, rightTop, rightBottom, leftBottom };
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float[] radii = new float[8];
		for (int i = 0; i < 4; i++) {
			if (arc[i]) {
				// addRoundRect reads radii as x/y pairs per corner, clockwise from the top-left,
				// so corner i uses slots 2i and 2i+1. For example, arc[0] with setParam(10, 8)
				// sets radii[0]=10 and radii[1]=8, and unrounded corners keep 0.
				radii[2 * i] = roundWidth;
				radii[2 * i + 1] = roundHeight;
			}
		}
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
		canvas.save();
		// The clip is set before the image draws so the corners are cut away; restore removes it
		// afterward.
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
