/*
 * Lists the signed-in user's recent transfer contacts and lets the user either tap one or look up
 * a payee by account or mobile number, then opens TransferPass for that payee. Server calls run on
 * plain worker threads, and each result is posted back through mHandler to change views on the
 * main thread. show() fills mlist and one inflated row per contact, and a row's tag is its index
 * into mlist. When TransferPass finishes with result code 223, onActivityResult calls show() again
 * to rebuild the list.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends Activity {
	/**
	 * Created when the activity is constructed, so it posts to the main thread; worker threads use
	 * it for every view change, and ProgressDialogEx receives it too.
	 */
	private Handler mHandler = new Handler();
	private LayoutInflater factory;
	private ProgressDialogEx progressDlgEx;
	private List listPeopleInfo=new ArrayList();
	private InputMethodManager imm;
    private EditText etTransfer_tel;
    private LinearLayout layoutTransfer_zuijin;
	private LinearLayout layoutTransfer_main;
	/**
	 * Holds the list behind the rows currently on screen; a row's tag indexes into it, so it is
	 * replaced in the same step that rebuilds the rows.
	 */
	private List mlist=new ArrayList();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_transfer);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(Transfer.this, mHandler);
		// getStringArrayListExtra returns null when the caller supplied no "list" extra, replacing
		// the empty list.
		listPeopleInfo=this.getIntent().getStringArrayListExtra("list");
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		etTransfer_tel=(EditText) findViewById(R.id.etTransfer_tel);
		layoutTransfer_zuijin=(LinearLayout) findViewById(R.id.layoutTransfer_zuijin);
		layoutTransfer_main=(LinearLayout) findViewById(R.id.layoutTransfer_main);
		ImageView ivTransfer_back=(ImageView) findViewById(R.id.ivTransfer_back);
		ivTransfer_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etTransfer_tel.getWindowToken(), 0);
				// The caller receives result code 224 whenever the back icon closes this screen.
				Transfer.this.setResult(224);
				Transfer.this.finish();
			}
		});
		TextView tvTransfer_next=(TextView) findViewById(R.id.tvTransfer_next);
		tvTransfer_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String et_tel=etTransfer_tel.getText().toString();
				// Empty input and the user's own mobile (Data.mobile) are rejected with a prompt;
				// any other text starts a server search.
				if(et_tel.equals("")){
					Data.getInstance().showTishiText(Transfer.this, "请输入对方账号/手机号..");
				}else if(et_tel.equals(Data.getInstance().mobile)){
					Data.getInstance().showTishiText(Transfer.this, "双方账号相同，请核对后重试");
				}else{
					showFindNext(et_tel);
				}
				
			}
		});
		// The recent-contact list loads as soon as the views are bound.
		show();
	}
	//最近好友
		private void show(){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						progressDlgEx.simpleModeShowHandleThread();
						JSONObject jsobj = BaseDataService.MyAccountsList(Data.getInstance().userId);
						if(jsobj.getInt("code")==100){
							JSONArray results = jsobj.getJSONArray("results");
							final List list = JsonUtils.parseJsonArray(results);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// With an empty result the whole section is hidden and mlist
									// keeps its old contents.
									if(list.size()==0){
										layoutTransfer_zuijin.setVisibility(View.GONE);
									}else{
										layoutTransfer_zuijin.setVisibility(View.VISIBLE);
										// Old rows are cleared first, so a reload after a transfer
										// does not show the same contacts twice.
										layoutTransfer_main.removeAllViews();
										mlist=list;
										for (int i = 0; i < list.size(); i++) {
											Map map=(Map) list.get(i);
											String userName = map.get("userName").toString();
											String mobile = map.get("mobile").toString();
											String icon = map.get("icon").toString();
											
											LinearLayout payeeView = (LinearLayout) factory.inflate(R.layout.vte_transfer_view, null);
											layoutTransfer_main.addView(payeeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
											TextView tvGiveView_name=(TextView) payeeView.findViewById(R.id.tvGiveView_name);
											TextView tvGiveView_tel=(TextView) payeeView.findViewById(R.id.tvGiveView_tel);
											tvGiveView_name.setText(userName);
											tvGiveView_tel.setText(mobile);
											RoundAngleImageView ivI_image = (RoundAngleImageView) payeeView.findViewById(R.id.ivGiveView_img);
											// Converts 30 dp to this device's pixel size for the
											// round avatar.
											int w = DensityUtil.dip2px(Transfer.this, 30);
											int h = DensityUtil.dip2px(Transfer.this, 30);
											ivI_image.setParam(w,h);
											ivI_image.setArc(true, true, true, true);
											try {
												// Icon values are paths appended to
												// Define.BASEADDR1. An exception while loading one
												// image is caught, so the remaining rows are still
												// built.
												ImageLoader.getInstance().displayImage(
														Define.BASEADDR1 + icon, 
														ivI_image, Define.getDisplayImageOptions());
											} catch (Exception e) {
												e.printStackTrace();
											}
											// The row keeps its position. For example, the third
											// row has tag 2, and a tap on it opens mlist.get(2).
											payeeView.setTag(i);
											payeeView.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													int index =(Integer) v.getTag();
													showPeopleView(index);
												}
											});
										}
									}
								}
							});
						}
					} catch (NetConnectionException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs on every path, including after the UI update has been queued, so
						// the progress dialog never stays open.
						progressDlgEx.closeHandleThread();
					}
				}
			}).start();
		}
		//查找用户
		protected void showFindNext(final String et_tel) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						progressDlgEx.simpleModeShowHandleThread();
						final JSONObject jsobj = BaseDataService.searchMobileUser(et_tel );
						String msg=jsobj.getString("msg");
						if (jsobj.getInt("code") == 100) {//表示数据下载成功
							final JSONObject results = jsobj.getJSONObject("results");
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Map map=JsonUtils.parseJson(results);
									String userName = map.get("userName").toString();
									String mobile = map.get("mobile").toString();
									String icon = map.get("icon").toString();
									String recUserId = map.get("userId").toString();
									showPeople(userName,mobile,icon,recUserId);
								}
							});
						}else {//表示数据下载失败
							DialogUtils.showPopMsgInHandleThread(Transfer.this, mHandler, msg);
						}
					} catch (NetConnectionException e) {
						// Network and JSON failures both print the trace and show a retry prompt
						// instead of opening the next screen.
						e.printStackTrace();
						Data.getInstance().showTishiText(Transfer.this, "网络连接失败，请稍后重试..");
					} catch (JSONException e) {
						e.printStackTrace();
						Data.getInstance().showTishiText(Transfer.this, "数据异常，请稍后重试..");
					} finally {
						progressDlgEx.closeHandleThread();
					}
				}
			}).start();
		}
		
		/**
		 * Resolves a tapped row against mlist using the same keys as a search result, so both
		 * paths open TransferPass the same way.
		 */
		private void showPeopleView(int index) {
			Map map=(Map) mlist.get(index);
			String userName = map.get("userName").toString();
			String mobile = map.get("mobile").toString();
			String icon = map.get("icon").toString();
			String recUserId = map.get("userId").toString();
			showPeople(userName,mobile,icon,recUserId);
		}

		/**
		 * Posting through mHandler starts TransferPass on the main thread whatever thread the
		 * caller is on. Request code 0 is not checked when the result comes back.
		 */
		private void showPeople(final String userName,final String mobile,final String icon,final String recUserId) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.putExtra("userName", userName);
					intent.putExtra("mobile", mobile);
					intent.putExtra("icon", icon);
					intent.putExtra("recUserId", recUserId);
					intent.setClass(Transfer.this, TransferPass.class);
					startActivityForResult(intent, 0);
				}
			});
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only code 223, which TransferPass sets after a successful transfer, reloads the
			// list; other codes and the request code are ignored.
			if (resultCode == 223) {
				show();
			}
		}
	

}
