/*
 * Hosts a NoticeList that fills the notice layout and reloads it whenever a child activity
 * returns. Back finishes with result code 334 for whoever started this screen.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Notice extends Activity {
	private NoticeList view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_notice);
		LinearLayout layoutNotice_main = (LinearLayout) findViewById(R.id.layoutNotice_main);
		view = new NoticeList(this);
		layoutNotice_main.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		ImageView ivNotice_back = (ImageView) findViewById(R.id.ivNotice_back);
		ivNotice_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(334);
				finish();
			}
		});
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		view.startRefresh();
	}
	
}
