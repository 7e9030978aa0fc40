/*
 * A user-center panel that inflates the frame_user layout, wires each row to launch another screen
 * through the host activity's startActivityForResult, and switches between a login prompt and the
 * user section according to the login flag in the Data singleton. Profile data and the
 * unread-notice state are fetched on worker threads, and the results are applied on the main
 * thread through mHandler. mapUser is filled by showData and read by the QR-code dialog. Changing
 * the avatar runs gallery or camera, then crop, then scaling, saving and upload. Results started
 * on act reach onActivityResult here only if the host activity passes them on, and onResume drives
 * the refresh.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.valnenix.utils.ui.WindowsBase;
import com.valnenix.vte.AboutUs;
import com.valnenix.vte.Balance;
import com.valnenix.vte.Bank;
import com.valnenix.vte.IntegralChange;
import com.valnenix.vte.Login;
import com.valnenix.vte.Notice;
import com.valnenix.vte.PersonalData;
import com.valnenix.vte.R;
import com.valnenix.vte.ServiceTel;
import com.valnenix.vte.Setting;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFrame extends WindowsBase{

	/**
	 * Request codes for the avatar flow. They are distinct so that onActivityResult can tell
	 * gallery, camera and crop results apart. Other screens are started with request code 0 and
	 * are told apart by their result code instead.
	 */
	private static final int PHOTO_REQUEST_CAMERA=1;
	private static final int PHOTO_REQUEST_GALLERY=2;
	private static final int PHOTO_REQUEST_CUT=3;
	
	/**
	 * Bound to the looper of the thread that builds this view. Worker threads below post their UI
	 * updates through it.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private Activity act;
	private LayoutInflater factory;
	/**
	 * Replaced as a whole by showData. Until then it has no "userName" key, which the QR dialog
	 * uses to detect that data is not loaded yet.
	 */
	private Map mapUser=new HashMap();
	private List listImage=new ArrayList();
	
	public static UserFrame mUserFrame=null;
	
	
	private LinearLayout  layoutUser_login;
	private TextView 	  tvUser_login;
	private LinearLayout  layoutUser_user;
	private TextView 	  tvUser_name;
	private TextView 	  tvUser_tel;
	private TextView 	  tvUser_read;
	private RoundAngleImageView ivI_image;
	private File tempFile;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private String fileUlr;
	private Bitmap bm;
	public UserFrame(Context context) {
		super(context);
		
		// The context must be an Activity, or the cast throws. act is the one that starts every
		// child screen and receives their results.
		act=(Activity)context;
		factory =LayoutInflater.from(context);
		LinearLayout layout=(LinearLayout)factory.inflate(R.layout.frame_user, null);
		addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		
		progressDlgEx = new ProgressDialogEx(this.getContext(), mHandler);
		
		//添加事件
		layoutUser_login  = (LinearLayout)findViewById(R.id.layoutUser_login);
		tvUser_login     = (TextView)findViewById(R.id.tvUser_login);
		layoutUser_user  = (LinearLayout)findViewById(R.id.layoutUser_user);

		tvUser_name      = (TextView)findViewById(R.id.tvUser_name);
		tvUser_tel       = (TextView)findViewById(R.id.tvUser_tel);
		tvUser_read      = (TextView)findViewById(R.id.tvUser_read);
		
		TextView tvUser_tittle=(TextView)findViewById(R.id.tvUser_tittle);
		// Only userType 1 or 2 changes the title. Any other value keeps the text from the layout.
		if(Data.getInstance().userType==1){
			
			tvUser_tittle.setText("个人中心");
		}
		
		if(Data.getInstance().userType==2){
			
			tvUser_tittle.setText("商家中心");
		}
		
		
		ivI_image = (RoundAngleImageView)findViewById(R.id.ivUser_image);
    	// 35dp in pixels for the avatar size, for example 70px at a density of 2.0.
    	int w = DensityUtil.dip2px(getContext(),35);
    	int h = DensityUtil.dip2px(getContext(),35);
    	ivI_image.setParam(w,h);    	
    	ivI_image.setArc(true,true,true,true);
		
		// When logged out, a tap opens Login. When logged in, it offers the gallery (positive
		// button) or the camera (negative button) as the source of a new avatar.
		ivI_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				if(!Data.getInstance().isLogin){
					
					showLogin();
					
				}else{
					new AlertDialog.Builder(getContext())
					.setTitle("提示")
					.setPositiveButton("手机相册",    
							new DialogInterface.OnClickListener() {    
							public void onClick(DialogInterface dialog, int which) {    
								gallery() ;
							}    
							})
							.setNegativeButton("拍照",    
									new DialogInterface.OnClickListener() {    
									public void onClick(DialogInterface dialog, int which) {    
										camera() ;
									}    
									}).show();
				}

			}
				});
		
		//修改用户信息
		LinearLayout layoutUser_name  = (LinearLayout)findViewById(R.id.layoutUser_name);
		layoutUser_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent();
				intent.setClass(act,PersonalData.class);
				act.startActivityForResult(intent,0);
			}
		});
		
		tvUser_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogin();
			}
		});
		//二维码
		LinearLayout layoutUser_qrCode  = (LinearLayout)findViewById(R.id.layoutUser_qrCode);
		layoutUser_qrCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks the dialog until showData has filled mapUser, since the name, mobile and
				// icon below are read from it.
				if(mapUser.get("userName")==null){
					Data.getInstance().showTishiText(act, "数据加载中，请稍候..");
					return;
				}
				View dialog_code = factory.inflate(R.layout.dialog_code,(ViewGroup) findViewById(R.id.code_dialog));
				LinearLayout layoutDCode_bg  =(LinearLayout) dialog_code.findViewById(R.id.layoutDCode_bg);
				ImageView ivDCode_icon =(ImageView) dialog_code.findViewById(R.id.ivDCode_icon);
				TextView tvDCode_name =(TextView) dialog_code.findViewById(R.id.tvDCode_name);
				TextView tvDCode_tel =(TextView) dialog_code.findViewById(R.id.tvDCode_tel);
				final ImageView ivDCode_img =(ImageView) dialog_code.findViewById(R.id.ivDCode_img);
				TextView tvDCode_cancle =(TextView) dialog_code.findViewById(R.id.tvDCode_cancle);
				final ImageView ivDCode_load =(ImageView) dialog_code.findViewById(R.id.ivDCode_load);
				
				// The alpha runs from 0 to 255, so 120 leaves the background about half
				// transparent.
				layoutDCode_bg.getBackground().setAlpha(120);
				tvDCode_name.setText(mapUser.get("userName").toString());
				String mobile = mapUser.get("mobile").toString();
				// Only 11-digit numbers are masked: "12345678901" becomes "123" + "****" + "8901".
				// Any other length is shown unmasked.
				if(mobile.length()==11){
					String maskNumber = (mobile.substring(0,3))+"****"+(mobile.substring(7,mobile.length()));
					tvDCode_tel.setText(maskNumber);
				}else{
					tvDCode_tel.setText(mobile);
				}
				
				
				//显示图片
				if(mapUser.get("icon").toString()!=null&&!mapUser.get("icon").toString().equals("")){
					
					try {
						ImageLoader.getInstance().displayImage(Define.BASEADDR1 + mapUser.get("icon").toString(),
								  ivDCode_icon, Define.getDisplayImageOptions());
				  	} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The QR payload is "vte" followed by the user id; for example, id 42 encodes
				// "vte42". It is rebuilt each time the dialog opens.
				final Bitmap scanbitmap= createQRImage("vte"+Data.getInstance().userId);
				ivDCode_img.setImageBitmap(scanbitmap);
				// The dialog cannot be closed by touching outside it, so the cancel text is the
				// way out.
				final Dialog dialog = new Dialog( act, R.style.CustomDialog);
				dialog.setContentView(dialog_code);
				dialog.setCanceledOnTouchOutside(false);
				
				tvDCode_cancle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						dialog.cancel();
						
					}
				});
				dialog.show();
				
				//保存图片到相册
				ivDCode_load.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Saves the same bitmap that the dialog is displaying.
						Define.saveImageToGallery(act,scanbitmap);

						
					}
				});
			}
		});
		
		//我的银行卡
		LinearLayout layoutUser_bank  = (LinearLayout)findViewById(R.id.layoutUser_bank);
				layoutUser_bank.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
				    	Intent intent = new Intent();
				    	// isChoose is 0 here, read by Bank.
				    	intent.putExtra("isChoose", 0);
						intent.setClass(act,Bank.class);
						act.startActivityForResult(intent,0);
					}
				});
		
		//积分转换
				LinearLayout layoutUser_integral  = (LinearLayout)findViewById(R.id.layoutUser_integral);
				layoutUser_integral.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
				    	Intent intent = new Intent();
						intent.setClass(act,IntegralChange.class);
						act.startActivityForResult(intent,0);
					}
				});
		//余额转换
		LinearLayout layoutUser_balance  = (LinearLayout)findViewById(R.id.layoutUser_balance);
		layoutUser_balance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent();
				intent.setClass(act,Balance.class);
				act.startActivityForResult(intent,0);
			}
		});
				
		//我的客服
		LinearLayout layoutUser_service  = (LinearLayout)findViewById(R.id.layoutUser_service);
		layoutUser_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent();
				intent.setClass(act,ServiceTel.class);
				act.startActivityForResult(intent,0);
			}
		});
						
		//我的通知
		LinearLayout layoutUser_news  = (LinearLayout)findViewById(R.id.layoutUser_news);
		layoutUser_news.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent();
				intent.setClass(act,Notice.class);
				act.startActivityForResult(intent,0);
			}
		});
		
		//设置
		LinearLayout layoutUser_set  = (LinearLayout)findViewById(R.id.layoutUser_set);
		layoutUser_set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent();
				intent.setClass(act,Setting.class);
				act.startActivityForResult(intent,0);
			}
		});
				
		//关于我们
		LinearLayout layoutUser_aboutUs  = (LinearLayout)findViewById(R.id.layoutUser_aboutUs);
		layoutUser_aboutUs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent();
				intent.setClass(act,AboutUs.class);
				act.startActivityForResult(intent,0);
			}
		});
		
		//退出当前登录
		LinearLayout layoutUser_logoOut  = (LinearLayout)findViewById(R.id.layoutUser_logoOut);
		layoutUser_logoOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(act)   
	 			.setTitle("提示")   
	 			.setMessage("确定推出当前登录用户？")
	 			.setPositiveButton("是",
	 			 		new DialogInterface.OnClickListener() {
	 			 			// Logging out clears the in-memory login and refresh flags and hides
	 			 			// the user section. It then empties the three stored preference keys,
	 			 			// opens Login and finishes the host activity, so the user has to sign
	 			 			// in again.
	 			 			public void onClick(DialogInterface dialog, int which) 
	 			 			{
	 			 				dialog.dismiss();
	 			 				Data.getInstance().isLogin=false;
	 			 				Data.getInstance().isIndexRefresh=false;
	 			 				layoutUser_login.setVisibility(View.VISIBLE);
	 			 				layoutUser_user.setVisibility(View.GONE);
	 			 				SharedPreferencesUtils.put(getContext(), "userName", "");
	 			 				SharedPreferencesUtils.put(getContext(), "userToken", "");
	 			 				SharedPreferencesUtils.put(getContext(), "userType", "");
	 			 				Intent intent = new Intent();
	 			 				intent.setClass(getContext(),Login.class);
	 			 				getContext().startActivity(intent);
	 			 				act.finish();
	 			 			}
	 			 		})   
	 			.setNegativeButton("否",null)   
	 			.show();
				
			}
		});

	}
	
	/**
	 * Called on resume and after several results. When logged in, it shows the user section and
	 * fetches fresh data. Otherwise it shows the login prompt and resets the avatar to the
	 * placeholder.
	 */
	public void  show(){
		
		
		if(Data.getInstance().isLogin){
			//显示用户信息
			 layoutUser_login.setVisibility(View.GONE);		
			 layoutUser_user.setVisibility(View.VISIBLE);
			 showData();
		}else{
			layoutUser_login.setVisibility(View.VISIBLE);	
			layoutUser_user.setVisibility(View.GONE);	
			ivI_image.setImageResource(R.drawable.empty_photo);
		}
	}
	
	
	//显示是否阅读
	private void showRead(){
		// The request runs off the main thread. If the "code" or "isAlreadyRead" fields are
		// missing, getInt or getString throws JSONException and the indicator is left unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsobj;
				try {
				progressDlgEx.simpleModeShowHandleThread();
				jsobj=BaseDataService.isReadMessage(Data.getInstance().userId);
				jsobj.getInt("code");
				final String isAlreadyRead = jsobj.getString("isAlreadyRead");
				mHandler.post(new Runnable() {					
					@Override
					public void run() {	
						// Only the string "0" hides the unread marker. Every other value shows it.
						if(isAlreadyRead.equals("0")){//已阅读
							tvUser_read.setVisibility(View.GONE);		
						}else{
							tvUser_read.setVisibility(View.VISIBLE);	
						}
							
					}

				});
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// The progress dialog is closed on success and on failure alike.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	
	
	//显示用户信息
	public void showData() {
		
		// Fetches the profile off the main thread. Only response code 100 leads to a UI update.
		// Any other code, and any network or JSON error, leaves the current display as it is.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsobj;
					progressDlgEx.simpleModeShowHandleThread();
					
					jsobj = BaseDataService.userInformation(Data.getInstance().userId);
					int code=jsobj.getInt("code");
					if(code==100){
						mHandler.post(new Runnable() {	
							@Override
							public void run() {
								try {
									// Parsing runs inside the posted Runnable, on the main thread,
									// and throws JSONException if "results" is absent.
									JSONObject results=jsobj.getJSONObject("results");
									Map map=JsonUtils.parseJson(results);
									// Publishes the new map for the QR dialog and copies the name
									// and mobile into the Data singleton, which onActivityResult
									// later reads for result code 33.
									mapUser=map;
									String icon=map.get("icon").toString();
									String userName=map.get("userName").toString();
									Data.getInstance().userName=map.get("userName").toString();
									Data.getInstance().mobile=map.get("mobile").toString();
									tvUser_name.setText(userName);
									String mobile=map.get("mobile").toString();
									if(mobile.length()==11){
										String maskNumber = (mobile.substring(0,3))+"****"+(mobile.substring(7,mobile.length()));
										tvUser_tel.setText(maskNumber);
									}else{
										tvUser_tel.setText(mobile);
									}
									
									
									//显示图片
									if(icon!=null&&!icon.equals("")){
										
										try {
											ImageLoader.getInstance().displayImage(Define.BASEADDR1 + icon,
													  ivI_image, Define.getDisplayImageOptions());
									  	} catch (Exception e) {
											e.printStackTrace();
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
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	
	/**
	 * 选择图库
	 */
	 public void gallery(){
		    // Picks any image type. The chosen Uri comes back under PHOTO_REQUEST_GALLERY and is
		    // then sent to crop.
		    Intent intent = new Intent(Intent.ACTION_PICK);
		    intent.setType("image/*");
		    act.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
	 
	 /**
		 * 拍照获取图片
		 */
	   public void camera(){
		    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    //判断存储卡是否可以用，可用进行存储
		    if (hasSdcard()) {
		       intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
		      .getExternalStorageDirectory(), PHOTO_FILE_NAME)));}
		    act.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	   }
	   
	   /**
		 * 剪切图片
		 */
	   private void crop(Uri uri) {
		    // 裁剪图片意图
		    Intent intent = new Intent("com.android.camera.action.CROP");
		    // The crop is square (aspect 1:1) with a 250x250 output. return-data asks for the
		    // cropped bitmap in the "data" extra, which the PHOTO_REQUEST_CUT branch reads.
		    intent.setDataAndType(uri, "image/*");
		    intent.putExtra("crop", "true");
		   //裁剪框的比例
		    intent.putExtra("aspectX", 1);
		    intent.putExtra("aspectY", 1);
		//裁剪后输出图片的尺寸大小
		    intent.putExtra("outputX", 250);
		    intent.putExtra("outputY", 250);
		    intent.putExtra("outputFormat", "JPEG");// 图片格式
		    intent.putExtra("noFaceDetection", true);//取消人脸识别
		    intent.putExtra("return-data", true);
		    act.startActivityForResult(intent, PHOTO_REQUEST_CUT);
		   }
		 /**
		   * 判断sdcard是否被挂载
		   */
	   private boolean hasSdcard() {
		  // True only for MEDIA_MOUNTED. A read-only mount and any other state count as
		  // unavailable.
		  if (Environment.getExternalStorageState().equals(
		android.os.Environment.MEDIA_MOUNTED)) {
		return true;
		  } else {
		return false;
		 }
		 }
	   
	   
		//返回数据
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// The result-code checks are separate ifs, not else-ifs, so they run in addition to
			// the request-code routing below. Code 30 opens Login and then refreshes, code 33
			// refreshes only the name from Data, codes 2 and 24 call show, and code 334 re-checks
			// the read state.
			if(resultCode==30){
				showLogin();
				show();
			}
			
			if(resultCode==33){
				tvUser_name.setText(Data.getInstance().userName);
			}
			
			if(resultCode==2){
				show();
			}
			
			if(resultCode==24){
				show();
			}
			
			if(resultCode==334){
				
				showRead();
				
			}

		    // A null Intent from the gallery means nothing was picked, so crop is skipped.
		    if (requestCode==PHOTO_REQUEST_GALLERY) {
		      //从相册返回的数据
		      if (data != null) {
		       // 得到图片的全路径
		       Uri uri = data.getData();
		       crop(uri);
		    }
		   } else if (requestCode==PHOTO_REQUEST_CAMERA) {
		    //从相机返回的数据
		    if (resultCode != Activity.RESULT_CANCELED) {  
		     if (hasSdcard()) {
		      tempFile = new File(Environment.getExternalStorageDirectory(),
		    PHOTO_FILE_NAME);
		    crop(Uri.fromFile(tempFile));
		    }
		    }

		   } else if (requestCode == PHOTO_REQUEST_CUT) {
		    // The cropped bitmap is scaled to 150x150 and saved as JPEG at quality 100 under
		    // Define.getPathBase(). It is shown at once, before the upload, and is not reverted if
		    // the upload fails.
		    if (resultCode != Activity.RESULT_CANCELED) {  //未取消
		     // 从剪切图片返回的数据
				     fileUlr=Define.getPathBase()+PHOTO_FILE_NAME;
				     bm = data.getParcelableExtra("data");   
				        //压缩图片
				     bm=ImageUtils.scaleBitmap(bm,150,150);  
				        //保存图片
				        ImageUtils.saveJPEGImage(fileUlr,bm,bm.getWidth(),bm.getHeight(), 100);  
					    // This local copy fixes the path for the worker thread, so a later crop
					    // that reassigns fileUlr does not change which file this upload sends.
					    String iconPath=fileUlr;
		     ivI_image.setImageBitmap(bm);
				       
		     //修改用户头像
				      new Thread(new Runnable() {
							@Override
							public void run() {
								
								try {
								JSONObject jsobj;
								progressDlgEx.simpleModeShowHandleThread();
								jsobj=BaseDataService.alertIcon(Data.getInstance().userId,iconPath);
								final int code=jsobj.getInt("code");
								final String msg=jsobj.getString("msg");
								mHandler.post(new Runnable() {		
									@Override
									public void run() {
										// The server message appears only on failure. Success
										// (code 100) is silent.
										if (code != 100) {
											DialogUtils.showPopMsgInHandleThread(act,mHandler, msg);
										}
									}
								});
								
								} catch (NetConnectionException e) {
									e.printStackTrace();
									Data.getInstance().showTishiText(act, "网络连接失败，请稍后重试..");
								} catch (JSONException e) {
									e.printStackTrace();
									Data.getInstance().showTishiText(act, "数据异常，请稍后重试..");
								}finally{
									progressDlgEx.closeHandleThread();
								}
								
							}
						}).start();
		    }

		   }

		}
	   
		/**
		 * Uses request code 0 like the other screens. What Login returns is handled through its
		 * result code in onActivityResult.
		 */
		private void showLogin(){   	
			Intent intent=new Intent();
			intent.setClass(act, Login.class);
			act.startActivityForResult(intent, 0);
			}
		
		
		/**
		 * The QR bitmap is 300x300, which means a pixel array of 90,000 ints.
		 */
		private int QR_WIDTH=300, QR_HEIGHT=300; 

	/**
	 * 用字符串生成二维码
	 * @param url
	 * @return
	 */
    public Bitmap createQRImage(String url)
    {
		try 
		{
			//判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) 
			{
			    return null;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		    //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		    BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
		       //二维矩阵转为一维像素数组,也就是一直横着排了
		       int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
		       // Row-major layout: the index is y*300+x, so x=5, y=2 lands at 605. Set modules
		       // become opaque black and the rest opaque white.
		       for (int y = 0; y < QR_HEIGHT; y++) 
		       {
		           for (int x = 0; x < QR_WIDTH; x++) 
		           {
		               if (matrix.get(x, y)) 
		               {
		                   pixels[y * QR_WIDTH + x] = 0xff000000;
		               }else{
		            	   pixels[y * QR_WIDTH + x] = 0xffffffff;
		               }
		           }
		       }
		       // ARGB_8888 matches the 32-bit ARGB ints written to the array.
		       Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888); 
		       //通过像素数组生成bitmap
		       bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
		       return bitmap;
		   } catch (Exception e) {
			   try 
			   {  
				   e.printStackTrace();  
			   } catch (Exception e1) {  
				   e1.printStackTrace();  
			   }	
		  }
		   return null;	
   }

		@Override
		public void onResume() {
			
	    	// Each time the host resumes, the login state and profile are refreshed and the unread
	    	// indicator is re-checked. Both calls run their own worker thread.
	    	show();
	    	showRead();
	    	
		}

		

}
