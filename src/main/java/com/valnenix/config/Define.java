/*
 * Holds app-wide settings and helpers. These are the server address that BaseDataService reads on
 * each call, and the image options shared by views such as Banner. There is also the storage
 * folder that UpdateManager downloads into, and a way to save a bitmap to the gallery with a toast
 * giving the outcome.
 */
package com.valnenix.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valnenix.data.Data;
import com.valnenix.vte.R;

public class Define {
	/** Server base address; tests set the property (or this field) to their own loopback server. */
	public static String BASEADDR = System.getProperty("vte.baseaddr", "http://127.0.0.1:8080/");
	/** Base of image names. */
	public static String BASEADDR1 = BASEADDR + "RRQWalletService/";
	public static final int CountEveryPage = 20;

	public static DisplayImageOptions getDisplayImageOptions() {
		// Builds a new options object on each call. The same placeholder picture stands for
		// loading, failure and an empty URI, and loaded images are cached in memory and on disc.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).showImageForEmptyUri(R.drawable.empty_photo)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/** The app's storage folder, ending in '/'. */
	public static String getPathBase() {
		File f = new File(Environment.getExternalStorageDirectory(), "vte");
		// Created on every call so callers can write into it at once; the trailing '/' lets them
		// append a bare file name.
		f.mkdirs();
		return f.getPath() + "/";
	}

	/** Saves the bitmap as a JPEG in the pictures folder and adds it to the media store. */
	public static void saveImageToGallery(Context c, Bitmap bmp) {
		if (bmp == null) {
			Data.getInstance().showTishiText(c, "保存失败，二维码不存在");
			return;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The current time in milliseconds gives each save a new file instead of overwriting the
		// previous one.
		File f = new File(dir, "vte_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			Data.getInstance().showTishiText(c, "二维码已保存到" + f.getPath());
		} catch (IOException e) {
			Data.getInstance().showTishiText(c, "保存失败");
		}
	}
}
