/*
 * Checks SetSafety's gesture lock and phone change against the test server. draw turns a digit
 * string into a touch drag across the gesture grid. next takes the screen SetSafety started for a
 * result and keeps its request intent. Each screen is built on its own, so results are handed back
 * with receiveResult. SetSafety then updates the stored gestureType and gestureCode preferences,
 * which pref reads, along with its rows.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.ServerTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** SetSafety: the gesture lock through GestureEditActivity / GestureVerifyActivity, and the phone through SetMobile. */
public class SetSafetyTest extends ServerTest {

	/** Drags a finger over the gesture grid's points, numbered 1-9 row by row, as the screen's view lays them out. */
	static void draw(Activity a, String code) {
		// The drawing view is taken as the first child of the container's first child, so changing
		// that nesting breaks this lookup.
		View line = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0)).getChildAt(0);
		// The grid fills the largest centred square, with points at 1/6, 3/6 and 5/6 of its side.
		int w = line.getWidth(), h = line.getHeight(), s = Math.min(w, h);
		// There is one event per point plus one more. The first is DOWN, the middle ones are MOVE,
		// and the extra step lifts the finger on the last point; an empty code throws at
		// charAt(-1).
		for (int k = 0; k <= code.length(); k++) {
			int i = code.charAt(Math.min(k, code.length() - 1)) - '1';
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == code.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// On a 600×800 view, s is 600 and point 6 (index 5, column 2, row 1) lands at (500,
			// 100 + 300) = (500, 400).
			line.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (w - s) / 2f + s * (2 * (i % 3) + 1) / 6f, (h - s) / 2f + s * (2 * (i / 3) + 1) / 6f, 0));
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String pref(String key) {
		return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, "");
	}

	/** The screen SetSafety started for a result, set up. */
	private static <T extends Activity> T next(SetSafety s, Class<T> c, Intent[] req) {
		// The intent is kept in req[0] because receiveResult needs it to find which request a
		// result answers.
		req[0] = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), req[0].getComponent().getClassName());
		return Robolectric.buildActivity(c, req[0]).setup().get();
	}

	@Test
	public void gestureOnModifyAndOff() throws Exception {
		login("13800000001", "123456", 1);
		SetSafety s = Robolectric.setupActivity(SetSafety.class);
		assertEquals(View.GONE, s.findViewById(R.id.layoutSetSafty_modify).getVisibility());
		Intent[] req = new Intent[1];

		s.findViewById(R.id.ivSetSafty_gesture).performClick();
		// Turning the switch on asks first. The edit screen starts only after the positive button
		// is pressed and the dialog has closed.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设置进入个人中心时需要手势密码", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ask.isShowing());
		GestureEditActivity e = next(s, GestureEditActivity.class, req);
		draw(e, "1236");
		assertEquals("再次绘制解锁图案", text(e, R.id.text_tip));
		draw(e, "1236");
		// Two matching draws give result 33. After it, SetSafety stores type "1" and shows the
		// modify row.
		assertEquals(33, shadowOf(e).getResultCode());
		shadowOf(s).receiveResult(req[0], 33, null);
		assertEquals("1", pref("gestureType"));
		assertEquals(View.VISIBLE, s.findViewById(R.id.layoutSetSafty_modify).getVisibility());

		s.findViewById(R.id.layoutSetSafty_pwd).performClick();
		GestureVerifyActivity v = next(s, GestureVerifyActivity.class, req);
		// The phone is masked to its first three and last four digits.
		assertEquals("138****0001", text(v, R.id.text_phone_number));
		draw(v, "1254");
		assertEquals("密码错误", text(v, R.id.text_tip));
		assertFalse(v.isFinishing());
		draw(v, "1236");
		// A correct old pattern gives 45 when modifying, after which SetSafety opens the edit
		// screen. It gives 46 when switching off, after which SetSafety stores type "2".
		assertEquals(45, shadowOf(v).getResultCode());
		shadowOf(s).receiveResult(req[0], 45, null);
		e = next(s, GestureEditActivity.class, req);
		draw(e, "7415");
		draw(e, "7415");
		shadowOf(s).receiveResult(req[0], shadowOf(e).getResultCode(), null);
		// The new pattern replaces the old one in gestureCode, stored as the digits drawn.
		assertEquals("7415", pref("gestureCode"));

		s.findViewById(R.id.ivSetSafty_gesture).performClick();
		v = next(s, GestureVerifyActivity.class, req);
		draw(v, "7415");
		assertEquals(46, shadowOf(v).getResultCode());
		shadowOf(s).receiveResult(req[0], 46, null);
		assertEquals("2", pref("gestureType"));
		assertEquals(View.GONE, s.findViewById(R.id.layoutSetSafty_modify).getVisibility());
		assertEquals(R.drawable.switch_off, shadowOf(((ImageView) s.findViewById(R.id.ivSetSafty_gesture)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void editNeedsFourPointsAndTheSamePatternTwice() {
		// No login is needed here, and nothing is saved while the edit screen stays open.
		GestureEditActivity e = Robolectric.setupActivity(GestureEditActivity.class);
		draw(e, "123");
		assertEquals("最少链接4个点, 请重新输入", text(e, R.id.text_tip));
		draw(e, "1236");
		draw(e, "1254");
		assertEquals("与上一次绘制不一致，请重新绘制", text(e, R.id.text_tip));
		// After a mismatch, the next drawing counts as a new first pattern, so drawing 1254 again
		// only asks for the confirming draw.
		draw(e, "1254");
		assertEquals("再次绘制解锁图案", text(e, R.id.text_tip));
		assertFalse(e.isFinishing());
		assertEquals("", pref("gestureCode"));
	}

	@Test
	public void maskedPhoneAndSetMobile() throws Exception {
		login("13800000001", "123456", 1);
		SetSafety s = Robolectric.setupActivity(SetSafety.class);
		assertEquals("138****0001", text(s, R.id.tvSetSafty_tel));
		s.findViewById(R.id.layoutSetSafty_tel).performClick();
		Intent[] req = new Intent[1];
		SetMobile m = next(s, SetMobile.class, req);
		assertEquals("13800000001", text(m, R.id.tvSetMobile_tel));
		String code = FindTest.sentCode(m.findViewById(R.id.tvSetMobile_codeSend1));
		waitForDialog("验证码发送成功！");
		EditText codeField = m.findViewById(R.id.etSetMobile_code), tel = m.findViewById(R.id.etSetMobile_tel);
		View submit = m.findViewById(R.id.tvSetMobile_submit);

		codeField.setText(code);
		// Ten digits fail the format check.
		tel.setText("1370000000");
		submit.performClick();
		waitForToast("请填写正确格式的手机号..");
		// Account 2's number is already registered.
		tel.setText("13800000002");
		submit.performClick();
		waitForDialog("新手机号已被注册");

		tel.setText("13700000001");
		// The phone is now acceptable, so only the code check can refuse this wrong code.
		codeField.setText(code + "0");
		submit.performClick();
		waitForDialog("验证码不正确");
		codeField.setText(code);
		submit.performClick();
		waitFor(m::isFinishing);
		// Result 32 makes SetSafety show the new number masked, and the server then accepts a
		// login with that number.
		assertEquals(32, shadowOf(m).getResultCode());
		shadowOf(s).receiveResult(req[0], 32, null);
		assertEquals("137****0001", text(s, R.id.tvSetSafty_tel));
		assertEquals(100, BaseDataService.userLogin("13700000001", "123456", "1").getInt("code"));
	}
}
