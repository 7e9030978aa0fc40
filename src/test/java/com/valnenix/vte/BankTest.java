/*
 * Binds a card through BankAdd, checks that Bank lists it, then swipes the row open and deletes it
 * through the holder view revealed underneath. A second test walks BankAdd's required fields in
 * the order in which they are tipped. Server state is read through cards(), apart from the UI. It
 * uses Data's userId, so it works only after login.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.ServerTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Bank cards: BankAdd binds a card, Bank lists it and deletes it from its row. */
public class BankTest extends ServerTest {

	private static JSONArray cards() throws Exception {
		return BaseDataService.userBankList(Data.getInstance().userId).getJSONArray("results");
	}

	/** BankAdd once its bank list has come from the server. */
	private static BankAdd bankAdd(Intent i) {
		// The count is taken first so the wait looks only at the dialog BankAdd shows while
		// loading its bank list. The method returns once that dialog is dismissed, so the bank
		// picker opened later already has its items.
		int before = ShadowDialog.getShownDialogs().size();
		BankAdd a = Robolectric.buildActivity(BankAdd.class, i).setup().get();
		waitFor(() -> ShadowDialog.getShownDialogs().size() > before && !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void addListAndDeleteCard() throws Exception {
		login("13800000001", "123456", 1);
		Bank bank = Robolectric.buildActivity(Bank.class).setup().get();
		// A fresh account has no cards: the empty layout shows and the main layout stays hidden.
		waitFor(() -> bank.findViewById(R.id.layoutBank_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, bank.findViewById(R.id.layoutBank_main).getVisibility());

		click(bank, R.id.ivBank_add);
		Intent i = shadowOf(bank).getNextStartedActivityForResult().intent;
		assertEquals(BankAdd.class.getName(), i.getComponent().getClassName());
		BankAdd add = bankAdd(i);
		click(add, R.id.tvBankAdd_bankName);
		ShadowAlertDialog banks = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The server supplies five banks. In this seed, picking position 1 stores bankId "2", as
		// checked after submit.
		assertEquals(5, banks.getItems().length);
		banks.clickOnItem(1);
		assertEquals("中国建设银行", ((TextView) add.findViewById(R.id.tvBankAdd_bankName)).getText().toString());
		((EditText) add.findViewById(R.id.etBankAdd_name)).setText("张三");
		((EditText) add.findViewById(R.id.etBankAdd_bankNum)).setText("6217000010001234567");
		((EditText) add.findViewById(R.id.etBankAdd_bankAdd)).setText("北京朝阳支行");
		click(add, R.id.tvBankAdd_submit);
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("2", cards().getJSONObject(0).getString("bankId"));

		// Feeding RESULT_OK back makes Bank reload its list from the server.
		shadowOf(bank).receiveResult(i, Activity.RESULT_OK, null);
		ListView list = bank.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals(View.VISIBLE, bank.findViewById(R.id.layoutBank_main).getVisibility());
		assertEquals("中国建设银行", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("6217000010001234567", ((TextView) row.findViewById(R.id.num)).getText().toString());

		// The swipe runs down at x 300, moves to 200 and then to 20, and lifts at 20, all at the
		// row's vertical middle. The row must end up scrolled left by exactly the holder's width,
		// that is, fully open.
		float y = row.getTop() + row.getHeight() / 2f;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 20 }, { MotionEvent.ACTION_UP, 20 } })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
		View holder = row.findViewById(R.id.holder);
		assertTrue(row.getScrollX() > 0 && row.getScrollX() == holder.getWidth());
		holder.performClick();
		// Waits both for the empty layout and for the toast, and then confirms on the server that
		// the list is empty.
		waitFor(() -> bank.findViewById(R.id.layoutBank_empty).getVisibility() == View.VISIBLE && shown("删除成功！") != null);
		assertEquals(0, cards().length());
	}

	@Test
	public void emptyFieldsAreTipped() throws Exception {
		login("13800000001", "123456", 1);
		// An empty intent is enough here. Each press tips only the first missing field, so the
		// fields are filled in order: bank, holder, number and then address.
		BankAdd add = bankAdd(new Intent());
		click(add, R.id.tvBankAdd_submit);
		waitForToast("请选择银行名称..");
		click(add, R.id.tvBankAdd_bankName);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(add, R.id.tvBankAdd_submit);
		waitForToast("请输入持卡人姓名..");
		((EditText) add.findViewById(R.id.etBankAdd_name)).setText("张三");
		click(add, R.id.tvBankAdd_submit);
		waitForToast("请输入银行卡号..");
		((EditText) add.findViewById(R.id.etBankAdd_bankNum)).setText("6217000010001234567");
		click(add, R.id.tvBankAdd_submit);
		waitForToast("请输入开户行地址..");
	}
}
