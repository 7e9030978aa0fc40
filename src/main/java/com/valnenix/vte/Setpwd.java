/*
 * A menu screen for password settings. The back icon finishes, and two rows open the
 * login-password and pay-password screens. Both are started for a result, but this class does not
 * override onActivityResult, so whatever they return is not read here.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

/*******************************************
* 修改密码页面
 */
public class Setpwd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_setpwd);
		
		/*******************************************
		* 返回按钮
		 */
		ImageView ivSetpwd_back = (ImageView) findViewById(R.id.ivSetpwd_back);
		ivSetpwd_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/*******************************************
		* 登录密码
		 */
		LinearLayout layoutSetpwd_login = (LinearLayout) findViewById(R.id.layoutSetpwd_login);
		layoutSetpwd_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();//页面跳转代码（页面间传值）
				intent.setClass(Setpwd.this, SetpwdLogin.class);
				// Both rows pass request code 0, so a result handler in this class could not tell
				// the two screens apart by that code alone.
				startActivityForResult(intent,0);
			}
		});
		
		
		/*******************************************
		* 支付密码
		 */
		LinearLayout layoutSetpwd_pay = (LinearLayout) findViewById(R.id.layoutSetpwd_pay);
		layoutSetpwd_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();//页面跳转代码（页面间传值）
				intent.setClass(Setpwd.this, SetpwdPay.class);
				startActivityForResult(intent,0);
			}
		});
		
		
		
		
	}

}
