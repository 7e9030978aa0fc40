/*
 * Runs a login screen that prefills the last saved user name, checks both fields, and then logs in
 * on a background thread as type "1" or "2". When the server returns code 100, the name, token and
 * type are saved to shared preferences. The Data singleton is then filled from the results, the
 * user id is registered as the JPush alias, MainFrameActivity is opened and this screen closes.
 * Server refusals appear as popups and network or JSON errors as hint text. The progress dialog is
 * closed on every path.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity{
	private EditText etLogin_name;
	private EditText etLogin_pwd;
	private LinearLayout layoutLogin_sumbit;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created on the UI thread when the activity is constructed, so ProgressDialogEx and
	 * DialogUtils can post UI work back from the login thread.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_login);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		etLogin_name = (EditText) findViewById(R.id.etLogin_name);
		etLogin_pwd = (EditText) findViewById(R.id.etLogin_pwd);
		LinearLayout layoutLogin_bg1 = (LinearLayout) findViewById(R.id.layoutLogin_bg1);
		layoutLogin_bg1.getBackground().setAlpha(120);  //设置背景透明度 0-255
		layoutLogin_sumbit = (LinearLayout) findViewById(R.id.layoutLogin_sumbit);
		layoutLogin_sumbit.getBackground().setAlpha(120);  //设置背景透明度 0-255
		
		
		// Only the name is restored and the password field is always blank, because a successful
		// login stores a token rather than the password.
		String userName = SharedPreferencesUtils.getString(this, "userName", "");
		if(!userName.equals("")){
			etLogin_name.setText(userName);
			etLogin_pwd.setText("");
		} else {
			etLogin_name.setText("");
			etLogin_pwd.setText("");
		}
		
		
		TextView tvLogin_register = (TextView) findViewById(R.id.tvLogin_register);
		tvLogin_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Login.this, Register.class);
				startActivity(intent);
			}
		});
		TextView tvLogin_find = (TextView) findViewById(R.id.tvLogin_find);
		tvLogin_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Login.this, Find.class);
				startActivity(intent);
			}
		});
		
		TextView tvLogin_sumbitUser = (TextView) findViewById(R.id.tvLogin_sumbitUser);
		tvLogin_sumbitUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type string is sent to the server and also saved as userType; this button
				// sends "1".
				showSbumint("1");
			}
		});
		TextView tvLogin_sumbitBusiness = (TextView) findViewById(R.id.tvLogin_sumbitBusiness);
		tvLogin_sumbitBusiness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same path as the user button, but with type "2".
				showSbumint("2");
			}
		});
	}
	
	/**
	 * Checks the fields on the UI thread before any network work. The name is checked first, so
	 * only one hint appears at a time, and an empty field returns before a thread is started.
	 */
	private void showSbumint(final String type){
		final String loginName = etLogin_name.getText().toString();
		if(loginName.equals("")){
			Data.getInstance().showTishiText(this, "请输入手机号..");
			return;
		}

		final String loginPwd = etLogin_pwd.getText().toString();
		if(loginPwd.equals("")){
			Data.getInstance().showTishiText(this, "请输入密码..");
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Called from the worker thread; the dialog is shown through mHandler.
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.userLogin(loginName, loginPwd, type);
					// A missing code, msg or isDebug key throws JSONException, which the
					// data-error branch below catches.
					int code = jsobj.getInt("code");
					String msg = jsobj.getString("msg");
					int isDebug = jsobj.getInt("isDebug");
					if(code == 100){
						SharedPreferencesUtils.put(Login.this, "userName", loginName);
						SharedPreferencesUtils.put(Login.this, "userToken", jsobj.getJSONObject("results").getString("token"));// 存登录凭证，不存密码
						SharedPreferencesUtils.put(Login.this, "userType", type);
						// Turns the button's type string into an Integer, so "2" becomes 2.
						Data.getInstance().userType = new Integer(type);

						// The same results object that supplied the token is flattened into a map
						// for the profile fields below.
						JSONObject results = jsobj.getJSONObject("results");
						Map map = JsonUtils.parseJson(results);

						JPushInterface.setAliasAndTags(Login.this, map.get("userId").toString(), null);
						
						Data.getInstance().userType = new Integer(type);
						Data.getInstance().isDebugPrice = isDebug;
						Data.getInstance().isLogin = true;
						Data.getInstance().userId = map.get("userId").toString();
						Data.getInstance().userName = map.get("userName").toString();
						Data.getInstance().mobile = map.get("mobile").toString();
						Data.getInstance().icon = map.get("icon").toString();
						Data.getInstance().pwdPay = map.get("paymentPwd").toString();
						map.get("integral").toString();
						map.get("balance").toString();
						Intent intent = new Intent();
						intent.setClass(Login.this, MainFrameActivity.class);
						startActivity(intent);
						// Finishing here removes the login screen from the back stack, so Back
						// from the main frame does not return to it.
						finish();
					} else {
						DialogUtils.showPopMsgInHandleThread(Login.this, mHandler, msg);
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(Login.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(Login.this, "数据异常，请稍后重试..");
				} finally{
					// Runs after success, after a server refusal, and after either caught
					// exception, so the progress dialog never stays open.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
		
	
	}
}
