/*
 * Changes the login password. Save checks that the old and new fields are filled and that the
 * confirmation matches, then calls BaseDataService.alertPwd on a worker thread. The progress
 * dialog is built with mHandler, so the worker can show and close it while result handling is
 * posted back to the main thread. On server code 100 the saved "userName" and "userToken" are
 * blanked and RESULT_OK is returned; any other code shows the server's msg.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************
* 登录密码修改界面
 */
public class SetpwdLogin extends Activity {
	
	private EditText etSetPwdL_old;
	private EditText etSetPwdL_new;
	private EditText etSetPwdL_second;
	/**
	 * Inputs are copied into fields so the worker thread's Runnable can still read them after
	 * onClick returns.
	 */
	private String oldpwd;
	private String newpwd;
	private String pwd_second;
	
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_setpwd_login);
		
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		
		etSetPwdL_old = (EditText) findViewById(R.id.etSetPwdL_old);
		etSetPwdL_new = (EditText) findViewById(R.id.etSetPwdL_new);
		etSetPwdL_second = (EditText) findViewById(R.id.etSetPwdL_second);
		
		
		/*******************************************
		* 返回按钮
		 */
		ImageView ivSetPwdL_back = (ImageView) findViewById(R.id.ivSetPwdL_back);
		ivSetPwdL_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/*******************************************
		* 保存按钮
		 */
		TextView tvSetPwdL_save = (TextView) findViewById(R.id.tvSetPwdL_save);
		tvSetPwdL_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				oldpwd = etSetPwdL_old.getText().toString();
				// Checks run in the order old, new, confirm, and only the first failure is
				// reported. For example, an empty old field hides a mismatch in the new fields.
				if(oldpwd.equals("")){
					Data.getInstance().showTishiText(SetpwdLogin.this, "请输入旧密码！");
				}else{
					newpwd = etSetPwdL_new.getText().toString();
					if(newpwd.equals("")){
						Data.getInstance().showTishiText(SetpwdLogin.this, "请输入新密码！");
					}else{
						pwd_second = etSetPwdL_second.getText().toString();
						// Compared only against the new value, so an empty confirmation fails here
						// whenever the new field is non-empty.
						if(!pwd_second.equals(newpwd)){
							Data.getInstance().showTishiText(SetpwdLogin.this, "输入的2次新密码不一致");
						}else{
							
							new Thread(new Runnable() {
							 		@Override
								public void run() {
									try {
										
										progressDlgEx.simpleModeShowHandleThread();
										JSONObject jsobj = BaseDataService.alertPwd(Data.getInstance().userId,oldpwd,newpwd);
										// A response missing "msg" or "code" throws JSONException
										// before anything is posted, so that case lands in the
										// data-error branch.
										final String msg = jsobj.getString("msg");
										final int code = jsobj.getInt("code");
										
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												if(code==100){
													// After a successful change the stored user name and
													// token are both blank in preferences.
													SharedPreferencesUtils.put(SetpwdLogin.this, "userName", "");
													SharedPreferencesUtils.put(SetpwdLogin.this, "userToken", "");
													setResult(RESULT_OK);
													finish();
												}else{
													DialogUtils.showPopMsgInHandleThread(SetpwdLogin.this, mHandler, msg);
												}
											}
										});

									} catch (NetConnectionException e) {
										e.printStackTrace();
										Data.getInstance().showTishiText(SetpwdLogin.this, "网络连接失败，请稍后重试..");
									} catch (JSONException e) {
										e.printStackTrace();
										Data.getInstance().showTishiText(SetpwdLogin.this, "数据异常，请稍后重试..");
									}finally{
										// Runs after success and after both caught failures, so
										// the dialog always closes. The success UI work runs later
										// through the posted Runnable.
										progressDlgEx.closeHandleThread();
									}
								}
							}).start();	
						}
					}
				}
			}
		});
	}

}
