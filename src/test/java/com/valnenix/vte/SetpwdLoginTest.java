/*
 * Changes the login password through Setpwd and SetpwdLogin against the test server. open logs in
 * as account 1, starts SetpwdLogin from Setpwd, types the old password and the new one twice, then
 * saves. Each test ends with a login, so the password stored on the server is checked as well as
 * the screen's answer.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valnenix.ServerTest;
import com.valnenix.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SetpwdLoginTest extends ServerTest {

	/** Opens SetpwdLogin from Setpwd and types the three passwords. */
	private static SetpwdLogin open(String old, String pwd, String second) throws Exception {
		login("13800000001", "123456", 1);
		Setpwd s = Robolectric.setupActivity(Setpwd.class);
		s.findViewById(R.id.layoutSetpwd_login).performClick();
		Intent i = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(SetpwdLogin.class.getName(), i.getComponent().getClassName());
		SetpwdLogin a = Robolectric.buildActivity(SetpwdLogin.class, i).setup().get();
		((EditText) a.findViewById(R.id.etSetPwdL_old)).setText(old);
		((EditText) a.findViewById(R.id.etSetPwdL_new)).setText(pwd);
		((EditText) a.findViewById(R.id.etSetPwdL_second)).setText(second);
		a.findViewById(R.id.tvSetPwdL_save).performClick();
		return a;
	}

	@Test
	public void changeClearsSavedLoginAndNewPasswordWorks() throws Exception {
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userName", "13800000001");
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userToken", "token");
		// The right old password and two matching new ones close the screen with RESULT_OK.
		SetpwdLogin a = open("123456", "abc123", "abc123");
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// With "x" as the default, these checks pass only if the keys hold an empty value rather
		// than falling back to the default.
		assertEquals("", SharedPreferencesUtils.getString(a, "userName", "x"));
		assertEquals("", SharedPreferencesUtils.getString(a, "userToken", "x"));
		login("13800000001", "abc123", 1);
	}

	@Test
	public void wrongOldOrMismatchedNewRefused() throws Exception {
		SetpwdLogin a = open("000000", "abc123", "abc123");
		// A wrong old password is refused by a dialog and a mismatch by a toast. The closing login
		// with 123456 shows that the password did not change.
		waitForDialog("原密码不正确");
		SetpwdLogin b = open("123456", "abc123", "abc124");
		waitForToast("输入的2次新密码不一致");
		assertFalse(a.isFinishing() || b.isFinishing());
		login("13800000001", "123456", 1);
	}
}
