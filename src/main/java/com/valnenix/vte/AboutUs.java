/*
 * Shows an about page in a WebView loaded from the configured base address plus a fixed path,
 * keeps every link the page follows inside that same WebView, and closes the screen when the back
 * image is tapped.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.valnenix.config.Define;

public class AboutUs extends Activity {
	private static final String URL = "RRQWalletService/framework/AboutOut";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_about_us);
		
		WebView aboutUs=(WebView) findViewById(R.id.wv_aboutUs);
		aboutUs.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 
				// Returning true after loading tells the WebView the link was handled here, so it
				// is not handed to an external browser.
				view.loadUrl(url);// 所有跳转的地址都在当前WebView中打开
						return true;
			} 			
		});
		aboutUs.loadUrl(Define.BASEADDR + URL);
		
		ImageView ivAboutUs_back = (ImageView) findViewById(R.id.ivAboutUs_back);
		ivAboutUs_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUs.this.finish();
			}
		});
	}
}
