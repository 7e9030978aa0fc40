// Replacement for the sliding-row widget's ListViewCompat (working replacement): a ListView that
// hands sideways drags to the SlideView row under the finger; taps still reach the item click listener.
package com.ryg.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ListViewCompat extends ListView {
	private SlideView row;
	private boolean rowDragging;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			View v = getChildAt(position - getFirstVisiblePosition());
			row = position != INVALID_POSITION && v instanceof SlideView ? (SlideView) v : null;
			rowDragging = false;
		}
		if (row != null && row.onRequireTouchEvent(event)) {
			if (!rowDragging) {
				// The row took the drag: end the list's own press so no item click follows.
				rowDragging = true;
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
