/*
 * Lets the user enter a driver licence number, attach a photo of the licence and upload both for
 * verification. onCreate runs initParams, initViews, initEvents and fillContent in that order, so
 * the views exist before the events and the received verification state are applied. A photo is
 * taken with the camera or picked from the gallery, and onActivityResult hands it to
 * CompressPhotoTask. That task scales, rotates and re-saves the image off the UI thread and stores
 * the new path in camerFilePath. The save button then sends that file and the number through
 * BindDrivernumTask.
 */
package com.solvevan.pinche.activity.center;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.dialog.ChooseListDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.dialog.MyProgressDialog;
import com.solvevan.pinche.entity.TUserAuthentication;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.PhotoUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class UserDriverLicenseUi extends BaseActivity implements IActivity{
	
	Button saveBtn;
	EditText driverLicenseEt;
	ImageView imageView;
	/**
	 * Comes from the "userAuthentication" intent extra; when it is absent, fillContent leaves the
	 * form empty and the default title stays.
	 */
	TUserAuthentication userAuthentication;
	/**
	 * Shared by the camera flow, the compression task and the save button: it holds the camera
	 * target path at first, then the compressed copy, and saving is refused while it is blank.
	 */
	String camerFilePath;
	View driverPanel;
	TextView driverLicenseTv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_driverlicense);
		
		// 获取参数.
		initParams();
		
		// 初始化视图.
		initViews();
		
		// 初始化事件.
		initEvents();
		
		// 填充数据.
		fillContent();
		
	}
	
	public void initParams() {
		userAuthentication = (TUserAuthentication) getIntent().getSerializableExtra("userAuthentication");
	}

	/**
	 * Maps drivercodeverifyflag to the title: 0 not verified, 1 verifying, 2 verified, 3 failed.
	 * Null or any other value keeps the plain title set in initViews.
	 */
	public void fillContent() {
		if(userAuthentication != null){
			driverLicenseEt.setText(userAuthentication.drivercode);
			if(userAuthentication.drivercodeverifyflag != null){
				if(userAuthentication.drivercodeverifyflag == 0){
					setCustomTitle("驾驶证认证(未认证)");
				}else if(userAuthentication.drivercodeverifyflag == 1){
					setCustomTitle("驾驶证认证(认证中)");
					// While verification is pending or done, the photo panel and save button are
					// hidden, so no new upload can be started.
					driverPanel.setVisibility(View.GONE);
					saveBtn.setVisibility(View.GONE);
				}else if(userAuthentication.drivercodeverifyflag == 2){
					setCustomTitle("驾驶证认证(已认证)");
					driverPanel.setVisibility(View.GONE);
					saveBtn.setVisibility(View.GONE);
				}else if(userAuthentication.drivercodeverifyflag == 3){
					setCustomTitle("驾驶证认证(认证失败)");
				}
			}
		}
	}

	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("驾驶证认证");
		
		saveBtn 			= (Button) findViewById(R.id.save_btn);
		driverLicenseEt 	= (EditText) findViewById(R.id.driverlicense_et);
		imageView 			= (ImageView) findViewById(R.id.driverlicense_img);
		driverPanel 		= findViewById(R.id.driverlicense_panel);
		driverLicenseTv 	= (TextView) findViewById(R.id.driverlicense_tv);
		
	}

	@Override
	public void initEvents() {
		driverPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] items = new String[]{"拍摄","从相册获取"};
				ChooseListDialog dialog = new ChooseListDialog(UserDriverLicenseUi.this, items, new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						// params[0] is the index into items: 0 opens the camera, 1 opens the
						// gallery.
						if(IDialogEvent.CHOOSE == event && params != null && params.length > 0){
							int position = (Integer) params[0];
							if(position == 0){
								// The path is kept so that the request code 1 branch of
								// onActivityResult can find the captured file.
								camerFilePath = PhotoUtils.takePicture(UserDriverLicenseUi.this);
							}else if(1 == position){
								PhotoUtils.selectPhoto(UserDriverLicenseUi.this);
							}
						}
					}
				});
				dialog.show();
			}
		});
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 查验数据.
				String driverLicense = driverLicenseEt.getText().toString();
				if(StringUtils.isNotBlank(driverLicense)){
					// The number is checked first, so a blank number gives its own message even
					// when no photo has been chosen.
					if(StringUtils.isNotBlank(camerFilePath)){
						
						// 上传数据.
						new BindDrivernumTask(camerFilePath, driverLicense).execute();
						
					}else {
						showCustomToast("请上传驾驶证照片!");
					}
				}else {
					showCustomToast("请输入驾驶证号码!");
				}
				
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 获取图片.
		
		if(requestCode == 0){
			
			// Request code 0 is handled as a gallery pick; without a returned intent there is no
			// URI to resolve.
			if(data == null){
				return;
			}
			
			if(resultCode == RESULT_OK){
				if(data.getData() == null){
					return;
				}
				if(!FileUtils.isSdcardExist()) {
					showCustomToast("SD卡不可用,请检查");
					return;
				}
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询多媒体数据库
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					// 获得图片路径列的索引值
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						// 最后根据索引值获取图片路径
						String columnPath = cursor.getString(column_index);
						if(columnPath != null){
							// The dialog is handed to the task, which dismisses it in
							// onPostExecute.
							MyProgressDialog dialog = new MyProgressDialog(UserDriverLicenseUi.this,"图片处理中..");
							dialog.show();
							new CompressPhotoTask(dialog,columnPath).execute();
						}
					}
				}
			}
		}
		
		// 拍照结束.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The camera result carries no path, so the one stored when the capture was
				// started is used.
				if(StringUtils.isNotBlank(camerFilePath)){
					MyProgressDialog dialog = new MyProgressDialog(UserDriverLicenseUi.this,"图片处理中..");
					dialog.show();
					new CompressPhotoTask(dialog,camerFilePath).execute();
				}
			}
		}
	}
	/**
	 * Works on its path field in place: the constructor takes the source path, and doInBackground
	 * replaces it with the saved compressed file.
	 */
	class CompressPhotoTask extends AsyncTask<Void, Void, Void> {
		Bitmap imageBm;
		MyProgressDialog dialog;
		String compressImagePath = null;

		CompressPhotoTask(MyProgressDialog dialog,String path) {
			this.dialog = dialog;
			compressImagePath = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}

			if(compressImagePath != null){
				
				// camerFilePath and the preview change only when a bitmap was produced, so a
				// failed decode keeps the previous photo.
				if(imageBm != null){
					camerFilePath = compressImagePath;
					imageView.setImageBitmap(imageBm); // 显示新图片
					driverLicenseTv.setVisibility(View.GONE);
				}
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			String chatImageName = UserDriverLicenseUi.createChatImgName("idcard");
			float maxWidth = 1024.0F;
			// Scales the photo against a 1024 maximum width before saving, to keep the upload
			// small.
			imageBm = PhotoUtils.compressionPhoto(compressImagePath, maxWidth);
			int degree = PhotoUtils.readPictureDegree(compressImagePath);
			// Rotates by the angle read from the source file so the saved copy stands upright; an
			// angle of 0 skips the extra bitmap.
			if (degree != 0) {
				imageBm = PhotoUtils.rotaingImageView(degree,imageBm);
			}
			compressImagePath = PhotoUtils.savePhotoToSDCard(imageBm,chatImageName);
			return null;
		}
	}
	/**
	 * Builds "NNN_yyMMddhhmmss" plus the given suffix, where NNN is a zero-padded random 000 to
	 * 099; for example f = 7 gives the prefix "007_". "hh" is the 12-hour clock, so the random
	 * prefix is what keeps names from the same second apart.
	 */
	public static String createChatImgName(String usericonImgName) {
		String formatString = "yyMMddhhmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		int f = new Random().nextInt(100);
		
		return String.format("%03d", f) + "_" + sdf.format(new Date()) + usericonImgName;
		
	}
	/**
	 * Uploads the photo and the number; type and msg are filled from the JSON reply in the
	 * background and read on the UI thread afterwards.
	 */
	class BindDrivernumTask extends AsyncTask<Void, Void, Void> {

		String type,
			   msg,
			   file,
			   drivercode;
			
		public BindDrivernumTask(String file,String drivercode) {
			this.file 		= file;
			this.drivercode = drivercode;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			dismissLoadingDialog();
			
			// Only a type of "1" counts as success; it returns result code 11 with uploadflag true
			// to the caller and closes the screen.
			if("1".equals(type)){
				showCustomToast("操作完成");
				Intent data = new Intent();
				data.putExtra("uploadflag", true);
				setResult(11,data);
				finish();
			}else{
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else {
					showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String url = Net.URL + "phoneapp/user/bindDrivercode.do";
			
			String userid = SharedPreferencesUtil.getString("userid","");
			
			File photoFile = null;
			if(StringUtils.isNotBlank(file)){
				photoFile = new File(file);
			}
			
			// Multipart request: the photo under the field "file", plus userid taken from shared
			// preferences and drivercode.
			String content = HttpPostClient.sendReqFile(url, new String[]{"file"},
					new File[]{photoFile},	new String[]{"userid","drivercode"},new String[]{userid,drivercode});
			
			if(StringUtils.isNotBlank(content)){
				try{
					JSONObject obj = JSONObject.parseObject(content);
					if(obj != null){
						type = obj.getString("type");
						msg  = obj.getString("msg");
					}
				}catch(Exception e){
					
				}
			}
			
			return null;
		}
	}
	
}
