/*
 * mFirstCode carries the state between the two drawings: null means waiting for the first, and a
 * value means waiting for the confirmation. A too-short first drawing, a mismatch and the reset
 * button all return to the first step. showError also clears the pattern and shakes the tip.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnenix.utils.SharedPreferencesUtils;
import com.wujay.fund.widget.GestureContentView;
import com.wujay.fund.widget.GestureDrawline;

/**
 * 类描述：手势密码设置页面。画两次相同的图案后保存到"gestureCode"，返回33。
 */
public class GestureEditActivity extends Activity {

	private GestureContentView mGestureContentView;
	private TextView mTextTip;
	// 第一次绘制的图案，null表示等待第一次绘制
	private String mFirstCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_gesture_edit);
		
		mTextTip = (TextView) findViewById(R.id.text_tip);
		FrameLayout mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		
		mGestureContentView = new GestureContentView(this, false, "",
				new GestureDrawline.GestureCallBack() {
					@Override
					public void onGestureCodeInput(String inputCode) {
						if (mFirstCode == null) {
							// Checked only on the first drawing. A shorter confirmation still has
							// to equal the first drawing, which already passed this check.
							if (inputCode == null || inputCode.length() < 4) {
								showError("最少链接4个点, 请重新输入");
								return;
							}
							mFirstCode = inputCode;
							// Cleared at once so the second drawing starts on an empty grid.
							mGestureContentView.clearDrawlineState(0L);
							mTextTip.setText("再次绘制解锁图案");
						} else if (mFirstCode.equals(inputCode)) {
							mGestureContentView.clearDrawlineState(0L);
							// Saved before setResult and finish, so a caller that sees 33 can
							// already read the new code.
							SharedPreferencesUtils.put(GestureEditActivity.this, "gestureCode", inputCode);
							setResult(33);
							finish();
						} else {
							// A mismatch also discards the first drawing, so the user starts over
							// with two new drawings.
							mFirstCode = null;
							showError("与上一次绘制不一致，请重新绘制");
						}
					}

					@Override
					public void checkedSuccess() {
					}

					@Override
					public void checkedFail() {
					}
				});
		// 设置手势解锁显示到界面
		mGestureContentView.setParentView(mGestureContainer);
		
		/*******************************************
		* 重新设置
		 */
		findViewById(R.id.text_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFirstCode = null;
				mGestureContentView.clearDrawlineState(0L);
				mTextTip.setText("绘制解锁图案");
			}
		});
	}

	// 显示错误提示并左右晃动，从第一次绘制重新开始
	private void showError(String str) {
		mGestureContentView.clearDrawlineState(1300L);
		// str is placed inside the HTML as it is, so messages must not contain markup characters.
		mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>" + str + "</font>"));
		mTextTip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

}
