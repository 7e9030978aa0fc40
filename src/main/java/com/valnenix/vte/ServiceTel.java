/*
 * Shows a service hotline screen: tapping the number row opens the phone dialer with the displayed
 * number filled in, and the back icon closes the screen.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 服务热线
 */
public class ServiceTel extends Activity {
	private Context mcontext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_service);
		mcontext = ServiceTel.this;
		ImageView ivService_back = (ImageView) findViewById(R.id.ivService_back);
		ivService_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ServiceTel.this.finish();
			}
		});
		LinearLayout layoutService_tel = (LinearLayout) findViewById(R.id.layoutService_tel);
		final TextView tvService_tel = (TextView) findViewById(R.id.tvService_tel);
		layoutService_tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials whatever the label shows, so the number in the layout is the number used;
				// ACTION_DIAL only fills the dialer and places no call.
				String phoneNO = tvService_tel.getText().toString();
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phoneNO));
				// 判断运行该Intent的组件是否存在  
		        //找不到匹配此Intent的组件时返回null
		        if (intent.resolveActivity(getPackageManager()) != null) {  
		            startActivity(intent);  
		        } 
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
