/*
 * Hosts a three-tab bottom menu over a ViewFlipper, where the first child is the current root
 * frame (home, bill or user) and windows opened with showWindow stack after it. setDialog swaps
 * the root frame, building each frame on first use and keeping it, while showWindow and
 * closeWindow push and pop windows with slide animations. The user tab passes through gesture
 * verification when a gesture is stored, and onActivityResult returns to setDialog or forwards to
 * the visible window. onCreate registers the activity in Application.appMain and mainActivity so
 * other code can call back into it.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.utils.AnimationRes;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.AppMainInterface;
import com.valnenix.utils.ui.Application;
import com.valnenix.utils.ui.FrameParent;
import com.valnenix.utils.ui.WindowsBase;
import com.valnenix.vte.GestureVerifyActivity;
import com.valnenix.vte.R;

public class MainFrameActivity extends Activity implements AppMainInterface {

	private static String TAG = MainFrameActivity.class.getSimpleName();

	/**
	 * Key of the root frame on screen; it starts null so the first setDialog call always builds a
	 * frame, and a repeated key is ignored.
	 */
	private String currentDlgKey = null;
	
	/**
	 * Created on first selection and then reused, so each frame keeps its state across tab
	 * switches.
	 */
	private HomeFrame homeFrame=null;
	private BillFrame billFrame=null;
	private UserFrame userFrame=null;

	private ViewFlipper vfMain = null;
	
	private LinearLayout layoutMainmenu;
	private LinearLayout layoutMain_home;
	private LinearLayout layoutMain_bill;
	private LinearLayout layoutMain_user;
	
	
	/**
	 * Static handle set in onCreate; gotoGesture reads preferences and builds its Intent through
	 * it.
	 */
	public static Activity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mainframe);
		
		mainActivity = this;
		
		// 重置引用
		Application.appMain = this;
		vfMain = (ViewFlipper) this.findViewById(R.id.vf_main);
		
		//导航按钮
		layoutMainmenu = (LinearLayout) findViewById(R.id.layoutMainmenu);
		
		layoutMain_home = (LinearLayout) findViewById(R.id.layoutMain_home);
		layoutMain_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDialog("HomeFrame");
			}
		});
		
		layoutMain_bill = (LinearLayout) findViewById(R.id.layoutMain_bill);
		layoutMain_bill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDialog("BillFrame");
			}
		});
		
		layoutMain_user = (LinearLayout) findViewById(R.id.layoutMain_user);
		layoutMain_user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				// Unlike the other tabs, this goes through gotoGesture and may show UserFrame only
				// after gesture verification returns.
				gotoGesture();
			}
		});
		
	
		// Shows the home tab at start; because currentDlgKey is still null the check in setDialog
		// passes.
		setDialog("HomeFrame");
	}
	

	
	private void gotoGesture(){
		// The empty default means a missing setting takes the else branch and opens UserFrame
		// directly.
		String gestureType = SharedPreferencesUtils.getString(MainFrameActivity.mainActivity, "gestureType","");
		
		if(gestureType.equals("1")){//设置了手势
	    	Intent intent = new Intent();
	    	intent.putExtra("isModify", 2);
	    	intent.setClass(mainActivity, GestureVerifyActivity.class);
	    	// The outcome comes back through onActivityResult with request code 0.
	    	this.startActivityForResult(intent, 0);
		}else{
			setDialog("UserFrame");
		}
	
	}
	//选中栏目
	private void setMenuBg(String menu){
		
		ImageView ivMain_home= (ImageView)findViewById(R.id.ivMain_home);
		ImageView ivMain_bill= (ImageView)findViewById(R.id.ivMain_bill);
		ImageView ivMain_user= (ImageView)findViewById(R.id.ivMain_user);
		
		TextView tvMain_home= (TextView)findViewById(R.id.tvMain_home);
		TextView tvMain_bill= (TextView)findViewById(R.id.tvMain_bill);
		TextView tvMain_user= (TextView)findViewById(R.id.tvMain_user);
		
		//首页
		if(menu.equals("HomeFrame")){
			ivMain_home.setImageResource(R.drawable.home_02);
			layoutMain_home.setBackgroundColor(0xffffd93a);
			tvMain_home.setTextColor(0xff363636);
		}else{
			ivMain_home.setImageResource(R.drawable.home_06);
			layoutMain_home.setBackgroundColor(0xff363636);
			tvMain_home.setTextColor(0xff868686);
		}
		
		//账单
		if(menu.equals("BillFrame")){
			ivMain_bill.setImageResource(R.drawable.home_01);
			layoutMain_bill.setBackgroundColor(0xffffd93a);
			tvMain_bill.setTextColor(0xff363636);
		}else{
			ivMain_bill.setImageResource(R.drawable.home_05);
			layoutMain_bill.setBackgroundColor(0xff363636);
			tvMain_bill.setTextColor(0xff868686);
		}
		
		//我的
		if(menu.equals("UserFrame")){
			ivMain_user.setImageResource(R.drawable.home_03);
			layoutMain_user.setBackgroundColor(0xffffd93a);
			tvMain_user.setTextColor(0xff363636);
		}else{
			ivMain_user.setImageResource(R.drawable.home_07);
			layoutMain_user.setBackgroundColor(0xff363636);
			tvMain_user.setTextColor(0xff868686);
		}
	}

	@Override
	public void setSubDialog(String key, boolean isFastRefresh) {
		
	}

	@Override
	public void setDialog(String key) {
		// Switching removes every child, so any windows pushed with showWindow on the old tab are
		// dropped along with its frame.
		if (!key.equals(currentDlgKey)) {
			// Every child of vfMain is cast to WindowsBase, so only WindowsBase views may be added
			// to it.
			WindowsBase currentView = (WindowsBase)vfMain.getCurrentView();
			if (currentView != null) {
				currentView.onPause();
			}
			vfMain.removeAllViews();
			
			// 首页
			if ("HomeFrame".equals(key)) {
				if (homeFrame == null) {
					homeFrame = new HomeFrame(this);
				}
				vfMain.addView(homeFrame,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				homeFrame.onResume();
				
			}
			//账单
			if ("BillFrame".equals(key)) {
				if (billFrame == null) {
					billFrame = new BillFrame(this);
				}
				
				vfMain.addView(billFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				billFrame.onResume();
			}
			
			// 我的(设置)
			if ("UserFrame".equals(key)) {
				if (userFrame == null) {
					userFrame = new UserFrame(this);
				}
				
				vfMain.addView(userFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				userFrame.onResume();
			}
			
			setMenuBg(key);
			// The key is stored even when it matches no frame, which would leave the flipper
			// empty.
			currentDlgKey = key;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	


	@Override
	public void showWindow(WindowsBase win) {
		// Requires a view already on screen; the new window is added last and showNext reaches it
		// only while the current view is the last child.
		WindowsBase currentWin = (WindowsBase)vfMain.getCurrentView();
		currentWin.onPause();
		vfMain.addView(win,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		vfMain.setInAnimation(AnimationRes.inFromRightAnimation());
		vfMain.setOutAnimation(AnimationRes.outToLeftAnimation());
		vfMain.showNext();
		// After onCreate Application.appMain is this activity, so the menu follows the window's
		// own isShowMainMenu flag.
		Application.appMain.showMainMenu(win.isShowMainMenu);
		win.onResume();
	}


	@Override
	public void closeWindow(WindowsBase win) {
		win.onPause();
		vfMain.setInAnimation(AnimationRes.inFromLeftAnimation());
		vfMain.setOutAnimation(AnimationRes.outToRightAnimation());
		// Moving back before removing gives the out-animation a previous view to reveal; win is
		// expected to be the view currently shown.
		vfMain.showPrevious();
		vfMain.removeView(win);
		WindowsBase currentWin = (WindowsBase)vfMain.getCurrentView();
		Application.appMain.showMainMenu(currentWin.isShowMainMenu);
		currentWin.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {//负责接收手势返回
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 45 opens UserFrame; any other code, such as RESULT_CANCELED (0), is handed
		// to the visible window's onActivityResult.
		if(resultCode==45){
			setDialog("UserFrame");
		}else{
			WindowsBase currentWin = (WindowsBase)vfMain.getCurrentView();
		    currentWin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void showMainMenu(boolean visable) {
		if (visable) {
			layoutMainmenu.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE lets the flipper take the menu's space.
			layoutMainmenu.setVisibility(View.GONE);
		}
	}

	@Override
	public WindowsBase getCurrentWindow() {
		WindowsBase currentView = (WindowsBase)vfMain.getCurrentView();
		// Root frames forward to the dialog their FrameParent reports, so callers get the inner
		// screen instead of the frame container.
		if (currentView.isRootWindow) {
			return ((FrameParent) currentView).getCurrentDialog();
		} else {
			return currentView;
		}
	}



	@Override
	public Context getAppContext() {
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down counts, so holding back shows one dialog; back always asks to
		// exit here, even while a pushed window is open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			ExitDialog(MainFrameActivity.this).show();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private Dialog ExitDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("系统信息");
		builder.setMessage("确定要退出程序吗?");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MainFrameActivity.this.finish();
						// After finish, System.exit ends the whole process rather than only this
						// activity.
						System.exit(0);
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						return;
					}
				});
		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


}
