/*
 * Shows and edits one user's car record, then posts it to the server. onCreate reads the intent
 * (an "isnew" flag and an optional serialized TCarinfo), binds views, and wires listeners. For an
 * existing car it fetches the record with LoadCarinfoTask; for a new one it shows the passed
 * object. Every picker, the seat buttons and the text editors write into the shared car field.
 * SaveCarinfoTask sends that object as multipart form data. onActivityResult also handles gallery
 * and camera results, compressing the chosen photo in the background with CompressPhotoTask.
 */
package com.solvevan.pinche.activity.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.EditMsgUI;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.dialog.ChooseListDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.dialog.MyProgressDialog;
import com.solvevan.pinche.entity.TCarinfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.PhotoUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class UserCarUI extends BaseActivity implements IActivity {

	TextView cartypeTv;
	
	TextView carColorTv;
	ImageView decreaseImg;
	
	ImageView increaseImg;
	
	TextView seatNumTv;
	
	TextView vehiclePreTv;
	TextView  carbrandTv;
	
	TextView vehicleNoTv;
	
	TextView carcomfortTv;
	
	/**
	 * Request codes for EditMsgUI. onActivityResult tells the brand result from the plate-number
	 * result by these, so they must stay distinct from each other and from the photo codes 0 and
	 * 1.
	 */
	final int EDIT_CARBLANCE=10;
	final int EDIT_VEHICLENO=12;
	
	/**
	 * Static lookups from the server's dictionary codes to display labels. The same code-to-label
	 * pairs appear in CAR_TYPES/CAR_TYPES_DICT_ID and COMFORTS/COMFORTS_DICT_ID, so a change in
	 * one place must be mirrored in the other.
	 */
	public static HashMap<String, String> carTypeMap =  new HashMap<String, String>();
	public static HashMap<String, String> comfortsMap =  new HashMap<String, String>();
	
	String camerFilePath;

	
	boolean isnew;
	
	String carid;
	
	String[] CAR_TYPES = new String[] { "出租车", "私家车", "面包车", "中巴车", "大巴车","货车", "其它" };
	
	/**
	 * Parallel to CAR_TYPES by index: the codes skip from "6" to "9", so picking index 6 stores
	 * "9", not "7".
	 */
	String[] CAR_TYPES_DICT_ID = new String[] { "1", "2", "3", "4", "5", "6", "9" };
	
	static {
		
		carTypeMap.put("1", "出租车");
		carTypeMap.put("2", "私家车");
		carTypeMap.put("3", "面包车");
		carTypeMap.put("4", "中巴车");
		carTypeMap.put("5", "大巴车");
		carTypeMap.put("6", "货车");
		carTypeMap.put("9", "其它");
		
		
		comfortsMap.put("1", "一般");
		comfortsMap.put("2", "舒适");
		comfortsMap.put("3", "奢华");
		
	}
	
	
	String[] COLORS = new String[] { "黑色", "白色", "浅灰色", "黄色", "红色","淡紫色", "粉红色", "绿色", "蓝色", "棕色", "银色", "金色","橙色", "淡蓝色", "草绿色", "酒红色", "深蓝色", "深灰色","碧绿色", "其它" };
	
	String[] PROVINCE_PRES = new String[]{"京", "津", "冀", "晋", "蒙", "辽", "吉", "黑", "沪", "苏", "浙", "皖", "闽"
			, "赣", "鲁", "豫", "鄂", "湘", "粤", "桂", "琼", "渝", "川", "贵", "云", "藏", "陕", "甘", "青", "宁", "新", "台"};
	
	String[] COMFORTS = new String[] { "一般", "舒适", "奢华"};
	String[] COMFORTS_DICT_ID = new String[] { "1", "2", "3"};

	
	
	/**
	 * The single model every picker and editor writes into, and the object SaveCarinfoTask sends.
	 * LoadCarinfoTask replaces it with the server copy.
	 */
	TCarinfo car = new TCarinfo();
	
	/**
	 * Last plate number shown or edited; it is passed back to EditMsgUI as the starting text.
	 */
	String vehicleNo;
	
	/**
	 * Last brand text shown or edited; it is passed back to EditMsgUI as the starting text.
	 */
	String carblance;
	
	
	Button buttonRight=null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_car);

        initParams();
		
		initViews();

		initEvents();

		// initParams must run before this check, because it sets isnew and carid, which
		// LoadCarinfoTask sends.
		if (!isnew) {
			new LoadCarinfoTask().execute();
		} else {

			fillContent();
		}

	}



	private void initParams() {
		
		Intent intent= getIntent();
		
		// Defaults to false, so a caller that omits the flag gets the load-from-server path.
		isnew=intent.getBooleanExtra("isnew", false);
		
		car = (TCarinfo)intent.getSerializableExtra("car");
		
		
		// The null check guarantees car is never null after this method. An existing car's id
		// becomes carid, the key LoadCarinfoTask requests.
		if(car!=null){
			carid=car.id;
		}else{
			car = new TCarinfo();
		}
		
		
	}
	
	
	/**
	 * Copies the car fields into the views and the vehicleNo/carblance fields. Type and comfort
	 * are stored as codes and shown through the static maps.
	 */
	public void fillContent(){
		
		if (car != null) {

			vehicleNo = car.carnumber;
			vehicleNoTv.setText(car.carnumber);
			carColorTv.setText(car.carcolor);
			
			
			if (StringUtils.isNotBlank(car.carprovince)) {
				vehiclePreTv.setText(car.carprovince);
			} else {
				// A blank province shows a placeholder prompt instead of an empty label.
				vehiclePreTv.setText("选择");
			}

			seatNumTv.setText(String.valueOf(car.seatnum));

			if (StringUtils.isNotBlank(car.cartype)) {
				// The stored code is translated for display; for example, "2" shows the second
				// CAR_TYPES label.
				cartypeTv.setText(carTypeMap.get(car.cartype));
			}
			
			if(StringUtils.isNotBlank(car.carcomfort)){
				carcomfortTv.setText(comfortsMap.get(car.carcomfort));
			}

			carblance = car.carbrand;
			carbrandTv.setText(carblance);

		}
	}
	
	
	
	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("用户车辆信息");
		
		buttonRight=(Button)findViewById(R.id.button_right);
		buttonRight.setText("保存");
		
		buttonRight.setVisibility(View.VISIBLE);
		
		cartypeTv = (TextView)findViewById(R.id.cartype_tv);
		carColorTv =  (TextView)findViewById(R.id.carcolor_tv);
		decreaseImg=(ImageView)findViewById(R.id.decrease_img);
		
		increaseImg=(ImageView)findViewById(R.id.increase_img);
		
		seatNumTv=(TextView)findViewById(R.id.seatnum_tv);
		
		vehiclePreTv=(TextView)findViewById(R.id.vehiclepre_tv);
		vehicleNoTv= (TextView)findViewById(R.id.vehicleno_tv);
		
		carcomfortTv=(TextView)findViewById(R.id.carcomfort_tv);
		
		// The brand is shown in a TextView bound to the carblance_et id; its text is read back
		// when saving.
		carbrandTv = (TextView)findViewById(R.id.carblance_et);
		
		// Runs after initParams, so car is always non-null here. The seat count therefore starts
		// at 4 whatever the passed car held; only a server load in LoadCarinfoTask replaces it.
		if(car!=null){
			car.seatnum=4;
		}
	}

	@Override
	public void initEvents() {
		String[] ss = new String[] { "拍摄", "从相册获取" };
		
		findViewById(R.id.button_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Brand and plate are read from the views at click time rather than from car.
				// SaveCarinfoTask's constructor copies them into car before the request starts.
				String carbrand=carbrandTv.getText().toString();
				String vehicleNo=vehicleNoTv.getText().toString();
				
				new SaveCarinfoTask(carbrand, vehicleNo).execute();
			}
		});
		
		findViewById(R.id.carblance_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(UserCarUI.this, EditMsgUI.class);
				intent.putExtra("content", carblance);
				// EditMsgUI limits the brand to 16 characters and the plate to 7 (see the plate
				// listener below).
				intent.putExtra("maxLength", 16);
				startActivityForResult(intent, EDIT_CARBLANCE);
				
			}
		});
		
		vehicleNoTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserCarUI.this, EditMsgUI.class);
				intent.putExtra("content", vehicleNo);
				// The hint shows the plate without a province prefix, which is chosen separately
				// through vehiclePreTv.
				intent.putExtra("hint", "(示例)A12345");
				intent.putExtra("maxLength", 7);
				
				startActivityForResult(intent,EDIT_VEHICLENO);
				
			}
		});
		
		decreaseImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count never drops below 1; at 1 a further tap does nothing.
				if(car.seatnum>1){
					car.seatnum-=1;
					seatNumTv.setText(""+car.seatnum);
				}
				
			}
		});
		
		increaseImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The upper guard stops the int from overflowing; there is no smaller cap.
				if(car.seatnum<Integer.MAX_VALUE){
					car.seatnum+=1;
					seatNumTv.setText(""+car.seatnum);
				}
				
			}
		});
		
		carcomfortTv.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				
				ChooseListDialog dialog = new ChooseListDialog(UserCarUI.this,
						COMFORTS, new IDialogListener() {
							@Override
							public void onSelect(final Context ctx,
									IDialogEvent event, Object... params) {
								// The dialog reports the chosen row index in params[0]. The index
								// picks both the code to store and the label to show from the
								// parallel arrays; for example, index 2 stores "3".
								if (IDialogEvent.CHOOSE == event && params!=null && params.length>0) {
									int icarComfort = (Integer)params[0];
									car.carcomfort =COMFORTS_DICT_ID[icarComfort];
									
									String carComfort = COMFORTS[icarComfort];
									
									carcomfortTv.setText(carComfort);
									
								}
							}
				});
				
				
				dialog.show();
			}
		});
		
		
		vehiclePreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ChooseListDialog dialog = new ChooseListDialog(UserCarUI.this,
						PROVINCE_PRES, new IDialogListener() {
							@Override
							public void onSelect(final Context ctx,
									IDialogEvent event, Object... params) {
								if (IDialogEvent.CHOOSE == event && params!=null && params.length>0) {
									int sel = (Integer)params[0];
									// The province is stored as the label text itself, not as a
									// code.
									car.carprovince = PROVINCE_PRES[sel];
									vehiclePreTv.setText(car.carprovince);
									
								}
							}
				});
				
				
				dialog.show();
			}
		});
		
		findViewById(R.id.carcolor_panel).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							ChooseListDialog dialog = new ChooseListDialog(UserCarUI.this,
									COLORS, new IDialogListener() {
										@Override
										public void onSelect(final Context ctx,
												IDialogEvent event, Object... params) {
											if (IDialogEvent.CHOOSE == event && params!=null && params.length>0) {
												int sel = (Integer)params[0];
												// Colour is also stored as its label text, so the
												// server receives the string shown to the user.
												car.carcolor = COLORS[sel];
												carColorTv.setText(car.carcolor);
												
											}
										}
							});
							
							
							dialog.show();
						}
			});
		
		findViewById(R.id.cartype_panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseListDialog dialog = new ChooseListDialog(UserCarUI.this,
						CAR_TYPES, new IDialogListener() {
							@Override
							public void onSelect(final Context ctx,
									IDialogEvent event, Object... params) {
								if (IDialogEvent.CHOOSE == event && params!=null && params.length>0) {
									int icarType =(Integer) params[0];
									
									// The index maps to a dictionary code through
									// CAR_TYPES_DICT_ID, e.g. index 6 stores "9".
									car.cartype = CAR_TYPES_DICT_ID[icarType];
									
									String carType =CAR_TYPES[icarType];
									
									
									cartypeTv.setText(carType);
									
								}
							}
				});
				
				
				dialog.show();
			}
		});
		
		// backBtn comes from BaseActivity; back simply finishes without saving.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		
           super.onActivityResult(requestCode, resultCode, data);
		
		
		    if(requestCode==EDIT_CARBLANCE){
		    	// A null result Intent leaves the previous brand and its display unchanged; the
		    	// same holds for the plate below.
		    	if(data!=null){
					 carblance =data.getStringExtra("msg");
					 
					 carbrandTv.setText(carblance);
					 
				 }
		    }else if(requestCode==EDIT_VEHICLENO){
		    	if(data!=null){
					 vehicleNo =data.getStringExtra("msg");
					 
					 vehicleNoTv.setText(vehicleNo);
					 
				 }
		    }
			
	
			// Request code 0 is a gallery pick. It is ignored unless the result is OK and carries
			// a content Uri.
			if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
				// 从相册返回的数据
				if (data == null || data.getData() == null) {
					return;
				}
				if (!FileUtils.isSdcardExist()) {
					showCustomToast("SD卡不可用,请检查");
					return;
				}
	
				Uri uri = data.getData();

				String[] proj = { MediaStore.Images.Media.DATA };
				// The content Uri is resolved to a file path through the MediaStore DATA column;
				// managedQuery ties the cursor's lifetime to this activity.
				Cursor cursor = this.managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
	
						String path = cursor.getString(column_index);

						if (path != null) {
						    MyProgressDialog dialog = new MyProgressDialog(this,"图片处理中..");
							dialog.show();
							new CompressPhotoTask(dialog, path).execute();
						}

					}
				}
	
			}
	
			// Request code 1 is a camera capture; the photo is read from camerFilePath rather than
			// from the result Intent.
			if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
	
				MyProgressDialog dialog = new MyProgressDialog(this,
						"图片处理中..");
				dialog.show();
				new CompressPhotoTask(dialog, camerFilePath).execute();
	
			}   
	}

	
	/**
	 * Builds a file name from a random number 0–99 zero-padded to three digits, an underscore, a
	 * yyMMddhhmmss timestamp and the suffix. Random 7 with suffix "face" gives "007_" + timestamp
	 * + "face". The hh pattern is a 12-hour clock, so morning and evening times can produce the
	 * same stamp.
	 */
	public static String createChatImgName(String suffix) {
		SimpleDateFormat sf = new SimpleDateFormat("yyMMddhhmmss");

		Random r = new Random();

		int rand = r.nextInt(100);

		return String.format("%03d", rand) + "_" + sf.format(new Date())
				+ suffix;
	}

	/**
	 * Compresses, rotates and saves a photo off the UI thread, then closes the progress dialog the
	 * caller has already shown.
	 */
	class CompressPhotoTask extends AsyncTask<Void, Void, Void> {

		String compressImagePath = null;
		MyProgressDialog dialog;
		Bitmap imageBm;

		CompressPhotoTask(MyProgressDialog dialog, String compressImagePath) {
			this.dialog = dialog;
			this.compressImagePath = compressImagePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			String chatImageName = createChatImgName("face");
			// The image is scaled against a 1024 limit and then rotated by the file's recorded
			// orientation, so the saved copy is upright.
			imageBm = PhotoUtils.compressionPhoto(compressImagePath, 1024.0f);
			int degree = PhotoUtils.readPictureDegree(compressImagePath);
			if (degree != 0) {
				imageBm = PhotoUtils.rotaingImageView(degree, imageBm);
			}
			// The field is overwritten with the saved copy's path.
			compressImagePath = PhotoUtils.savePhotoToSDCard(imageBm,
					chatImageName);

			return null;
		}
	}
	
	
	
	
	class SaveCarinfoTask extends AsyncTask<Void, Void, Void> {
		String type;

		String msg;
		
		/**
		 * Writes brand and plate into car on the UI thread at construction, before doInBackground
		 * reads them.
		 */
		public SaveCarinfoTask(String carbrand,String vehicleNo){
			car.carbrand=carbrand;
			car.carnumber=vehicleNo;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingDialog("数据保存中...");

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			dismissLoadingDialog();

			// Type "1" means success. Otherwise the server's msg is shown, and if there is none, a
			// generic network error. That includes an empty response or a parse failure, which
			// leaves both fields null.
			if ("1".equals(type)){
				showCustomToast("保存成功");
			}else if(StringUtils.isNotBlank(msg)){
				showCustomToast(msg);
			}else{
				showCustomToast("网络异常!");
			}
			

		}

		@Override
		protected Void doInBackground(Void... params) {

			String url = Net.URL + "phoneapp/user/saveAndUploadCar.do";
			
			String userid = SharedPreferencesUtil.getString("userid", "");
			
			
			// no image is attached; the file part is sent empty
			File file = null;
			String content=null;
			
			
				// Field names and values are matched by position, so both arrays must keep the
				// same order and length. seatnum is sent as decimal text.
				content = HttpPostClient.sendReqFile(url, new String[]{"file"}, new File[]{file},  new String[]{"userid","id","carnumber","cartype","carbrand",
						"carcolor","carcomfort","insurance","seatnum","carprovince"
						},new String[]{userid,car.id,car.carnumber,car.cartype,car.carbrand,
							car.carcolor,car.carcomfort,car.insurance,car.seatnum+"",
							car.carprovince
	
            });
			
			
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);

					if (obj != null) {
						type = obj.getString("type");
						msg = obj.getString("msg");
					}
				} catch (Exception e2) {

				}

			}

			return null;

		}
	}
	
	class LoadCarinfoTask extends AsyncTask<Void, Void, Void> {
		String type;

		String msg;
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingDialog("数据请求中....");

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			dismissLoadingDialog();

			// Any result other than "1" shows a toast, but the views are still refreshed from
			// whatever car holds. After a failure that is the intent's car, or a new blank one.
			if (!"1".equals(type)) {
				showCustomToast(StringUtils.isNotBlank(msg) ? msg : "网络异常!");
			}
			
			// Repeats fillContent's copying so the refreshed car, replaced in the background,
			// reaches the views on the UI thread.
			if (car != null) {

				vehicleNo = car.carnumber;
				vehicleNoTv.setText(car.carnumber);
				carColorTv.setText(car.carcolor);
				
				if (StringUtils.isNotBlank(car.carprovince)) {
					vehiclePreTv.setText(car.carprovince);
				} else {
					vehiclePreTv.setText("选择");
				}

				seatNumTv.setText(String.valueOf(car.seatnum));

				if (StringUtils.isNotBlank(car.cartype)) {
					cartypeTv.setText(carTypeMap.get(car.cartype));
				}
				
				if(StringUtils.isNotBlank(car.carcomfort)){
					carcomfortTv.setText(comfortsMap.get(car.carcomfort));
				}

				carblance = car.carbrand;
				carbrandTv.setText(carblance);

			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			String url = Net.URL + "phoneapp/user/getCarDetail.do";

			String userid = SharedPreferencesUtil.getString("userid", "");
			
			// The request sends userid and carid. carid is null when the intent carried no car.
			String content = HttpPostClient.sendReq(url, new String[]{"userid","carid"},
					userid,carid);
			
			
			
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);

					if (obj != null) {
						type = obj.getString("type");
						msg = obj.getString("msg");

						if ("1".equals(type)) {
							JSONObject data = obj.getJSONObject("data");
							if (data != null) {
								// The whole car object is swapped out. Later picker and save
								// actions operate on this parsed instance.
								car=JSONParseFactory.parseTCarinfoJSONObject(data);
							}
						}
					}
				} catch (Exception e2) {
					// Resetting both fields makes onPostExecute show the generic network error for
					// a malformed response.
					type = null;
					msg = null;
				}

			}

			return null;

		}
	}
	
	
}
