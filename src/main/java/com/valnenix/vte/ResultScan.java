/*
 * Shows a payment screen for the payee whose id came from a scanned code. Background threads load
 * the payee's name and avatar and the payer's balance. The user pays a preset amount or types one,
 * then enters a six-digit payment password in a dialog before the payment is sent. The fields
 * builder, textViews, tvBuy_secpwd and secpwd are shared by showBuy, the text watcher, the key
 * listener and the set/delete helpers, so showBuy must build the dialog before any of them touch
 * its views. Network results are posted through mHandler, so views and balance only change on the
 * UI thread.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.TextEl;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultScan extends Activity {
	
	//软键盘控制
	 InputMethodManager imm;
	 
	 
	//扫码返回的属性
	private String usId;
	/**
	 * Preset amount from the intent; an empty value means the user types the amount, and on submit
	 * this field is overwritten with the typed amount so showPayCount sends that value.
	 */
	private String price;
	private TextView tvResultScan_name,tvResultScan_money;
	private RoundAngleImageView ivResultScan_img;
	private EditText etResultScan_money;
	private LinearLayout layoutResultScan_money;//无金额
	
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private String isVoicePay;
	/**
	 * secpwd is copied from Data each time the dialog opens. balance stays null until
	 * showBalance's posted runnable fills it, and the submit handler relies on that null.
	 */
	private String secpwd,balance;
	/**
	 * Characters typed into the password dialog so far, held to at most six by the text watcher;
	 * emptied when the dialog opens, succeeds or is cancelled.
	 */
	StringBuilder builder;
	/**
	 * The six digit cells of the current dialog; cell i is shown once i+1 characters are held in
	 * builder.
	 */
	TextView[] textViews;
	
	private LinearLayout layoutBuy_secpwd;
	private TextView tvBuy_secpwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_result_scan);
		progressDlgEx = new ProgressDialogEx(ResultScan.this, mHandler);
		layoutResultScan_money = (LinearLayout) findViewById(R.id.layoutResultScan_money);
		tvResultScan_name = (TextView) findViewById(R.id.tvResultScan_name);
		tvResultScan_money = (TextView) findViewById(R.id.tvResultScan_money);
		etResultScan_money = (EditText) findViewById(R.id.etResultScan_money);

		TextEl.setNumPoint(etResultScan_money);
		builder = new StringBuilder();
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE );
		
		// Initialises the speech SDK before speaker creates a synthesizer.
		SpeechUtility.createUtility(ResultScan.this, "appid=" +"YOUR_IFLYTEK_APPID");
		
		//通过二维码接收用户信息
		Intent intent = getIntent();
		usId = intent.getStringExtra("usId");
		price = intent.getStringExtra("price");
		// Only the value "1" turns on spoken confirmation in showPayCount; any other value,
		// including a missing key, finishes the screen directly.
		isVoicePay = SharedPreferencesUtils.getString(ResultScan.this, "isVoicePay", "");
		// Both requests start at once, so balance may still be null when the user taps submit.
		showBalance();
		show();

		// An empty price shows the amount input and hides the fixed label; e.g. price "12.5" hides
		// the input and shows "￥ 12.5".
		if (price.equals("")) {//无默认金额
			layoutResultScan_money.setVisibility(View.VISIBLE);
			tvResultScan_money.setVisibility(View.GONE);
		}else {
			layoutResultScan_money.setVisibility(View.GONE);
			tvResultScan_money.setVisibility(View.VISIBLE);
			tvResultScan_money.setText("￥ "+price);
		}		
		
		ivResultScan_img = (RoundAngleImageView)findViewById(R.id.ivResultScan_img);
		// Converts 40dp to pixels for the rounded image's size, with all four corners rounded.
		float radiu = DensityUtil.dip2px(ResultScan.this, 40);
		int w = (int) radiu;
		int h = (int) radiu;
		ivResultScan_img.setParam(w, h);
		ivResultScan_img.setArc(true, true, true, true);
		
		ImageView ivResultScan_back = (ImageView) findViewById(R.id.ivResultScan_back);
		ivResultScan_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides the keyboard before finishing so it does not stay over the previous
				// screen.
				imm.hideSoftInputFromWindow(etResultScan_money.getWindowToken(), 0);
				setResult(RESULT_OK);
				ResultScan.this.finish();
			}
		});
		
		TextView tvResultScan_submit = (TextView) findViewById(R.id.tvResultScan_submit);
		tvResultScan_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the intent extra rather than the price field, because a later submit has
				// already overwritten that field with a typed amount. With a preset price the
				// dialog opens with no amount or balance check.
				if (!getIntent().getStringExtra("price").equals("")) {//有默认金额
				}else {//自定义金额
					String money = etResultScan_money.getText().toString();
					// A lone "." cannot be parsed, so it is rejected along with empty input. E.g.
					// typing "25.5" against a balance of "20" is refused as insufficient.
					if (money.equals("") || money.equals(".")) {
						Data.getInstance().showTishiText(ResultScan.this, "请输入付款金额 ..");
						return;
					}
					if (balance == null) {
						Data.getInstance().showTishiText(ResultScan.this, "数据加载中，请稍候..");
						return;
					}
					if (new Double(money) > new Double(balance)) {
						Data.getInstance().showTishiText(ResultScan.this, "V特账户余额不足..");
						return;
					}
					// Stores the typed amount so the payment request sends it.
					price = money;
				}
				showBuy();
				
			}
		});
	}
	/**
	 * Moves each typed character from the hidden password EditText into builder, then empties the
	 * EditText, so the field stays blank while the digit cells show progress. Once six characters
	 * are held, further input is dropped.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// s.delete below fires this callback again with empty text; the length check keeps
			// that pass from appending anything.
			if (s.toString().length()!=0) {
				if (builder.length()<6) {
					builder.append(s.toString());
					setTextValue();
				}
				s.delete(0, s.length());
			}
		}
	};
	private EditText mEditText;
	/**
	 * Optional callback that receives the six-character string when the sixth character arrives;
	 * if null, nobody is notified.
	 */
	public SecurityEditCompleListener mListener;  //最后输入完成的监听
	public interface SecurityEditCompleListener {
		 public void onNumCompleted(String num);
	}
	/**
	 * 显示支付窗口
	 */
	private void showBuy() {
		// The expected password is re-read from Data every time the dialog opens.
		secpwd = Data.getInstance().pwdPay;
		View vte_buy_dialog = getLayoutInflater().inflate(
				R.layout.dialog_buy, (ViewGroup) findViewById(R.id.buy_dialog));
		layoutBuy_secpwd = (LinearLayout) vte_buy_dialog.findViewById(R.id.layoutBuy_secpwd);

		tvBuy_secpwd = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_secpwd);
		TextView tvBuy_ok = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_ok);
		TextView tvBuy_cancle = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_cancle);
		final TextView tvBuy_pwd1 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd1);
		final TextView tvBuy_pwd2 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd2);
		final TextView tvBuy_pwd3 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd3);
		final TextView tvBuy_pwd4 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd4);
		final TextView tvBuy_pwd5 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd5);
		final TextView tvBuy_pwd6 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd6);
		
		// The array order matches the dialog's cells, so setTextValue and delTextValue can index
		// it by builder length.
		textViews = new TextView[]{tvBuy_pwd1,tvBuy_pwd2,tvBuy_pwd3,tvBuy_pwd4,tvBuy_pwd5,tvBuy_pwd6};
		mEditText = (EditText) vte_buy_dialog.findViewById(R.id.etBuy_pwd);
		// Deletion arrives through the key listener, because the watcher keeps the field empty and
		// backspace has no text to remove.
		mEditText.addTextChangedListener(mTextWatcher);
		mEditText.setOnKeyListener(keyListener);
	
		final Dialog dialog = new Dialog(ResultScan.this, R.style.dialog);
		dialog.setContentView(vte_buy_dialog);
		dialog.setCanceledOnTouchOutside(false);// 不点外面取消弹窗
		// Drops digits left from an earlier dialog so the count starts at zero.
		builder.delete(0, builder.length());
		
		tvBuy_ok.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String pwd = builder.toString();
				// On a mismatch the dialog stays open with an error. On a match the payment
				// starts, the dialog closes and builder is emptied for next time.
				if (!pwd.equals(secpwd)) {
					tvBuy_secpwd.setText("* 支付密码不正确！");
				} else {// 密码正确,进入支付
					tvBuy_secpwd.setText("");
					showPayCount(pwd);
					dialog.cancel();
					if (builder!=null) {
						builder.delete(0, builder.length());
					}
				}
			}
		});
		
		tvBuy_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(etResultScan_money.getWindowToken(), 0);
				dialog.cancel();
				if (builder!=null) {
					builder.delete(0, builder.length());
				}
			}
		});
		dialog.show();

	}

	/**
	 * Runs after each append, so len is 1 to 6 and textViews[len-1] is the newest cell; e.g. the
	 * third digit reveals tvBuy_pwd3. At six characters it notifies the listener and shows or
	 * clears the mismatch message.
	 */
	private void setTextValue() { // 设置输入的密码到每个TextView
		String str = builder.toString();
		int len = str.length();
		if (len <= 6) {
			textViews[len - 1].setVisibility(View.VISIBLE);
			tvBuy_secpwd.setText("");
		}
		if (len == 6) {
			if (mListener!=null) {
				mListener.onNumCompleted(str);
			}
			if (str.equals(secpwd)) {
				tvBuy_secpwd.setText("");
			}else {
				tvBuy_secpwd.setText("* 支付密码不正确！");
			}
		}
	}
	 /**
	  * Acts only when the delete key is released and consumes that event; other keys go on to the
	  * EditText and its watcher.
	  */
	 OnKeyListener keyListener = new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean is = false;
				if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_UP)) {
					delTextValue();
					is = true;
				}
				return is;
			}
		};
	/**
	 * Removes the last character and hides its cell; e.g. with 4 held it deletes index 3 and hides
	 * tvBuy_pwd4. An empty builder leaves everything unchanged.
	 */
	private void delTextValue() { // 删除最后一位输入的密码
		String str = builder.toString();
		int len = str.length();
		if (len != 0) {
			if (len > 0 && len <= 6) {
				builder.delete(len - 1, len);
			}
			textViews[len - 1].setVisibility(View.INVISIBLE);
			tvBuy_secpwd.setText("");
		}
	}
	
	/**
	 * 监听输入完成
	 * 
	 * @param listener
	 */
	public void setSecurityEditCompleListener(
			SecurityEditCompleListener listener) {
		this.mListener = listener;
	}

	/**
	 * 清空输入框
	 */
	public void clearSecurityEdit() {
		// Only a full six-character entry is emptied, while every cell is hidden regardless.
		// textViews must already have been set by showBuy.
		if (builder!=null && builder.length() == 6) {
			builder.delete(0, 6);
		}
		for (TextView view : textViews) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	public EditText getSecurityEdit(){
		return mEditText;
	}

	/**
	 * Fetches the payee's profile for usId on a worker thread. On code 100 it posts the name and,
	 * if an icon path exists, the avatar loaded under Define.BASEADDR1. Other codes and exceptions
	 * only print a stack trace, and the progress dialog closes in finally either way.
	 */
	public void show() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.userInformation(usId);
					int code = jsobj.getInt("code");
					if (code==100) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									JSONObject results = jsobj.getJSONObject("results");
									Map map =JsonUtils.parseJson(results);
									String icon = (String) map.get("icon");
									String userName = map.get("userName").toString();
										tvResultScan_name.setText("向（"+userName+"）付款");
									if (icon!=null && !icon.equals("")) {
										try {
											ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivResultScan_img,Define.getDisplayImageOptions());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	/**
	 * Sends the payer id, payee usId, price and password. On code 100 it either speaks the server
	 * message and finishes when speech ends, or hides the keyboard and finishes at once; any other
	 * code shows the server message in a popup.
	 */
	private void showPayCount(final String pwdPay) {
		// 用户输入完成密码，支付操作
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject jsobj = BaseDataService.userPayment(Data.getInstance().userId,usId,price,pwdPay);
							final String msg = jsobj.getString("msg");
							int code = jsobj.getInt("code");
							if (code==100) {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										if (isVoicePay.equals("1")) {//是否语音播报
											speaker(msg);
										}else {
											imm.hideSoftInputFromWindow(etResultScan_money.getWindowToken(), 0);
											setResult(RESULT_OK);
											ResultScan.this.finish();
										}
									}
								});
							} else {
								DialogUtils.showPopMsgInHandleThread(ResultScan.this, mHandler, msg);
							}
						} catch (NetConnectionException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(ResultScan.this, "网络连接失败，请稍后重试..");
						}catch (JSONException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(ResultScan.this, "数据异常，请稍后重试..");
						}finally{
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
	}
	/**
	 * Loads the payer's balance. It is set on the UI thread only when the code is 100; otherwise
	 * it stays null and submit keeps reporting that data is loading.
	 */
	public void showBalance() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.userbalance(Data.getInstance().userId);
					int code = jsobj.getInt("code");
					if (code==100) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									JSONObject results = jsobj.getJSONObject("results");
									Map map = JsonUtils.parseJson(results);
									balance = map.get("balance").toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	/**
	 * Creates a new synthesizer on every call, with a fixed voice, speed, volume and cloud engine.
	 */
	public void speaker(String str){
		SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(this, null);
		mTts.setParameter("voice_name", "xiaoyan"); // 设置发音人
		mTts.setParameter("speed", "50");// 设置语速
		mTts.setParameter("volume", "80");// 设置音量
		mTts.setParameter("engine_type", "cloud"); // 设置云端
		mTts.startSpeaking(str, new SynthesizerListener() {
			@Override
			public void onSpeakResumed() {	
			}
			
			@Override
			public void onSpeakProgress(int arg0, int arg1, int arg2) {
			}
			
			@Override
			public void onSpeakPaused() {
			}
			
			@Override
			public void onSpeakBegin() {
				
			}
			
			@Override
			public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
				
			}
			
			// Runs when speaking ends, with or without an error, and closes the screen with
			// RESULT_OK so the message plays before leaving.
			@Override
			public void onCompleted(SpeechError arg0) {
				setResult(RESULT_OK);
				ResultScan.this.finish();
			}
			
			@Override
			public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
				
			}
		});
	}
	
}
