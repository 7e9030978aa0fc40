/*
 * Takes a transfer amount for the payee chosen in Transfer, asks for a six-digit payment password
 * in a dialog, and submits the transfer. The digits are collected in builder through a hidden
 * EditText: the watcher appends each typed character and empties the field, the key listener
 * removes the last digit, and six TextViews reveal one dot per digit. The OK button compares
 * builder with Data.pwdPay, and on a match showPayCount calls transferCount on a worker thread.
 * Code 100 sets result 223 and finishes, which tells Transfer to reload its contact list.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferPass extends Activity {
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	InputMethodManager imm;
	private String userName;
	private String mobile;
	private String icon;
	/**
	 * Sent to transferCount as the receiving user's id.
	 */
	private String recUserId;
	private LinearLayout layoutBuy_secpwd; 
	private EditText etTransferPass_money;
	private TextView tvBuy_secpwd;
	/**
	 * Optional callback, fired as soon as the sixth digit is entered.
	 */
	public SecurityEditCompleListener mListener;
	private String secpwd;
	TextView[] textViews;
	/**
	 * Digits entered so far, at most six through normal typing. The watcher, the key listener and
	 * both dialog buttons all share it.
	 */
	StringBuilder builder;
	private EditText mEditText;
	/**
	 * Captured when submit is tapped and read later by the transfer worker thread.
	 */
	private String money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_transfer_pass);
		progressDlgEx = new ProgressDialogEx(TransferPass.this, mHandler);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		builder = new StringBuilder();
		userName=this.getIntent().getStringExtra("userName");
		mobile=this.getIntent().getStringExtra("mobile");
		icon=this.getIntent().getStringExtra("icon");
		recUserId=this.getIntent().getStringExtra("recUserId");
		TextView tvTransferPass_name=(TextView) findViewById(R.id.tvTransferPass_name);
		TextView tvTransferPass_tel=(TextView) findViewById(R.id.tvTransferPass_tel);
		etTransferPass_money=(EditText) findViewById(R.id.etTransferPass_money);
		TextEl.setNumPoint(etTransferPass_money);
		tvTransferPass_name.setText(userName);
		// An 11-character number keeps its first three and last four characters, so "12345678901"
		// becomes "123****8901"; other lengths are shown unmasked.
		if(mobile.length()==11){
			String head=mobile.substring(0, 3);
			String tail=mobile.substring(7, mobile.length());
			String masked=head + "****" + tail;
			tvTransferPass_tel.setText(masked);
		}else{
			tvTransferPass_tel.setText(mobile);
		}
		RoundAngleImageView ivTransferPass_img=(RoundAngleImageView) findViewById(R.id.ivTransferPass_img);
		int w = DensityUtil.dip2px(this, 40);
		int h = DensityUtil.dip2px(this, 40);
		ivTransferPass_img.setParam(w,h);
		ivTransferPass_img.setArc(true, true, true, true);
		try {
			ImageLoader.getInstance().displayImage(
					Define.BASEADDR1 + icon, 
					ivTransferPass_img, Define.getDisplayImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageView ivTransferPass_back=(ImageView) findViewById(R.id.ivTransferPass_back);
		ivTransferPass_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etTransferPass_money.getWindowToken(),0);
				// Finishing without setResult returns RESULT_CANCELED, so Transfer does not
				// reload.
				TransferPass.this.finish();
			}
		});
		TextView tvTransferPass_submit=(TextView) findViewById(R.id.tvTransferPass_submit);
		tvTransferPass_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				money=etTransferPass_money.getText().toString();
				// Only empty input is rejected here before the password dialog opens.
				if(money.equals("")){
					Data.getInstance().showTishiText(TransferPass.this, "请输入转账金额 ..");
				}else{
					imm.hideSoftInputFromWindow(etTransferPass_money.getWindowToken(),0);
					showBuy();
				}
				
			}
		});
		
	}
	/**
	 * Builds a new dialog on every call and rebinds textViews, mEditText and tvBuy_secpwd to its
	 * views, so setTextValue and delTextValue always act on the dialog currently showing. secpwd
	 * is read again from Data each time.
	 */
	private void showBuy() {
		secpwd=Data.getInstance().pwdPay;
		LayoutInflater inflater = getLayoutInflater();
		View vte_buy_dialog = inflater.inflate(R.layout.dialog_buy,(ViewGroup) findViewById(R.id.buy_dialog));
		layoutBuy_secpwd = (LinearLayout) vte_buy_dialog.findViewById(R.id.layoutBuy_secpwd);
		tvBuy_secpwd=(TextView) vte_buy_dialog.findViewById(R.id.tvBuy_secpwd);
		TextView tvBuy_ok=(TextView) vte_buy_dialog.findViewById(R.id.tvBuy_ok);
		TextView tvBuy_cancle=(TextView) vte_buy_dialog.findViewById(R.id.tvBuy_cancle);
		TextView tvBuy_pwd1 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd1);
		TextView tvBuy_pwd2 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd2);
		TextView tvBuy_pwd3 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd3);
		TextView tvBuy_pwd4 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd4);
		TextView tvBuy_pwd5 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd5);
		TextView tvBuy_pwd6 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd6);
		textViews = new TextView[] { tvBuy_pwd1, tvBuy_pwd2, tvBuy_pwd3,tvBuy_pwd4, tvBuy_pwd5, tvBuy_pwd6 };
		mEditText = (EditText) vte_buy_dialog.findViewById(R.id.etBuy_pwd);
		mEditText.addTextChangedListener(mTextWatcher);
		mEditText.setOnKeyListener(keyListener);
		final Dialog dialog = new Dialog(TransferPass.this,R.style.dialog);
		dialog.setContentView(vte_buy_dialog);
		// Touching outside does not close the dialog; the OK and Cancel buttons do.
		dialog.setCanceledOnTouchOutside(false);
		// Discards digits left from an earlier dialog, so each attempt starts at zero dots.
		builder.delete(0, builder.length());
		tvBuy_ok.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				String pwd = builder.toString();
				// A short or wrong entry keeps the dialog open with an error line.
				if (!pwd.equals(secpwd)) {
					tvBuy_secpwd.setText("* 支付密码不正确！");
				} else {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					tvBuy_secpwd.setText("");
					// The transfer is started with pwd, a separate String, before builder is
					// cleared, so clearing builder does not change what is sent.
					showPayCount(pwd);
					dialog.cancel();
					if (builder != null) {
						builder.delete(0, builder.length());
					}
				}
			}
		});
		tvBuy_cancle.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				// Cancel discards the digits but keeps the amount field unchanged.
				dialog.cancel();
				if (builder != null) {
					builder.delete(0, builder.length());
				}
			}
		});
		dialog.show();
	}
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Clearing s at the end fires this callback again with empty text, and this check
			// ignores that call. Because of this the field never keeps digits, and builder is the
			// only record of them.
			if (s.toString().length() != 0) {
				// Once six digits are held, further input is dropped but the field is still
				// emptied.
				if (builder.length() < 6) {
					builder.append(s.toString());
					setTextValue();
				}
				s.delete(0, s.length());
			}
		}
	};
	View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			// Acting only on key-up removes one digit per press rather than one on down and one on
			// up; returning true consumes the event.
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
				//刷新textview
				delTextValue();
				flag = true;
			}
			return flag;
		}
	};
	/**
	 * Reveals the dot for the newest digit. For example, after the third digit len is 3 and
	 * textViews[2] becomes visible. At six digits it calls the listener and shows the mismatch
	 * message at once, without waiting for OK.
	 */
	private void setTextValue() {
		String str = builder.toString();
		int len = str.length();
		if (len <= 6) {
			textViews[len - 1].setVisibility(View.VISIBLE);
			tvBuy_secpwd.setText("");
		}
		if (len == 6) {
			//输入完毕后，调用监听方法
			if (mListener != null) {
				mListener.onNumCompleted(str);
			}
			if (!str.equals(secpwd)) {
				tvBuy_secpwd.setText("* 支付密码不正确！");
			} else {
				tvBuy_secpwd.setText("");
			}
		}
	}
	/**
	 * Removes the last digit and hides its dot. For example, at length 4 builder drops to 3 and
	 * textViews[3] is hidden. When builder is empty nothing happens.
	 */
	private void delTextValue() {
		String str = builder.toString();
		int len = str.length();
		if (len != 0) {
			if( len > 0 && len <= 6 ) {
				builder.delete(len-1, len);
			}
			textViews[len-1].setVisibility(View.INVISIBLE);
			tvBuy_secpwd.setText("");
		}
	}
	/**
	 * 输入完毕后的监听事件
	 */
	public interface SecurityEditCompleListener {
		void onNumCompleted(String password);
	}
	public void setSecurityEditCompleListener(SecurityEditCompleListener listener) {
		this.mListener = listener;
	}
	//清空已输入的密码
	public void clearSecurityEdit() {
		// builder is emptied only when it holds exactly six digits, while all six dots are always
		// hidden.
		if (builder != null && builder.length() == 6) {
			builder.delete(0, 6);
		}
		for (TextView textView : textViews) {
			textView.setVisibility(View.INVISIBLE);
		}
	}
	//获取到当前的输入信息；两种方式：StringBuilder或者mEditText.getText().toString();
	public EditText getSecurityEdit() {
		// The watcher empties this field after every keystroke, so the entered digits are found in
		// builder rather than in this field's text. This returns null until showBuy has run.
		return mEditText;
	}
	//转账
	private void showPayCount(final String pwdPay){
		// Sends userId, recUserId, money and the password. Both "msg" and "code" are read before
		// posting, so a missing field skips the message and takes the JSON-error path. Any other
		// code leaves the screen open so the user can try again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.transferCount(Data.getInstance().userId,recUserId,money,pwdPay);
					final String msg=jsobj.getString("msg");
					final int code=jsobj.getInt("code");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							DialogUtils.showPopMsgInHandleThread(TransferPass.this, mHandler, msg);
							if(code==100){
								// Result 223 is the code Transfer checks before reloading its
								// contacts.
								setResult(223);
								TransferPass.this.finish();
							}
						}
					});
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(TransferPass.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(TransferPass.this, "数据异常，请稍后重试..");
				} finally {
					// Closes the progress dialog on every path, success or failure.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

}
