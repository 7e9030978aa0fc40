/*
 * Opens the user tab of MainFrameActivity, launches PersonalData from the name row, and saves a
 * new nickname. The result is fed back by hand, and the test checks that both the tab's label and
 * the server record changed. An empty nickname is refused and the screen stays open.
 */
package com.valnenix.vte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.ServerTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.tp.MainFrameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** PersonalData, opened from the main frame's UserFrame, changes the nickname. */
public class PersonalDataTest extends ServerTest {

	@Test
	public void changedNicknameShowsInUserFrame() throws Exception {
		login("13800000001", "123456", 1);
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(R.id.layoutMain_user).performClick();
		TextView name = main.findViewById(R.id.tvUser_name);
		// The user tab fills the name asynchronously, so the test waits for it.
		waitFor(() -> "张三".equals(name.getText().toString()));

		main.findViewById(R.id.layoutUser_name).performClick();
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PersonalData.class.getName(), i.getComponent().getClassName());
		PersonalData p = Robolectric.buildActivity(PersonalData.class, i).setup().get();
		EditText nick = p.findViewById(R.id.etPD_nick);
		assertEquals("张三", nick.getText().toString());
		nick.setText("");
		p.findViewById(R.id.tvPD_save).performClick();
		waitForToast("请输入昵称..");
		assertFalse(p.isFinishing());

		nick.setText("小张");
		p.findViewById(R.id.tvPD_save).performClick();
		waitFor(p::isFinishing);
		// 33 is the result code the main frame handles. The label is checked right after
		// receiveResult with no waiting, so it must update at once.
		assertEquals(33, shadowOf(p).getResultCode());
		shadowOf(main).receiveResult(i, 33, null);
		assertEquals("小张", name.getText().toString());
		// Reads user "1" on the server to confirm the save was sent there.
		assertEquals("小张", BaseDataService.userInformation("1").getJSONObject("results").getString("userName"));
	}
}
