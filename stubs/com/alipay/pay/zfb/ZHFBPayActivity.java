// Stand-in for the Alipay payment screen ZHFBPayActivity (billing stand-in: no payment can be made).
// It shows the order Balance sends and answers unpaid (RESULT_CANCELED) when closed.
package com.alipay.pay.zfb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ZHFBPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setPadding(40, 40, 40, 40);
		tv.setText("订单号：" + getIntent().getStringExtra("orderNum")
				+ "\n" + getIntent().getStringExtra("remark")
				+ "\n应付金额：￥" + String.format("%.2f", getIntent().getDoubleExtra("reallyPay", 0))
				+ "\n\n支付宝支付暂不可用，点击返回");
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		setContentView(tv);
		setResult(RESULT_CANCELED);
	}
}
