/*
 * Shows the user's point balance. showScore calls BaseDataService.userIntegral on a worker thread
 * while a progress dialog is up, then posts the "integral" value from the "results" object to the
 * score view on the UI thread. The back button finishes, and an options menu is inflated from
 * R.menu.integral.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Integral extends Activity {
	private TextView tvIntegral_score;
	private ProgressDialogEx progressDlgEx;
    /**
     * Created on the main thread during construction, so runnables posted to it run on the UI
     * thread, where views can be touched.
     */
    private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_integral);

		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		tvIntegral_score = (TextView) findViewById(R.id.tvIntegral_score);
		showScore();

		ImageView ivIntegral_back = (ImageView) findViewById(R.id.ivIntegral_back);
		ivIntegral_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	

	private void showScore() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject jsobj;
				try {
					progressDlgEx.simpleModeShowHandleThread();

					jsobj = BaseDataService.userIntegral(Data.getInstance().userId);
					int code = jsobj.getInt("code");
		        	// Only code 100 updates the view. Any other code, or a network or JSON error,
		        	// leaves the score as it was and just prints the trace.
		        	if(code==100){
		        		mHandler.post(new Runnable(){

							@Override
							public void run() {
								try {
									JSONObject results = jsobj.getJSONObject("results");
									Map map = JsonUtils.parseJson(results);
									
									String integral = map.get("integral").toString();
									tvIntegral_score.setText(integral);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}});
		        	}
					
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs on every path, so the progress dialog is closed even after a failure.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();	
		
	
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.integral, menu);
		return true;
	}

}
