/*
 * Lists the user's bound bank cards in a swipe-to-reveal list whose revealed area deletes a card.
 * initView fetches the cards on a worker thread, then on the UI thread keeps the raw maps in mList
 * and mirrors them into mMessageItems, which SlideAdapter renders. Both lists share indexes, so a
 * row position refers to the same card in each. When started with isChoose 1, tapping a row
 * returns that card's map with result 45. A delete, or the return of any child screen, reruns
 * initView.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.ryg.slideview.ListViewCompat;
import com.ryg.slideview.SlideView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡列表
 */
public class Bank extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, SlideView.OnSlideListener {
	private static final String TAG = "Address";
	private Handler mHandler = new Handler();
	private ListViewCompat mListView;
	private LinearLayout layoutBank_main;
	private LinearLayout layoutBank_empty;
	private ProgressDialogEx progressDlgEx;
	/**
	 * 1 means pick mode, read from the isChoose extra; it is 0 when the extra is absent.
	 */
	private int isChoose=0;
	/**
	 * Raw card maps from the last load, read by position in onItemClick and onClick; null until
	 * the first load succeeds.
	 */
	private List mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_bank);
		progressDlgEx=new ProgressDialogEx(this, mHandler);
		isChoose=getIntent().getIntExtra("isChoose", 0);
		layoutBank_main=(LinearLayout)findViewById(R.id.layoutBank_main);
		layoutBank_empty=(LinearLayout)findViewById(R.id.layoutBank_empty);
		initView();
		ImageView ivBank_back=(ImageView)findViewById(R.id.ivBank_back);
		ivBank_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView ivBank_add=(ImageView)findViewById(R.id.ivBank_add);
		ivBank_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.setClass(Bank.this,BankAdd.class);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * Each call starts a new fetch and installs a new SlideAdapter. The adapter is assigned before
	 * the posted Runnable can run, because both run on the UI thread and the post waits behind the
	 * current call, so notifyDataSetChanged always has an adapter. The finally block closes the
	 * progress dialog in every case.
	 */
	private void initView() {
		mListView = (ListViewCompat) findViewById(R.id.list);
		new Thread(new Runnable(){
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				JSONObject jsobj;
				try {
					progressDlgEx.simpleModeShowHandleThread();
					jsobj = BaseDataService.userBankList(Data.getInstance().userId);
					if(jsobj.getInt("code")==100){
		        		JSONArray results = jsobj.getJSONArray("results");
		        		final List list =JsonUtils.parseJsonArray(results);
		        		mHandler.post(new Runnable() {
							@Override
							public void run() {
								mList=list;
								// Cleared before refilling so that a reload, such as the one after
								// a delete, does not duplicate rows.
								mMessageItems.clear();
								if(list.size()!=0){
									layoutBank_main.setVisibility(View.VISIBLE);
									layoutBank_empty.setVisibility(View.GONE);
									for (int i = 0; i < list.size(); i++) {
										Map map =(Map)list.get(i);
										MessageItem mItem = new MessageItem();
										String bindBankId =map.get("bindBankId").toString();
										mItem.bankId = map.get("bankId").toString();
										mItem.name =map.get("bankName").toString();
										mItem.bankCard =map.get("bankCard").toString();
										mItem.openAccountBank=map.get("openAccountBank").toString();
										mMessageItems.add(mItem);
									}
									mSlideAdapter.notifyDataSetChanged();
								}else{
									// With no cards, the empty-state layout is shown in place of
									// the list.
									layoutBank_main.setVisibility(View.GONE);
									layoutBank_empty.setVisibility(View.VISIBLE);
								}
							}
						});
		        	}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
		mSlideAdapter = new SlideAdapter();
		mListView.setAdapter(mSlideAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Log.e(TAG, "onItemClick position=" + position);
		if(isChoose==1){
			Map map=(Map)mList.get(position);
			List listB=new ArrayList();
			listB.add(map);
			Intent intent=new Intent();
			intent.putStringArrayListExtra("listB", (ArrayList<String>) listB);
			setResult(45,intent);
			this.finish();
		}
	}

	private class SlideAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		SlideAdapter() {
			super();
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are SlideView wrappers that carry their ViewHolder in the tag, so
			// slide_list_item is inflated only for a new row.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.slide_list_item,null);

				slideView = new SlideView(Bank.this);
				slideView.setContentView(itemView);

				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(Bank.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			MessageItem item = (MessageItem) mMessageItems.get(position);
			item.slideView = slideView;
			// Shrinking on every bind closes a row that was recycled while it was slid open.
			item.slideView.shrink();
			holder.name.setText(item.name);
			holder.num.setText(item.bankCard);
			holder.deleteHolder.setOnClickListener(Bank.this);
			// The position in the tag lets onClick find which card this delete area belongs to.
			holder.deleteHolder.setTag(position);
			return slideView;
		}
	}

	private static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView tel;
		public TextView num;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.name);
			tel = (TextView) view.findViewById(R.id.tel);
			num = (TextView) view.findViewById(R.id.num);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	/**
	 * The row currently open, which onSlide shrinks when a different row opens.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onSlide(View view, int status) {
		// Keeps at most one row open: a slide event from any other row shrinks the one tracked
		// here, and a row reporting SLIDE_STATUS_ON becomes the tracked one.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: item slid open
		if (status == SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	SlideAdapter mSlideAdapter;
	/**
	 * Display items for SlideAdapter, rebuilt from the same list as mList on each load and in the
	 * same order.
	 */
	private List mMessageItems = new ArrayList();
	BankList view;

	public class MessageItem {
		public SlideView slideView;
		public String name;
		public String openAccountBank;
		public String bankCard;
		public String bankId;
	}

	@Override
	public void onClick(View v) {
		// Only a row's delete area is handled here. The card's bindBankId is taken from mList at
		// the tagged position and sent with the user id to deleteBankCard on a worker thread. On
		// code 100 the list reloads on the UI thread and a success popup appears; any other code
		// shows a retry popup.
		if (v.getId() == R.id.holder) {
			int position=(Integer)v.getTag();
			Map map =(Map)mList.get(position);
			final String bindBankId=map.get("bindBankId").toString();
			new Thread(new Runnable(){
			@Override
			public void run() {
				JSONObject jsobj;
				try {
					jsobj = BaseDataService.deleteBankCard(Data.getInstance().userId, bindBankId);
					if(jsobj.getInt("code")==100){
		        		mHandler.post(new Runnable() {
							@Override
							public void run() {
								initView();
								DialogUtils.showPopMsgInHandleThread(Bank.this, mHandler, "删除成功！");
							}
		        		});
					}else{
						DialogUtils.showPopMsgInHandleThread(Bank.this, mHandler, "请稍后再试！");
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(Bank.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(Bank.this, "数据异常，请稍后重试..");
				}
			}
			}).start();
		}
	}
	
	/**
	 * Reloads the cards after any child screen returns, whatever its result, so a card added in
	 * BankAdd appears.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		initView();
	}
}
