/*
 * Shows the account's security settings: the bound mobile number, a gesture-password switch and a
 * row for changing the gesture. onCreate reads the number from the Data singleton and the switch
 * state from shared preferences under "gestureType". Each tap launches a verify, edit or mobile
 * screen for a result. onActivityResult then dispatches on the result code alone, never the
 * request code, and updates the field, the switch image, the row visibility and the stored
 * preference together.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.utils.SharedPreferencesUtils;

public class SetSafety extends Activity {

	private TextView tvSetSafty_tel;
	private ImageView ivSetSafty_gesture;
	private LinearLayout layoutSetSafty_modify;
	
	/**
	 * Cached copy of the stored "gestureType". "1" means on, and any other value, including the
	 * empty default, is treated as off.
	 */
	private String gestureType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_set_safety);
		
		tvSetSafty_tel = (TextView) findViewById(R.id.tvSetSafty_tel);
		ivSetSafty_gesture = (ImageView) findViewById(R.id.ivSetSafty_gesture);
		layoutSetSafty_modify = (LinearLayout) findViewById(R.id.layoutSetSafty_modify);
		
		
		
		String mobile = Data.getInstance().mobile;
		// An 11-character number keeps its first three and last four characters, so 13812345678
		// becomes 138****5678. Any other length is shown unmasked.
		if(mobile.length() == 11){
			mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
			tvSetSafty_tel.setText(mobile);
		}else{
			tvSetSafty_tel.setText(mobile);
		}
		
		
		gestureType = SharedPreferencesUtils.getString(this, "gestureType", "");
		
		if(gestureType.equals("1")){
			ivSetSafty_gesture.setImageResource(R.drawable.switch_on);
			layoutSetSafty_modify.setVisibility(View.VISIBLE);
		}else{
			ivSetSafty_gesture.setImageResource(R.drawable.switch_off);
			layoutSetSafty_modify.setVisibility(View.GONE);
		}
		
		
		
		/*******************************************
		* 返回按钮
		 */
		ImageView ivSetSafty_back = (ImageView) findViewById(R.id.ivSetSafty_back);
		ivSetSafty_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/*******************************************
		* 手势密码开关
		 */
		ivSetSafty_gesture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Branches on the cached field rather than re-reading preferences, so it relies on
				// onActivityResult keeping the field current.
				if(gestureType.equals("1")){
					/*******************************************
					* 关闭手势密码
					 */
					
					int isModify = 3;//修改：1 | 关闭：3；
					// isModify 3 marks this verify request as a close request. The 46 branch of
					// onActivityResult handles the close outcome.
					Intent intent=new Intent();//页面跳转代码（页面间传值）
					intent.putExtra("isModify", isModify);
					intent.setClass(SetSafety.this, GestureVerifyActivity.class);
					startActivityForResult(intent,2);
					
				}else{
					
					/*******************************************
					* 打开手势密码
					 */
					new AlertDialog.Builder(SetSafety.this)
					.setTitle("提示")
					.setMessage("设置进入个人中心时需要手势密码")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							
							// The switch is stored as on only when the edit screen reports back
							// through onActivityResult. Dismissing the dialog without pressing the
							// button changes nothing.
							Intent intent = new Intent();
							intent.setClass(SetSafety.this, GestureEditActivity.class);
							startActivityForResult(intent,3);
							
						
						}
					})
					.show();
				}
			}
		});
		
		
		
		/*******************************************
		* 修改手势密码
		 */
		LinearLayout layoutSetSafty_pwd = (LinearLayout) findViewById(R.id.layoutSetSafty_pwd);
		layoutSetSafty_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int isModify = 1;//修改：1 | 关闭：3；
				Intent intent=new Intent();//页面跳转代码（页面间传值）
				intent.putExtra("isModify", isModify);
				intent.setClass(SetSafety.this, GestureVerifyActivity.class);
				// isModify 1 asks the verify screen to check the current gesture. When result code
				// 45 comes back, onActivityResult opens the edit screen.
				startActivityForResult(intent,4);
			}
		});
		
		
		/*******************************************
		* 修改安全手机
		 */
		LinearLayout layoutSetSafty_tel = (LinearLayout) findViewById(R.id.layoutSetSafty_tel);
		layoutSetSafty_tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(SetSafety.this, SetMobile.class);
				startActivityForResult(intent,0);
			}
		});
		
		
		
	}

	
	/**
     Activity跳转，数据回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*******************************************
		 * 修改安全手机成功
		 */
		if(resultCode == 32){
			// Unlike onCreate, this always masks, so the stored number must have at least seven
			// characters for both substring calls to succeed.
			String mobile = Data.getInstance().mobile;
			mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
			tvSetSafty_tel.setText(mobile);
		}
		
		/*******************************************
		 * 打开手势密码成功
		 */
		if(resultCode == 33){
			// Field, image, row and preference change together, so the next tap and the next
			// launch see the same state.
			gestureType = "1";
			layoutSetSafty_modify.setVisibility(View.VISIBLE);
			ivSetSafty_gesture.setImageResource(R.drawable.switch_on);
			SharedPreferencesUtils.put(SetSafety.this, "gestureType", gestureType);
			
		}
		
		/*******************************************
		 * 跳转到手势密码设置
		 */
		if(resultCode == 45){
			Intent intent = new Intent();
			intent.setClass(SetSafety.this, GestureEditActivity.class);
			startActivityForResult(intent,5);
			
		}
		
		/*******************************************
		 * 关闭手势密码成功
		 */
		if(resultCode == 46){
			// "2" is stored for off. onCreate treats any value other than "1" as off, so "2" and
			// the empty default behave alike.
			gestureType = "2";
			layoutSetSafty_modify.setVisibility(View.GONE);
			ivSetSafty_gesture.setImageResource(R.drawable.switch_off);
			SharedPreferencesUtils.put(SetSafety.this, "gestureType", gestureType);
		}
		
	}
	

}
