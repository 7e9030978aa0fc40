// Replacement for the gesture-lock widget's GestureDrawline (working replacement): a 3×3 grid of
// points that a drag joins; the code is the joined points' numbers 1-9 in order.
package com.wujay.fund.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GestureDrawline extends View {
	public interface GestureCallBack {
		void onGestureCodeInput(String inputCode);

		void checkedSuccess();

		void checkedFail();
	}

	private final boolean isVerify;
	private final String passWord;
	private final GestureCallBack callBack;
	private final List<Integer> points = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float fingerX = -1, fingerY;
	private final Runnable clear = new Runnable() {
		@Override
		public void run() {
			points.clear();
			invalidate();
		}
	};

	public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint.setStrokeWidth(6);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(w, resolveSize(w, heightMeasureSpec));
	}

	// Point i (0-8) sits in row i/3, column i%3 of the centred square.
	private float cx(int i) {
		int s = Math.min(getWidth(), getHeight());
		return (getWidth() - s) / 2f + s * (2 * (i % 3) + 1) / 6f;
	}

	private float cy(int i) {
		int s = Math.min(getWidth(), getHeight());
		return (getHeight() - s) / 2f + s * (2 * (i / 3) + 1) / 6f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 12f;
		for (int i = 0; i < 9; i++) {
			paint.setColor(points.contains(i) ? Color.rgb(0x3b, 0x9b, 0xe8) : Color.LTGRAY);
			paint.setStyle(points.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(cx(i), cy(i), r, paint);
		}
		paint.setColor(Color.rgb(0x3b, 0x9b, 0xe8));
		for (int k = 1; k < points.size(); k++) {
			canvas.drawLine(cx(points.get(k - 1)), cy(points.get(k - 1)), cx(points.get(k)), cy(points.get(k)), paint);
		}
		if (fingerX >= 0 && !points.isEmpty()) {
			int last = points.get(points.size() - 1);
			canvas.drawLine(cx(last), cy(last), fingerX, fingerY, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			removeCallbacks(clear);
			points.clear();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			fingerX = -1;
			invalidate();
			if (points.isEmpty()) {
				return true;
			}
			StringBuilder code = new StringBuilder();
			for (int p : points) {
				code.append(p + 1);
			}
			if (!isVerify) {
				callBack.onGestureCodeInput(code.toString());
			} else if (code.toString().equals(passWord)) {
				callBack.checkedSuccess();
			} else {
				callBack.checkedFail();
			}
			return true;
		}
		float hit = Math.min(getWidth(), getHeight()) / 9f;
		for (int i = 0; i < 9; i++) {
			if (!points.contains(i) && Math.abs(x - cx(i)) < hit && Math.abs(y - cy(i)) < hit) {
				points.add(i);
			}
		}
		fingerX = x;
		fingerY = y;
		invalidate();
		return true;
	}

	public void clearDrawlineState(long delayTime) {
		postDelayed(clear, delayTime);
	}
}
