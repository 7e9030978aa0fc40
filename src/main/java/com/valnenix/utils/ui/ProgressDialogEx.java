/*
 * Keeps one spinner dialog shared by overlapping requests by counting opens and closes.
 */
package com.valnenix.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/** 等待框：可在任意线程打开、关闭，多个请求同时进行时在最后一个关闭后才消失 */
public class ProgressDialogEx {
	private Context context;
	private Handler handler;
	private ProgressDialog dialog;
	private int count;

	public ProgressDialogEx(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void simpleModeShowHandleThread() {
		handler.post(() -> {
			// count is touched only inside posted runnables, so every change happens in order on
			// the handler's thread. Two shows followed by one close leave the dialog up; the
			// second close dismisses it.
			if (count++ == 0) {
				dialog = ProgressDialog.show(context, null, "请稍候...", true, false);
			}
		});
	}

	public void closeHandleThread() {
		handler.post(() -> {
			// A close that arrives when count is already 0 does nothing.
			if (count > 0 && --count == 0) {
				dialog.dismiss();
				dialog = null;
			}
		});
	}
}
