/*
 * Resets a password on Find: it sends an SMS code, reads that code from the server's stdout, and
 * submits it with a new password. The checks show that the new password logs in, and that a wrong
 * code or a different phone leaves the account as it was. sendCode leaves the form filled but not
 * submitted.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.valnenix.ServerTest;
import com.valnenix.data.Data;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FindTest extends ServerTest {

	/** Clicks send and returns the SMS code the server got (it writes it to stdout instead of sending it). */
	static String sentCode(View send) {
		// The output is captured in a stream with autoflush on, so the polled pattern sees each
		// line as soon as it is printed. The finally block restores System.out even when waitFor
		// times out.
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		Pattern p = Pattern.compile("code (\\d+) for \\d+");
		System.setOut(new PrintStream(b, true));
		try {
			send.performClick();
			waitFor(() -> p.matcher(b.toString()).find());
		} finally {
			System.setOut(out);
		}
		// The pattern is matched again because the matcher inside the lambda is not kept. find
		// succeeds here because the wait already matched, and group 1 holds only the digits.
		Matcher m = p.matcher(b.toString());
		m.find();
		return m.group(1);
	}

	private static Find sendCode(String mobile) {
		Find a = Robolectric.setupActivity(Find.class);
		((EditText) a.findViewById(R.id.etFind_tel)).setText(mobile);
		String code = sentCode(a.findViewById(R.id.tvFind_codeSend1));
		waitForDialog("验证码发送成功！");
		((EditText) a.findViewById(R.id.etFind_code)).setText(code);
		((EditText) a.findViewById(R.id.etFind_pwd)).setText("abc123");
		return a;
	}

	@Test
	public void newPasswordWorksAtLogin() throws Exception {
		Find a = sendCode("13800000002");
		a.findViewById(R.id.tvFind_submitUser).performClick();
		waitFor(a::isFinishing);
		waitForToast("密码已重置，请重新登录");
		// Logging in with the new password proves the reset reached the server.
		login("13800000002", "abc123", 1);
		assertEquals("李四", Data.getInstance().userName);
	}

	@Test
	public void codeOrPhoneNotMatchingTipped() throws Exception {
		Find a = sendCode("13800000002");
		EditText tel = a.findViewById(R.id.etFind_tel), code = a.findViewById(R.id.etFind_code);
		String right = code.getText().toString();
		// Appending a digit always gives a different code. The login below shows the old password
		// was kept.
		code.setText(right + "0");
		a.findViewById(R.id.tvFind_submitUser).performClick();
		// the server checks the code it sent; the password stays
		waitForToast("验证码不正确");
		login("13800000002", "123456", 1);
		code.setText(right);
		// The correct code under another phone gets a different tip. Clearing toasts first stops
		// waitForToast from matching an earlier one.
		tel.setText("13800000001");
		ShadowToast.reset();
		a.findViewById(R.id.tvFind_submitUser).performClick();
		waitForToast("输入的手机号与验证码不匹配..");
		assertFalse(a.isFinishing());
	}
}
