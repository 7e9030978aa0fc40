/*
 * Two on/off switches, one for payment voice reminders and one for collection voice reminders,
 * each stored as a string under "isVoicePay" and "isVoiceGather". onCreate reads both values,
 * shows the matching image, and normalises any value other than "1" to "2" in memory. Each tap
 * flips the cached value and the image and writes the new value back immediately, so after a tap
 * the stored value is always "1" or "2".
 */
package com.valnenix.vte;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.valnenix.utils.SharedPreferencesUtils;

/*******************************************
* 语音提醒设置
 */
public class Setvoice extends Activity {
	private ImageView ivSetvoice_pay;
	private ImageView ivSetvoice_gather;
	private String isVoicePay;
	private String isVoiceGather;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_setvoice);
		
		
		ivSetvoice_pay = (ImageView) findViewById(R.id.ivSetvoice_pay);
		ivSetvoice_gather = (ImageView) findViewById(R.id.ivSetvoice_gather);
		
		
		// Both keys default to empty, so with nothing stored yet both switches start off.
		isVoicePay = SharedPreferencesUtils.getString(Setvoice.this, "isVoicePay", "");
		isVoiceGather = SharedPreferencesUtils.getString(Setvoice.this, "isVoiceGather", "");
		
		if(isVoicePay.equals("1")){
			ivSetvoice_pay.setImageResource(R.drawable.switch_on);
		}else{
			ivSetvoice_pay.setImageResource(R.drawable.switch_off);
			// Because of this normalisation, the first tap always writes "1". For example, an
			// empty value becomes "2" here and then "1" on the first tap.
			isVoicePay = "2";
		}
		
		if(isVoiceGather.equals("1")){
			ivSetvoice_gather.setImageResource(R.drawable.switch_on);
		}else{
			ivSetvoice_gather.setImageResource(R.drawable.switch_off);
			isVoiceGather = "2";
		}
		
		/*******************************************
		* 返回按钮
		 */
		ImageView ivSetvoice_back = (ImageView) findViewById(R.id.ivSetvoice_back);
		ivSetvoice_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/*******************************************
		* 付款语音提醒
		 */
		ivSetvoice_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(isVoicePay.equals("1")){
					ivSetvoice_pay.setImageResource(R.drawable.switch_off);
					isVoicePay = "2";
				}else{
					ivSetvoice_pay.setImageResource(R.drawable.switch_on);
					isVoicePay = "1";
				}
				// Saving on every tap means no separate save step is needed, and leaving with the
				// back icon keeps the last state.
				SharedPreferencesUtils.put(Setvoice.this, "isVoicePay", isVoicePay);
			}
		});
		
		
		/*******************************************
		* 收款语音提醒
		 */
		ivSetvoice_gather.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(isVoiceGather.equals("1")){
					ivSetvoice_gather.setImageResource(R.drawable.switch_off);
					isVoiceGather = "2";
				}else{
					ivSetvoice_gather.setImageResource(R.drawable.switch_on);
					isVoiceGather = "1";
				}
				// Uses the same toggle logic as the payment switch but on its own key, so the two
				// switches never affect each other.
				SharedPreferencesUtils.put(Setvoice.this, "isVoiceGather", isVoiceGather);
				
			}
		});
		
		
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setvoice, menu);
		return true;
	}

}
