/*
 * Checks the home tab against the server. Hiding the balance stores balanceType "2", and a new
 * main frame keeps it hidden. Coming back from a started screen reads the balance again. Pressing
 * show before the balance has arrived gives a tip. The banner and each tile open the expected
 * screens, returning to home replaces the banner, and the update question appears only when the
 * server offers a version the app treats as newer.
 */
package com.valnenix.tp;

import static com.valnenix.tp.MainFrameActivityTest.open;
import static com.valnenix.tp.MainFrameActivityTest.pref;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.ServerTest;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.Banner;
import com.valnenix.vte.Gather;
import com.valnenix.vte.Integral;
import com.valnenix.vte.MipcaActivityCapture;
import com.valnenix.vte.R;
import com.valnenix.vte.TopUp;
import com.valnenix.vte.Transfer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import walletserver.WalletServer;

/** The home frame: balance, banners, tiles and the update question. */
public class HomeFrameTest extends ServerTest {
	/**
	 * The update question must carry exactly this message for shown() to find it.
	 */
	static final String UPDATE = "检测到新版本，是否立即下载更新？";

	@Test
	public void balanceHiddenAndShownChoiceKept() throws Exception {
		MainFrameActivity a = open();
		TextView tv = a.findViewById(R.id.tvHome22_balance);
		// The seeded balance of account 1 is 1000, and the preference starts as "1", meaning
		// shown.
		waitFor(() -> "1000.0".equals(tv.getText().toString()));
		assertEquals("1", pref("balanceType"));
		a.findViewById(R.id.ivHome22_balance).performClick();
		assertEquals("****", tv.getText().toString());
		assertEquals("2", pref("balanceType"));

		MainFrameActivity b = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		TextView tb = b.findViewById(R.id.tvHome22_balance);
		waitFor(() -> "****".equals(tb.getText().toString()));
		// back from a screen the balance is read again
		BaseDataService.transferCount("1", "2", "100", "111111");
		b.findViewById(R.id.layoutHome12).performClick();
		// Returning RESULT_OK from the started screen triggers the reread; clicking the eye then
		// shows the new 900.0 and stores "1".
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK, null);
		b.findViewById(R.id.ivHome22_balance).performClick();
		waitFor(() -> "900.0".equals(tb.getText().toString()));
		assertEquals("1", pref("balanceType"));
	}

	@Test
	public void showingBalanceBeforeItCameIsTipped() throws Exception {
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "balanceType", "2");
		login("13800000001", "123456", 1);
		// With the server down the balance never arrives, so asking to show it gives a tip and
		// leaves the preference at "2".
		server.stop();
		MainFrameActivity a = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		a.findViewById(R.id.ivHome22_balance).performClick();
		waitFor(() -> ShadowToast.showedToast("数据加载中，请稍候.."));
		assertEquals("2", pref("balanceType"));
	}

	@Test
	public void bannersTilesAndMore() throws Exception {
		MainFrameActivity a = open();
		ViewGroup box = a.findViewById(R.id.layoutHome_banner);
		waitFor(() -> box.getChildCount() == 1);
		Banner banner = (Banner) box.getChildAt(0);
		assertEquals(2, banner.getChildCount());
		// Banners are tagged with their ids, and the second one carries "2".
		assertEquals("2", banner.getChildAt(1).getTag());

		// The tiles and screens arrays are paired by index.
		int[] tiles = { R.id.layoutHome11, R.id.layoutHome12, R.id.layoutHome21, R.id.layoutHome23, R.id.layoutHome31 };
		Class<?>[] screens = { MipcaActivityCapture.class, Transfer.class, Gather.class, TopUp.class, Integral.class };
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		a.findViewById(R.id.layoutHome32).performClick();
		waitForToast("更多功能 敬请期待");
	}

	@Test
	public void homeShownAgainReplacesItsBanner() throws Exception {
		MainFrameActivity a = open();
		ViewGroup box = a.findViewById(R.id.layoutHome_banner);
		waitFor(() -> box.getChildCount() == 1);
		View first = box.getChildAt(0);
		a.findViewById(R.id.layoutMain_bill).performClick();
		a.findViewById(R.id.layoutMain_home).performClick();
		// The wait ends once the last child is a new banner; the count of 1 then proves the old
		// one was removed and not kept beside it.
		waitFor(() -> box.getChildAt(box.getChildCount() - 1) != first);
		assertEquals(1, box.getChildCount());
		// The list in Data is replaced rather than appended, so it still holds two entries.
		assertEquals(2, Data.getInstance().listBanner.size());
	}

	@Test
	public void newerVersionAsksAndDownloads() throws Exception {
		MainFrameActivity a = open();
		waitFor(() -> shown(UPDATE) != null);
		shown(UPDATE).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent must point at a file with the same bytes as the package the server
		// serves.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/walletserver/update-1.1.apk")), Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void latestVersionAsksNothing() throws Exception {
		// The server is restarted with a seed that has one account and only version 1.0 with a
		// one-byte package, which the app must not treat as newer.
		Path dir = Files.createTempDirectory("seed");
		Files.write(dir.resolve("p.apk"), new byte[1]);
		Files.write(dir.resolve("seed.txt"), "account 13800000001 123456 1 张三 111111 1000 500\nversion 1.0 p.apk\n".getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = WalletServer.start(0, dir.resolve("seed.txt"));
		Define.BASEADDR = "http://127.0.0.1:" + server.port() + "/";
		Define.BASEADDR1 = Define.BASEADDR + "RRQWalletService/";
		// Threads are taken before open() so that only the ones it starts, under the default
		// "Thread-" names, are joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		open();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shown(UPDATE));
	}
}
