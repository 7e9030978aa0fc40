/*
 * Opens the back camera while the activity is in the foreground, shows its preview on the layout's
 * surface and tries to decode every preview frame as a QR code. onResume opens and configures the
 * camera and onPause releases it. The surface callbacks keep the holder, so startPreview only
 * starts once both the camera and the surface exist, whichever arrives second. A text that starts
 * with "vte" gives a user id up to the first comma and an optional amount after it; both go to
 * ResultScan and this screen finishes. Any other text gets one tip per distinct text.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;

import com.valnenix.data.Data;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/*******************************************
* 扫一扫：识别"vte用户id"或"vte用户id,金额"的收款码后进入付款页面
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Null while paused or when opening failed, so every use checks it first.
	 */
	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so startPreview never binds a dead
	 * surface.
	 */
	private SurfaceHolder holder;
	// 预览帧的宽高，打开相机时取自预览尺寸
	int previewWidth = 640, previewHeight = 480;
	// 上一次提示过的无效内容，同一个码不重复提示
	private String lastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vcarf_mipca_activity_capture);
		
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		
		/*******************************************
		* 返回按钮
		 */
		findViewById(R.id.ivMip_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is busy or unavailable; the
			// catch below turns that into a tip.
			camera = Camera.open();
			Camera.Parameters p = camera.getParameters();
			Camera.Size size = p.getPreviewSize();
			// The frame size is taken from the camera, because the decoder reads the buffer with
			// these dimensions and onPreviewFrame rejects frames shorter than width*height.
			if (size != null) {
				previewWidth = size.width;
				previewHeight = size.height;
			}
			// Continuous focus is set only when it is listed, since setParameters with an
			// unsupported mode throws.
			if (p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
			// This rotates only the on-screen preview; the frame bytes stay in sensor orientation,
			// and that is what the decoder reads.
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			startPreview();
		} catch (RuntimeException e) {
			// Leaving the field null makes onPause and startPreview skip the camera.
			camera = null;
			Data.getInstance().showTishiText(this, "无法打开相机");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so that no frame reaches onPreviewFrame after
			// the camera is gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		// Called from both onResume and surfaceCreated; the earlier call returns here and the
		// later one starts the preview.
		if (camera == null || holder == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		holder = h;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		holder = null;
	}

	/*******************************************
	* 识别预览帧（NV21，前 宽*高 字节为亮度）中的二维码
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Only the luma plane is read, so a 640x480 frame needs at least 307200 bytes; isFinishing
		// stops frames that arrive after a match from opening ResultScan twice.
		if (isFinishing() || data == null || data.length < previewWidth * previewHeight) {
			return;
		}
		String text;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false)))).getText();
		} catch (ReaderException e) {
			return;//没有识别到，继续扫描
		}
		// For "vte12,30", i is 5, so usId is "12" and price is "30"; for "vte12", usId is "12" and
		// price is ""; "vte,5" or any text without the prefix gives an empty id.
		int i = text.indexOf(',');
		String usId = text.startsWith("vte") ? text.substring(3, i < 0 ? text.length() : i) : "";
		if (usId.length() == 0) {
			// Frames of the same bad code keep arriving, so the tip is shown only when the text
			// differs from the last one shown.
			if (!text.equals(lastText)) {
				lastText = text;
				Data.getInstance().showTishiText(this, "无法识别的二维码");
			}
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("usId", usId);
		intent.putExtra("price", i < 0 ? "" : text.substring(i + 1));
		intent.setClass(MipcaActivityCapture.this, ResultScan.class);
		startActivity(intent);
		// Finishing releases the camera through onPause.
		finish();
	}

}
