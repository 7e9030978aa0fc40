/*
 * Recharges a phone from the V特 balance through TopUp against the test server. open waits for the
 * first tile's price and for the private balance field, both filled after setup. Choosing a tile
 * shows the order panel, and submit asks for the pay password through ScanPayTest.payPassword. A
 * 10-yuan tile costs 100.0 V特, so account 1 drops from 1000 to 900.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.ServerTest;
import com.valnenix.data.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

/** TopUp recharges a phone from the V特 balance after the pay password. */
public class TopUpTest extends ServerTest {

	static TopUp open() throws Exception {
		TopUp t = Robolectric.buildActivity(TopUp.class).setup().get();
		// The tile text appears only once the price has loaded, so it serves as the signal to go
		// on.
		waitFor(() -> ((TextView) t.findViewById(R.id.tvTopup_tel11)).getText().toString().equals("100.0"));
		ScanPayTest.waitLoaded(t, "balance");
		return t;
	}

	@Test
	public void phoneAndTileRechargeTakesTheTilesVte() throws Exception {
		login("13800000001", "123456", 1);
		TopUp t = open();
		((EditText) t.findViewById(R.id.etTopup_tel)).setText("13800000002");
		t.findViewById(R.id.layoutTopup_tel11).performClick();
		View panel = t.findViewById(R.id.layoutTopup_all);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("100.0V特", ((TextView) t.findViewById(R.id.tvTopup_money)).getText().toString());
		assertEquals("13800000002 自动充值 10.00 元", ((TextView) t.findViewById(R.id.tvTopup_content)).getText().toString());

		t.findViewById(R.id.tvTopup_submit).performClick();
		ScanPayTest.payPassword("111111");
		waitForDialog("手机充值成功");
		// A successful recharge hides the panel again.
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(900, balance(), 0);
	}

	@Test
	public void shortPhoneAndShortBalanceTipped() throws Exception {
		// This account holds less than the tile's 100.0, so submit is refused even with a valid
		// phone.
		login("13900000004", "654321", 2);
		TopUp t = open();
		((EditText) t.findViewById(R.id.etTopup_tel)).setText("1380000000");
		// A ten-digit phone is refused when the tile is chosen, and the panel stays hidden.
		t.findViewById(R.id.layoutTopup_tel11).performClick();
		waitForToast("请输入正确的手机号码..");
		assertEquals(View.GONE, t.findViewById(R.id.layoutTopup_all).getVisibility());

		((EditText) t.findViewById(R.id.etTopup_tel)).setText("13800000002");
		t.findViewById(R.id.layoutTopup_tel11).performClick();
		t.findViewById(R.id.tvTopup_submit).performClick();
		waitForToast("账户余额不足..");
	}

	@Test
	public void submitWithoutBalanceIsTipped() throws Exception {
		login("13800000001", "123456", 1);
		// An account the server no longer knows: the ratio comes, the balance request is refused.
		Data.getInstance().userId = "9";
		// open is not used because its wait for the balance would never end for this account.
		TopUp t = Robolectric.buildActivity(TopUp.class).setup().get();
		waitFor(() -> ((TextView) t.findViewById(R.id.tvTopup_tel11)).getText().toString().equals("100.0"));
		((EditText) t.findViewById(R.id.etTopup_tel)).setText("13800000002");
		t.findViewById(R.id.layoutTopup_tel11).performClick();
		t.findViewById(R.id.tvTopup_submit).performClick();
		waitForToast("数据加载中，请稍候..");
	}
}
