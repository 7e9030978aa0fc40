/*
 * Shows a QR code for receiving payment that encodes "vte" plus the current user id, optionally
 * followed by a comma and an amount. The amount can be typed into the inline field and confirmed,
 * or picked in SetMoney, whose reply arrives in onActivityResult. Either way createQRImage
 * rebuilds the bitmap, and the new bitmap replaces the image. scanbitmap always holds the bitmap
 * last shown, so the save button stores whichever code is on screen.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.TextEl;
import com.valnenix.data.Data;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class Gather extends Activity{
	private EditText etGather_price;
	private TextView tvGather_price;
	private LinearLayout layoutGather_price;
	private ImageView ivCreate_img;
	/**
	 * Current QR bitmap. It is replaced on every regeneration and read by the gallery save
	 * handler, and it is null if encoding failed.
	 */
	Bitmap scanbitmap;
	private TextView tvGather_set;
	private String uniqueCode;

	/**
	 * Pixel size of the generated bitmap. createQRImage asks ZXing to encode at exactly this width
	 * and height, so the pixel array holds 600 * 600 = 360000 entries.
	 */
	private int QR_WIDTH = 600;
	private int QR_HEIGHT = 600;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_gather);

		uniqueCode = Data.getInstance().userId;

		imm = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));

		tvGather_price = (TextView) findViewById(R.id.tvGather_price);
		tvGather_set = (TextView) findViewById(R.id.tvGather_set);
		etGather_price = (EditText) findViewById(R.id.etGather_price);
		TextEl.setNumPoint(etGather_price);
		layoutGather_price = (LinearLayout) findViewById(R.id.layoutGather_price);
		ivCreate_img = (ImageView) findViewById(R.id.ivGather_img);

		// The first code carries no amount; for example, user id "42" gives "vte42".
		scanbitmap = createQRImage("vte" + uniqueCode);
		ivCreate_img.setImageBitmap(scanbitmap);

		ImageView ivGather_back = (ImageView) findViewById(R.id.ivGather_back);
		ivGather_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard opened by the amount field before finishing with
				// RESULT_OK.
				imm.hideSoftInputFromWindow(etGather_price.getWindowToken(), 0);
				setResult(RESULT_OK);
				finish();
			}
		});

		ImageView ivGather_load = (ImageView) findViewById(R.id.ivGather_load);
		ivGather_load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Define.saveImageToGallery(Gather.this, scanbitmap);
			}
		});
		
		
		
		TextView tvGather_ok = (TextView) findViewById(R.id.tvGather_ok);
		tvGather_ok.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				String price = etGather_price.getText().toString();
				// A non-empty amount encodes, for example, "vte42,9.5" and shows the amount row.
				// Empty input resets the shown amount to "0", hides the row and prompts for an
				// amount, leaving the current QR code unchanged.
				if(!price.equals("")){
					imm.hideSoftInputFromWindow(etGather_price.getWindowToken(), 0);
					String url = "vte" + uniqueCode +","+ price;
					scanbitmap = createQRImage(url);
					ivCreate_img.setImageBitmap(scanbitmap);
					tvGather_price.setText(price);
					layoutGather_price.setVisibility(LinearLayout.VISIBLE);
				}else{
					tvGather_price.setText("0");
					layoutGather_price.setVisibility(LinearLayout.GONE);
					Data.getInstance().showTishiText(Gather.this, "请填写金额..");
				}
			}
		});
		
		
		tvGather_set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = tvGather_set.getText().toString();
				// The label text doubles as the toggle state. While it reads the set label, a tap
				// opens SetMoney; after onActivityResult switches it to the clear label, a tap
				// drops the amount and restores the plain code.
				if(text.equals("设置金额")){
					Intent intent = new Intent();
					intent.setClass(Gather.this, SetMoney.class);
					Gather.this.startActivityForResult(intent, 0);
				}
				if(text.equals("清除金额")){
					tvGather_price.setVisibility(TextView.GONE);
					tvGather_price.setText("");
					tvGather_set.setText("设置金额");
					
					scanbitmap = createQRImage("vte" + uniqueCode);
					ivCreate_img.setImageBitmap(scanbitmap);
				}
			}
		});

	}

	/**
	 * Returns null for a null or empty string and whenever encoding throws; in that case the
	 * callers hand null to setImageBitmap.
	 */
	public Bitmap createQRImage(String url) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			// Character-set hint so the content is encoded as UTF-8.
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Row-major index, so the module at x=5, y=2 lands at 2*600+5 = 1205. Set
						// modules become opaque black and the others opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 323 is handled, with the amount in the "price" extra. requestCode is
		// not checked, and any other result leaves the label, amount and code as they were.
		if (resultCode == 323) {
			String price = data.getStringExtra("price");
			tvGather_price.setVisibility(TextView.VISIBLE);
			tvGather_price.setText("￥ " + price);
			tvGather_set.setText("清除金额");

			String url = "vte" + uniqueCode + "," + price;
			scanbitmap = createQRImage(url);
			ivCreate_img.setImageBitmap(scanbitmap);
		}
	}
}
