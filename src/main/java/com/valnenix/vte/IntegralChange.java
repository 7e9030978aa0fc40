/*
 * Exchanges points at a ratio supplied by the server. On start, showRatio and showScore run on
 * separate worker threads and, on code 100, store ratio and integralScore from the UI thread
 * through mHandler. The exchange button checks the typed amount against those fields, multiplies
 * it by the ratio and calls showExchange. showExchange posts the server message and, on success,
 * resets the input and reloads the balance.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.FloatUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralChange extends Activity {
	private TextView tvIntegralC_score;
	private EditText etIntegralC_need;
	private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();
	/**
	 * Null until showRatio succeeds; the exchange handler reads it as a decimal.
	 */
	private String ratio;
	private TextView tvIntegralC_ratio;
	/**
	 * Last balance from showScore. It is null until the first successful load and is refreshed
	 * after each successful exchange.
	 */
	private String integralScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_integral_change);
		
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		tvIntegralC_score = (TextView) findViewById(R.id.tvIntegralC_score);
		tvIntegralC_ratio = (TextView) findViewById(R.id.tvIntegralC_ratio);
		
		etIntegralC_need = (EditText) findViewById(R.id.etIntegralC_need);
		
		showRatio();
		showScore();
		
		
		ImageView ivIntegralC_back = (ImageView) findViewById(R.id.ivIntegralC_back);
		ivIntegralC_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		TextView tvTransferC_change = (TextView) findViewById(R.id.tvTransferC_change);
		tvTransferC_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = etIntegralC_need.getText().toString();
				// Checks run in order: empty input, data not loaded yet, then amount above the
				// balance. An amount equal to the balance passes, for example "500" against "500".
				if(text.equals("")){
					Data.getInstance().showTishiText(IntegralChange.this, "请填写要兑换的积分");
				}else if(integralScore == null || ratio == null){
					Data.getInstance().showTishiText(IntegralChange.this, "数据加载中，请稍候..");
				}else if(new Double(text) > new Double(integralScore)){
					Data.getInstance().showTishiText(IntegralChange.this, "当前剩余积分不够");
				}else{
					// Price is the amount times the ratio. For example, "200" with ratio "0.01"
					// gives 2.0 if FloatUtils.multiply returns the plain product, and that is sent
					// as the string "2.0".
					final double price = FloatUtils.multiply(new Double(text), new Double(ratio));
					showExchange(text,price);
				}
			}
		});
		
		
		
	}



	



	private void showExchange(final String text,final double price) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject jsobj ;
				try {
					progressDlgEx.simpleModeShowHandleThread();
					// Sends the user id, the typed amount as text, and the price turned into text
					// by concatenation.
					jsobj = BaseDataService.integralCard(Data.getInstance().userId, text, price+"");
					final int code = jsobj.getInt("code");
					final String msg = jsobj.getString("msg");
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							// The server message is shown for any code. Only 100 resets the field
							// to "0" and reloads the balance, so the next check uses the new
							// figure.
							DialogUtils.showPopMsgInHandleThread(IntegralChange.this,mHandler, msg);
							if(code==100){
								etIntegralC_need.setText("0");
								showScore();
							}
						}});
					
				} catch (NetConnectionException e) {
					e.printStackTrace();
					// Network and JSON failures show a retry message instead of the server
					// message.
					Data.getInstance().showTishiText(IntegralChange.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(IntegralChange.this, "数据异常，请稍后重试..");
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();	
		
		
	}




	private void showRatio() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject jsobj;
				try {
					progressDlgEx.simpleModeShowHandleThread();

					jsobj = BaseDataService.integralRatio(Data.getInstance().userId);
					int code = jsobj.getInt("code");
		        	if(code==100){
		        		mHandler.post(new Runnable(){

							@Override
							public void run() {
								try {
									// Unlike the score, the ratio is read from the top level of
									// the response rather than from "results".
									ratio = jsobj.getString("ratio");
									tvIntegralC_ratio.setText(ratio);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}});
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
	
	
	
	
	private void showScore() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject jsobj;
				try {
					progressDlgEx.simpleModeShowHandleThread();

					jsobj = BaseDataService.userIntegral(Data.getInstance().userId);
					int code = jsobj.getInt("code");
		        	if(code==100){
		        		mHandler.post(new Runnable(){

							@Override
							public void run() {
								try {
									JSONObject results = jsobj.getJSONObject("results");
									Map map = JsonUtils.parseJson(results);

									// Stored as well as shown, because the exchange handler
									// compares the typed amount against it.
									integralScore = map.get("integral").toString();
									tvIntegralC_score.setText(integralScore);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}});
		        	}
					
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Closes the progress dialog on every path, including non-100 codes and
					// errors.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();	
		
	
	}


	

}
