/*
 * Scales bitmaps and writes them to a file as JPEG, scaling first only when the size differs.
 */
package com.valnenix.utils;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

public class ImageUtils {
	public static Bitmap scaleBitmap(Bitmap bm, int w, int h) {
		// true turns on filtering, which smooths the scaled image.
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	/** Writes the bitmap, at w x h, to the file as JPEG. */
	public static void saveJPEGImage(String path, Bitmap bm, int w, int h, int quality) {
		if (bm.getWidth() != w || bm.getHeight() != h)
			bm = scaleBitmap(bm, w, h);
		// Write failures are only printed; the caller gets no sign that the file was not written.
		try {
			FileOutputStream out = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
