// Replacement for the sliding-row widget's SlideView (working replacement): a list row whose
// content a left drag slides aside to reveal the delete area `holder` from R.layout.slide_view_merge.
package com.ryg.slideview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnenix.vte.R;

public class SlideView extends LinearLayout {
	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		void onSlide(View view, int status);
	}

	private final ViewGroup viewContent;
	private final View holder;
	private final int touchSlop;
	private OnSlideListener listener;
	private float downX, downY;
	private int startScroll;
	private boolean dragging;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.slide_view_merge, this);
		viewContent = (ViewGroup) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		viewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		listener = onSlideListener;
	}

	public void shrink() {
		// Snaps the row shut at once, where the library's SlideView scrolls it back smoothly with
		// a Scroller.
		scrollTo(0, 0);
	}

	private void slide(int status) {
		if (listener != null) {
			listener.onSlide(this, status);
		}
	}

	// Fed by ListViewCompat; true while this row is being dragged sideways.
	public boolean onRequireTouchEvent(MotionEvent event) {
		float dx = event.getX() - downX;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			startScroll = getScrollX();
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				dragging = true;
				slide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
			}
			if (dragging) {
				scrollTo(Math.max(0, Math.min(holder.getWidth(), (int) (startScroll - dx))), 0);
			}
			return dragging;
		default:
			if (!dragging) {
				return false;
			}
			dragging = false;
			boolean open = getScrollX() * 2 > holder.getWidth();
			// Jumps straight to the open or closed position, where the library's SlideView
			// animates the row there.
			scrollTo(open ? holder.getWidth() : 0, 0);
			slide(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
			return true;
		}
	}
}
