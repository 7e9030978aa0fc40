/*
 * Shows the user's V特 balance and exchange ratio, and starts the top-up and cash-out flows. On
 * create, showRatio loads the ratio on a worker thread and, only if that succeeds, posts back to
 * the UI thread to display it and call showBalance, so the balance loads only after a successful
 * ratio fetch. Top-up asks for an amount, requests an order number in the background and then
 * opens ZHFBPayActivity. Cash-out checks the typed amount against the loaded balance and opens
 * either Bank to pick a card or Drawal directly. onActivityResult forwards a picked card to Drawal
 * or reloads the balance.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.pay.zfb.ZHFBPayActivity;
import com.valnenix.config.TextEl;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.FloatUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额
 */
public class Balance extends Activity{
	/**
	 * Created on the UI thread, so Runnables posted to it from worker threads run there; it is
	 * also passed to the progress dialog and popup helpers.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout layoutBalance_main;
	private TextView tvBalance_money;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Balance text from the last successful load; it stays null until showBalance's posted
	 * Runnable runs, and the cash-out handlers treat null as still loading.
	 */
	private String balance;
	private LinearLayout layoutBalance_all;
	private EditText etBalance_price;
	/**
	 * Cash-out amount read at click time, kept in a field because onActivityResult needs it again
	 * when a card comes back from Bank.
	 */
	private String price;
	private InputMethodManager imm;
	private TextView tvBalance_ratio;//当前点数
	/**
	 * Top-up uses this default until showRatio replaces it with the server value.
	 */
	private double ratio=0.1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vte_balance);
        progressDlgEx=new ProgressDialogEx(this, mHandler);
        imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        layoutBalance_main=(LinearLayout)findViewById(R.id.layoutBalance_main);
        tvBalance_money=(TextView)findViewById(R.id.tvBalance_money);
        layoutBalance_all=(LinearLayout)findViewById(R.id.layoutBalance_all);
        etBalance_price=(EditText)findViewById(R.id.etBalance_price);
        tvBalance_ratio=(TextView)findViewById(R.id.tvBalance_ratio);
        TextEl.setNumPoint(etBalance_price);
        showRatio();
        // Only user types 1 and 2 change visibility; any other value keeps the layout's default.
        int userType=Data.getInstance().userType;
        if(userType==1){
        	layoutBalance_main.setVisibility(View.GONE);
        }
        if(userType==2){
        	layoutBalance_main.setVisibility(View.VISIBLE);
        }
        ImageView ivBalance_back=(ImageView)findViewById(R.id.ivBalance_back);
        ivBalance_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etBalance_price.getWindowToken(), 0);
				finish();
			}
		});
        LinearLayout layoutBalance_topUp=(LinearLayout)findViewById(R.id.layoutBalance_topUp);
        layoutBalance_topUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et=new EditText(Balance.this);
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				new AlertDialog.Builder(Balance.this).setTitle("请输入要充值的V特金额")
						       .setIcon(android.R.drawable.ic_dialog_info)
						       .setView(et).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final String money =et.getText().toString();
								// An empty field is the only input rejected here; the typed amount
								// is sent to the server as entered.
								if(money.equals("")){
									DialogUtils.showPopMsgInHandleThread(Balance.this, mHandler,"请输入要充值的金额..");
								}else{
									// Worked out on the UI thread before the worker starts, from
									// the ratio at the moment of this click, and passed on to the
									// payment screen as reallyPay.
									final double reallyPay=FloatUtils.divide(new Double(money), ratio);
									// The order request runs off the UI thread; a non-100 code is
									// ignored, and an exception is shown as a toast.
									new Thread(new Runnable(){
										@Override
										public void run() {
											JSONObject jsobj;
											try {
												jsobj = BaseDataService.generateOrder(Data.getInstance().userId,money);
												if(jsobj.getInt("code")==100){
									        		JSONObject results = jsobj.getJSONObject("results");
									        		Map map =JsonUtils.parseJson(results);
									        		String orderNum =map.get("orderNum").toString();
									        		// Payment type 4 travels with the order number, a
									        		// remark and the amount to pay; the payment screen's
									        		// result code is then matched against those handled
									        		// in onActivityResult.
									        		int type = 4;
									        		Intent intent =new Intent();
													intent.putExtra("orderNum", orderNum);
													intent.putExtra("remark", "向账户充值"+money+"V特");
													intent.putExtra("reallyPay", reallyPay);
													intent.putExtra("payType", type);
													intent.setClass(Balance.this,ZHFBPayActivity.class);
													startActivityForResult(intent, 0);
									        	}
											} catch (NetConnectionException e) {
												e.printStackTrace();
												Data.getInstance().showTishiText(Balance.this, "网络连接失败，请稍后重试..");
											} catch (JSONException e) {
												e.printStackTrace();
												Data.getInstance().showTishiText(Balance.this, "数据异常，请稍后重试..");
											}
										}
									}).start();
									// The dialog closes right away, without waiting for the order
									// request to finish.
									dialog.dismiss();
								}
							}
						}).setNegativeButton("取消",null).show();
			}
		});
        LinearLayout layoutBalance_drawal=(LinearLayout)findViewById(R.id.layoutBalance_drawal);
        layoutBalance_drawal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the cash-out panel; layoutBalance_up hides it again, and so does result
				// code 32.
				layoutBalance_all.setVisibility(View.VISIBLE);
			}
		});
        
        LinearLayout layoutBalance_up=(LinearLayout)findViewById(R.id.layoutBalance_up);
        layoutBalance_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etBalance_price.getWindowToken(), 0);
				layoutBalance_all.setVisibility(View.GONE);
			}
		});
        
        TextView tvBalance_bank=(TextView)findViewById(R.id.tvBalance_bank);
        tvBalance_bank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input and a lone '.' are rejected because neither parses as a number. The
				// balance must be loaded before the two are compared as doubles: for example, 20.5
				// against a balance of 20 is refused.
				price =etBalance_price.getText().toString();
				if(price.equals("") || price.equals(".")){
					Data.getInstance().showTishiText(Balance.this,"请输入要兑现的V特金额..");
				}else if(balance==null){
					Data.getInstance().showTishiText(Balance.this,"数据加载中，请稍候..");
				}else{
					if (new Double(price) > new Double(balance)) {
						Data.getInstance().showTishiText(Balance.this,"V特账户余额不足..");
					} else {
						// isChoose 1 puts Bank in pick mode: tapping a card returns result 45 with
						// that card, and onActivityResult forwards it to Drawal along with price.
						int isChoose=1;
						Intent intent=new Intent();
						intent.putExtra("isChoose", isChoose);
						intent.setClass(Balance.this, Bank.class);
						startActivityForResult(intent, 0);
					}
					
				}
			}
		});
        
        TextView tvBalance_zhfb=(TextView)findViewById(R.id.tvBalance_zhfb);
        tvBalance_zhfb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				price =etBalance_price.getText().toString();
				if(price.equals("") || price.equals(".")){
					Data.getInstance().showTishiText(Balance.this,"请输入要兑现的V特金额..");
				}else if(balance==null){
					Data.getInstance().showTishiText(Balance.this,"数据加载中，请稍候..");
				}else{
					if (new Double(price) > new Double(balance)) {
						Data.getInstance().showTishiText(Balance.this,"V特账户余额不足..");
					} else {
						// Opens Drawal directly with an empty card list, under the same extras the
						// 45 path sends after a card is picked.
						List<String> list=new ArrayList<String>();
						Intent intent=new Intent();
						intent.putExtra("price", price);
						intent.putStringArrayListExtra("listB", (ArrayList<String>) list);
						intent.setClass(Balance.this, Drawal.class);
						startActivityForResult(intent, 0);
					}
					
				}
				
			}
		});
    }
    
    /**
     * Fetches the exchange ratio on a worker thread. On code 100 it stores the ratio and posts to
     * the UI thread to show it and then call showBalance. Any other code, or an exception, keeps
     * the 0.1 default, shows no message, and leaves the balance unloaded.
     */
    public void showRatio(){
    	new Thread(new Runnable(){
			@Override
			public void run() {
				JSONObject jsobj;
				try {
					jsobj = BaseDataService.exhcangeRatio();
					if(jsobj.getInt("code")==100){
		        		ratio = jsobj.getDouble("ratio");
		        		mHandler.post(new Runnable() {
							@Override
							public void run() {
								tvBalance_ratio.setText(ratio+" V特/￥");
				        		showBalance();
							}
						});
		        	}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    /**
     * Loads the balance on a worker thread, with the progress dialog shown during the request; the
     * finally block closes it whether the call succeeds, returns another code or throws. Parsing
     * the results and writing balance happen in the posted Runnable, so the field and
     * tvBalance_money change only on the UI thread.
     */
    public void showBalance(){
    	new Thread(new Runnable(){
			@Override
			public void run() {
				final JSONObject jsobj;
				try {
					progressDlgEx.simpleModeShowHandleThread();
					jsobj = BaseDataService.userbalance(Data.getInstance().userId);
					if(jsobj.getInt("code")==100){
		        		mHandler.post(new Runnable() {
							@Override
							public void run() {
								JSONObject results;
								try {
									results = jsobj.getJSONObject("results");
									Map map =JsonUtils.parseJson(results);
									balance = map.get("balance").toString();
									tvBalance_money.setText(balance);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
		        	}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
    }
    
    /**
     * Dispatches on resultCode alone, since every request in this class uses code 0. Code 45 comes
     * from Bank in pick mode and carries listB, which is sent on to Drawal with the price typed
     * earlier. Code 32 hides the cash-out panel and reloads the balance, code 2 only reloads it,
     * and other codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	if(resultCode==45){
    		List<String> listB=data.getStringArrayListExtra("listB");
    		Intent intent=new Intent();
    		intent.putExtra("price", price);
    		intent.putStringArrayListExtra("listB", (ArrayList<String>) listB);
    		intent.setClass(Balance.this, Drawal.class);
    		startActivityForResult(intent, 0);
    	}
    	if(resultCode==32){
    		layoutBalance_all.setVisibility(View.GONE);
    		showBalance();
    	}
    	if(resultCode==2){
    		showBalance();
    	}
    }
}
