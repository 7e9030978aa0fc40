/*
 * Changes the account's mobile number in two steps: a verification code is sent to the current
 * number, then the new number and that code are submitted. Each request runs on its own thread,
 * and results are posted through mHandler so views and Data change on the UI thread. After a code
 * is sent, the send button is swapped for a 60-second countdown label, which the timer swaps back.
 * On success Data's mobile is replaced and the screen finishes with result code 32.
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

public class SetMobile extends Activity {

	// 软键盘控制
	InputMethodManager imm;

	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();

	private EditText  etSetMobile_code;
	private TextView tvSetMobile_codeSend1, tvSetMobile_codeSend2;
	private String newpwd, pwd_second;

	/**
	 * Captured when the activity object is built and used for display and as the code's target;
	 * the submit step reads Data again instead.
	 */
	private String mobile = Data.getInstance().mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_set_mobile);
		progressDlgEx = new ProgressDialogEx(SetMobile.this, mHandler);
// 初始键盘控制
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tvSetMobile_codeSend1 = (TextView) findViewById(R.id.tvSetMobile_codeSend1);
		tvSetMobile_codeSend2 = (TextView) findViewById(R.id.tvSetMobile_codeSend2);
		etSetMobile_code = (EditText) findViewById(R.id.etSetMobile_code);
		TextView tvSetMobile_tel = (TextView) findViewById(R.id.tvSetMobile_tel);
		tvSetMobile_tel.setText(mobile);

		// 返回
		ImageView ivSetMobile_back = (ImageView) findViewById(R.id.ivSetMobile_back);
		ivSetMobile_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SetMobile.this.finish();
			}
		});

		// 发送验证码
		tvSetMobile_codeSend1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BaseDataService.sendIdentifyingCode(mobile);
								final int code = jsobj.getInt("code");
								// On code 100 it confirms, hides the send button and starts the
								// countdown. Any other code only shows a failure hint, leaving the
								// button available for a retry.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (code == 100) {
											DialogUtils.showPopMsgInHandleThread(SetMobile.this, mHandler,"验证码发送成功！");
											tvSetMobile_codeSend1.setVisibility(View.GONE);
											tvSetMobile_codeSend2.setVisibility(View.VISIBLE);
											timer.start();
										} else {
											Data.getInstance().showTishiText(SetMobile.this, "发送失败，请稍后重试..");
										}
									}
								});
							} catch (NetConnectionException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(SetMobile.this, "网络连接失败，请稍后重试..");
							} catch (JSONException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(SetMobile.this, "数据异常，请稍后重试..");
							} finally {
								progressDlgEx.closeHandleThread();
							}
					}
				}).start();
			}
		});

		//提交设置
		TextView tvSetMobile_submit = (TextView) findViewById(R.id.tvSetMobile_submit);
		tvSetMobile_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String pwdcode = etSetMobile_code.getText().toString();
				// Only an empty code is rejected here; otherwise the value goes unchanged to
				// alertMobile.
				if (pwdcode.equals("")) {
					Data.getInstance().showTishiText(SetMobile.this, "验证码不正确..");
					return;
				}
				
				final EditText etSetMobile_tel = (EditText) findViewById(R.id.etSetMobile_tel);
				final String tel = etSetMobile_tel.getText().toString();
				// Only the length is checked: exactly 11 characters pass, so a 10-character entry
				// is refused and non-digit characters are not.
				if (tel.equals("") || tel.length()!=11) {
					Data.getInstance().showTishiText(SetMobile.this, "请填写正确格式的手机号..");
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							// Sends the current number from Data, the new number and the
							// verification code.
							JSONObject jsobj = BaseDataService.alertMobile(Data.getInstance().mobile,tel,pwdcode);
							final int code = jsobj.getInt("code");
							final String msg = jsobj.getString("msg");
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if (code == 100) {
										// Updates the shared Data before finishing so other
										// screens read the new number; the caller receives result
										// code 32.
										Data.getInstance().mobile=tel;
										setResult(32);
										SetMobile.this.finish();
									}else {
										DialogUtils.showPopMsgInHandleThread(SetMobile.this, mHandler,msg);
									}
								}
							});
						} catch (NetConnectionException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(SetMobile.this, "网络连接失败，请稍后重试..");
						}catch (JSONException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(SetMobile.this, "数据异常，请稍后重试..");
						}finally{
							progressDlgEx.closeHandleThread();
						}
						
					}
				}).start();
			}
		});
	}
	/**
	 * 验证码显示
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		// Ticks every 1000 ms for 60000 ms and shows the whole seconds left; e.g. 59000 ms
		// remaining shows "59秒后可重新发送".
		@Override
		public void onTick(long millisUntilFinished) {
			tvSetMobile_codeSend2.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
		// When the countdown ends, the send button comes back so another code can be requested.
		@Override
		public void onFinish() {
			tvSetMobile_codeSend2.setVisibility(View.GONE);
			tvSetMobile_codeSend1.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the countdown so no tick or finish callback touches views after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}
}
