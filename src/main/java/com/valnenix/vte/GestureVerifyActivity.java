/*
 * Checks a drawn unlock gesture against the gesture code saved in SharedPreferences under
 * "gestureCode", while showing the user's icon and masked mobile number from Data.
 * GestureContentView does the comparison and reports through checkedSuccess or checkedFail.
 * Success finishes with result 46 when the "isModify" extra is 3 and with 45 otherwise. The forget
 * link, hidden when isModify is 1, clears the saved login entries, opens Login and finishes with
 * result 54, while cancel finishes with no result set.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wujay.fund.widget.GestureContentView;
import com.wujay.fund.widget.GestureDrawline;

/**
 * 类描述：手势密码校验页面
 */
public class GestureVerifyActivity extends Activity implements View.OnClickListener {

	// 手势密码View相关
	private GestureContentView mGestureContentView;
	// 顶部显示的布局
	private RelativeLayout mTopLayout;
	// 顶部显示的用户手机号码
	private TextView mTextPhoneNumber;
	// 用于解锁的手势密码区域
	private FrameLayout mGestureContainer;
	// 显示手势密码提示
	private TextView mTextTip;
	// 取消按钮
	private TextView mTextCancel;
	// 用户手机号码
	private String mParamPhoneNumber;
	// 意图代码
	private int mParamIntentCode;
	// 忘记手势密码
	private TextView mTextForget;
	private long mExitTime = 0;
	// 传递过来的意图代码
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	// 传递过来的手机号码

	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";

	private TextView mTextTitle;
	// 已保存的手势密码
	private String gestureCode;
	
	/**
	 * Read from the "isModify" extra, with a default of 0. A value of 1 hides the forget link, and
	 * 3 changes the success result to 46.
	 */
	private int isModify;// 1：隐藏忘记手势密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_gesture_verify);
		
		isModify = getIntent().getIntExtra("isModify",0);
		// Must be loaded before setUpViews, which hands it to GestureContentView as the code to
		// match. It is an empty string when none is saved.
		gestureCode = SharedPreferencesUtils.getString(this, "gestureCode", "");
		// 初始化相关布局组件
		mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		RoundAngleImageView mImgUserLogo = (RoundAngleImageView) findViewById(R.id.user_logo);
		
		// Converts 40 dp to pixels for the round avatar, which has all four corners rounded.
		int w = DensityUtil.dip2px(this, 40);
		int h = DensityUtil.dip2px(this, 40);
		mImgUserLogo.setParam(w, h);
		mImgUserLogo.setArc(true, true, true, true);
		// Image loading errors are printed and ignored, so the screen still opens without the
		// avatar.
		try {
			ImageLoader.getInstance().displayImage(Define.BASEADDR1+Data.getInstance().icon,
					mImgUserLogo, Define.getDisplayImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String mobile = Data.getInstance().mobile;
		// Keeps the first three and the trailing digits, so "13812345678" becomes "138****5678".
		// The mobile must have at least seven characters for the second substring.
		String maskNumber = mobile.substring(0, 3)+"****"+mobile.substring(7, mobile.length());
		mTextPhoneNumber.setText(maskNumber);
		// 获取传递过来的信息
		ObtainExtraData();
		// 初始化相关布局组件
		setUpViews();
		// 设置监听
		setUpListeners();
	}

	/**
	 * 功能描述：获取传递过来的信息
	 */
	private void ObtainExtraData() {
		// Both extras are optional: the phone is null and the intent code is 0 when not supplied.
		mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
		mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
	}

	/**
	 * 功能描述：初始化相关布局组件
	 */
	private void setUpViews() {
		// 顶部显示的布局
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		// 显示标题
		mTextTitle = (TextView) findViewById(R.id.text_title);
		// 取消按钮
		mTextCancel = (TextView) findViewById(R.id.text_cancel);
		// 显示提示信息
		mTextTip = (TextView) findViewById(R.id.text_tip);
		// 手势密码显示区域
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		// 忘记手势密码
		mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
		if (isModify == 1) {
			mTextForget.setVisibility(View.GONE);
		}else {
			mTextForget.setVisibility(View.VISIBLE);
		}

		// The callback is an inner class, so it reads isModify and mTextTip from the fields
		// already set above.
		mGestureContentView = new GestureContentView(this, true,
				gestureCode,
				new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {

					}

					@Override
					public void checkedSuccess() {
						// 手势解锁成功
						mGestureContentView.clearDrawlineState(0L);
						// On a match the line state is cleared at once and the result code is
						// chosen from isModify before finishing.
						Toast.makeText(GestureVerifyActivity.this, "密码正确", 1000).show();
						if (isModify == 3) {
							setResult(46);
						}else {
							setResult(45);
						}
						// 销毁当前Activity

						finish();
					}

					@Override
					public void checkedFail() {
						// 手势解锁失败，显示错误提示
						mGestureContentView.clearDrawlineState(1300L);
						// On a mismatch the line state is cleared with a 1300 argument instead of
						// 0. The red error tip is shown and shaken, and the activity stays open
						// for another try.
						mTextTip.setVisibility(View.VISIBLE);
						mTextTip.setText(Html
								.fromHtml("<font color='#c70c1e'>密码错误</font>"));
						// 左右移动动画
						Animation shakeAnimation = AnimationUtils
								.loadAnimation(GestureVerifyActivity.this,
										R.anim.shake);
						mTextTip.startAnimation(shakeAnimation);
						
					}
				});

		// 设置手势解锁显示到界面
		mGestureContentView.setParentView(mGestureContainer);
	}

	/**
	 * 功能描述：设置监听
	 */
	private void setUpListeners() {
		// Both views are only found in setUpViews, so this must run after it; onClick dispatches
		// on their ids.
		mTextCancel.setOnClickListener(this);
		mTextForget.setOnClickListener(this);
	}

	/**
	 * 功能描述：保护用户手机号码
	 */
	private String getProtectedMobile(String phoneNumber) {
		String protectedMobile;
		// Returns "" for null, empty or shorter than 11 characters. Otherwise it returns the first
		// three characters, four stars and characters 7 to 10, so "13812345678" gives
		// "138****5678" and anything past the eleventh character is dropped.
		if (!TextUtils.isEmpty(phoneNumber) && (phoneNumber.length() >= 11)) {
			StringBuilder builder = new StringBuilder();
			builder.append(phoneNumber.subSequence(0, 3));
			builder.append("****");
			builder.append(phoneNumber.subSequence(7, 11));
			protectedMobile = builder.toString();
		} else {
			protectedMobile = "";
		}
		return protectedMobile;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_cancel:
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			finish();
			break;
		case R.id.text_forget_gesture:
			// 忘记手势密码
			new AlertDialog.Builder(this).setTitle("提示").setMessage("忘记手势密码，需重新登录。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Resets the login flags in Data and blanks the stored name, token, type and
					// gesture type. It then opens Login and sets result 54 before finishing so the
					// caller receives it.
					Data.getInstance().isLogin = false;
					Data.getInstance().isIndexRefresh = false;
					SharedPreferencesUtils.put(GestureVerifyActivity.this, "userName", "");
					SharedPreferencesUtils.put(GestureVerifyActivity.this, "userToken", "");
					SharedPreferencesUtils.put(GestureVerifyActivity.this, "userType", "");
					SharedPreferencesUtils.put(GestureVerifyActivity.this, "gestureType", "");
					Intent intent = new Intent();
					intent.setClass(GestureVerifyActivity.this, Login.class);
					startActivity(intent);
					setResult(54);
					finish();
				}
			}).setNegativeButton("取消", null).show();
			
			break;
		default:
			break;
		}
	}



}
