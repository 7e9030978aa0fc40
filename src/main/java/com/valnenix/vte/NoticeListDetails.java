/*
 * Shows one notice, chosen by the messageId extra. The notice is fetched on a worker thread, and
 * the title, date and content views are filled through mHandler. The details layout becomes
 * visible only after a code-100 response. Any other code shows a failure popup, and network or
 * JSON errors show a hint instead. Back finishes with RESULT_OK, which makes the hosting Notice
 * screen reload its list.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListDetails extends Activity {
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	
	private String messageId;
	private LinearLayout layoutNotice_details;
	private TextView tvNotice_detailsTitle;
	private TextView tvNotice_detailsDate;
	private TextView tvNotice_detailsContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_notice_list_details);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		// Set by NoticeList rows from the row's messageId.
		messageId = this.getIntent().getStringExtra("messageId");
		layoutNotice_details = (LinearLayout) findViewById(R.id.layoutNotice_details);
		tvNotice_detailsTitle = (TextView) findViewById(R.id.tvNotice_detailsTitle);
		tvNotice_detailsDate = (TextView) findViewById(R.id.tvNotice_detailsDate);
		tvNotice_detailsContent = (TextView) findViewById(R.id.tvNotice_detailsContent);
		ImageView ivNotice_detailsBack = (ImageView) findViewById(R.id.ivNotice_detailsBack);
		ivNotice_detailsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		show();
	}
	
	private void show(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsobj = BaseDataService.messageDtl(messageId);
					int code = jsobj.getInt("code");
					if(code == 100){
						final JSONObject result = jsobj.getJSONObject("results");
						// The views are updated on the UI thread, so the map parsing and the
						// setText calls both happen inside the posted Runnable.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								layoutNotice_details.setVisibility(View.VISIBLE);
								Map map = JsonUtils.parseJson(result);
								String title = map.get("title").toString();
								String content = map.get("content").toString();
								String createDate = map.get("createDate").toString();
								tvNotice_detailsTitle.setText(title);
								tvNotice_detailsDate.setText(createDate);
								// Eight leading spaces indent the first line of the body like a
								// paragraph.
								tvNotice_detailsContent.setText("        "+content);
							}
						});
					} else {
						DialogUtils.showPopMsgInHandleThread(NoticeListDetails.this, mHandler, "解析失败，请稍后再试！");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(NoticeListDetails.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(NoticeListDetails.this, "数据异常，请稍后重试..");
				}
			}
		}).start();
	}
}
