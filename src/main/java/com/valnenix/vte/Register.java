/*
 * Runs a registration screen: a phone number gets a verification code, then the user enters a
 * nickname, a login password and a six-digit payment password, and submits. A merchant must also
 * attach a licence photo. Each network call runs on a new thread between the progress dialog's
 * show and close calls, and UI changes are posted back through mHandler. The licence image comes
 * back in onActivityResult from the gallery (request 6) or the camera (request 0). Both are saved
 * to one temp JPEG whose path goes into imgLicense, which showSbumint later sends.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RadioSelectorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity
{
	/**
	 * Licence upload section, shown only while the merchant tab is selected.
	 */
	private LinearLayout layoutRegister_bottom;
	private ImageView ivRegister_img;
	/**
	 * tvRegister_codeSend1 is the send button and tvRegister_codeSend2 the countdown label; a
	 * successful send hides the first and shows the second, and timer.onFinish swaps them back.
	 */
	private TextView tvRegister_codeSend1;
	private TextView tvRegister_codeSend2;
	/**
	 * Only tvRegister_submit gets a click listener; the agreement checkbox toggles which of the
	 * two submit views is visible.
	 */
	private TextView tvRegister_submit;
	private TextView tvRegister_submit2;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Read from the phone field on each send-code click and then read by the background thread
	 * that requests the code.
	 */
	private String etTel;
	private String etCode;
	private String etNew1;
	private String etNew2;
	private RadioSelectorView rsView;
	private EditText etRegister_tel;
	private EditText etRegister_code;
	private EditText etRegister_pwd;
	private EditText etRegister_pwdPay;
	InputMethodManager imm;
	/**
	 * Created during field initialisation of the activity, so it is bound to the main thread's
	 * looper and runnables posted to it may touch views.
	 */
	private Handler mHandler = new Handler();
	private String[] buttonNames = { "用户注册", "商家注册" };
	private int userType = 1;// 1用户，2商家
	/**
	 * A fixed base name, so every gallery pick or photo overwrites the same temp JPEG under
	 * Define.getPathBase().
	 */
	private String photoName = "temp_photo";
	/**
	 * Empty means no licence attached; showSbumint rejects a merchant registration while this is
	 * empty.
	 */
	private String imgLicense = "";
	/**
	 * Toggles between 1 and 2 on each checkbox tap; in state 2 the clickable submit view is shown.
	 */
	private int agreeState=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vte_register);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		etRegister_tel = (EditText) findViewById(R.id.etRegister_tel);
		etRegister_code = (EditText) findViewById(R.id.etRegister_code);
		tvRegister_codeSend1 = (TextView) findViewById(R.id.tvRegister_codeSend1);
		tvRegister_codeSend2 = (TextView) findViewById(R.id.tvRegister_codeSend2);
		etRegister_pwd = (EditText) findViewById(R.id.etRegister_pwd);
		etRegister_pwdPay = (EditText) findViewById(R.id.etRegister_pwdPay);
		tvRegister_submit = (TextView) findViewById(R.id.tvRegister_submit);
		tvRegister_submit2 = (TextView) findViewById(R.id.tvRegister_submit2);
		layoutRegister_bottom = (LinearLayout) findViewById(R.id.layoutRegister_bottom);
		ivRegister_img = (ImageView) findViewById(R.id.ivRegister_img);
		ImageView ivRegister_back = (ImageView) findViewById(R.id.ivRegister_back);
		ivRegister_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		rsView = (RadioSelectorView) findViewById(R.id.radioSelectorView_reg);
		rsView.setOnChangeListener(new RadioSelectorView.OnChangeListener()
		{
			@Override
			public void onChange()
			{
				// Switching back to position 0 clears imgLicense and resets the preview, so a
				// licence picked under the merchant tab is not kept for a user registration.
				int position = rsView.getPosition();
				if (position == 0)
				{
					userType = 1;
					layoutRegister_bottom.setVisibility(View.GONE);
					imgLicense = "";
					ivRegister_img.setImageResource(R.drawable.empty_pic);
				} else if (position == 1)
				{
					userType = 2;
					layoutRegister_bottom.setVisibility(View.VISIBLE);
				}
			}
		});
		// 设置RadioSelectorView参数
		rsView.setButtonWidth(140);
		rsView.setFontsize(18);
		// 初始化RadioSelectorView
		rsView.init(buttonNames.length, buttonNames);
		// 设置默认点击位置
		rsView.setPosition(0);
		rsView.initButtonHeight(70);
		rsView.draw();
		tvRegister_codeSend1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				etTel = etRegister_tel.getText().toString();// 手机号
				// The number must be non-empty and exactly 11 digits, because matches() tests the
				// whole string; for example a 10-digit entry is rejected and no request is sent.
				if (etTel.equals(""))
				{
					Data.getInstance().showTishiText(Register.this, "请输入手机号!");
				} else if (!Pattern.compile("\\d{11}").matcher(etTel).matches())
				{
					Data.getInstance().showTishiText(Register.this, "输入的手机号格式不正确!");
				} else
				{
					// The code request runs off the main thread; the finally block closes the
					// progress dialog on success, failure and exceptions alike.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobo = BaseDataService
										.sendIdentifyingCode(etTel);
								// A response code of 100 means the code was sent; the view swap
								// and timer start are posted to mHandler so they run on the main
								// thread.
								if (jsobo.getInt("code") == 100)
								{
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											DialogUtils
													.showPopMsgInHandleThread(
															Register.this,
															mHandler, "验证码发送成功！");
											tvRegister_codeSend1
													.setVisibility(View.GONE);
											tvRegister_codeSend2
													.setVisibility(View.VISIBLE);
											// Starts the 60-second countdown that keeps resending
											// disabled until onFinish restores the send button.
											timer.start();
										}
									});
								} else
								{
									Data.getInstance().showTishiText(
											Register.this, "发送失败，请稍后重试..");
								}
							} catch (NetConnectionException e)
							{
								e.printStackTrace();
								Data.getInstance().showTishiText(Register.this, "网络连接失败，请稍后重试..");
							} catch (JSONException e)
							{
								e.printStackTrace();
								Data.getInstance().showTishiText(Register.this, "数据异常，请稍后重试..");
							} finally
							{
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}
		});
		LinearLayout layoutRegister_img = (LinearLayout) findViewById(R.id.layoutRegister_img);
		layoutRegister_img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(Register.this)
						.setTitle("提示")
						.setPositiveButton("手机相册",
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialogInterface,
											int i)
									{
										Intent intent1 = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										// Request code 6 marks a gallery pick in onActivityResult.
										startActivityForResult(intent1, 6);
									}
								})
						.setNegativeButton("拍照",
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialogInterface,
											int i)
									{
										Intent intent2 = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										// The camera writes its full-size photo to the temp file
										// through the "output" extra; request code 0 then decodes
										// that file rather than reading returned data.
										File f = new File(Define.getPathBase(),
												photoName + ".jpg");
										Uri u = Uri.fromFile(f);
										intent2.putExtra("output", u);
										// 照相完成返回到程序中
										startActivityForResult(intent2, 0);
									}
								}).show();
			}
		});
		TextView tvRegister_agrement = (TextView) findViewById(R.id.tvRegister_agrement);
		tvRegister_agrement.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(Register.this, Agreement.class);
				startActivity(intent);
			}
		});
		final ImageView ivRegister_agrement = (ImageView) findViewById(R.id.ivRegister_agrement);
		ivRegister_agrement.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each tap flips the checkbox image and which submit view is visible.
				if(agreeState==1){
					agreeState=2;
					ivRegister_agrement.setImageResource(R.drawable.checkbox1);
					tvRegister_submit.setVisibility(View.VISIBLE);
					tvRegister_submit2.setVisibility(View.GONE);
				}else{
					agreeState=1;
					ivRegister_agrement.setImageResource(R.drawable.checkbox2);
					tvRegister_submit.setVisibility(View.GONE);
					tvRegister_submit2.setVisibility(View.VISIBLE);
				}
				
			}
		});
		TextView tvRegister_submit = (TextView) findViewById(R.id.tvRegister_submit);
		tvRegister_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showSbumint();
			}
		});
	}

	/** 提交 */
	private void showSbumint()
	{
		// Checks run in order (phone, nickname, login password, payment password, licence), and
		// the first failure shows a message and returns before any request.
		final String loginName = etRegister_tel.getText().toString();// 账号
		final String code = etRegister_code.getText().toString();// 验证码
		if (loginName.equals(""))
		{
			Data.getInstance().showTishiText(Register.this, "请输入手机号..");
			return;
		}
		EditText etRegister_name=(EditText)findViewById(R.id.etRegister_name);
		final String name=etRegister_name.getText().toString();
		if(name.equals("")){
			Data.getInstance().showTishiText(Register.this, "请输入昵称！");
			return;
		}
		final String pwd = etRegister_pwd.getText().toString();
		if (pwd.equals(""))
		{
			Data.getInstance().showTishiText(Register.this, "请输入登录密码..");
			return;
		}
		final String pwdPay = etRegister_pwdPay.getText().toString();
		// The payment password must be exactly 6 characters; for example "12345" is cleared from
		// the field and rejected.
		if (pwdPay.equals("") || pwdPay.length() != 6)
		{
			etRegister_pwdPay.setText("");// 清空支付密码
			Data.getInstance().showTishiText(Register.this, "请输入正确格式的支付密码..");
			return;
		}
		if (userType == 2 && imgLicense.equals(""))
		{
			Data.getInstance().showTishiText(Register.this, "请上传商家营业执照..");
			return;
		}
		// A user registration always sends an empty licence, even if a path was set earlier.
		if (userType == 1)
			imgLicense = "";
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					progressDlgEx.simpleModeShowHandleThread();
					// userType goes as the string "1" or "2", and imgLicense as the local file
					// path built in onActivityResult.
					JSONObject jsobj = BaseDataService.userRegister(loginName, pwd,
									name,pwdPay, String.valueOf(userType), imgLicense, code);
					// code and msg are read on the worker thread and captured as finals; on 100
					// the server message is shown and the activity closes, otherwise the message
					// is shown and the form stays.
					final int code = jsobj.getInt("code");
					final String msg = jsobj.getString("msg");
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (code == 100)
							{
								DialogUtils.showPopMsgInHandleThread(Register.this,
										mHandler, msg);
								finish();
							} else
								Data.getInstance().showTishiText(Register.this, msg);
						}
					});
				} catch (NetConnectionException e)
				{
					e.printStackTrace();
					Data.getInstance().showTishiText(Register.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e)
				{
					e.printStackTrace();
					Data.getInstance().showTishiText(Register.this, "数据异常，请稍后重试..");
				} finally
				{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * Counts 60 000 ms in 1 000 ms ticks; the label shows whole seconds by integer division, so 59
	 * 500 ms displays as 59.
	 */
	private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000)
	{
		@Override
		public void onTick(long millisUntilFinished)
		{
			tvRegister_codeSend2.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}

		@Override
		public void onFinish()
		{
			tvRegister_codeSend2.setVisibility(View.GONE);
			tvRegister_codeSend1.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy()
	{
		// Cancelled here so the timer does not keep updating views after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Holds the gallery bitmap for the preview; the camera branch decodes into its own local
	 * variable instead.
	 */
	Bitmap bm;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Gallery branch: decodes the picked image from its URI and saves it as a quality-100 JPEG
		// at the temp path, so both sources yield the same file; on a read error it returns and
		// leaves imgLicense unchanged.
		if (requestCode == 6 && resultCode == RESULT_OK)
		{
			Uri uri = data.getData();// 得到Uri
			String fileUlr = Define.getPathBase() + photoName + ".jpg";
			try
			{
				bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);// 通过uri
																					// 得到Bitmap
				ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(),
						bm.getHeight(), 100);// 保存图片
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				Data.getInstance().showTishiText(this, "图片读取失败，请重新选择..");
				return;
			} catch (IOException e)
			{
				e.printStackTrace();
				Data.getInstance().showTishiText(this, "图片读取失败，请重新选择..");
				return;
			}
			imgLicense = fileUlr;
			ivRegister_img.setImageBitmap(bm);
		}
		if (requestCode == 0 && resultCode == RESULT_OK)
		{
			String fileUlr = Define.getPathBase() + photoName + ".jpg";
			File f = new File(Define.getPathBase() + photoName + ".jpg");
			String path = f.getPath();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			/* 图片过大，采样率 */
			opts.inSampleSize = 4;
			/* 根据上面路径得到bitmap */
			Bitmap bm = BitmapFactory.decodeFile(path, opts);
			// decodeFile returns null when the camera wrote no readable image, for example after
			// the capture was abandoned.
			if (bm == null)
			{
				Data.getInstance().showTishiText(this, "拍照失败，请重新拍照..");
				return;
			}
			ImageUtils.saveJPEGImage(path, bm, bm.getWidth(), bm.getHeight(), 100);// 保存图片
			imgLicense = fileUlr;
			ivRegister_img.setImageBitmap(bm);
		}
	}
}
