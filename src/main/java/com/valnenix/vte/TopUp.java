/*
 * Runs a phone top-up screen: eight amount tiles are priced in a local currency through a fetched
 * exchange ratio, and the user's balance is loaded in the background. Tapping a tile with an
 * 11-digit number fills a confirmation panel. Submitting checks the balance and opens a six-digit
 * payment password dialog. A correct password calls the top-up service and, on result "0", the
 * recharge-card service. Worker threads do all network calls and hand results back through
 * mHandler, so views and the shared fields (balance, vcard, money, telNum, builder) are only
 * touched on the main thread.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 * 
 */
public class TopUp extends Activity {
	private LinearLayout layoutTopup_all;

	private LinearLayout layoutBuy_secpwd;

	private TextView tvTopup_content;

	private TextView tvTopup_money;

	private EditText etTopup_tel;

	private EditText mEditText;

	/**
	 * Tile layouts, filled in onCreate in the same order as price, so index i of listTel, listView
	 * and price always describe one tile.
	 */
	private List listTel = new ArrayList();

	/**
	 * TextViews showing each tile's converted price; an empty text means showRatio has not yet
	 * delivered a ratio.
	 */
	private List listView = new ArrayList();

	private Handler mHandler = new Handler();

	private ProgressDialogEx progressDlgEx;

	/**
	 * Shared by all instances and only changed inside the synchronized nextCode, so two order ids
	 * made in the same millisecond still differ.
	 */
	static int codeNum = 1;

	private String vcard;

	/**
	 * Stays null until showBalance's posted runnable parses the reply; the submit handler treats
	 * null as "still loading".
	 */
	private String balance;

	private String telNum;

	private String money;

	private String[] price = { "10", "20", "30", "50", "100", "200", "300",
			"500" };

	private TextView tvBuy_secpwd;

	// 用来存储用户输入的支付密码数字
	StringBuilder builder;

	private String secpwd;

	InputMethodManager imm;

	// 为这个组件单独提供一个观察者模式。
	public SecurityEditCompleListener mListener;

	public interface SecurityEditCompleListener {
		abstract void onNumCompleted(String password);

	}

	TextView[] textViews;

