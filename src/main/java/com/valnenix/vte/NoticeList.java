/*
 * Shows a paged list of notices for Data.userId by overriding getDataSource and getView from
 * BaseXListView, with rows taken from each page's "results" array. An empty first page swaps the
 * list for the empty-state layout, and any other page keeps the list visible. Each row shows an
 * unread marker and, when tapped, opens NoticeListDetails for its messageId through the hosting
 * Activity.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告列表
 */
public class NoticeList extends BaseXListView {
	public NoticeList(Context context) {
		super(context, R.layout.forumpostlist);
		// Names the JSON array holding the rows; it matches the key read in getDataSource.
		setArrayName("results");
		
		// Loading starts as soon as the view is built, so the hosting activity does not have to
		// trigger it.
		super.startRefresh();
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException{
		JSONObject jobj = BaseDataService.messgeList(Data.getInstance().userId, pageNum, Define.CountEveryPage);
		JSONArray results = jobj.getJSONArray("results");
		// Only an empty first page counts as empty. For example, page 2 with 0 results still shows
		// the list, because page 1 rows are already in it. Visibility changes are posted through
		// mHandler rather than applied here directly.
		if(pageNum == 1 && results.length() == 0){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.VISIBLE);
					((XListView) layoutMain.findViewById(R.id.xListView)).setVisibility(View.GONE);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.GONE);
					((XListView) layoutMain.findViewById(R.id.xListView)).setVisibility(View.VISIBLE);
				}
			});
		}
		return jobj;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		// Positions at or beyond items.size() return convertView untouched.
		if (position < items.size()) {
			convertView = inflater.inflate(R.layout.vte_notice_list, null);
			TextView tvNotice_listTitle = (TextView) convertView.findViewById(R.id.tvNotice_listTitle);
			TextView tvNotice_listContent = (TextView) convertView.findViewById(R.id.tvNotice_listContent);
			TextView tvNotice_listDate = (TextView) convertView.findViewById(R.id.tvNotice_listDate);
			TextView tvNotice_listRead = (TextView) convertView.findViewById(R.id.tvNotice_listRead);
			Map map = (Map) items.get(position);
			final String messageId = map.get("messageId").toString();
			String title = map.get("title").toString();
			String content = map.get("content").toString();
			String createDate = map.get("createDate").toString();
			String isRead = map.get("isRead").toString();
			// An isRead value of "0" shows the unread marker; any other value hides it.
			if(isRead.equals("0")){
				tvNotice_listRead.setVisibility(View.VISIBLE);
			} else {
				tvNotice_listRead.setVisibility(View.GONE);
			}
			tvNotice_listTitle.setText(title);
			tvNotice_listContent.setText(content);
			tvNotice_listDate.setText(createDate);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The id travels as a string extra, which NoticeListDetails reads back by the
					// same key.
					intent.putExtra("messageId", messageId);
					intent.setClass(getContext(), NoticeListDetails.class);
					((Activity)getContext()).startActivityForResult(intent, 0);
				}
			});
		}
		return convertView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes after the base handling, so read state changed in the detail screen is shown.
		super.onActivityResult(requestCode, resultCode, data);
		startRefresh();
	}
}
