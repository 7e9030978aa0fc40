/*
 * Drives the Balance screen under Robolectric against the wallet server that ServerTest runs. Each
 * test logs in, opens Balance, waits for the fetched balance to appear, and then clicks through a
 * top-up or a withdrawal. The helpers are used in call order: open waits for the balance label,
 * withdraw opens the amount panel and presses a destination, started takes the next for-result
 * intent and checks its target, and submit finishes Drawal. Each result is passed back to Balance
 * by hand with receiveResult, because Robolectric does not hand results between activities by
 * itself. Balances are checked both on screen and on the server through balance().
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.pay.zfb.ZHFBPayActivity;
import com.valnenix.ServerTest;
import com.valnenix.data.BaseDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Balance: ratio and balance, top-up through the Alipay screen, withdrawal through Drawal. */
public class BalanceTest extends ServerTest {

	/**
	 * Returns only once the label shows exactly shown. A wrong expectation therefore fails through
	 * waitFor's timeout rather than at once.
	 */
	static Balance open(String shown) {
		Balance b = Robolectric.buildActivity(Balance.class).setup().get();
		TextView money = b.findViewById(R.id.tvBalance_money);
		waitFor(() -> money.getText().toString().equals(shown));
		return b;
	}

	/** The next screen b started for a result. */
	static Intent started(Activity b, Class<?> screen) {
		// Polls because the screen may be launched only after an asynchronous server reply. peek
		// leaves the intent queued, so the get on the next line is the one that consumes it.
		waitFor(() -> shadowOf(b).peekNextStartedActivityForResult() != null);
		Intent i = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens the withdrawal panel with an amount and presses the button with id. */
	static void withdraw(Balance b, String price, int id) {
		// The amount panel must be visible after this click, including on a second call in the
		// same test when an earlier attempt was refused.
		b.findViewById(R.id.layoutBalance_drawal).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.layoutBalance_all).getVisibility());
		((EditText) b.findViewById(R.id.etBalance_price)).setText(price);
		b.findViewById(id).performClick();
	}

	/** Runs Drawal from b's intent to its end and hands its result back to b. */
	static void submit(Balance b, Drawal d, Intent i) {
		// The result code is read from d after its submit toast shows. Null data is passed because
		// the test then looks only at the balance Balance shows.
		d.findViewById(R.id.tvDrawal_submit).performClick();
		waitForToast("提现申请已提交");
		shadowOf(b).receiveResult(i, shadowOf(d).getResultCode(), null);
	}

	@Test
	public void ratioBalanceAndMerchantOnlyPanel() throws Exception {
		login("13800000001", "123456", 1);
		Balance b = open("1000");
		// Ten V特 per yuan. The top-up test depends on this: 100 V特 becomes a payment of 10.0.
		assertEquals("10.0 V特/￥", ((TextView) b.findViewById(R.id.tvBalance_ratio)).getText().toString());
		// A type 1 account gets the panel hidden, while the merchant account below sees it.
		assertEquals(View.GONE, b.findViewById(R.id.layoutBalance_main).getVisibility());
		login("13900000003", "123456", 2);
		assertEquals(View.VISIBLE, open("5000").findViewById(R.id.layoutBalance_main).getVisibility());
	}

	@Test
	public void topUpOrderGoesToAlipayAndComesBackUnpaid() throws Exception {
		login("13900000003", "123456", 2);
		Balance b = open("5000");
		b.findViewById(R.id.layoutBalance_topUp).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming with nothing typed must bring up the prompt dialog and start no payment.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDialog("请输入要充值的金额..");

		b.findViewById(R.id.layoutBalance_topUp).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("100");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent i = started(b, ZHFBPayActivity.class);
		assertFalse(i.getStringExtra("orderNum").isEmpty());
		assertEquals("向账户充值100V特", i.getStringExtra("remark"));
		// 100 V特 divided by the ratio of 10 gives a payment of 10.0. A delta of 0 requires that
		// exact value.
		assertEquals(10.0, i.getDoubleExtra("reallyPay", 0), 0);

		ZHFBPayActivity pay = Robolectric.buildActivity(ZHFBPayActivity.class, i).setup().get();
		((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0).performClick();
		shadowOf(b).receiveResult(i, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		// An unpaid order must leave both the server balance and the label at 5000.
		assertEquals(5000, balance(), 0);
		assertEquals("5000", ((TextView) b.findViewById(R.id.tvBalance_money)).getText().toString());
	}

	@Test
	public void withdrawalToPickedCardAndToAlipayLowersBalance() throws Exception {
		login("13900000003", "123456", 2);
		// The card is bound on the server before Balance opens, so Bank's list will have exactly
		// one row.
		BaseDataService.userBindBank("3", "1", "王五", "6222020200112233445", "北京分行");
		Balance b = open("5000");

		// A bank withdrawal first goes to Bank to pick a card. Drawal is opened only after Bank's
		// result comes back.
		withdraw(b, "100", R.id.tvBalance_bank);
		Intent i = started(b, Bank.class);
		Bank bank = Robolectric.buildActivity(Bank.class, i).setup().get();
		ListView lv = bank.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// Picking the row ends Bank with a result that Balance carries into Drawal's intent.
		// Drawal then shows the bank name for the bound id and the card number.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(b).receiveResult(i, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
		i = started(b, Drawal.class);
		Drawal d = Robolectric.buildActivity(Drawal.class, i).setup().get();
		assertEquals("中国工商银行", ((TextView) d.findViewById(R.id.tvDrawal_bankName)).getText().toString());
		assertEquals("6222020200112233445", ((TextView) d.findViewById(R.id.tvDrawal_bankNum)).getText().toString());
		submit(b, d, i);
		// 5000 − 100 = 4900, and the panel must be closed again after the return.
		waitFor(() -> ((TextView) b.findViewById(R.id.tvBalance_money)).getText().toString().equals("4900"));
		assertEquals(View.GONE, b.findViewById(R.id.layoutBalance_all).getVisibility());

		// The Alipay destination skips Bank and opens Drawal directly. Drawal asks for the name
		// first, then the account, one tip per press.
		withdraw(b, "50", R.id.tvBalance_zhfb);
		i = started(b, Drawal.class);
		d = Robolectric.buildActivity(Drawal.class, i).setup().get();
		d.findViewById(R.id.tvDrawal_submit).performClick();
		waitForToast("请输入真实姓名..");
		((EditText) d.findViewById(R.id.etDrawal_name)).setText("王五");
		d.findViewById(R.id.tvDrawal_submit).performClick();
		waitForToast("请输入支付宝账号..");
		((EditText) d.findViewById(R.id.etDrawal_zhfb)).setText("wang@example.com");
		submit(b, d, i);
		// 4900 − 50 = 4850, checked on screen and then on the server.
		waitFor(() -> ((TextView) b.findViewById(R.id.tvBalance_money)).getText().toString().equals("4850"));
		assertEquals(4850, balance(), 0);
	}

	@Test
	public void withdrawalAmountEmptyOrAboveBalanceTipped() throws Exception {
		login("13900000003", "123456", 2);
		Balance b = open("5000");
		// An empty amount gets its own tip. 5001 is one above the 5000 held, the smallest amount
		// that fails the balance check.
		withdraw(b, "", R.id.tvBalance_bank);
		waitForToast("请输入要兑现的V特金额..");
		withdraw(b, "5001", R.id.tvBalance_zhfb);
		waitForToast("V特账户余额不足..");
		// Neither refused attempt may have launched a screen.
		assertEquals(null, shadowOf(b).getNextStartedActivityForResult());
	}

	@Test
	public void withdrawalWithoutBalanceOrWithDotOnlyIsTipped() throws Exception {
		login("13900000003", "123456", 2);
		// With the server stopped the balance never loads, so "10" gets the loading tip. "." still
		// gets the empty-amount tip, which shows the amount check runs before the loaded check.
		server.stop();
		Balance b = Robolectric.buildActivity(Balance.class).setup().get();
		withdraw(b, "10", R.id.tvBalance_bank);
		waitForToast("数据加载中，请稍候..");
		withdraw(b, ".", R.id.tvBalance_zhfb);
		waitForToast("请输入要兑现的V特金额..");
		assertEquals(null, shadowOf(b).getNextStartedActivityForResult());
	}
}
