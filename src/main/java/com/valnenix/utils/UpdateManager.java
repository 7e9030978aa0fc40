/*
 * Asks the user whether to update. If they agree, it downloads the package on a worker thread
 * while a progress dialog fills, then opens the package installer. Every dialog and the installer
 * intent use the constructor's context, so that context must be able to show dialogs, as an
 * Activity can. Only UI work is posted back to the main looper.
 */
package com.valnenix.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valnenix.config.Define;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 版本更新：询问、下载并安装新版本 */
public class UpdateManager {
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdateInfo(final String url, String message) {
		// A null message falls back to the default prompt; the negative button only closes the
		// dialog.
		new AlertDialog.Builder(context).setTitle("软件版本更新")
				.setMessage(message != null ? message : "检测到新版本，是否立即下载更新？")
				.setPositiveButton("下载", (d, w) -> download(url))
				.setNegativeButton("以后再说", null).show();
	}

	private void download(final String url) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("正在下载新版本");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMax(100);
		// Not cancelable, so the dialog stays until the worker posts its dismissal.
		pd.setCancelable(false);
		pd.show();
		final Handler h = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			// Always uses the same name in the app folder, so each download overwrites the
			// previous file.
			File file = new File(Define.getPathBase(), "update.apk");
			boolean ok = false;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				long len = conn.getContentLength(), done = 0;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						done += n;
						if (len > 0) {
							// Computed in long to avoid int overflow: with len 2,000,000 and done
							// 500,000 the bar shows 25. When the server sends no length, len is -1
							// and the bar stays at 0.
							int p = (int) (done * 100 / len);
							h.post(() -> pd.setProgress(p));
						}
					}
				}
				conn.disconnect();
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			final boolean success = ok;
			h.post(() -> {
				pd.dismiss();
				if (success) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "下载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			});
		}).start();
	}
}
