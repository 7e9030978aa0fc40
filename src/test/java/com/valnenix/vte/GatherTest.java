/*
 * Checks that Gather's QR image encodes the account and, once set, an amount. The amount comes
 * from SetMoney through a for-result round trip fed back by hand, and clicking the same view again
 * clears it. shownQr decodes the image itself, so the test checks the encoded text and not only
 * the labels.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valnenix.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Gather shows the QR to be paid by; SetMoney puts an amount in it. */
public class GatherTest extends ServerTest {

	static String shownQr(Gather g) throws Exception {
		// The bitmap is copied row by row into ARGB ints, with a stride equal to its width, and
		// decoded with ZXing. decode throws if no QR is found.
		Bitmap b = ((BitmapDrawable) ((ImageView) g.findViewById(R.id.ivGather_img)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void amountFromSetMoneyGoesIntoQrAndClearingDropsIt() throws Exception {
		login("13800000001", "123456", 1);
		Gather g = Robolectric.buildActivity(Gather.class).setup().get();
		// With no amount set, the QR holds only the account text.
		assertEquals("vte1", shownQr(g));
		TextView set = g.findViewById(R.id.tvGather_set), price = g.findViewById(R.id.tvGather_price);

		set.performClick();
		Intent i = shadowOf(g).getNextStartedActivityForResult().intent;
		assertEquals(SetMoney.class.getName(), i.getComponent().getClassName());
		SetMoney s = Robolectric.buildActivity(SetMoney.class, i).setup().get();
		s.findViewById(R.id.tvSetMoney_submit).performClick();
		waitForToast("请填写收款金额");
		((EditText) s.findViewById(R.id.etSetMoney_price)).setText("12.5");
		s.findViewById(R.id.tvSetMoney_submit).performClick();
		// 323 is the result code that Gather handles on return. An empty amount was refused with a
		// tip before this.
		assertEquals(323, shadowOf(s).getResultCode());

		shadowOf(g).receiveResult(i, 323, shadowOf(s).getResultIntent());
		// The amount is appended after a comma. The price label shows it with the yuan sign, and
		// the button switches to clearing.
		assertEquals("vte1,12.5", shownQr(g));
		assertEquals("￥ 12.5", price.getText().toString());
		assertEquals("清除金额", set.getText().toString());

		// In the clearing state the click drops the amount in place, so no SetMoney intent is
		// queued.
		set.performClick();
		assertEquals("vte1", shownQr(g));
		assertEquals(View.GONE, price.getVisibility());
		assertEquals("设置金额", set.getText().toString());
		assertNull(shadowOf(g).getNextStartedActivityForResult());
	}
}
