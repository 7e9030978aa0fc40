/*
 * Collects a payment amount as text and hands it back to the screen that opened it. The back icon
 * finishes without setting a result. The submit text rejects an empty field with a prompt, and
 * otherwise returns the raw string under the "price" extra with result code 323, so the caller
 * must start this screen for a result and check for that code.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.Data;

/*******************************************
* 输入收款金额界面
 */
public class SetMoney extends Activity {
	private EditText etSetMoney_price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_set_money);
		
		etSetMoney_price = (EditText) findViewById(R.id.etSetMoney_price);
		
		
		
		
		/*******************************************
		* 返回按钮
		 */
		ImageView ivSetMoney_back = (ImageView) findViewById(R.id.ivSetMoney_back);
		ivSetMoney_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/*******************************************
		* 下一步，确定输入金额并返回
		 */
		TextView tvSetMoney_submit = (TextView) findViewById(R.id.tvSetMoney_submit);
		tvSetMoney_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked. The text is never parsed, so any non-empty entry,
				// such as "12.5" or "abc", is returned exactly as typed.
				String price = etSetMoney_price.getText().toString();
				
				if(price.equals("")){
					Data.getInstance().showTishiText(SetMoney.this, "请填写收款金额");
				}else{
					
					Intent intent = new Intent();
					intent.putExtra("price", price);
					setResult(323, intent);
					finish();
				}
			}
		});
		
		
		
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_money, menu);
		return true;
	}

}
