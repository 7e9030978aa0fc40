/*
 * Starts LaunchActivity under Robolectric and checks where it goes next. Nothing saved leads to
 * Login. A saved name, token and type log in and lead to MainFrameActivity with Data filled. A
 * saved login with the server down shows a network tip and also leads to Login. Location callbacks
 * either fill Data's city fields or show a tip on error.
 */
package com.valnenix.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.valnenix.ServerTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.vte.Login;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The app's start: ThisApp and LaunchActivity against the stand-in server. */
public class LaunchActivityTest extends ServerTest {

	@Test
	public void withoutSavedLoginOpensLogin() {
		LaunchActivity a = Robolectric.setupActivity(LaunchActivity.class);
		// Advances the main looper clock by 4 seconds, so anything the launch screen posts with a
		// delay inside that span runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withSavedLoginLogsInAndOpensMainFrame() throws Exception {
		// A real token is fetched from the server and saved under the keys the launch screen
		// reads.
		String token = BaseDataService.userLogin("13800000001", "123456", "1").getJSONObject("results").getString("token");
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userName", "13800000001");
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userToken", token);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userType", "1");
		LaunchActivity a = Robolectric.setupActivity(LaunchActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// The saved-login request finishes asynchronously, so the test waits until the activity
		// finishes before reading the next intent.
		waitFor(() -> a.isFinishing());
		assertEquals(MainFrameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("张三", Data.getInstance().userName);
		assertEquals("1", Data.getInstance().userId);
	}

	@Test
	public void savedLoginWithoutNetworkOpensLogin() {
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userName", "13800000001");
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userType", "1");
		// The name is saved but no token, and the server is down, so the login request fails with
		// the network tip.
		server.stop();
		LaunchActivity a = Robolectric.setupActivity(LaunchActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitForToast("网络连接失败，请稍后重试..");
		assertTrue(a.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void locationFillsCityAndFailureTipped() {
		LaunchActivity a = Robolectric.setupActivity(LaunchActivity.class);
		Data d = Data.getInstance();
		d.isCity = false;
		AMapLocation l = new AMapLocation("lbs");
		// A non-zero error code must tip the user and leave isCity false.
		l.setErrorCode(12);
		a.onLocationChanged(l);
		waitForToast("获取位置信息失败..");
		assertFalse(d.isCity);
		l = new AMapLocation("lbs");
		l.setProvince("浙江省");
		l.setCity("杭州市");
		l.setDistrict("西湖区");
		l.setCityCode("0571");
		l.setLatitude(30.25);
		l.setLongitude(120.15);
		a.onLocationChanged(l);
		assertTrue(d.isCity);
		// The city code "0571" is expected back as 571, so it is stored as a number and loses its
		// leading zero.
		assertEquals("浙江省 杭州市 西湖区 571", d.province + " " + d.city + " " + d.area + " " + d.citykey);
		assertEquals(30.25, d.latitude, 0);
		assertEquals(120.15, d.longitude, 0);
	}
}
