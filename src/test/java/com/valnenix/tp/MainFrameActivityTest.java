/*
 * Checks MainFrameActivity's three tabs. Each click must show the matching frame in the
 * ViewFlipper, giving the chosen tab one background and text colour and the other tabs another.
 * With a gesture lock saved, the user tab first starts GestureVerifyActivity and switches only on
 * an accepted result. The back key must ask before exiting. open and pref are shared with the
 * other frame tests.
 */
package com.valnenix.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.ServerTest;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.vte.GestureVerifyActivity;
import com.valnenix.vte.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The main frame's tabs, the gesture guard of the user tab and the exit question. */
public class MainFrameActivityTest extends ServerTest {

	/** Logs account 1 in and opens the main frame. */
	static MainFrameActivity open() throws Exception {
		// Account 1 must be logged in before the activity is built, since its frames read Data as
		// they load.
		login("13800000001", "123456", 1);
		return Robolectric.buildActivity(MainFrameActivity.class).setup().get();
	}

	static String pref(String key) {
		// The null default lets a missing key be told apart from the "" that logout writes.
		return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, null);
	}

	private static void assertTab(Activity a, Class<?> frame, int layout, int text) {
		// Only the flipper's current view is checked, by its class.
		assertTrue(frame.isInstance(((ViewFlipper) a.findViewById(R.id.vf_main)).getCurrentView()));
		int[][] tabs = { { R.id.layoutMain_home, R.id.tvMain_home }, { R.id.layoutMain_bill, R.id.tvMain_bill }, { R.id.layoutMain_user, R.id.tvMain_user } };
		for (int[] t : tabs) {
			boolean on = t[0] == layout;
			// Exactly one tab, the chosen one, has the first background and text colour; the other
			// two have the second pair.
			assertEquals(on ? 0xffffd93a : 0xff363636, ((ColorDrawable) a.findViewById(t[0]).getBackground()).getColor());
			assertEquals(on ? 0xff363636 : 0xff868686, ((TextView) a.findViewById(t[1])).getCurrentTextColor());
		}
	}

	@Test
	public void tabsSwitchFramesAndColours() throws Exception {
		MainFrameActivity a = open();
		assertTab(a, HomeFrame.class, R.id.layoutMain_home, R.id.tvMain_home);
		a.findViewById(R.id.layoutMain_bill).performClick();
		assertTab(a, BillFrame.class, R.id.layoutMain_bill, R.id.tvMain_bill);
		a.findViewById(R.id.layoutMain_user).performClick();
		assertTab(a, UserFrame.class, R.id.layoutMain_user, R.id.tvMain_user);
		a.findViewById(R.id.layoutMain_home).performClick();
		assertTab(a, HomeFrame.class, R.id.layoutMain_home, R.id.tvMain_home);
		// Only one frame stays in the flipper after the tour, so a frame being left is removed
		// rather than kept.
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.vf_main)).getChildCount());
	}

	@Test
	public void gestureGuardsUserTab() throws Exception {
		// gestureType "1" turns the lock on; gestureCode holds the pattern that a verify screen
		// would check.
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "gestureType", "1");
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "gestureCode", "0124");
		MainFrameActivity a = open();
		a.findViewById(R.id.layoutMain_user).performClick();
		Intent verify = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(GestureVerifyActivity.class.getName(), verify.getComponent().getClassName());
		// isModify 2 asks the verify screen to check the pattern, not to set it.
		assertEquals(2, verify.getIntExtra("isModify", 0));
		// cancelled check: still home
		shadowOf(a).receiveResult(verify, Activity.RESULT_CANCELED, null);
		assertTab(a, HomeFrame.class, R.id.layoutMain_home, R.id.tvMain_home);
		a.findViewById(R.id.layoutMain_user).performClick();
		// Result code 45 is the one that lets the user tab open.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 45, null);
		assertTab(a, UserFrame.class, R.id.layoutMain_user, R.id.tvMain_user);
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		MainFrameActivity a = open();
		// The back key must be consumed, returning true, and show the exit question instead of
		// closing.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog d = shown("确定要退出程序吗?");
		// The negative button only dismisses the question and keeps the activity running.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !d.isShowing());
		assertFalse(a.isFinishing());
	}
}
