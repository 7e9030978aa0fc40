/*
 * Checks notice paging, read marking and BankList's copy of the same list. A @Before restarts the
 * server with 23 notices, so the first page holds 20 and the second holds 3. Rows are reached
 * through the adapter with an offset of one for the header. Read state changes only after
 * NoticeListDetails returns RESULT_OK and that result is fed back to Notice.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.ServerTest;
import com.valnenix.config.Define;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import walletserver.WalletServer;

/** Notices: Notice's NoticeList pages them, NoticeListDetails marks one read; BankList lists them too. */
public class NoticeTest extends ServerTest {

	/** Restarts the server with the seed's accounts and notices plus 20 older ones: 23 notices, two pages of 20. */
	@Before
	public void moreNotices() throws Exception {
		List<String> lines = new ArrayList<>();
		// Copies the seed file without its banner and version lines, then appends 20 older
		// notices.
		for (String l : Files.readAllLines(Paths.get("stubs/walletserver/seed.txt")))
			if (!l.startsWith("banner") && !l.startsWith("version"))
				lines.add(l);
		for (int i = 1; i <= 20; i++)
			lines.add(String.format("notice 2023-01-%02d 旧公告%d 内容%d", i, i, i));
		Path seed = Files.write(Files.createTempFile("seed", ".txt"), lines);
		// Port 0 lets the server pick a free port. Both base addresses are pointed at that port,
		// and login is repeated because the new server starts fresh.
		server.stop();
		server = WalletServer.start(0, seed);
		Files.delete(seed);
		Define.BASEADDR = "http://127.0.0.1:" + server.port() + "/";
		Define.BASEADDR1 = Define.BASEADDR + "RRQWalletService/";
		login("13800000001", "123456", 1);
	}

	/** The row of the i-th notice (the list's header comes first). */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i + 1, null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listPagesAndDetailMarksRead() {
		Notice n = Robolectric.buildActivity(Notice.class).setup().get();
		ListView l = n.findViewById(R.id.xListView);
		// 22 is 20 notices plus two views that are not notices. After the second page, 23 notices
		// + 2 gives 25.
		waitFor(() -> l.getCount() == 22);
		View first = row(l, 0);
		assertEquals("安全提醒", text(first, R.id.tvNotice_listTitle));
		assertEquals("2024-03-15", text(first, R.id.tvNotice_listDate));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tvNotice_listRead).getVisibility());

		View more = n.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		waitFor(() -> l.getCount() == 25);
		// Index 22 is the last notice, and it is the oldest of the added ones, so the list runs
		// newest first.
		assertEquals("旧公告1", text(row(l, 22), R.id.tvNotice_listTitle));
		// past the last page nothing is added
		more.performClick();
		// Waits until the footer hint returns to its idle text, which marks the end of the load.
		// The count must not change.
		waitFor(() -> "加载更多".equals(text(n.getWindow().getDecorView(), R.id.xlistview_footer_hint_textview)));
		assertEquals(25, l.getCount());

		row(l, 0).performClick();
		Intent i = shadowOf(n).getNextStartedActivityForResult().intent;
		assertEquals(NoticeListDetails.class.getName(), i.getComponent().getClassName());
		NoticeListDetails d = Robolectric.buildActivity(NoticeListDetails.class, i).setup().get();
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.tvNotice_detailsTitle).equals("安全提醒"));
		assertEquals("        请勿向他人透露您的登录密码和支付密码。", text(d.getWindow().getDecorView(), R.id.tvNotice_detailsContent));
		d.findViewById(R.id.ivNotice_detailsBack).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// The returned result refreshes the list. Only the opened notice loses its unread marker,
		// and the second row keeps its own.
		shadowOf(n).receiveResult(i, Activity.RESULT_OK, null);
		waitFor(() -> row(l, 0).findViewById(R.id.tvNotice_listRead).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, row(l, 1).findViewById(R.id.tvNotice_listRead).getVisibility());
	}

	@Test
	public void bankListShowsTheSameNotices() {
		Notice n = Robolectric.buildActivity(Notice.class).setup().get();
		// BankList is built on the Notice activity and loads into its own xListView. The first 20
		// rows are compared field by field.
		ListView notices = n.findViewById(R.id.xListView), bank = new BankList(n).findViewById(R.id.xListView);
		waitFor(() -> notices.getCount() == 22 && bank.getCount() == 22);
		for (int i = 0; i < 20; i++)
			for (int id : new int[] { R.id.tvNotice_listTitle, R.id.tvNotice_listContent, R.id.tvNotice_listDate })
				assertEquals(text(row(notices, i), id), text(row(bank, i), id));
	}
}
