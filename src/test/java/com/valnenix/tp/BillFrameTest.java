/*
 * Drives the bill tab of MainFrameActivity against the server. A transfer from account 1 to
 * account 2 must appear as an outgoing day total and row for the sender and as an incoming one for
 * the receiver. The month buttons must step the title by one month and reload the list. A server
 * refusal must show the server's own message in an alert.
 */
package com.valnenix.tp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.ServerTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.vte.R;

import java.time.YearMonth;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The bill frame: this month's statement and the month buttons. */
public class BillFrameTest extends ServerTest {

	/** Opens the bill tab of the logged-in account. */
	private static BillFrame bill() {
		// setup() runs the create, start and resume steps, so the frame starts loading at once.
		MainFrameActivity a = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		a.findViewById(R.id.layoutMain_bill).performClick();
		// After the tab click the current window is the bill frame that was just shown.
		return (BillFrame) a.getCurrentWindow();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int vis(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	@Test
	public void transferShowsOnBothSides() throws Exception {
		// The transfer must be accepted, with code 100, before anyone logs in, so that this
		// month's bill already holds it.
		assertEquals(100, BaseDataService.transferCount("1", "2", "12.5", "111111").getInt("code"));
		login("13800000001", "123456", 1);
		BillFrame f = bill();
		ViewGroup rows = f.findViewById(R.id.layoutBill_main);
		// Two children are expected: a day header first, then the single transfer row.
		waitFor(() -> rows.getChildCount() == 2);
		// The left total is income and the right total is spending; the sender received nothing,
		// so the left total shows "+0".
		assertEquals("+0", text(f, R.id.tvBill_left));
		assertEquals("-12.5", text(f, R.id.tvBill_right));
		View day = rows.getChildAt(0), row = rows.getChildAt(1);
		assertEquals("今天", text(day, R.id.tvBillDay_date));
		assertEquals(View.GONE, vis(day, R.id.layoutBillDay_left));
		assertEquals(" -12.5", text(day, R.id.tvBillDay_right));
		assertEquals(View.GONE, vis(row, R.id.frameBill_left));
		assertEquals("转给\u00a0李四\u00a012.5 V特", text(row, R.id.tvBill_right));

		login("13800000002", "123456", 1);
		BillFrame g = bill();
		ViewGroup rows2 = g.findViewById(R.id.layoutBill_main);
		waitFor(() -> rows2.getChildCount() == 2);
		assertEquals("+12.5", text(g, R.id.tvBill_left));
		assertEquals("-0", text(g, R.id.tvBill_right));
		day = rows2.getChildAt(0);
		row = rows2.getChildAt(1);
		assertEquals(" +12.5", text(day, R.id.tvBillDay_left));
		assertEquals(View.GONE, vis(day, R.id.layoutBillDay_right));
		assertEquals(View.GONE, vis(row, R.id.frameBill_right));
		assertEquals("张三 转入 12.5 V特", text(row, R.id.tvBill_left));
	}

	@Test
	public void monthButtonsChangeTitleAndReload() throws Exception {
		BaseDataService.transferCount("1", "2", "5", "111111");
		login("13800000001", "123456", 1);
		BillFrame f = bill();
		YearMonth now = YearMonth.now();
		assertEquals(now.toString(), text(f, R.id.tvBill_time));
		waitFor(() -> ((ViewGroup) f.findViewById(R.id.layoutBill_main)).getChildCount() == 2);
		// The previous month holds no transfers, so the empty text shows, the summary hides and
		// the rows are cleared.
		f.findViewById(R.id.btBill_before).performClick();
		assertEquals(now.minusMonths(1).toString(), text(f, R.id.tvBill_time));
		waitFor(() -> vis(f, R.id.tvBill_empty) == View.VISIBLE);
		assertEquals(View.GONE, vis(f, R.id.layoutBill_have));
		assertEquals(0, ((ViewGroup) f.findViewById(R.id.layoutBill_main)).getChildCount());
		f.findViewById(R.id.btBill_next).performClick();
		assertEquals(now.toString(), text(f, R.id.tvBill_time));
		waitFor(() -> ((ViewGroup) f.findViewById(R.id.layoutBill_main)).getChildCount() == 2);
		// Stepping past the current month is allowed and also loads an empty month.
		f.findViewById(R.id.btBill_next).performClick();
		assertEquals(now.plusMonths(1).toString(), text(f, R.id.tvBill_time));
		waitFor(() -> vis(f, R.id.tvBill_empty) == View.VISIBLE);
	}

	@Test
	public void refusalShowsServerMsg() {
		// User id 99 is not seeded and no login happens, so the server refuses and its message
		// must appear.
		Data.getInstance().userId = "99";
		bill();
		waitFor(() -> shown("用户不存在") != null);
	}
}
