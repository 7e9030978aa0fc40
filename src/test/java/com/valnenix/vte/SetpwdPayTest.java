/*
 * Changes account 2's pay password through Setpwd and SetpwdPay. open has the SMS code sent and
 * types it, with an optional suffix, along with the new password 999999, then saves. Logging in
 * again reloads the pay password from the server into Data, so the tests see what was stored
 * there.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.ServerTest;
import com.valnenix.data.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SetpwdPayTest extends ServerTest {

	/** Opens SetpwdPay from Setpwd for account 2, has the code sent and types the code and new pay password. */
	private static SetpwdPay open(String codeSuffix) throws Exception {
		login("13800000002", "123456", 1);
		Setpwd s = Robolectric.setupActivity(Setpwd.class);
		s.findViewById(R.id.layoutSetpwd_pay).performClick();
		Intent i = shadowOf(s).getNextStartedActivityForResult().intent;
		SetpwdPay a = Robolectric.buildActivity(SetpwdPay.class, i).setup().get();
		assertEquals("13800000002", ((TextView) a.findViewById(R.id.tvSetPwdP_tel)).getText().toString());
		String code = FindTest.sentCode(a.findViewById(R.id.tvSetPwdP_codeSend1));
		waitForDialog("验证码发送成功！");
		((EditText) a.findViewById(R.id.tvSetPwdP_code)).setText(code + codeSuffix);
		((EditText) a.findViewById(R.id.etSetPwdP_new)).setText("999999");
		a.findViewById(R.id.tvSetPwdP_save).performClick();
		return a;
	}

	@Test
	public void changesPayPasswordAfterSmsCode() throws Exception {
		SetpwdPay a = open("");
		waitFor(a::isFinishing);
		// The cached copy is updated at once, and the later login shows the server kept the same
		// value.
		assertEquals("999999", Data.getInstance().pwdPay);
		login("13800000002", "123456", 1);
		assertEquals("999999", Data.getInstance().pwdPay);
	}

	@Test
	public void wrongCodeRefused() throws Exception {
		// Appending "0" makes the code wrong, and account 2's pay password stays 222222.
		SetpwdPay a = open("0");
		waitForToast("验证码不正确");
		assertFalse(a.isFinishing());
		login("13800000002", "123456", 1);
		assertEquals("222222", Data.getInstance().pwdPay);
	}
}
