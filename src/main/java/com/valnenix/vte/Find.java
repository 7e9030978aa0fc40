/*
 * Sets a new password by phone. The send button checks for an 11-digit number, asks
 * BaseDataService.sendIdentifyingCode for a code, then swaps the send label for a 60 second
 * countdown. The two submit buttons pass type "1" or "2" with the phone, code and new password to
 * BaseDataService.forgetPwd. The phone typed at send time is kept in etTel, and submit is refused
 * unless the phone field still matches it. Requests run on background threads wrapped in the
 * shared ProgressDialogEx, with UI updates posted through mHandler.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Find extends Activity {
	
	private EditText etFind_tel;
	private EditText etFind_code;
	private EditText etFind_pwd;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	InputMethodManager imm; 
	private TextView tvFind_codeSend1;
	private TextView tvFind_codeSend2;
	private String etCode; // 输入验证码
	/**
	 * Set from the phone field on every send tap, before validation, and compared against the
	 * phone field on submit.
	 */
	private String etTel;
	
	/**
	 * Counts 60 seconds in 1 second ticks; millisUntilFinished/1000 truncates, so 42,700 ms left
	 * shows 42. onFinish restores the send label so a new code can be requested.
	 */
	private CountDownTimer timer=new CountDownTimer(60*1000,1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			tvFind_codeSend2.setText(millisUntilFinished/1000+"秒后可重新发送");
		}
		
		@Override
		public void onFinish() {
			tvFind_codeSend2.setVisibility(View.GONE);
			tvFind_codeSend1.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling keeps pending ticks from updating the labels of a destroyed activity.
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_find);

		progressDlgEx =new ProgressDialogEx(this,mHandler);
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		etFind_tel=(EditText) findViewById(R.id.etFind_tel);
		etFind_code=(EditText) findViewById(R.id.etFind_code);
		tvFind_codeSend1=(TextView) findViewById(R.id.tvFind_codeSend1);
		tvFind_codeSend2=(TextView) findViewById(R.id.tvFind_codeSend2);
		etFind_pwd=(EditText) findViewById(R.id.etFind_pwd);
		
		ImageView ivFind_back=(ImageView) findViewById(R.id.ivFind_back);
		ivFind_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvFind_codeSend1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etTel=etFind_tel.getText().toString();
				if(etTel.equals("")){
					Data.getInstance().showTishiText(Find.this, "请输入手机号!");
				}else if(!Pattern.compile("\\d{11}").matcher(etTel).matches()){
					Data.getInstance().showTishiText(Find.this, "输入的手机号格式不正确!");
				}else{
					new Thread(new Runnable() {
						// Copies etTel when the runnable is built, so the request uses the number
						// validated in this tap.
						String Phone=etTel;
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj=BaseDataService.sendIdentifyingCode(Phone);
								int code=jsobj.getInt("code");
								if(code==100){
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											DialogUtils.showPopMsgInHandleThread(Find.this,
													mHandler, "验证码发送成功！");
											tvFind_codeSend1.setVisibility(View.GONE);
											tvFind_codeSend2.setVisibility(View.VISIBLE);
											// The countdown starts only after a success code, so a
											// failed send leaves the send label active.
											timer.start();
										}
									});
								}else{
									Data.getInstance().showTishiText(Find.this, "发送失败，请稍后重试..");
								}
							} catch (NetConnectionException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(Find.this, "网络连接失败，请稍后重试..");
							} catch (JSONException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(Find.this, "数据异常，请稍后重试..");
							}finally{
								progressDlgEx.closeHandleThread();
							} 
						}
					}).start();
				}
			}
		});
		
		TextView tvFind_submitUser=(TextView) findViewById(R.id.tvFind_submitUser);
		tvFind_submitUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSbumint("1");
			}
		});
		TextView tvFind_submitBusiness=(TextView) findViewById(R.id.tvFind_submitBusiness);
		tvFind_submitBusiness.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSbumint("2");
			}
		});
		
	}
	private void showSbumint(final String type){
		final String loginName=etFind_tel.getText().toString();
		final String code=etFind_code.getText().toString();
		
		if(loginName.equals("")){
			Data.getInstance().showTishiText(Find.this, "输入的手机号..");
		}else if(code.equals("")){
			Data.getInstance().showTishiText(Find.this, "请输入验证码..");
		}else{
			// The phone must equal the number last entered when send was tapped, so a code
			// requested for one number can't be submitted with another; if send was never tapped,
			// etTel is null and the check fails.
			if(loginName.equals(etTel)){
				final String pwd=etFind_pwd.getText().toString();
				if(pwd.equals("")){
					Data.getInstance().showTishiText(Find.this, "请输入新密码..");
				}else{
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								// code here is still the typed verification code; the declaration
								// on the next line shadows it with the response code from then on.
								JSONObject jsobj=BaseDataService.forgetPwd(loginName, pwd, type, code);
								final int code=jsobj.getInt("code");
								final String msg=jsobj.getString("msg");
								
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										// On success the server msg is shown as a popup and the
										// screen closes; otherwise the same msg is shown as a hint
										// and the form stays open.
										if(code==100){
											DialogUtils.showPopMsgInHandleThread(Find.this,
													mHandler, msg);
											finish();
										}else{
											Data.getInstance().showTishiText(Find.this, msg);
										}
										
									}
								});
								
							} catch (NetConnectionException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(Find.this, "网络连接失败，请稍后重试..");
							} catch (JSONException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(Find.this, "数据异常，请稍后重试..");
							}finally{
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}else{
				Data.getInstance().showTishiText(Find.this, "输入的手机号与验证码不匹配..");
			}
				
		}
		
		
	}

}
