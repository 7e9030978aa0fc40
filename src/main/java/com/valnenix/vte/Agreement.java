/*
 * Shows the user agreement from its layout; the back button finishes the activity and returns to
 * the screen that opened it.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/*******************************************
* 用户协议（协议文字在布局里）
 */
public class Agreement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_agreement);
		
		/*******************************************
		* 返回按钮
		 */
		findViewById(R.id.ivAgreement_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
