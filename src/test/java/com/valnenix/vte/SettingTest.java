/*
 * Opens Setting and the screens around it and checks what each does. The rows start their screens
 * for a result, and Setvoice keeps two switches in preferences. Advice submits text, ServiceTel
 * dials only when a dialer resolves, and AboutUs loads a page from the server address. Switch
 * states are compared through the resource each icon was made from.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.valnenix.ServerTest;
import com.valnenix.config.Define;
import com.valnenix.utils.SharedPreferencesUtils;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Setting and the screens around it: Setvoice, Advice, ServiceTel, AboutUs. */
public class SettingTest extends ServerTest {

	@Test
	public void settingOpensItsFourScreens() {
		Setting s = Robolectric.setupActivity(Setting.class);
		// The two arrays are paired by position: each row must start the screen at the same index.
		int[] rows = { R.id.layoutSet_pwd, R.id.layoutSet_remind, R.id.layoutSet_advice, R.id.layoutSet_safety };
		Class<?>[] screens = { Setpwd.class, Setvoice.class, Advice.class, SetSafety.class };
		for (int k = 0; k < rows.length; k++) {
			s.findViewById(rows[k]).performClick();
			// Each started intent is taken off the queue, so every check sees only its own row's
			// screen.
			assertEquals(screens[k].getName(), shadowOf(s).getNextStartedActivityForResult().intent.getComponent().getClassName());
		}
		s.findViewById(R.id.ivSet_back).performClick();
		assertTrue(s.isFinishing());
	}

	private static int shown(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void voiceSwitchesAreKept() {
		Setvoice v = Robolectric.setupActivity(Setvoice.class);
		assertEquals(R.drawable.switch_off, shown(v, R.id.ivSetvoice_pay));
		assertEquals(R.drawable.switch_off, shown(v, R.id.ivSetvoice_gather));
		// Pay is switched on once, while gather goes on and back off, so the stored values show
		// "1" for on and "2" for off.
		v.findViewById(R.id.ivSetvoice_pay).performClick();
		v.findViewById(R.id.ivSetvoice_gather).performClick();
		assertEquals(R.drawable.switch_on, shown(v, R.id.ivSetvoice_gather));
		v.findViewById(R.id.ivSetvoice_gather).performClick();
		assertEquals("1", SharedPreferencesUtils.getString(v, "isVoicePay", ""));
		assertEquals("2", SharedPreferencesUtils.getString(v, "isVoiceGather", ""));

		// A new screen reads the stored values back instead of starting with both switches off.
		Setvoice again = Robolectric.setupActivity(Setvoice.class);
		assertEquals(R.drawable.switch_on, shown(again, R.id.ivSetvoice_pay));
		assertEquals(R.drawable.switch_off, shown(again, R.id.ivSetvoice_gather));
	}

	@Test
	public void adviceEmptyIsTippedSentIsConfirmed() throws Exception {
		login("13800000001", "123456", 1);
		Advice a = Robolectric.setupActivity(Advice.class);
		a.findViewById(R.id.ivAdvice_submit).performClick();
		waitForToast("请输入内容..");
		((EditText) a.findViewById(R.id.Advice_text)).setText("希望增加账单导出");
		a.findViewById(R.id.ivAdvice_submit).performClick();
		waitForDialog("建议与反馈已提交成功！");
		// The screen finishes only once the confirmation's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing);
	}

	@Test
	public void serviceTelDialsItsNumber() {
		ServiceTel s = Robolectric.setupActivity(ServiceTel.class);
		s.findViewById(R.id.layoutService_tel).performClick();
		assertNull(shadowOf(s).getNextStartedActivity()); // no dialer on the phone

		// A dialer is registered for the same action and number the screen dials, so that
		// resolution now finds it.
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "dialer";
		dialer.activityInfo.name = "Dialer";
		shadowOf(s.getPackageManager()).addResolveInfoForIntent(dial, dialer);
		s.findViewById(R.id.layoutService_tel).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:400-000-0000", i.getDataString());
	}

	@Test
	public void aboutUsLoadsTheAboutPage() throws Exception {
		AboutUs a = Robolectric.setupActivity(AboutUs.class);
		String url = shadowOf((WebView) a.findViewById(R.id.wv_aboutUs)).getLastLoadedUrl();
		assertTrue(url.startsWith(Define.BASEADDR1));
		// The page is fetched straight from the URL, so the test server must serve it; only the
		// title is checked.
		String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(page.contains("<title>关于我们</title>"));
	}
}
