/*
 * Collects feedback text and submits it with the current user id on a background thread, showing a
 * progress dialog during the request. The result code is read on that thread and then posted
 * through the handler to the UI thread, where code 100 brings up a success dialog that closes the
 * screen and any other code shows a pop message.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class Advice extends Activity {
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		
		progressDlgEx = new ProgressDialogEx(this,mHandler);
		
		ImageView ivAdvice_back = (ImageView) findViewById(R.id.ivAdvice_back);
		ivAdvice_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Advice.this.finish();
			}
		});
		TextView ivAdvice_submit = (TextView) findViewById(R.id.ivAdvice_submit);
		ivAdvice_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText Advice_text=(EditText) findViewById(R.id.Advice_text);
				String content=Advice_text.getText().toString();
				// Empty input is rejected with a hint and no request is made; text made only of
				// spaces still passes this check.
				if (content.equals("")) {
					Data.getInstance().showTishiText(Advice.this, "请输入内容..");
				} else {
					
					new Thread(
							new Runnable() {
								
								@Override
								public void run() {
									try {
										progressDlgEx.simpleModeShowHandleThread();
										// The network call runs on the worker thread; a connection
										// failure throws NetConnectionException and a missing or
										// non-integer code field throws JSONException.
										JSONObject responseObject = BaseDataService.feedBack(Data.getInstance().userId, content);
										final int code = responseObject.getInt("code");
										// The code is final so the posted runnable can capture it
										// for use on the UI thread.
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {

												if (code == 100) {
													
													new AlertDialog.Builder(Advice.this)
													.setTitle("提示")
													.setMessage("建议与反馈已提交成功！")
													.setPositiveButton("确定！",
															new android.content.DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	Advice.this.finish();
																}
															} ).show();													
												}else {
													DialogUtils.showPopMsgInHandleThread(Advice.this, mHandler, "");
												}	
											}
										});
									} catch (NetConnectionException e) {
										e.printStackTrace();
										Data.getInstance().showTishiText(Advice.this, "网络连接失败，请稍后重试..");
									} catch (JSONException e) {
										e.printStackTrace();
										Data.getInstance().showTishiText(Advice.this, "数据异常，请稍后重试..");
									}finally{
										// Runs whether the request succeeded or hit either caught
										// exception, so the progress dialog is always closed.
										progressDlgEx.closeHandleThread();
									}
								}
							}).start();
				}
				    			
					
			}
		});
	}
}
