/*
 * Splash screen that prepares shared state and then routes the user. onCreate starts push, a
 * three-second timer and the global ImageLoader, and stores the screen size in Data. When the
 * timer finishes, a saved userName chooses the route. With no name it goes straight to Login;
 * otherwise showLogin tries a token login on a worker thread. On code 100 it fills the Data
 * singleton and opens MainFrameActivity; any other outcome falls back to Login. A location
 * listener copies the first fix with a city into Data.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.vte.Login;
import com.valnenix.vte.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity implements AMapLocationListener {
	private Handler mHandler = new Handler();

	private TextView tvNum;
	/**
	 * 定时器
	 */
	private CountDownTimer timer = new CountDownTimer(3000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			String userName = SharedPreferencesUtils.getString(LaunchActivity.this, "userName", "");
			String userToken = SharedPreferencesUtils.getString(LaunchActivity.this, "userToken", "");
			String userType = SharedPreferencesUtils.getString(LaunchActivity.this, "userType", "");
			// Only userName decides the route; an empty token or type still goes through token
			// login.
			if (userName.equals("")) {
				gotoMain();
			} else {
				showLogin(userName, userToken, userType);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		tvNum = (TextView) this.findViewById(R.id.tvNum);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(LaunchActivity.this);

		// The timer's callbacks run on this thread's looper, so the ImageLoader setup and init
		// below, which run synchronously in onCreate, finish before onFinish can run.
		timer.start();

		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache");
		// Memory cache limited to 2 MB; disc cache in the app's own imageloader/Cache directory
		// with MD5-hashed file names; three low-priority threads; LIFO order so the newest
		// requests load first; 5 s connect and 30 s read timeouts.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(480, 800).
				threadPoolSize(3).
				threadPriority(Thread.NORM_PRIORITY - 2).
				denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024).discCacheFileNameGenerator(new Md5FileNameGenerator()).
				tasksProcessingOrder(QueueProcessingType.LIFO).
				// connectTimeout (5 s), readTimeout (30 s)
				discCacheFileCount(100).discCache(new UnlimitedDiscCache(cacheDir)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)).
				build();
		// ImageLoader.getInstance() must be initialised once before it can display images anywhere
		// in the app.
		ImageLoader.getInstance().init(config);
		// Stores the display size in Data; HomeFrame sizes its tiles from Data.mhight.
		init();
	}

	private void showLogin(final String userName, final String userToken, final String userType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsobj = BaseDataService.tokenLogin(userName, userToken, userType);
					int code = jsobj.getInt("code");
					final String msg = jsobj.getString("msg");
					if (code == 100) {
						// On code 100 the reply must carry isDebug and results. The returned
						// userId becomes the push alias, and Data's login fields are filled before
						// MainFrameActivity starts.
						int isDebug = jsobj.getInt("isDebug");
						JSONObject results = jsobj.getJSONObject("results");
						Map<String, Object> map = JsonUtils.parseJson(results);
						JPushInterface.setAliasAndTags(LaunchActivity.this, map.get("userId").toString(), null);
						Data.getInstance().isDebugPrice = isDebug;
						// Uses the saved preference string rather than the reply, so "2" becomes
						// 2.
						Data.getInstance().userType = new Integer(userType);
						Data.getInstance().isLogin = true;
						Data.getInstance().userId = map.get("userId").toString();
						Data.getInstance().userName = map.get("userName").toString();
						Data.getInstance().mobile = map.get("mobile").toString();
						Data.getInstance().icon = map.get("icon").toString();
						Data.getInstance().pwdPay = map.get("paymentPwd").toString();
						String integral = map.get("integral").toString();
						String curBalance = map.get("balance").toString();

						Intent intent = new Intent();
						intent.setClass(LaunchActivity.this, MainFrameActivity.class);
						startActivity(intent);
						finish();
					} else {
						// Any other code sends the user to Login and shows the reply's msg through
						// mHandler.
						gotoMain();
						DialogUtils.showPopMsgInHandleThread(LaunchActivity.this, mHandler, msg);
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					gotoMain();
					Data.getInstance().showTishiText(LaunchActivity.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					gotoMain();
					Data.getInstance().showTishiText(LaunchActivity.this, "数据异常，请稍后重试..");
				}

			}
		}).start();
	}

	/**
	 * Finishing after starting Login removes the splash from the back stack.
	 */
	public void gotoMain() {
		Intent intent = new Intent();
		intent.setClass(this, Login.class);
		startActivity(intent);
		finish();

		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}

	private void init() {
		// Pixel dimensions of the current display, shared through Data for the other screens.
		int mwidth = getResources().getDisplayMetrics().widthPixels;
		int mhight = getResources().getDisplayMetrics().heightPixels;
		Data.getInstance().mwidth = mwidth;
		Data.getInstance().mhight = mhight;
	}

	@Override
	public void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Acts only while Data.isCity is false. A fix with error code 0 and a non-empty city fills
		// Data's location fields and sets isCity true, so later fixes are ignored. A fix with a
		// null or empty city changes nothing.
		if (amapLocation != null) {
			if (!Data.getInstance().isCity) {
				if (amapLocation.getErrorCode() == 0) {
					if (null == amapLocation.getCity() || amapLocation.getCity().equals("")) {
					} else {
						Data.getInstance().latitude = amapLocation.getLatitude();
						Data.getInstance().longitude = amapLocation.getLongitude();
						Data.getInstance().province = amapLocation.getProvince();
						Data.getInstance().city = amapLocation.getCity();
						Data.getInstance().area = amapLocation.getDistrict();
						// The city code string is parsed as an Integer, so for example "010" is
						// stored as 10.
						Data.getInstance().citykey = new Integer(amapLocation.getCityCode());
						Data.getInstance().isCity = true;

						// 定位成功回调信息
						amapLocation.getLocationType();// 获取当前定位结果来源
						amapLocation.getLatitude();// 获取纬度
						amapLocation.getLongitude();// 获取经度
						amapLocation.getAccuracy();// 获取精度信息
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = new Date(amapLocation.getTime());
						df.format(date);// 定位时间
						amapLocation.getAddress();// 地址
						amapLocation.getProvince();
						amapLocation.getCity();
						amapLocation.getDistrict();
						amapLocation.getStreet();
						amapLocation.getStreetNum();
						amapLocation.getCityCode();
						amapLocation.getAdCode();
					}
				} else {
					// A failed fix leaves isCity false, so the next fix is tried again.
					Data.getInstance().isCity = false;
					// 获取定位信息失败
					Data.getInstance().showTishiText(this, "获取位置信息失败..");
				}
			}
		}
	}

}
