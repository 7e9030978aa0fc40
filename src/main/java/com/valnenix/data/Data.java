/*
 * Keeps one shared instance of the session state, whose public fields screens read and write
 * directly, plus a toast helper that any thread may call.
 */
package com.valnenix.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** App-wide state of the session. */
public class Data {
	private static final Data instance = new Data();

	public boolean isLogin, isIndexRefresh, isCity;
	public int userType, isDebugPrice, mwidth, mhight, citykey;
	public String userId, userName, mobile, icon, pwdPay, province, city, area;
	public double latitude, longitude;
	public List<Map<String, Object>> listBanner = new ArrayList<Map<String, Object>>();

	public static Data getInstance() {
		return instance;
	}

	/** Short toast, callable from any thread. */
	public void showTishiText(final Context c, final String text) {
		// Posting to the main looper lets network threads call this; the toast appears later,
		// after this method has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
