/*
 * Lets the user bind a bank card. On creation a background thread fetches the bank list into the
 * parallel arrays name and id, and the bank label opens a picker over those arrays. The submit
 * button validates four inputs, then a second background thread sends them with the picked bankId
 * through BaseDataService.userBindBank. Both threads wrap their request in the shared
 * ProgressDialogEx, and UI work after the request is posted through mHandler; on a success code
 * the activity returns RESULT_OK to its caller and closes.
 */
package com.valnenix.vte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankAdd extends Activity {

	private EditText etBankAdd_name;
	private EditText etBankAdd_bankNum;
	private EditText etBankAdd_bankAdd;
	private TextView tvBankAdd_bankName;
	private String bankName;
	private String bankId;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	InputMethodManager imm; 
	/**
	 * Parallel arrays filled by showBank: name[i] and id[i] come from the same list entry, so one
	 * index picks both.
	 */
	private String[] name;
	private String[] id;
	private List listName=new ArrayList();
	private List listId=new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vte_bank_add);
		
		progressDlgEx =new ProgressDialogEx(this,mHandler);
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		tvBankAdd_bankName=(TextView) findViewById(R.id.tvBankAdd_bankName);
		etBankAdd_name=(EditText) findViewById(R.id.etBankAdd_name);
		etBankAdd_bankNum=(EditText) findViewById(R.id.etBankAdd_bankNum);
		etBankAdd_bankAdd=(EditText) findViewById(R.id.etBankAdd_bankAdd);
		
		// Starts the bank list request on its own thread, so name and id are filled only after it
		// completes with code 100.
		showBank();

		ImageView ivBankAdd_back=(ImageView) findViewById(R.id.ivBankAdd_back);
		ivBankAdd_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etBankAdd_name.getWindowToken(), 0);
				finish();
			}
		});
		
		tvBankAdd_bankName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The dialog lists name in order, so which is an index into both arrays;
					// picking entry 2 sets the label to name[2] and bankId to id[2].
					new AlertDialog.Builder(BankAdd.this).setTitle("银行名称列表").setItems(name, new  DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							tvBankAdd_bankName.setText(name[which]);
							
							bankName=name[which];
							bankId=id[which];
							
						}
					}).setNegativeButton("取消",null).show();
			}
		});
		
		TextView tvBankAdd_submit=(TextView) findViewById(R.id.tvBankAdd_submit);
		tvBankAdd_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String bankname=tvBankAdd_bankName.getText().toString();
				// Only the picker replaces the label's text, so a label still holding the prompt
				// string means no bankId has been chosen yet.
				if(bankname.equals("请选择银行名称")){
					Data.getInstance().showTishiText(BankAdd.this, "请选择银行名称..");
				}else{
					// Each later field is read and checked only after the earlier ones pass; the
					// first empty one shows its prompt and stops the submit, so an all-empty form
					// reports only the missing bank.
					final String namer=etBankAdd_name.getText().toString();
					if(namer.equals("")){
						Data.getInstance().showTishiText(BankAdd.this, "请输入持卡人姓名..");
					}else{
						final String bankNum=etBankAdd_bankNum.getText().toString();
						if(bankNum.equals("")){
							Data.getInstance().showTishiText(BankAdd.this, "请输入银行卡号..");
						}else{
							final String bankAdd=etBankAdd_bankAdd.getText().toString();
							if(bankAdd.equals("")){
								Data.getInstance().showTishiText(BankAdd.this, "请输入开户行地址..");
							}else{
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											// Shown before the request and closed in the finally
											// block, so the dialog goes away on success, on a
											// non-100 code and on both caught exceptions.
											progressDlgEx.simpleModeShowHandleThread();
											JSONObject jsobj=BaseDataService.userBindBank(Data.getInstance().userId, bankId, namer, bankNum, bankAdd);
											int code=jsobj.getInt("code");
											if(code==100){
												
												// Setting the result and finishing are posted to
												// mHandler so they run on the handler's thread
												// instead of this worker thread; any other code
												// shows the server's msg and leaves the form open
												// for another try.
												mHandler.post(new Runnable() {
													
													@Override
													public void run() {
														DialogUtils.showPopMsgInHandleThread(BankAdd.this,
																mHandler, "添加成功！");
														setResult(RESULT_OK);
														finish();
													}
												});
											}else{
												DialogUtils.showPopMsgInHandleThread(BankAdd.this, mHandler, jsobj.getString("msg"));
											}
										} catch (NetConnectionException e) {
											e.printStackTrace();
											Data.getInstance().showTishiText(BankAdd.this, "网络连接失败，请稍后重试..");
										} catch (JSONException e) {
											e.printStackTrace();
											Data.getInstance().showTishiText(BankAdd.this, "数据异常，请稍后重试..");
										}finally{
											progressDlgEx.closeHandleThread();
										}
										
									}
								}).start();
							}
						}
					}
				}
			}
		});
		
	}
	
	private void showBank() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj=BaseDataService.bankList();
					int code=jsobj.getInt("code");
					// On any code other than 100 the arrays are not assigned, so the picker gets
					// no fresh entries.
					if(code==100){
						JSONArray results = jsobj.getJSONArray("results");
						List list = JsonUtils.parseJsonArray(results);

						name=new String[list.size()];
						id=new String[list.size()];
						
						for (int i = 0; i < list.size(); i++) {
							
							Map map = (Map) list.get(i);
							name[i]=map.get("name").toString();
							id[i]=map.get("bankId").toString();
						}
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(BankAdd.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(BankAdd.this, "数据异常，请稍后重试..");
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

}
