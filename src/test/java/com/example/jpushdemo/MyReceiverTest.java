/*
 * Checks under Robolectric that a JPush ACTION_MESSAGE_RECEIVED broadcast is spoken only while the
 * isVoiceGather preference is "1", and that an empty message is not spoken even when it is on.
 */
package com.example.jpushdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import com.iflytek.cloud.SpeechSynthesizer;
import com.valnenix.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push receiver speaks a received payment only with 收款语音提醒 on. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	private static void push(String message) {
		// Reset first, so each assertion sees only what this one broadcast spoke.
		SpeechSynthesizer.lastSpoken = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
		// The broadcast is delivered on the main looper, so it must be idled before the assertions
		// run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void speaksReceivedPaymentOnlyWhenSwitchedOn() {
		Application app = RuntimeEnvironment.getApplication();
		// Any value other than "1" (here "2") counts as switched off.
		SharedPreferencesUtils.put(app, "isVoiceGather", "2");
		push("收款100V特");
		assertNull(SpeechSynthesizer.lastSpoken);
		SharedPreferencesUtils.put(app, "isVoiceGather", "1");
		push("收款100V特");
		assertEquals("收款100V特", SpeechSynthesizer.lastSpoken);
		push("");
		assertNull(SpeechSynthesizer.lastSpoken);
	}
}
