/*
 * Base class for Robolectric tests that talk HTTP to a local WalletServer. Before each test a
 * server starts on a port the system picks and Define's base addresses are pointed at it; after
 * each test it is stopped. login fills Data the same way a real login does. balance reads the
 * amount back from the server. The waitFor helpers keep idling the main looper, because replies
 * arrive asynchronously and post their UI work back to it.
 */
package com.valnenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.utils.JsonUtils;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import walletserver.WalletServer;

/** Starts the stand-in wallet server on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected WalletServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and server.port() reports the one chosen.
		server = WalletServer.start(0);
		Define.BASEADDR = "http://127.0.0.1:" + server.port() + "/";
		// BASEADDR1 is built from BASEADDR, so it has to be rebuilt every time BASEADDR changes.
		Define.BASEADDR1 = Define.BASEADDR + "RRQWalletService/";
		// The ImageLoader singleton lives for the whole process, so it is initialized only once
		// across tests.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs a seeded account in as LaunchActivity does, filling Data. */
	protected static void login(String mobile, String pwd, int type) throws Exception {
		// The "results" object of the login reply is flattened into a map; the type goes to the
		// server as a string but is kept in Data as an int.
		Map<String, Object> m = JsonUtils.parseJson(BaseDataService.userLogin(mobile, pwd, "" + type).getJSONObject("results"));
		Data d = Data.getInstance();
		d.isLogin = true;
		d.userType = type;
		d.userId = m.get("userId").toString();
		d.userName = m.get("userName").toString();
		d.mobile = m.get("mobile").toString();
		d.icon = m.get("icon").toString();
		d.pwdPay = m.get("paymentPwd").toString();
	}

	/** Balance of the logged-in account, read back from the server. */
	protected static double balance() throws Exception {
		JSONObject r = BaseDataService.userbalance(Data.getInstance().userId).getJSONObject("results");
		return Double.parseDouble(r.getString("balance"));
	}

	/** Idles the main looper until cond holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier cond) {
		// The deadline is 10000 ms of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before each check lets posted callbacks update the views the condition reads.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// The 20 ms pause gives background requests time to finish between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A showing alert with this message, or null (screens may pop up several dialogs at once). */
	protected static AlertDialog shown(String msg) {
		// All shown dialogs are searched, not just the latest one, so an unrelated later dialog
		// cannot hide the one being looked for.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView tv = d.findViewById(android.R.id.message);
			if (d instanceof AlertDialog && d.isShowing() && tv != null && msg.equals(tv.getText().toString()))
				return (AlertDialog) d;
		}
		return null;
	}

	protected static void waitForDialog(String text) {
		waitFor(() -> shown(text) != null);
	}
}
