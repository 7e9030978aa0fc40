/*
 * Builds the home screen view: it inflates the layout, wires each tile to start another activity,
 * and shows the user's balance with a toggle that can hide it. onResume starts three background
 * requests: a version check, the balance and the banner list. Each one parses JSON on a worker
 * thread and posts its view changes through mHandler. The field balanceType is shared by the
 * toggle click, showBalance and SharedPreferences: "2" means hidden and any other value means
 * shown. onResume reloads balanceType before showBalance reads it, and onActivityResult reloads
 * the balance.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.UpdateManager;
import com.valnenix.utils.ui.Banner;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.valnenix.vte.Gather;
import com.valnenix.vte.Integral;
import com.valnenix.vte.MipcaActivityCapture;
import com.valnenix.vte.R;
import com.valnenix.vte.TopUp;
import com.valnenix.vte.Transfer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFrame extends WindowsBase {
	/**
	 * Created while the frame is constructed, so posted Runnables run on that thread's looper;
	 * every view update from a worker thread goes through this handler.
	 */
	private Handler mHandler = new Handler();
	private Activity mAc;
	private ProgressDialogEx progressDlgEx;
	private LayoutInflater factory;
	private LinearLayout layoutHome_banner;
	private Banner banner;
	private ImageView ivHome22_balance;
	private TextView tvHome22_balance;
	/**
	 * Raw balance string from the last successful showBalance reply; it stays null until that
	 * reply arrives, and the toggle checks for that before revealing it.
	 */
	private String balance;
	/**
	 * The "1" default is overwritten in onResume by the saved preference, which is "" when nothing
	 * has been saved yet.
	 */
	private String balanceType = "1";

	public HomeFrame(Context context) {
		super(context);
		mAc = (Activity) context;
		factory = LayoutInflater.from(context);
		progressDlgEx = new ProgressDialogEx(context, mHandler);

		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.frame_home, null);
		// The inflated layout is added with MATCH_PARENT in both directions so it fills the frame;
		// the findViewById calls below search this frame's children, so they must come after
		// addView.
		this.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layoutHome_banner = (LinearLayout) findViewById(R.id.layoutHome_banner);
		ivHome22_balance = (ImageView) findViewById(R.id.ivHome22_balance);
		tvHome22_balance = (TextView) findViewById(R.id.tvHome22_balance);

		LinearLayout layoutHome20 = (LinearLayout) findViewById(R.id.layoutHome20);
		LinearLayout layoutHome11 = (LinearLayout) findViewById(R.id.layoutHome11);
		layoutHome11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Uses plain startActivity, so unlike the other tiles this one never leads to a
				// result callback.
				intent.setClass(mAc, MipcaActivityCapture.class);
				mAc.startActivity(intent);
			}
		});
		LinearLayout layoutHome12 = (LinearLayout) findViewById(R.id.layoutHome12);
		layoutHome12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mAc, Transfer.class);
				// Started for a result; HomeFrame.onActivityResult reloads the balance whenever it
				// is invoked, whatever the request code.
				mAc.startActivityForResult(intent, 0);
			}
		});
		LinearLayout layoutHome21 = (LinearLayout) findViewById(R.id.layoutHome21);
		layoutHome21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mAc, Gather.class);
				mAc.startActivityForResult(intent, 0);
			}
		});
		// layoutHome22 gets no click listener; only its image toggles visibility, and the
		// reference is kept for sizing below.
		LinearLayout layoutHome22 = (LinearLayout) findViewById(R.id.layoutHome22);
		ivHome22_balance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going from hidden ("2") to shown needs a loaded balance; if balance is still
				// null, a message is shown and neither the icon nor the saved state changes.
				// Example: type "2" with balance "12.5" shows "12.5" and sets the type to "1".
				if (balanceType.equals("2")) {
					if (balance == null) {
						Data.getInstance().showTishiText(mAc, "数据加载中，请稍候..");
						return;
					}
					ivHome22_balance.setImageResource(R.drawable.see_can);
					// Parsing through Double normalises the text: for example "12.50" is displayed
					// as "12.5" and "3" as "3.0".
					tvHome22_balance.setText("" + new Double(balance));
					balanceType = "1";
				} else {
					ivHome22_balance.setImageResource(R.drawable.see_not);
					tvHome22_balance.setText("****");
					balanceType = "2";
				}
				// Saved after every toggle; onResume reads it back before the next balance fetch,
				// so the choice persists.
				SharedPreferencesUtils.put(mAc, "balanceType", balanceType);
			}
		});
		LinearLayout layoutHome23 = (LinearLayout) findViewById(R.id.layoutHome23);
		layoutHome23.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mAc, TopUp.class);
				mAc.startActivityForResult(intent, 0);
			}
		});
		LinearLayout layoutHome31 = (LinearLayout) findViewById(R.id.layoutHome31);
		layoutHome31.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mAc, Integral.class);
				mAc.startActivityForResult(intent, 0);
			}
		});
		LinearLayout layoutHome32 = (LinearLayout) findViewById(R.id.layoutHome32);
		layoutHome32.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Data.getInstance().showTishiText(mAc, "更多功能 敬请期待");
			}
		});
		// Size the tiles relative to the screen height
		int screenHeight = Data.getInstance().mhight;

		// Tile sizes come from Data.mhight, which LaunchActivity.init sets from the display
		// metrics. Example: on a 1920 px tall screen, 22% truncates to 422 px for layoutHome22's
		// square and layoutHome20's width, and 14% truncates to 268 px for the other tile heights.
		layoutHome20.getLayoutParams().width = (int) (screenHeight * 1.0 * 0.22);

		layoutHome22.getLayoutParams().height = (int) (screenHeight * 1.0 * 0.22);
		layoutHome22.getLayoutParams().width = (int) (screenHeight * 1.0 * 0.22);

		layoutHome21.getLayoutParams().height = (int) (screenHeight * 1.0 * 0.14);
		layoutHome23.getLayoutParams().height = (int) (screenHeight * 1.0 * 0.14);

		layoutHome11.getLayoutParams().height = (int) (screenHeight * 1.0 * 0.14);
		layoutHome32.getLayoutParams().height = (int) (screenHeight * 1.0 * 0.14);
	}

	/**
	 * A new Banner is built on each call, and the list is then fetched on a worker thread. Only a
	 * reply code of 100 posts the rebuild, which clears both Data's listBanner and the container,
	 * so repeated calls replace entries instead of appending them. On any other code or exception
	 * the error is only logged and the previously shown banner stays.
	 */
	private void getBanner() {
		banner = new Banner(mAc, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The network call runs off the UI thread; only the final JSONObject is
					// carried into the posted Runnable.
					final JSONObject jsobj = BaseDataService.bannerList();
					int code = jsobj.getInt("code");
					if (code == 100) {
						mHandler.post(new Runnable() {
							public void run() {
								try {
									JSONArray results = jsobj.getJSONArray("results");
									List<Map<String, Object>> list = JsonUtils.parseJsonArray(results);
									Data.getInstance().listBanner.clear();
									layoutHome_banner.removeAllViews();
									for (int i = 0; i < list.size(); i++) {
										Map<String, Object> item = list.get(i);
										// Each result's img and bannerId are copied into Data's
										// listBanner and also into the banner; the image URL is
										// Define.BASEADDR1 followed by img.
										String img = item.get("img").toString();
										String bannerId = item.get("bannerId").toString();

										Map<String, Object> entry = new HashMap<String, Object>();
										entry.put("img", img);
										entry.put("bannerId", bannerId);
										Data.getInstance().listBanner.add(entry);
										banner.addImage(Define.BASEADDR1 + img, bannerId);
									}
									// The banner is attached and refreshed only after every image
									// has been added, so refresh sees the full list.
									layoutHome_banner.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
									banner.refresh();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * The progress dialog is shown from the worker thread, and the balance for Data.userId is
	 * fetched. The display update is posted only on code 100. The finally block closes the dialog
	 * in every case; a different code leaves the shown balance unchanged.
	 */
	public void showBalance() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.userbalance(Data.getInstance().userId);
					int code = jsobj.getInt("code");
					if (code == 100) {
						mHandler.post(new Runnable() {
							public void run() {
								try {
									JSONObject results = jsobj.getJSONObject("results");
									Map<String, Object> map = JsonUtils.parseJson(results);
									// Stored even when the balance is hidden, so the toggle can
									// reveal it later without another request.
									balance = map.get("balance").toString();
									if (balanceType.equals("2")) {
										tvHome22_balance.setText("****");
										ivHome22_balance.setImageResource(R.drawable.see_not);
									} else {
										tvHome22_balance.setText("" + new Double(balance));
										ivHome22_balance.setImageResource(R.drawable.see_can);
										// "" means no preference was saved yet; the first
										// successful load records "1" so the shown state is
										// persisted. A hidden state was already saved by the
										// toggle.
										if (balanceType.equals("")) {
											balanceType = "1";
											SharedPreferencesUtils.put(mAc, "balanceType", balanceType);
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
					Data.getInstance().showTishiText(mAc, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(mAc, "数据异常，请稍后重试..");
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Reads the installed versionName and sends it to versionInformation. When the reply's code is
	 * 100, its url goes to UpdateManager.checkUpdateInfo on the handler's thread.
	 */
	private void getVersion() {
		PackageManager manager = mAc.getPackageManager();
		try {
			final PackageInfo info = manager.getPackageInfo(mAc.getPackageName(), 0);
			final String version = info.versionName;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final JSONObject jsobj = BaseDataService.versionInformation(version);
						int code = jsobj.getInt("code");
						jsobj.getString("msg");
						if (code == 100) {
							final String url = jsobj.getString("url");
							mHandler.post(new Runnable() {
								public void run() {
									UpdateManager um = new UpdateManager(mAc);
									um.checkUpdateInfo(url, null);
								}
							});
						}
					} catch (NetConnectionException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode, resultCode and data are all ignored; any returning result triggers a
		// balance reload.
		showBalance();
	}

	@Override
	public void onResume() {
		getVersion();
		// Must come before showBalance, whose posted update decides between hidden and shown from
		// this value.
		balanceType = SharedPreferencesUtils.getString(mAc, "balanceType", "");
		showBalance();
		getBanner();
	}
}
