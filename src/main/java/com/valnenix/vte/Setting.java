/*
 * Shows the settings menu and opens the chosen sub-screen with startActivityForResult; the back
 * arrow and any other id routed here close the page.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/*******************************************
* 设置页面
 */
public class Setting extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_setting);
		
		findViewById(R.id.ivSet_back).setOnClickListener(this);//返回按钮
		findViewById(R.id.layoutSet_pwd).setOnClickListener(this);//修改密码
		findViewById(R.id.layoutSet_remind).setOnClickListener(this);//语音提醒
		findViewById(R.id.layoutSet_advice).setOnClickListener(this);//意见反馈
		findViewById(R.id.layoutSet_safety).setOnClickListener(this);//安全设置
	}

	@Override
	public void onClick(View v) {
		// Only the four menu rows pick a class; every other id, including ivSet_back, reaches
		// default and finishes instead.
		Class<?> c;
		switch (v.getId()) {
		case R.id.layoutSet_pwd:
			c = Setpwd.class;
			break;
		case R.id.layoutSet_remind:
			c = Setvoice.class;
			break;
		case R.id.layoutSet_advice:
			c = Advice.class;
			break;
		case R.id.layoutSet_safety:
			c = SetSafety.class;
			break;
		default:
			finish();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(Setting.this, c);
		// Request code 0 is used for every sub-screen, so results cannot be told apart by code.
		startActivityForResult(intent, 0);
	}

}
