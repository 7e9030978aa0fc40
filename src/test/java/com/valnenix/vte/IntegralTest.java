/*
 * Checks that Integral shows the server's points, and that IntegralChange converts points into V特
 * at the server's ratio. Exchanges are refused with a tip when the field is empty, when it holds
 * more than is held, or while the points and ratio have not loaded.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Integral shows the points; IntegralChange turns points into V特. */
public class IntegralTest extends ServerTest {

	@Test
	public void integralShowsThePoints() throws Exception {
		login("13900000003", "123456", 2);
		Integral a = Robolectric.buildActivity(Integral.class).setup().get();
		TextView score = a.findViewById(R.id.tvIntegral_score);
		waitFor(() -> score.getText().toString().equals("1200"));
	}

	@Test
	public void exchangeCreditsBalanceAndMoreThanHeldIsTipped() throws Exception {
		login("13800000001", "123456", 1);
		IntegralChange a = Robolectric.buildActivity(IntegralChange.class).setup().get();
		TextView score = a.findViewById(R.id.tvIntegralC_score), ratio = a.findViewById(R.id.tvIntegralC_ratio);
		// Waits for both values because the exchange needs both the score and the ratio.
		waitFor(() -> score.getText().toString().equals("500") && ratio.getText().toString().equals("0.05"));
		EditText need = a.findViewById(R.id.etIntegralC_need);
		TextView change = a.findViewById(R.id.tvTransferC_change);

		change.performClick();
		waitForToast("请填写要兑换的积分");
		// 501 is one above the 500 held.
		need.setText("501");
		change.performClick();
		waitForToast("当前剩余积分不够");

		// 200 points × 0.05 = 10 V特. The score drops from 500 to 300 and the balance rises from
		// 1000 to 1010.
		need.setText("200");
		change.performClick();
		waitFor(() -> score.getText().toString().equals("300"));
		assertNotNull(shown("兑换成功，获得10V特"));
		assertEquals(1010, balance(), 0);
	}

	@Test
	public void exchangeBeforePointsAndRatioLoadIsTipped() throws Exception {
		login("13800000001", "123456", 1);
		// With the server stopped, neither value ever loads, so the exchange is refused with the
		// loading tip.
		server.stop();
		IntegralChange a = Robolectric.buildActivity(IntegralChange.class).setup().get();
		((EditText) a.findViewById(R.id.etIntegralC_need)).setText("100");
		a.findViewById(R.id.tvTransferC_change).performClick();
		waitForToast("数据加载中，请稍候..");
	}
}
