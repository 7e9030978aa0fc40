/*
 * Edits the user's nickname. The field is prefilled from Data.userName, and the keyboard is hidden
 * on both Back and Save. The new name is sent for Data.userId on a worker thread, and the server's
 * msg is always shown. On code 100 the name is copied into Data and the screen finishes with
 * result 33.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalData extends Activity {
	private ProgressDialogEx progressDlgEx;
	InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_personal_data);
		// mHandler is declared at the bottom of the class, but its initializer runs when the
		// instance is constructed, so it is already set before onCreate passes it here.
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		etPD_nick = (EditText) findViewById(R.id.etPD_nick);
		etPD_nick.setText(Data.getInstance().userName);
		ImageView ivPD_back = (ImageView) findViewById(R.id.ivPD_back);
		ivPD_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etPD_nick.getWindowToken(), 0); //隐藏键盘
				finish();
			}
		});
		
		
		TextView tvPD_save = (TextView) findViewById(R.id.tvPD_save);
		tvPD_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etPD_nick.getWindowToken(), 0); //隐藏键盘
				
				final String name = etPD_nick.getText().toString();
				// Only an empty name is rejected; a name made only of spaces is sent as typed.
				if(name.equals("")){
					Data.getInstance().showTishiText(PersonalData.this, "请输入昵称..");
					return;
				}
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject jsobj = BaseDataService.alertUser(Data.getInstance().userId, name);
							int code = jsobj.getInt("code");
							String msg = jsobj.getString("msg");
							// Shown before the code is checked, so both success and failure
							// messages appear.
							DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, msg);
							if(code == 100){
								Data.getInstance().userName = name;
								// Result 33 lets the caller tell a saved change apart from a plain
								// Back, which sets no result.
								setResult(33);
								finish();
							}
						} catch (NetConnectionException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(PersonalData.this, "网络连接失败，请稍后重试..");
						} catch (JSONException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(PersonalData.this, "数据异常，请稍后重试..");
						} finally{
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});
	}
	
	private EditText etPD_nick;
	private Handler mHandler = new Handler();
}
