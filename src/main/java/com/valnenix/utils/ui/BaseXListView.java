/*
 * Base class for windows that show a server list page by page in an XListView. Pulling down or
 * calling startRefresh loads page 1, and pulling up loads the next page. Subclasses supply the
 * server call in getDataSource and the rows in getView, and must call setArrayName first. Fetching
 * runs on a new thread, and results are applied through mHandler.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.vte.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/** 分页列表窗口：下拉刷新，上拉加载下一页 */
public abstract class BaseXListView extends WindowsBase implements XListView.IXListViewListener {
	protected View layoutMain;
	/**
	 * Bound to the constructing thread's looper, so the window must be built on the main thread
	 * for the list updates to run there.
	 */
	protected Handler mHandler = new Handler();
	protected List items = new ArrayList();
	private String arrayName;
	private int pageNum;
	private LayoutInflater inflater;
	private XListView listView;
	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return BaseXListView.this.getView(position, convertView, parent, inflater);
		}
	};

	public BaseXListView(Context context, int layoutId) {
		super(context);
		inflater = LayoutInflater.from(context);
		// The layout must contain views with the ids xListView and layout_listView.
		layoutMain = inflater.inflate(layoutId, null);
		addView(layoutMain, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView = (XListView) layoutMain.findViewById(R.id.xListView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
	}

	/** 服务器返回中列表数组的名字 */
	public void setArrayName(String arrayName) {
		this.arrayName = arrayName;
	}

	public void startRefresh() {
		load(1);
	}

	@Override
	public void onRefresh() {
		load(1);
	}

	@Override
	public void onLoadMore() {
		load(pageNum + 1);
	}

	private void load(final int page) {
		new Thread(() -> {
			List list = null;
			try {
				list = JsonUtils.parseJsonArray(getDataSource(page).getJSONArray(arrayName));
			} catch (Exception e) {
				e.printStackTrace();
			}
			final List got = list;
			mHandler.post(() -> {
				// Page 1 replaces the list, even when it comes back empty; a later page is added
				// only when it has rows. pageNum moves only on success: if page 3 returns empty,
				// pageNum stays 2 and the next pull asks for page 3 again. A failed fetch leaves
				// the list unchanged.
				if (got != null && (page == 1 || !got.isEmpty())) {
					if (page == 1) {
						items.clear();
					}
					items.addAll(got);
					pageNum = page;
					adapter.notifyDataSetChanged();
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				// layout_listView is visible only while there are no rows.
				layoutMain.findViewById(R.id.layout_listView).setVisibility(items.isEmpty() ? VISIBLE : GONE);
			});
		}).start();
	}

	public abstract JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException;

	public abstract View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
}
