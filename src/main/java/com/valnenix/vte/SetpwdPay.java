/*
 * Resets the payment password using an SMS code sent to the account's mobile number. Sending calls
 * BaseDataService.sendIdentifyingCode on a worker thread. On code 100 it swaps the send button for
 * a countdown label and starts a 60-second timer, whose finish swaps them back. Saving requires a
 * code and a new password and calls alertPayamentPwd off the main thread. On code 100 it stores
 * the new value in Data.pwdPay, returns RESULT_OK and finishes.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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

/*******************************************
* 支付密码设置界面
 */
public class SetpwdPay extends Activity {

	private TextView tvSetPwdP_codeSend1;
	private TextView tvSetPwdP_codeSend2;
	private EditText etSetPwdP_new;
	
	/**
	 * Read when the activity object is built, so a later change to the singleton is not reflected
	 * until the activity is recreated.
	 */
	private String mobile = Data.getInstance().mobile;
	private String newpwd;
	private String pwd_second;
	
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	
	InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_setpwd_pay);
		
		progressDlgEx = new ProgressDialogEx(this,mHandler);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		tvSetPwdP_codeSend1 = (TextView) findViewById(R.id.tvSetPwdP_codeSend1);
		tvSetPwdP_codeSend2 = (TextView) findViewById(R.id.tvSetPwdP_codeSend2);
		etSetPwdP_new = (EditText) findViewById(R.id.etSetPwdP_new);
		
		TextView tvSetPwdP_tel = (TextView) findViewById(R.id.tvSetPwdP_tel);
		tvSetPwdP_tel.setText(mobile);
		
		
		/*******************************************
		* 返回按钮
		 */
		ImageView ivSetPwdP_back = (ImageView) findViewById(R.id.ivSetPwdP_back);
		ivSetPwdP_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the soft keyboard using the new-password field's window token before
				// finishing.
				imm.hideSoftInputFromWindow(etSetPwdP_new.getWindowToken(),0);
				finish();
			}
		});
		
		/*******************************************
		* 发送验证码
		 */
		tvSetPwdP_codeSend1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject jsobj = BaseDataService.sendIdentifyingCode(mobile);
							// The code is read on the worker thread. The view swaps and
							// timer.start run inside the posted Runnable, so they happen on the
							// main thread.
							int code = jsobj.getInt("code");

							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(code==100){
										DialogUtils.showPopMsgInHandleThread(SetpwdPay.this, mHandler, "验证码发送成功！");
										tvSetPwdP_codeSend1.setVisibility(View.GONE);
										tvSetPwdP_codeSend2.setVisibility(View.VISIBLE);
										
										// The timer alone restores the send button: onFinish swaps
										// the views back after 60 seconds, and until then no
										// second request can be made from the UI.
										timer.start();
									}else{
										Data.getInstance().showTishiText(SetpwdPay.this, "发送失败，请稍后重试..");
									}
								}
							});
						} catch (NetConnectionException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(SetpwdPay.this, "网络连接失败，请稍后重试..");
						} catch (JSONException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(SetpwdPay.this, "数据异常，请稍后重试..");
						} finally {
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});
		
		/*******************************************
		* 保存按钮
		 */
		TextView tvSetPwdP_save = (TextView) findViewById(R.id.tvSetPwdP_save);
		tvSetPwdP_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view is looked up on every save. An empty code is rejected locally, and any
				// other value is left for the server to judge.
				TextView tvSetPwdP_code = (TextView) findViewById(R.id.tvSetPwdP_code);
				String pwdcode = tvSetPwdP_code.getText().toString();
				if(pwdcode.equals("")){
					Data.getInstance().showTishiText(SetpwdPay.this, "验证码不正确..");
				}else{
					newpwd = etSetPwdP_new.getText().toString();
					if(newpwd.equals("")){
						Data.getInstance().showTishiText(SetpwdPay.this, "请输入新密码！");
					}else{
						
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												progressDlgEx.simpleModeShowHandleThread();
												// No confirmation field exists here, so the code and
												// the new password go straight to the server in a
												// single call.
												JSONObject jsobj = BaseDataService.alertPayamentPwd(Data.getInstance().userId,newpwd,pwdcode);
												final String msg = jsobj.getString("msg");
												int code = jsobj.getInt("code");
												
												// On success the server's msg is shown and finishing
												// is posted to the main thread. On failure msg is
												// shown directly from the worker.
												if (code == 100) {
													DialogUtils.showPopMsgInHandleThread(SetpwdPay.this, mHandler, msg);
													
													mHandler.post(new Runnable() {
														@Override
														public void run() {
															// The singleton's pwdPay changes only after the
															// server accepts the new password.
															Data.getInstance().pwdPay = newpwd;
															setResult(RESULT_OK);
															finish();
														}
													});
														
												}else{
													Data.getInstance().showTishiText(SetpwdPay.this, msg);
												}
											} catch (NetConnectionException e) {
												e.printStackTrace();
												Data.getInstance().showTishiText(SetpwdPay.this, "网络连接失败，请稍后重试..");
											} catch (JSONException e) {
												e.printStackTrace();
												Data.getInstance().showTishiText(SetpwdPay.this, "数据异常，请稍后重试..");
											}finally{
												progressDlgEx.closeHandleThread();
											}
										}
									}).start();	
						
					}
				}
			}
		});
		
		
		
	}
	
	
	
	/*******************************************
	* 验证码计时器
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time, so 42999 ms shows 42, and the label
			// counts down roughly from 59 to 1.
			tvSetPwdP_codeSend2.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
		public void onFinish() {
			tvSetPwdP_codeSend2.setVisibility(View.GONE);
			tvSetPwdP_codeSend1.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks and the final onFinish, so they no longer touch the
		// labels once the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}

}
