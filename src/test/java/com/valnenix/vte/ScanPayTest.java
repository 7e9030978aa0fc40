/*
 * Drives scan-to-pay against the test server. scan draws a QR code into a camera preview frame,
 * and the intent the camera screen starts is used to open ResultScan. The submit button raises the
 * pay-password dialog, which payPassword fills in. In the QR texts used here, the account id
 * follows "vte" and an amount may follow a comma; without an amount, ResultScan reads it from its
 * own field. Balances are read back from the server, so each test checks what was recorded as well
 * as what the screen shows. TopUpTest and TransferTest reuse these helpers.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iflytek.cloud.SpeechSynthesizer;
import com.valnenix.ServerTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Scan to pay: MipcaActivityCapture reads a payee's QR and ResultScan pays after the pay password. */
public class ScanPayTest extends ServerTest {

	/** Feeds the camera screen a preview frame holding a QR of text; returns what it started. */
	static Intent scan(String text) throws Exception {
		// The preview size is read from the screen after setup, so the frame always has the size
		// the screen expects.
		MipcaActivityCapture a = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		// The code is square and as wide as the shorter side. For example, a 640×480 preview gives
		// a 480×480 code in the top-left corner.
		int w = a.previewWidth, h = a.previewHeight, s = Math.min(w, h);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s, s);
		// The frame is sized as a YUV 4:2:0 preview frame: w*h luminance bytes followed by half as
		// many chroma bytes. A 640×480 preview gives 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		// Filling with 255 makes the whole luminance plane white. Only luminance bytes are
		// darkened below, and the chroma bytes stay at 255.
		Arrays.fill(frame, (byte) 255);
		// Luminance is stored row by row, so pixel (x, y) is byte y*w + x. In a 640-wide frame, a
		// dark module at (3, 2) is byte 1283.
		for (int y = 0; y < s; y++)
			for (int x = 0; x < s; x++)
				if (m.get(x, y))
					frame[y * w + x] = 0;
		a.onPreviewFrame(frame, null);
		// Runs what the screen queued on the main looper, so any started activity or toast is in
		// place before the check. A frame that cannot be read starts nothing, and scan then
		// returns null.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** The newest pay-password dialog (dialog_buy); a wait box may have been shown after it. */
	static Dialog payDialog() {
		// Keeps the last matching dialog in show order, so after a cancel and a new submit the
		// fresh dialog is used. If no such dialog is shown this returns null, and payPassword then
		// fails on it.
		Dialog d = null;
		for (Dialog x : ShadowDialog.getShownDialogs())
			if (x.findViewById(R.id.etBuy_pwd) != null)
				d = x;
		return d;
	}

	/** Types pwd into the pay-password dialog and presses 确定; returns the tip shown. */
	static TextView payPassword(String pwd) {
		Dialog d = payDialog();
		EditText et = d.findViewById(R.id.etBuy_pwd);
		// Each digit is set as the whole text in turn, so the field sees one change per digit and
		// ends holding only the last one.
		for (char c : pwd.toCharArray())
			et.setText("" + c);
		d.findViewById(R.id.tvBuy_ok).performClick();
		return d.findViewById(R.id.tvBuy_secpwd);
	}

