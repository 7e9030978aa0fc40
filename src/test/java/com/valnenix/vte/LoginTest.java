/*
 * Logs in through the Login form and checks what a successful login leaves behind: the
 * MainFrameActivity launch, Data's user fields, the saved preferences and the push alias. It also
 * checks the tips shown for empty fields and for a wrong password. submit only fills the form and
 * clicks, so callers wait for the outcome themselves.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.valnenix.ServerTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends ServerTest {

	/** Types the phone and password and presses the user (1) or merchant (2) button. */
	static Login submit(String mobile, String pwd, int type) {
		Login a = Robolectric.setupActivity(Login.class);
		((EditText) a.findViewById(R.id.etLogin_name)).setText(mobile);
		((EditText) a.findViewById(R.id.etLogin_pwd)).setText(pwd);
		// Type 1 presses the user button, and any other value presses the merchant button.
		a.findViewById(type == 1 ? R.id.tvLogin_sumbitUser : R.id.tvLogin_sumbitBusiness).performClick();
		return a;
	}

	@Test
	public void logsInAsUserAndAsMerchantSavingTheLoginAndPushAlias() throws Exception {
		for (String[] c : new String[][] { { "13800000001", "123456", "1", "张三" }, { "13900000003", "123456", "2", "王记小吃" } }) {
			// The alias is cleared first, so the check at the end shows it was set by this login.
			JPushInterface.alias = null;
			Login a = submit(c[0], c[1], Integer.parseInt(c[2]));
			waitFor(a::isFinishing);
			assertEquals(MainFrameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertEquals(c[3], Data.getInstance().userName);
			assertEquals(Integer.parseInt(c[2]), Data.getInstance().userType);
			assertEquals(c[0], SharedPreferencesUtils.getString(a, "userName", ""));
			// a token the server gave is kept for the next start, not the password
			assertEquals(BaseDataService.userLogin(c[0], c[1], c[2]).getJSONObject("results").getString("token"),
					SharedPreferencesUtils.getString(a, "userToken", ""));
			// The password must not appear as any value in the "vte" preferences.
			assertFalse(a.getSharedPreferences("vte", 0).getAll().containsValue(c[1]));
			assertEquals(c[2], SharedPreferencesUtils.getString(a, "userType", ""));
			assertEquals(Data.getInstance().userId, JPushInterface.alias);
		}
		// the saved login is filled in next time
		Login b = Robolectric.setupActivity(Login.class);
		assertEquals("13900000003", ((EditText) b.findViewById(R.id.etLogin_name)).getText().toString());
	}

	@Test
	public void emptyFieldsTippedAndWrongPasswordShowsServerMsg() {
		// An empty phone is tipped before the password. A wrong password shows the server's
		// message in a dialog, and Login stays open.
		submit("", "123456", 1);
		waitForToast("请输入手机号..");
		submit("13800000001", "", 1);
		waitForToast("请输入密码..");
		Login a = submit("13800000001", "000000", 1);
		waitForDialog("密码错误");
		assertFalse(a.isFinishing());
	}
}
