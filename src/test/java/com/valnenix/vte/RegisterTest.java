/*
 * Registers an account on Register: the phone format is checked, an SMS code is sent and read from
 * stdout through FindTest.sentCode, and the account is created, which login then confirms. Other
 * tests check the merchant tips and that the agreement screen opens and closes. fill fills every
 * field except the code and ticks the agreement.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valnenix.ServerTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends ServerTest {

	private static void type(Register a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills the form for 13700000009 and ticks the agreement. */
	private static void fill(Register a) {
		type(a, R.id.etRegister_tel, "13700000009");
		type(a, R.id.etRegister_name, "王五");
		type(a, R.id.etRegister_pwd, "abc123");
		type(a, R.id.etRegister_pwdPay, "555555");
		a.findViewById(R.id.ivRegister_agrement).performClick();
	}

	@Test
	public void sendsCodeAndCreatesAnAccountThatCanLogIn() throws Exception {
		Register a = Robolectric.setupActivity(Register.class);
		View send = a.findViewById(R.id.tvRegister_codeSend1), submit = a.findViewById(R.id.tvRegister_submit);
		// Ten digits is refused before any code is sent.
		type(a, R.id.etRegister_tel, "1370000000");
		send.performClick();
		waitForToast("输入的手机号格式不正确!");
		type(a, R.id.etRegister_tel, "13700000009");
		String code = FindTest.sentCode(send);
		waitForDialog("验证码发送成功！");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvRegister_codeSend2).getVisibility());
		// The submit button stays hidden after the code is sent and appears only once fill has
		// completed the form and ticked the agreement.
		assertEquals(View.GONE, submit.getVisibility());
		fill(a);
		assertEquals(View.VISIBLE, submit.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tvRegister_submit2).getVisibility());
		type(a, R.id.etRegister_code, code + "0");
		submit.performClick();
		waitForToast("验证码不正确");
		// A wrong code creates no account, and the login attempt returns code 101.
		assertEquals(101, BaseDataService.userLogin("13700000009", "abc123", "1").getInt("code"));
		type(a, R.id.etRegister_code, code);
		submit.performClick();
		waitFor(a::isFinishing);
		waitForToast("注册成功");
		login("13700000009", "abc123", 1);
		assertEquals("王五", Data.getInstance().userName);
		// The pay password chosen at registration comes back in Data after login.
		assertEquals("555555", Data.getInstance().pwdPay);
	}

	@Test
	public void merchantWithoutLicenceAndBadPayPasswordTipped() {
		Register a = Robolectric.setupActivity(Register.class);
		fill(a);
		((ViewGroup) a.findViewById(R.id.radioSelectorView_reg)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutRegister_bottom).getVisibility());
		a.findViewById(R.id.tvRegister_submit).performClick();
		waitForToast("请上传商家营业执照..");
		type(a, R.id.etRegister_pwdPay, "5555");
		a.findViewById(R.id.tvRegister_submit).performClick();
		waitForToast("请输入正确格式的支付密码..");
		assertFalse(a.isFinishing());
	}

	@Test
	public void agreementOpensFromRegisterAndCloses() {
		Register a = Robolectric.setupActivity(Register.class);
		a.findViewById(R.id.tvRegister_agrement).performClick();
		// The agreement is started without a result. Its back button only finishes it.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Agreement.class.getName(), i.getComponent().getClassName());
		Agreement g = Robolectric.buildActivity(Agreement.class, i).setup().get();
		g.findViewById(R.id.ivAgreement_back).performClick();
		assertTrue(g.isFinishing());
	}
}
