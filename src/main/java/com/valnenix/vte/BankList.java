/*
 * Shows a paged list for the current user, fetching each page from BaseDataService.messgeList with
 * Define.CountEveryPage rows per page. The first page decides whether an empty-state layout or the
 * XListView is shown. getView turns each item map into a row with title, content and createDate.
 */
package com.valnenix.vte;

import android.content.Context;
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

public class BankList extends BaseXListView {

	public BankList(Context context) {
		super(context, R.layout.forumpostlist);
		// Names the same results array that getDataSource reads from each page.
		setArrayName("results");
		
		super.startRefresh();
		
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException,
			JSONException {

		JSONObject jobj = BaseDataService
				.messgeList(Data.getInstance().userId, pageNum, Define.CountEveryPage);

		JSONArray results = jobj.getJSONArray("results");
		// Only an empty first page shows the empty layout; an empty page 3 keeps the list visible,
		// so rows already loaded stay on screen.
		if(pageNum==1&&results.length()==0){
			// Visibility changes go through mHandler so they run on the handler's thread, since
			// this method also does the network request.
			mHandler.post(new Runnable() {
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.VISIBLE);
					((XListView)(layoutMain.findViewById(R.id.xListView))).setVisibility(View.GONE);
				}
			});
			
		}else{
			mHandler.post(new Runnable() {
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.GONE);
					((XListView)(layoutMain.findViewById(R.id.xListView))).setVisibility(View.VISIBLE);
				}
			});
		}
		
		return jobj;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {

		// Positions at or past items.size() get convertView back unchanged; otherwise a new row is
		// inflated every time, ignoring convertView.
		if (position < items.size()) {
			convertView = inflater.inflate(R.layout.vte_bank_list, null);

			TextView tvNotice_listTitle=(TextView) convertView.findViewById(R.id.tvNotice_listTitle);
			TextView tvNotice_listContent=(TextView) convertView.findViewById(R.id.tvNotice_listContent);
			TextView tvNotice_listDate=(TextView) convertView.findViewById(R.id.tvNotice_listDate);
			
			Map map = (Map) items.get(position);
			final String id=map.get("messageId").toString();
			String title=map.get("title").toString();
			String content=map.get("content").toString();
			String createDate=map.get("createDate").toString();

			tvNotice_listTitle.setText(title);
			tvNotice_listContent.setText(content);
			tvNotice_listDate.setText(createDate);
			
			convertView.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {

				}
			});
		}
		return convertView;
	}
}
