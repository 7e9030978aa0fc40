/*
 * Submits a withdrawal of the amount passed in the intent extra price, choosing one of two payout
 * modes from the intent's listB list. An empty list means type 1, where the user types a name and
 * account into etDrawal_name and etDrawal_zhfb; a non-empty list means type 2, which uses the
 * first card's details. The submit button validates type 1 input, then showSubmit sends every
 * field through BaseDataService.userTiXian on a background thread. On code 100 the activity
 * returns result code 32 and closes.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Drawal extends Activity {

	private LinearLayout layoutDrawal_bank ;
	private ImageView ivDrawal_img ;
	private TextView tvDrawal_bankName;
	private TextView tvDrawal_bankNum ;
	private LinearLayout layoutDrawal_zhfb;
	private EditText etDrawal_zhfb;
	private EditText etDrawal_name;
	
	/**
	 * 1 or 2, fixed in onCreate from whether listm is empty and sent as the last argument of
	 * userTiXian; the submit handler validates input only for type 1.
	 */
	private int type;
	private List listm;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private InputMethodManager imm; 
	/**
	 * The empty-string defaults matter: showSubmit always sends all six fields, but only those of
	 * the chosen type get filled, so a type 2 request carries empty AlipayName and AlipayAccount
	 * and a type 1 request carries empty card fields.
	 */
	private String bankCardName="";
	private String bankName="";
	private String bankCard="";
	private String openBank="";
	private String AlipayName="";
	private String AlipayAccount="";
	private String money="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_drawal);

		progressDlgEx =new ProgressDialogEx(this,mHandler);
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		listm=getIntent().getStringArrayListExtra("listB");
		money=getIntent().getStringExtra("price");
		
		layoutDrawal_bank=(LinearLayout) findViewById(R.id.layoutDrawal_bank);
		ivDrawal_img=(ImageView) findViewById(R.id.ivDrawal_img);
		tvDrawal_bankName=(TextView) findViewById(R.id.tvDrawal_bankName);
		tvDrawal_bankNum=(TextView) findViewById(R.id.tvDrawal_bankNum);
		layoutDrawal_zhfb=(LinearLayout) findViewById(R.id.layoutDrawal_zhfb);
		etDrawal_zhfb=(EditText) findViewById(R.id.etDrawal_zhfb);
		etDrawal_name=(EditText) findViewById(R.id.etDrawal_name);
		
		if(listm.size()==0){
			type=1;
			layoutDrawal_bank.setVisibility(View.GONE);
			layoutDrawal_zhfb.setVisibility(View.VISIBLE);
		}else{
			type=2;
			layoutDrawal_bank.setVisibility(View.VISIBLE);
			layoutDrawal_zhfb.setVisibility(View.GONE);
			showText();
		}
		
		ImageView ivDrawal_back=(ImageView) findViewById(R.id.ivDrawal_back);
		ivDrawal_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etDrawal_zhfb.getWindowToken(), 0); 
				finish();
			}
		});
		
		TextView tvDrawal_submit=(TextView) findViewById(R.id.tvDrawal_submit);
		tvDrawal_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 2 needs no input check because its values were already copied from the
				// first list entry by showText.
				if(type==1){
					AlipayName=etDrawal_name.getText().toString();
					if(AlipayName.equals("")){
						Data.getInstance().showTishiText(Drawal.this, "请输入真实姓名..");
						return;
					}else{
						AlipayAccount=etDrawal_zhfb.getText().toString();
						if(AlipayAccount.equals("")){
							Data.getInstance().showTishiText(Drawal.this, "请输入支付宝账号..");
							return;
						}
					}
				}
				
				showSubmit();
			}
		});
		
	}
	
	
	private void showText() {
		// Only the first entry is used; with three cards in listB, cards two and three are
		// ignored.
		Map map=(Map) listm.get(0);
		bankCardName=map.get("name").toString();
		openBank=map.get("openAccountBank").toString();
		bankName=map.get("bankName").toString();
		bankCard=map.get("bankCard").toString();
		
		tvDrawal_bankName.setText(bankName);
		tvDrawal_bankNum.setText(bankCard);
		
	}


	private void showSubmit() {	
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj=BaseDataService.userTiXian(Data.getInstance().userId, money, bankCard, bankCardName, openBank, bankName, AlipayName, AlipayAccount, type);
					final String msg=jsobj.getString("msg");
					final int code=jsobj.getInt("code");
					
					// The server msg is shown for every code, but only code 100 hides the keyboard
					// and finishes, so a refused request leaves the form open for another try.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							DialogUtils.showPopMsgInHandleThread(Drawal.this,mHandler,msg);
							if(code==100){
								imm.hideSoftInputFromWindow(etDrawal_zhfb.getWindowToken(), 0); 
								setResult(32);
								finish();
							}
						}
					});
					
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(Drawal.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(Drawal.this, "数据异常，请稍后重试..");
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();

	}
}