	/** Waits until the screen's worker thread has filled its private field (nothing on screen shows it). */
	static void waitLoaded(Object screen, String field) throws Exception {
		// getDeclaredField looks only in the screen's own class, not its superclasses. A missing
		// field throws NoSuchFieldException.
		java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
		f.setAccessible(true);
		waitFor(() -> {
			try {
				return f.get(screen) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	static double balanceOf(String userId) throws Exception {
		// Asks the server directly and parses results.balance; for example, "250.5" becomes 250.5.
		return Double.parseDouble(BaseDataService.userbalance(userId).getJSONObject("results").getString("balance"));
	}

	@Test
	public void scannedQrOpensPaymentAndRightPasswordPays() throws Exception {
		login("13800000001", "123456", 1);
		Intent i = scan("vte2,50");
		assertEquals(ResultScan.class.getName(), i.getComponent().getClassName());
		ResultScan r = Robolectric.buildActivity(ResultScan.class, i).setup().get();
		TextView name = r.findViewById(R.id.tvResultScan_name);
		// The payee's name comes from the server after setup, so it is waited for. The amount
		// fixed by the QR is checked at once.
		waitFor(() -> name.getText().toString().equals("向（李四）付款"));
		assertEquals("￥ 50", ((TextView) r.findViewById(R.id.tvResultScan_money)).getText().toString());

		r.findViewById(R.id.tvResultScan_submit).performClick();
		// A wrong pay password is turned down on the dialog with no wait, and cancelling leaves
		// the balance untouched.
		assertEquals("* 支付密码不正确！", payPassword("222222").getText().toString());
		payDialog().findViewById(R.id.tvBuy_cancle).performClick();
		assertEquals(1000, balance(), 0);

		r.findViewById(R.id.tvResultScan_submit).performClick();
		payPassword("111111");
		// The screen closes once the payment goes through. The payer goes from 1000 to 950, and
		// the payee's 250.5 shows it held 200.5 before.
		waitFor(r::isFinishing);
		assertEquals(950, balance(), 0);
		assertEquals(250.5, balanceOf("2"), 0);
	}

	@Test
	public void withVoiceOnPaymentIsSpokenAndScreenCloses() throws Exception {
		login("13800000001", "123456", 1);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isVoicePay", "1");
		ResultScan r = Robolectric.buildActivity(ResultScan.class, scan("vte3,20")).setup().get();
		r.findViewById(R.id.tvResultScan_submit).performClick();
		payPassword("111111");
		waitFor(r::isFinishing);
		// The stub synthesizer keeps the last text instead of speaking it. Account 3's 5020 means
		// it held 5000 before the payment.
		assertEquals("已向王记小吃付款20V特", SpeechSynthesizer.lastSpoken);
		assertEquals(5020, balanceOf("3"), 0);
	}

	@Test
	public void unknownQrAmountRulesAndServerRefusal() throws Exception {
		login("13800000001", "123456", 1);
		// Text that is not in the expected form starts no screen; a toast is all that appears.
		assertEquals(null, scan("hello"));
		waitForToast("无法识别的二维码");

		ResultScan r = Robolectric.buildActivity(ResultScan.class, scan("vte2")).setup().get();
		// Waiting for the balance makes the amount checks below run against a loaded balance
		// instead of producing the loading tip.
		waitLoaded(r, "balance");
		TextView submit = r.findViewById(R.id.tvResultScan_submit);
		submit.performClick();
		waitForToast("请输入付款金额 ..");
		((EditText) r.findViewById(R.id.etResultScan_money)).setText("1001");
		// 1001 is one more than the 1000 balance, so it is refused before any password is asked.
		submit.performClick();
		waitForToast("V特账户余额不足..");

		ResultScan self = Robolectric.buildActivity(ResultScan.class, scan("vte1,5")).setup().get();
		waitLoaded(self, "balance");
		// Paying oneself is refused only after the password, by a dialog, and the screen stays
		// open.
		self.findViewById(R.id.tvResultScan_submit).performClick();
		payPassword("111111");
		waitForDialog("不能向自己付款");
		assertFalse(self.isFinishing());
		assertEquals(1000, balance(), 0);
	}

	@Test
	public void payPasswordCheckedByServer() throws Exception {
		login("13800000001", "123456", 1);
		// Only the cached pay password changes. The typed 123123 therefore matches the cached
		// copy, and the refusal has to come from the server.
		Data.getInstance().pwdPay = "123123"; // changed elsewhere since this login
		ResultScan r = Robolectric.buildActivity(ResultScan.class, scan("vte2,50")).setup().get();
		r.findViewById(R.id.tvResultScan_submit).performClick();
		payPassword("123123");
		waitForDialog("支付密码不正确");
		assertEquals(1000, balance(), 0);
	}

	@Test
	public void customAmountIsReadAtEachSubmitAndFailuresAreTipped() throws Exception {
		login("13800000001", "123456", 1);
		ResultScan r = Robolectric.buildActivity(ResultScan.class, scan("vte2")).setup().get();
		waitLoaded(r, "balance");
		EditText money = r.findViewById(R.id.etResultScan_money);
		money.setText("5");
		r.findViewById(R.id.tvResultScan_submit).performClick();
		payDialog().findViewById(R.id.tvBuy_cancle).performClick();
		money.setText("7");
		r.findViewById(R.id.tvResultScan_submit).performClick();
		payPassword("111111");
		waitFor(r::isFinishing);
		// The amount is read at each submit: 5 was cancelled and 7 was paid, and 1000 − 7 = 993.
		assertEquals(993, balance(), 0);

		server.stop();
		// With the server stopped, the balance never loads, so there is no waitLoaded here.
		ResultScan down = Robolectric.buildActivity(ResultScan.class, scan("vte2")).setup().get();
		money = down.findViewById(R.id.etResultScan_money);
		// A lone "." counts as no amount and gets the same tip as an empty field.
		money.setText(".");
		down.findViewById(R.id.tvResultScan_submit).performClick();
		waitForToast("请输入付款金额 ..");
		money.setText("5");
		down.findViewById(R.id.tvResultScan_submit).performClick();
		// A valid amount is held back with the loading tip while no balance has loaded.
		waitForToast("数据加载中，请稍候..");

		// When the QR fixes the amount, submit goes straight to the pay password even with no
		// balance loaded. The failed request then leaves the screen open.
		ResultScan fixed = Robolectric.buildActivity(ResultScan.class, scan("vte2,5")).setup().get();
		fixed.findViewById(R.id.tvResultScan_submit).performClick();
		payPassword("111111");
		waitForToast("网络连接失败，请稍后重试..");
		assertFalse(fixed.isFinishing());
	}
}
