/*
 * Transfers V特 to another account against the test server. search types a phone into Transfer and
 * presses next. openPass waits until Transfer starts TransferPass after the lookup, and send
 * enters the amount and pays with ScanPayTest.payPassword. Results from TransferPass reach
 * Transfer only through receiveResult, after which Transfer lists the payee among recent accounts.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.ServerTest;
import com.valnenix.data.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Transfer finds the payee by phone, TransferPass sends the amount after the pay password. */
public class TransferTest extends ServerTest {

	/** Types a phone into Transfer and presses 下一步. */
	static void search(Transfer t, String phone) {
		((EditText) t.findViewById(R.id.etTransfer_tel)).setText(phone);
		t.findViewById(R.id.tvTransfer_next).performClick();
	}

	static TransferPass openPass(Transfer t, String phone) {
		search(t, phone);
		ShadowActivity s = shadowOf(t);
		// The lookup answers later, so the started intent is peeked without taking it off the
		// queue until it appears.
		waitFor(() -> s.peekNextStartedActivityForResult() != null);
		Intent i = s.getNextStartedActivityForResult().intent;
		assertEquals(TransferPass.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(TransferPass.class, i).setup().get();
	}

	static void send(TransferPass p, String money) {
		((EditText) p.findViewById(R.id.etTransferPass_money)).setText(money);
		p.findViewById(R.id.tvTransferPass_submit).performClick();
		ScanPayTest.payPassword("111111");
	}

	@Test
	public void transferToFoundPhoneListsPayeeInRecentAccounts() throws Exception {
		login("13800000001", "123456", 1);
		Transfer t = Robolectric.buildActivity(Transfer.class).setup().get();
		TransferPass p = openPass(t, "13800000002");
		assertEquals("李四", ((TextView) p.findViewById(R.id.tvTransferPass_name)).getText().toString());
		// The payee's phone is shown with its middle four digits hidden.
		assertEquals("138****0002", ((TextView) p.findViewById(R.id.tvTransferPass_tel)).getText().toString());

		send(p, "50");
		waitForToast("已向李四转账50V特");
		// The pass screen sets 223 after a transfer. The payer goes from 1000 to 950 and the payee
		// from 200.5 to 250.5.
		assertEquals(223, shadowOf(p).getResultCode());
		assertEquals(950, balance(), 0);
		assertEquals(250.5, ScanPayTest.balanceOf("2"), 0);

		// Robolectric matches this intent for TransferPass against the earlier request to find its
		// request code.
		shadowOf(t).receiveResult(new Intent(t, TransferPass.class), 223, null);
		ViewGroup recent = t.findViewById(R.id.layoutTransfer_main);
		// The recent list fills after the result, so its single row is waited for; the row shows
		// the full phone.
		waitFor(() -> recent.getChildCount() == 1);
		assertEquals("李四", ((TextView) recent.getChildAt(0).findViewById(R.id.tvGiveView_name)).getText().toString());
		assertEquals("13800000002", ((TextView) recent.getChildAt(0).findViewById(R.id.tvGiveView_tel)).getText().toString());
	}

	@Test
	public void refusesSelfUnknownPhoneEmptyAmountAndShortBalance() throws Exception {
		login("13800000001", "123456", 1);
		Transfer t = Robolectric.buildActivity(Transfer.class).setup().get();
		// An empty input and the user's own number get toasts, and an unknown number gets a
		// dialog; none of them starts the pass screen.
		search(t, "");
		waitForToast("请输入对方账号/手机号..");
		search(t, "13800000001");
		waitForToast("双方账号相同，请核对后重试");
		search(t, "13800000009");
		waitForDialog("该手机号未注册");
		assertNull(shadowOf(t).getNextStartedActivityForResult());

		TransferPass p = openPass(t, "13900000003");
		p.findViewById(R.id.tvTransferPass_submit).performClick();
		waitForToast("请输入转账金额 ..");
		// 1000.5 is just over the 1000 balance. It is refused by a dialog after the password, and
		// no money moves.
		send(p, "1000.5");
		waitForDialog("余额不足");
		assertFalse(p.isFinishing());
		assertEquals(1000, balance(), 0);
	}

	@Test
	public void payPasswordCheckedByServer() throws Exception {
		login("13800000001", "123456", 1);
		// As in ScanPayTest, only the cached pay password changes, so the refusal comes from the
		// server.
		Data.getInstance().pwdPay = "123123"; // changed elsewhere since this login
		TransferPass p = openPass(Robolectric.buildActivity(Transfer.class).setup().get(), "13800000002");
		((EditText) p.findViewById(R.id.etTransferPass_money)).setText("50");
		p.findViewById(R.id.tvTransferPass_submit).performClick();
		ScanPayTest.payPassword("123123");
		waitForDialog("支付密码不正确");
		assertEquals(1000, balance(), 0);
	}

	@Test
	public void networkFailureOnSendIsTipped() throws Exception {
		login("13800000001", "123456", 1);
		TransferPass p = openPass(Robolectric.buildActivity(Transfer.class).setup().get(), "13800000002");
		// The server is stopped only after the payee was found, so the failure hits the transfer
		// request itself.
		server.stop();
		send(p, "50");
		waitForToast("网络连接失败，请稍后重试..");
		assertFalse(p.isFinishing());
	}
}
