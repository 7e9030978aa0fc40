/*
 * Exercises the user tab of account 1 against the server. It checks the profile text with a masked
 * phone number and an unread marker that clears once the messages are read. Logout must wipe the
 * saved login and go to Login. A picked and cropped picture must be uploaded as the avatar. The QR
 * dialog's image must decode to "vte" plus the user id, which is the form MipcaActivityCapture
 * accepts, and the dialog must save that image to a file.
 */
package com.valnenix.tp;

import static com.valnenix.tp.MainFrameActivityTest.open;
import static com.valnenix.tp.MainFrameActivityTest.pref;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valnenix.ServerTest;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.vte.Login;
import com.valnenix.vte.Notice;
import com.valnenix.vte.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user center: profile, unread marker, logout, avatar and the QR dialog. */
public class UserFrameTest extends ServerTest {
	/**
	 * Set by each test so that text() reads views of the current activity.
	 */
	private MainFrameActivity a;

	/** Opens the user tab of account 1 and waits for its profile. */
	private void openUser() throws Exception {
		a = open();
		a.findViewById(R.id.layoutMain_user).performClick();
		// The profile arrives asynchronously; the name showing up marks the moment it has loaded.
		waitFor(() -> "张三".equals(text(R.id.tvUser_name)));
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileAndUnreadMarker() throws Exception {
		openUser();
		assertEquals("个人中心", text(R.id.tvUser_tittle));
		// The middle four digits of the phone number are masked.
		assertEquals("138****0001", text(R.id.tvUser_tel));
		View unread = a.findViewById(R.id.tvUser_read);
		waitFor(() -> unread.getVisibility() == View.VISIBLE);
		a.findViewById(R.id.layoutUser_news).performClick();
		Intent notice = shadowOf(a).getNextStartedActivity();
		assertEquals(Notice.class.getName(), notice.getComponent().getClassName());
		// Every message is opened on the server so the unread count drops; the result 334 from
		// Notice then makes the tab reload and hide the marker.
		JSONArray list = BaseDataService.messgeList("1", 1, 20).getJSONArray("results");
		for (int i = 0; i < list.length(); i++)
			BaseDataService.messageDtl(list.getJSONObject(i).getString("messageId"));
		shadowOf(a).receiveResult(notice, 334, null);
		waitFor(() -> unread.getVisibility() == View.GONE);
	}

	@Test
	public void logoutClearsSavedLogin() throws Exception {
		for (String[] kv : new String[][] { { "userName", "13800000001" }, { "userToken", "token" }, { "userType", "1" } })
			SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), kv[0], kv[1]);
		openUser();
		a.findViewById(R.id.layoutUser_logoOut).performClick();
		shown("确定推出当前登录用户？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Logout writes "" into the keys rather than removing them, so pref returns "" and not
		// null.
		assertEquals("", pref("userName"));
		assertEquals("", pref("userToken"));
		assertEquals("", pref("userType"));
		assertFalse(Data.getInstance().isLogin);
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void croppedPictureBecomesAvatar() throws Exception {
		openUser();
		a.findViewById(R.id.ivUser_image).performClick();
		// The positive button of the avatar dialog must lead to a gallery pick, and the picked
		// image is then sent to a crop screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 250x250 red bitmap stands in as the crop result in the "data" extra.
		Bitmap bm = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		String[] icon = new String[1];
		// The upload runs asynchronously, so the server is polled until the account's icon path is
		// filled.
		waitFor(() -> {
			try {
				icon[0] = BaseDataService.userInformation("1").getJSONObject("results").getString("icon");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return !icon[0].isEmpty();
		});
		try (InputStream in = new URL(Define.BASEADDR1 + icon[0]).openStream()) {
			// The bytes served at the icon path must equal the temp_photo.jpg that the app wrote
			// before uploading.
			assertArrayEquals(Files.readAllBytes(Paths.get(Define.getPathBase() + "temp_photo.jpg")), in.readAllBytes());
		}
	}

	@Test
	public void qrBeforeProfileIsTipped() throws Exception {
		a = open();
		// The server is stopped before the tab opens, so the profile never arrives and the QR
		// button can only tip.
		server.stop();
		a.findViewById(R.id.layoutMain_user).performClick();
		a.findViewById(R.id.layoutUser_qrCode).performClick();
		waitForToast("数据加载中，请稍候..");
	}

	@Test
	public void qrDialogShowsUserCodeAndSaves() throws Exception {
		openUser();
		a.findViewById(R.id.layoutUser_qrCode).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("张三", ((TextView) d.findViewById(R.id.tvDCode_name)).getText().toString());
		assertEquals("138****0001", ((TextView) d.findViewById(R.id.tvDCode_tel)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.ivDCode_img)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] px = new int[w * h];
		qr.getPixels(px, 0, w, 0, 0, w, h);
		// Account 1's code decodes to "vte1", the user id behind the "vte" prefix.
		assertEquals("vte1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());

		d.findViewById(R.id.ivDCode_load).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String tip = ShadowToast.getTextOfLatestToast();
		assertTrue(tip, tip.startsWith("二维码已保存到"));
		// The tip ends with the saved file's path, and that file must not be empty.
		assertTrue(new File(tip.substring("二维码已保存到".length())).length() > 0);
		d.findViewById(R.id.tvDCode_cancle).performClick();
		assertFalse(d.isShowing());
	}
}
