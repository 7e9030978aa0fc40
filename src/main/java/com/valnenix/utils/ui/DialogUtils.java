/*
 * Shows short messages to the user from any thread.
 */
package com.valnenix.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/** 提示框 */
public class DialogUtils {
	/** 在handler的线程上提示消息；界面已关闭时改用Toast */
	public static void showPopMsgInHandleThread(final Context context, Handler handler, final String msg) {
		handler.post(() -> {
			// Only an Activity is checked; any other context goes straight to the dialog. The
			// toast uses the application context so it does not depend on the finishing Activity.
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
			}
		});
	}
}
