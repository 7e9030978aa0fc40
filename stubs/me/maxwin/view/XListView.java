// Replacement for the pull-to-refresh list me.maxwin.view.XListView (working replacement): a ListView
// whose header, pulled down past its height and released, calls onRefresh(), and whose 加载更多
// footer, clicked, calls onLoadMore().
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.vte.R;

public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final View header, headerArrow, headerProgress, footerContent, footerProgress;
	private final TextView headerHint, footerHint;
	private final int headerHeight;
	private IXListViewListener listener;
	private boolean refreshEnable = true, refreshing, loading;
	private int visible;
	private float lastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = inflate(context, R.layout.xlistview_header, null);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		setHeaderVisible(0);
		addHeaderView(header, null, false);
		setHeaderDividersEnabled(false);
		View footer = inflate(context, R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		// Loading more starts only on a click of the footer here, while the library's XListView
		// also starts it when the list is pulled up past its footer.
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading && listener != null) {
					loading = true;
					footerHint.setText("正在加载...");
					footerProgress.setVisibility(VISIBLE);
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		stopLoadMore();
		setPullLoadEnable(false);
	}

	// The header shows its bottom `height` pixels by pulling its top padding up.
	private void setHeaderVisible(int height) {
		visible = Math.max(0, height);
		header.setPadding(0, visible - headerHeight, 0, 0);
		if (!refreshing) {
			headerHint.setText(visible > headerHeight ? "松开刷新数据" : "下拉刷新");
			headerArrow.setVisibility(VISIBLE);
			headerProgress.setVisibility(GONE);
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		if (!enable) {
			setHeaderVisible(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		footerContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderVisible(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText("加载更多");
		footerProgress.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				// The header grows one pixel per pixel dragged, where the library's XListView
				// divides the drag by a damping ratio.
				setHeaderVisible(visible + (int) dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (refreshEnable && !refreshing && visible > headerHeight && listener != null) {
				refreshing = true;
				headerHint.setText("正在加载...");
				headerArrow.setVisibility(GONE);
				headerProgress.setVisibility(VISIBLE);
				// Header sizes are set at once throughout this class, where the library's
				// XListView animates the header back with a Scroller.
				setHeaderVisible(headerHeight);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderVisible(0);
			}
		}
		return super.onTouchEvent(ev);
	}
}