	/**
	 * Moves each typed digit out of the EditText and into builder, so the field never shows the
	 * digits and the mask views show progress instead.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		// 当EditText中字符串改变时调用这个方法
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// 当输入框内容改变之前就实时调用这个方法
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// 把输入的数字追加到密码中，然后清空输入框
		public void afterTextChanged(Editable s) {
			if (s.toString().length() != 0) {
				if (builder.length() < 6) {
					builder.append(s.toString());
					setTextValue();
				}
				// Clearing s fires afterTextChanged again with an empty string, which the length
				// check above ignores, so there is no loop.
				s.delete(0, s.length());
			}
		}
	};

	/**
	 * Because the field is always empty, backspace can only be seen as a key event; only the DEL
	 * key release is consumed, and all other keys return false so normal typing still reaches the
	 * text watcher.
	 */
	View.OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_UP) {
				delTextValue();
			} else {
				return false;
			}
			return true;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_top_up);

		progressDlgEx = new ProgressDialogEx(this, mHandler);

		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		builder = new StringBuilder();
		etTopup_tel = (EditText) findViewById(R.id.etTopup_tel);
		layoutTopup_all = (LinearLayout) findViewById(R.id.layoutTopup_all);
		tvTopup_content = (TextView) findViewById(R.id.tvTopup_content);
		tvTopup_money = (TextView) findViewById(R.id.tvTopup_money);
		LinearLayout layoutTopup_tel11 = (LinearLayout) findViewById(R.id.layoutTopup_tel11);
		LinearLayout layoutTopup_tel12 = (LinearLayout) findViewById(R.id.layoutTopup_tel12);
		LinearLayout layoutTopup_tel13 = (LinearLayout) findViewById(R.id.layoutTopup_tel13);
		LinearLayout layoutTopup_tel21 = (LinearLayout) findViewById(R.id.layoutTopup_tel21);
		LinearLayout layoutTopup_tel22 = (LinearLayout) findViewById(R.id.layoutTopup_tel22);
		LinearLayout layoutTopup_tel23 = (LinearLayout) findViewById(R.id.layoutTopup_tel23);
		LinearLayout layoutTopup_tel31 = (LinearLayout) findViewById(R.id.layoutTopup_tel31);
		LinearLayout layoutTopup_tel32 = (LinearLayout) findViewById(R.id.layoutTopup_tel32);
		listTel.add(layoutTopup_tel11);
		listTel.add(layoutTopup_tel12);
		listTel.add(layoutTopup_tel13);
		listTel.add(layoutTopup_tel21);
		listTel.add(layoutTopup_tel22);
		listTel.add(layoutTopup_tel23);
		listTel.add(layoutTopup_tel31);
		listTel.add(layoutTopup_tel32);

		TextView tvTopup_tel11 = (TextView) findViewById(R.id.tvTopup_tel11);
		TextView tvTopup_tel12 = (TextView) findViewById(R.id.tvTopup_tel12);
		TextView tvTopup_tel13 = (TextView) findViewById(R.id.tvTopup_tel13);
		TextView tvTopup_tel21 = (TextView) findViewById(R.id.tvTopup_tel21);
		TextView tvTopup_tel22 = (TextView) findViewById(R.id.tvTopup_tel22);
		TextView tvTopup_tel23 = (TextView) findViewById(R.id.tvTopup_tel23);
		TextView tvTopup_tel31 = (TextView) findViewById(R.id.tvTopup_tel31);
		TextView tvTopup_tel32 = (TextView) findViewById(R.id.tvTopup_tel32);
		listView.add(tvTopup_tel11);
		listView.add(tvTopup_tel12);
		listView.add(tvTopup_tel13);
		listView.add(tvTopup_tel21);
		listView.add(tvTopup_tel22);
		listView.add(tvTopup_tel23);
		listView.add(tvTopup_tel31);
		listView.add(tvTopup_tel32);

		// Both requests start their own threads and finish in no fixed order; tile clicks and
		// submit each check that their data has arrived.
		showRatio();
		showBalance();

		ImageView ivTopup_back = (ImageView) findViewById(R.id.ivTopup_back);
		ivTopup_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etTopup_tel.getWindowToken(), 0);
				TopUp.this.setResult(RESULT_OK);
				TopUp.this.finish();
			}
		});

		for (int i = 0; i < listTel.size(); i++) {
			LinearLayout layoutView = (LinearLayout) listTel.get(i);
			// The tag carries the tile index that the shared click handler reads back to pick
			// listView and price entries.
			layoutView.setTag(i);
			layoutView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					telNum = etTopup_tel.getText().toString();
					TextView tvtext = (TextView) listView.get(index);
					// The tile text is only filled after the ratio reply, so an empty text means
					// the price cannot be shown yet.
					if (tvtext.getText().length() == 0) {
						Data.getInstance().showTishiText(TopUp.this, "数据加载中，请稍候..");
						return;
					}
					// Only the length is checked: any 11-character input opens the panel, anything
					// else shows the invalid-number message.
					if (telNum.length() == 11) {
						imm.hideSoftInputFromWindow(
								etTopup_tel.getWindowToken(), 0);
						vcard = tvtext.getText().toString();
						layoutTopup_all.setVisibility(View.VISIBLE);
						// money is the face value sent to the services, while vcard is the
						// converted amount compared with the balance at submit.
						money = price[index];
						String textStr1 = "<font color=\"#474747\">" + telNum
								+ "</font>";
						String textStr2 = "<font color=\"#878787\"> 自动充值 </font>";
						String textStr3 = "<font color=\"#F25455\">" + money
								+ ".00 </font>";
						String textStr4 = "<font color=\"#474747\">元</font>";

						tvTopup_content.setText(Html.fromHtml(textStr1
								+ textStr2 + textStr3 + textStr4));
						tvTopup_money.setText(vcard + "V特");
					} else {
						Data.getInstance().showTishiText(TopUp.this, "请输入正确的手机号码..");
					}
				}

			});

		}

		LinearLayout layoutTopup_up = (LinearLayout) findViewById(R.id.layoutTopup_up);
		// Alpha 100 of 255 makes the backing overlay see-through; tapping it hides the
		// confirmation panel.
		layoutTopup_up.getBackground().setAlpha(100);
		layoutTopup_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etTopup_tel.getWindowToken(), 0);
				layoutTopup_all.setVisibility(View.GONE);
			}
		});

		TextView tvTopup_submit = (TextView) findViewById(R.id.tvTopup_submit);
		tvTopup_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (balance == null) {
					Data.getInstance().showTishiText(TopUp.this, "数据加载中，请稍候..");
				} else if (new Double(vcard) > new Double(balance)) {
					Data.getInstance().showTishiText(TopUp.this, "账户余额不足..");
				} else {
					showBuy();
				}
			}
		});

	}

	/**
	 * 请求比率接口
	 */
	public void showRatio() {

		// Only code 100 updates the tiles; any other code leaves them empty, so tile taps keep
		// reporting that data is loading.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();

					final JSONObject jsobj = BaseDataService.exhcangeRatio();

					int code = jsobj.getInt("code");
					if (code == 100) {

						final double ratio = jsobj.getDouble("ratio");
						mHandler.post(new Runnable() {
							@Override
							public void run() {

								for (int i = 0; i < listView.size(); i++) {
									TextView tvtext = (TextView) listView.get(i);
									// Each tile shows face value times ratio as a plain double
									// string, e.g. price "20" with ratio 1.5 becomes "30.0".
									tvtext.setText(new Double(price[i]) * ratio
											+ "");
								}
							}
						});

					}
				} catch (NetConnectionException e1) {
					e1.printStackTrace();
					Data.getInstance().showTishiText(TopUp.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e1) {
					e1.printStackTrace();
					Data.getInstance().showTishiText(TopUp.this, "数据异常，请稍后重试..");
				} finally {
					// Runs on success and on failure alike, so the progress indicator is closed on
					// every path.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * 请求余额接口
	 */
	public void showBalance() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();

					final JSONObject jsobj = BaseDataService
							.userbalance(Data.getInstance().userId);

					int code = jsobj.getInt("code");
					if (code == 100) {

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								JSONObject jsResult;
								try {
									jsResult = jsobj.getJSONObject("results");
									// The balance is read from the "results" object through
									// JsonUtils and kept as a string for the later Double
									// comparison.
									Map map = JsonUtils.parseJson(jsResult);
									balance = map.get("balance").toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					}
				} catch (NetConnectionException e1) {
					e1.printStackTrace();
					Data.getInstance().showTishiText(TopUp.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e1) {
					e1.printStackTrace();
					Data.getInstance().showTishiText(TopUp.this, "数据异常，请稍后重试..");
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * 充值接口请求
	 */
	private void showTop() {
		// The order id is made on the main thread before the worker starts, so each confirmed
		// payment gets its own id.
		final String orderid = nextCode();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					final String res = BaseDataService.chongzhi(null, orderid,
							money, telNum);

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// The service answers with a plain string; only "0" goes on to the
							// recharge-card request, any other value shows the failure message.
							if (res.equals("0")) {
								showPayCount();
							} else {
								Data.getInstance().showTishiText(TopUp.this, "充值失败！");
							}
						}
					});
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(TopUp.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(TopUp.this, "数据异常，请稍后重试..");
				}

			}
		}).start();
	}

	private void showBuy() {
		// The expected password is read when the dialog opens, and both the OK handler and
		// setTextValue compare against it.
		secpwd = Data.getInstance().pwdPay;

		View vte_buy_dialog = getLayoutInflater().inflate(
				R.layout.dialog_buy,
				(ViewGroup) findViewById(R.id.buy_dialog));
		layoutBuy_secpwd = (LinearLayout) vte_buy_dialog
				.findViewById(R.id.layoutBuy_secpwd);
		final EditText etBuy_pwd = (EditText) vte_buy_dialog
				.findViewById(R.id.etBuy_pwd);
		tvBuy_secpwd = (TextView) vte_buy_dialog
				.findViewById(R.id.tvBuy_secpwd);
		TextView tvBuy_ok = (TextView) vte_buy_dialog
				.findViewById(R.id.tvBuy_ok);
		TextView tvBuy_cancle = (TextView) vte_buy_dialog
				.findViewById(R.id.tvBuy_cancle);

		TextView tvBuy_pwd1 = (TextView) vte_buy_dialog
				.findViewById(R.id.tvBuy_pwd1);
		TextView tvBuy_pwd2 = (TextView) vte_buy_dialog
				.findViewById(R.id.tvBuy_pwd2);
		TextView tvBuy_pwd3 = (TextView) vte_buy_dialog
				.findViewById(R.id.tvBuy_pwd3);
		TextView tvBuy_pwd4 = (TextView) vte_buy_dialog
				.findViewById(R.id.tvBuy_pwd4);
		TextView tvBuy_pwd5 = (TextView) vte_buy_dialog
				.findViewById(R.id.tvBuy_pwd5);
		TextView tvBuy_pwd6 = (TextView) vte_buy_dialog
				.findViewById(R.id.tvBuy_pwd6);
		textViews = new TextView[] { tvBuy_pwd1, tvBuy_pwd2, tvBuy_pwd3,
				tvBuy_pwd4, tvBuy_pwd5, tvBuy_pwd6 };

		// Same view id as etBuy_pwd above; the watcher and key listener are attached here and
		// route input into builder.
		mEditText = (EditText) vte_buy_dialog.findViewById(R.id.etBuy_pwd);
		mEditText.addTextChangedListener(mTextWatcher);
		mEditText.setOnKeyListener(keyListener);

		final Dialog dialog = new Dialog(TopUp.this, R.style.dialog);
		dialog.setContentView(vte_buy_dialog);
		dialog.setCanceledOnTouchOutside(false);
		// Clears digits left from an earlier dialog so the new entry starts at mask position zero.
		builder.delete(0, builder.length());

		tvBuy_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwd = builder.toString();
				// A wrong password leaves the dialog open with its digits kept; the user can
				// delete them with backspace and retry.
				if (!pwd.equals(secpwd)) {
					tvBuy_secpwd.setText("* 支付密码不正确！");
				} else {
					imm.hideSoftInputFromWindow(etTopup_tel.getWindowToken(), 0);
					tvBuy_secpwd.setText("");
					showTop();
					dialog.cancel();
					if (builder != null) {
						builder.delete(0, builder.length());
					}
				}

			}
		});

		tvBuy_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etBuy_pwd.getWindowToken(), 0);
				dialog.cancel();
				if (builder != null) {
					builder.delete(0, builder.length());
				}

			}
		});
		dialog.show();

	}

	/**
	 * Reveals the mask view for the newest digit, e.g. after the third digit len is 3 and
	 * textViews[2] becomes visible. At six digits it notifies mListener and shows or clears the
	 * mismatch message at once, before OK is pressed.
	 */
	private void setTextValue() {
		String str = builder.toString();
		int len = str.length();
		if (len <= 6) {
			textViews[len - 1].setVisibility(View.VISIBLE);
			tvBuy_secpwd.setText("");
		}

		if (len == 6) {
			if (mListener != null) {
				mListener.onNumCompleted(str);
			}

			if (str.equals(secpwd)) {
				tvBuy_secpwd.setText("");
			} else {
				tvBuy_secpwd.setText("* 支付密码不正确！");
			}
		}

	}

	// 删除过程
	private void delTextValue() {
		// Removes the last held digit and hides its mask, e.g. with four digits builder drops
		// index 3 and textViews[3] turns invisible.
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

	public void setSecurityEditCompleListener(SecurityEditCompleListener listener) {
		mListener = listener;
	}

	/**
	 * textViews is only built by showBuy, so this must be called after the dialog has been opened;
	 * builder is emptied only when it holds exactly six digits, while all masks are always hidden.
	 */
	public void clearSecurityEdit() {

		if (builder != null && builder.length() == 6) {
			builder.delete(0, 6);
		}
		for (TextView view : textViews) {
			view.setVisibility(View.INVISIBLE);
		}

	}

	public EditText getSecurityEdit() {
		return mEditText;
	}

	/**
	 * 充值卡接口请求
	 */
	private void showPayCount() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();

					final JSONObject jsobj = BaseDataService.rechargeCard(
							Data.getInstance().userId, money, telNum);

					// msg is shown whatever the code, but only code 100 hides the keyboard and
					// closes the confirmation panel.
					final String msg = jsobj.getString("msg");
					final int code = jsobj.getInt("code");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							DialogUtils.showPopMsgInHandleThread(TopUp.this,
									mHandler, msg);
							if (code == 100) {
								imm.hideSoftInputFromWindow(
										etTopup_tel.getWindowToken(), 0);
								layoutTopup_all.setVisibility(View.GONE);
							}

						}
					});

				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(TopUp.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(TopUp.this, "数据异常，请稍后重试..");
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * 订单号
	 * 
	 */
	public static synchronized String nextCode() {
		// The id is the current epoch milliseconds plus the counter, e.g. time 1000 with codeNum
		// going from 1 to 2 gives "1002".
		codeNum++;
		Date dt = new Date();
		Long time = dt.getTime();
		time = time + codeNum;
		return time + "";
	}
}
