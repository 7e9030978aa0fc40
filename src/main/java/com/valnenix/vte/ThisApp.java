/*
 * Registers a MyReceiver for the system TIME_TICK broadcast when the Application is created;
 * nothing here unregisters it.
 */
package com.valnenix.vte;

import android.app.Application;
import android.content.IntentFilter;

import com.example.jpushdemo.MyReceiver;

/*******************************************
* app入口
 */
public class ThisApp extends Application {
	IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
	MyReceiver receiver = new MyReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		
		
		registerReceiver(receiver, filter);
		
		
		
	}

}
