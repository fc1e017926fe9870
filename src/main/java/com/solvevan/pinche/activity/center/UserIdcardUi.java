/*
 * Collects an 18-character ID card number and optional front and back photos, then uploads them
 * for verification. onCreate reads a TUserAuthentication extra, wires the views and lets
 * fillContent set the title and hide the photo panel and save button according to the verify flag.
 * Tapping a side panel records that side in selectType and starts either camera capture or a
 * gallery pick; onActivityResult then feeds the image path to CompressPhotoTask, which shrinks,
 * rotates and saves it and, on the UI thread, stores the new path and preview for that side. Save
 * runs BindCardnumTask, which posts the number and both files and on success returns result code
 * 11 with "uploadflag" and finishes.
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

public class UserIdcardUi extends BaseActivity implements IActivity {

	EditText idcardEt;
	ImageView idcardFrontImg;
	ImageView idcardBackImg;
	TextView idcardFrontTv;
	TextView idcardBackTv;
	Button saveBtn;
	View idcardPanel;
	/**
	 * Null when the "userAuthentication" extra is absent; fillContent then leaves the fields and
	 * the default title untouched.
	 */
	TUserAuthentication userAuthentication;
	
	public enum SelectType {
		front,back
	}
	
	/**
	 * Written just before a picker is launched and read later, both by the camera branch of
	 * onActivityResult and by CompressPhotoTask.onPostExecute, so it decides which side a returned
	 * image lands on.
	 */
	public SelectType selectType = SelectType.front;
	
	View frontPanel;
	View backPanel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run before initEvents and fillContent, because both dereference the view
		// fields it assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_useridcard);
		initParams();
		initViews();
		initEvents();
		fillContent();
	}
	public void initParams(){
		userAuthentication = (TUserAuthentication) getIntent().getSerializableExtra("userAuthentication");
	}
	
	/**
	 * Flags 1 and 2 hide the photo panel and save button so no new upload can be made; flags 0 and
	 * 3 keep them so the user can submit again; a null or unknown flag keeps the title set in
	 * initViews.
	 */
	public void fillContent(){
		if(userAuthentication != null){
			idcardEt.setText(userAuthentication.cardnum);
			if(userAuthentication.cardnumverifyflag != null){
				if(userAuthentication.cardnumverifyflag == 0){
					setCustomTitle("身份证认证(未认证)");
				}else if(userAuthentication.cardnumverifyflag == 1){
					setCustomTitle("身份证认证(认证中)");
					idcardPanel.setVisibility(View.GONE);
					saveBtn.setVisibility(View.GONE);
				}else if(userAuthentication.cardnumverifyflag == 2){
					setCustomTitle("身份证认证(已认证)");
					idcardPanel.setVisibility(View.GONE);
					saveBtn.setVisibility(View.GONE);
				}else if(userAuthentication.cardnumverifyflag == 3){
					setCustomTitle("身份证认证(认证失败)");
				}
			}
		}
	}
	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("身份证认证");
		saveBtn = (Button) findViewById(R.id.save_btn);
		idcardEt = (EditText) findViewById(R.id.identcard_et);
		idcardPanel = findViewById(R.id.idcard_panel);
		idcardFrontImg = (ImageView) findViewById(R.id.idendcard_front_img);
		idcardBackImg = (ImageView) findViewById(R.id.idendcard_back_img);
		idcardFrontTv = (TextView) findViewById(R.id.idendcard_front_tv);
		idcardBackTv = (TextView) findViewById(R.id.idendcard_back_tv);
		frontPanel = findViewById(R.id.idendcard_front_panel);
		backPanel = findViewById(R.id.idendcard_back_panel);
	}

	@Override
	public void initEvents() {
		frontPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String items [] = new String[] { "拍摄", "从相册获取" };
				
				//身份证正面照片选择
				new ChooseListDialog(UserIdcardUi.this, items, new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event,
							Object... params) {
						if(IDialogEvent.CHOOSE == event){
							if(params != null && params.length > 0){
								// The dialog is expected to pass the chosen index as an Integer in
								// params[0]; index 0 matches "拍摄" and index 1 matches "从相册获取" in
								// the items array.
								int position = (Integer) params[0];
								selectType = SelectType.front;
								// For the camera, takePicture returns the target path right away
								// and it is stored now, because the camera branch of
								// onActivityResult reads this field rather than the returned
								// Intent.
								if(position == 0){
									//拍摄
									idcardFrontFilePath = PhotoUtils.takePicture(UserIdcardUi.this);
								}else if(1 == position){
									//相册获取
									PhotoUtils.selectPhoto(UserIdcardUi.this);
								}
							}
						}
					}
				}).show();
				
			}
		});
		backPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String items [] = new String[] { "拍摄", "从相册获取" };
				
				//身份证背面照片选择
				new ChooseListDialog(UserIdcardUi.this, items, new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event,
							Object... params) {
						if(IDialogEvent.CHOOSE == event){
							if(params != null && params.length > 0){
								int position = (Integer) params[0];
								selectType = SelectType.back;
								// Same flow as the front panel, but the camera path goes into
								// idcardBackFilePath.
								if(position == 0){
									//拍摄
									idcardBackFilePath = PhotoUtils.takePicture(UserIdcardUi.this);
								}else if(1 == position){
									//相册获取
									PhotoUtils.selectPhoto(UserIdcardUi.this);
								}
							}
						}
					}
				}).show();
			}
		});
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String idcard = idcardEt.getText().toString();
				// Only the number is checked, for being non-blank and exactly 18 characters; the
				// photos are not required, and a blank path becomes a null entry in the upload's
				// file array.
				if(StringUtils.isNotBlank(idcard) && idcard.length() == 18){
					//网络请求
					new BindCardnumTask(idcardFrontFilePath, idcardBackFilePath, idcard).execute();
				}else{
					showCustomToast("请输入身份证号码!");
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

        // Request code 0 is handled as a gallery pick: the returned content Uri is resolved to a
        // file path through the MediaStore DATA column. A null Intent, a missing Uri, no SD card,
        // an empty cursor or a null path each end the handling silently or with a toast, and no
        // image changes.
        if (requestCode == 0 ) {
        	if (data == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
            	if(data.getData() == null){
            		return;
            	}
                // 判断手机是否插入sd卡
                if (!FileUtils.isSdcardExist()) {
                	showCustomToast("SD卡不可用,请检查");
                    return;
                }
                Uri uri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = managedQuery(uri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first row of the query is used; the path found there becomes the
                    // input of CompressPhotoTask.
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        String columnPath = cursor.getString(column_index);
                        if (columnPath != null) {
                        	MyProgressDialog dialog = new MyProgressDialog(this, "图片处理中..");
                        	dialog.show();
                        	new CompressPhotoTask(dialog, columnPath).execute();
                        }
                    }
                }
            }
        }
        // Request code 1 is handled as a camera capture; the Intent is not read, and the path
        // stored when the capture started is used instead, so a blank stored path means nothing is
        // processed.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
        	if(selectType == SelectType.front){
        		if(StringUtils.isNotBlank(idcardFrontFilePath)){
        			MyProgressDialog dialog = new MyProgressDialog(this, "图片处理中..");
                	dialog.show();
                	new CompressPhotoTask(dialog, idcardFrontFilePath).execute();
        		}
        	}else if(selectType == SelectType.back){
        		if(StringUtils.isNotBlank(idcardBackFilePath)){
        			MyProgressDialog dialog = new MyProgressDialog(this, "图片处理中..");
                	dialog.show();
                	new CompressPhotoTask(dialog, idcardBackFilePath).execute();
        		}
        	}
        	
        }
        
	}
	 /**
	  * Each holds the raw capture path first and, once compression finishes, the path of the saved
	  * compressed copy; BindCardnumTask uploads whatever is here when save is pressed.
	  */
	 String idcardFrontFilePath;
	 String idcardBackFilePath;
	
    
    
    /**
     * 压缩图片，保存到内存卡
     *
     */
    class CompressPhotoTask extends AsyncTask<Void, Void, Void> {
        // 压缩成功的图片路径
        String compressImagePath = null;
        MyProgressDialog dialog;
        Bitmap imageBm;
        /**
         * path is the source image; doInBackground replaces it with the path of the saved copy,
         * which onPostExecute then publishes.
         */
        CompressPhotoTask(MyProgressDialog dialog,String path) {
            this.dialog = dialog;
            compressImagePath = path;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }


        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed whatever came back. The preview is set only when a path and a
            // bitmap were produced. The side comes from selectType at finish time, not at start.
            if( dialog != null){
            	dialog.dismiss();
            	dialog = null;
            }
            if (compressImagePath != null) {
            	if(imageBm != null){
            		if(selectType == SelectType.front){
            			idcardFrontFilePath = compressImagePath;
            			idcardFrontImg.setImageBitmap(imageBm);
            			idcardFrontTv.setVisibility(View.GONE);
            		}else if(selectType == SelectType.back){
            			idcardBackFilePath = compressImagePath;
            			idcardBackImg.setImageBitmap(imageBm);
            			idcardBackTv.setVisibility(View.GONE);
            		}
            		
            	}
            }
        }
 
        /**
         * The rotation angle is read from compressImagePath while it still names the source file,
         * before the field is overwritten with the saved copy's path, so these steps must keep
         * this order.
         */
        protected Void doInBackground(Void... params) {
            //创建图片文件名
            String chatImageName = createChatImgName("idcard");
            //压缩图片
            imageBm = PhotoUtils.compressionPhoto(compressImagePath,
                    1024);
            
            //获取旋转角度
            int degree = PhotoUtils.readPictureDegree(compressImagePath);
            //根据角度旋转图片
            if(degree != 0){
            	// A zero angle skips rotation, so the compressed bitmap is used as is.
            	imageBm = PhotoUtils.rotaingImageView(degree, imageBm);
            }
            //保存压缩完成的图片到内存卡
            compressImagePath = PhotoUtils.savePhotoToSDCard(imageBm,
            		chatImageName);
            return null;
        }
    }   
		
    /**
     * Builds a file name from three parts: a random number from 0 to 99 padded to three digits, an
     * underscore, and a 12-digit timestamp, with the suffix appended directly. A random value of 7
     * gives "007_", then the digits, then "idcard". The pattern uses hh, a 12-hour clock, so
     * morning and evening times share digits and the random prefix is all that separates them.
     */
    public static String createChatImgName(String suffix) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddhhmmss");
        Random r = new Random();
        int f = r.nextInt(100);
        return String.format("%03d", f) + "_" + sdf.format(new Date()) +suffix;
    }
    
    /**
     * Uploads the card number with the front and back files as one request and keeps the server's
     * "type" and "msg" for onPostExecute.
     */
    class BindCardnumTask extends AsyncTask<Void, Void, Void> {
		String msg;
		String type;
		String frontFile,backFile;
		String cardNum;
		public BindCardnumTask(String frontFile,String backFile,String cardNum){
			this.frontFile = frontFile;
			this.backFile = backFile;
			this.cardNum = cardNum;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Only type "1" counts as success; the caller receives result code 11 with uploadflag
			// true. Any other outcome shows the server message, or "网络异常!" when there is none,
			// including when no response came back or parsing failed.
			if("1".equals(type)){
				showCustomToast("上传成功,审核中!");
				Intent data = new Intent();
				data.putExtra("uploadflag", true);
				setResult(11,data);
				finish();
			}else{
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}

		protected Void doInBackground(Void... params) {
			// The front image is sent under "file" and the back under "backfile"; userid comes
			// from shared preferences and is an empty string when none is stored.
			String url = Net.URL+"phoneapp/user/bindCardnum.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String result = HttpPostClient.sendReqFile(url, new String[]{"file","backfile"},
					new File[]{StringUtils.isNotBlank(frontFile) ? new File(frontFile) : null,StringUtils.isNotBlank(backFile) ? new File(backFile) : null}, 
					new String[]{"userid","cardNum"}, new String[]{userid,cardNum});
			if(StringUtils.isNotBlank(result)){
				try{
					// A parse exception is swallowed, leaving type and msg null, so onPostExecute
					// takes the failure branch.
					JSONObject obj = JSONObject.parseObject(result);
					if(obj != null){
						type = obj.getString("type");
						msg = obj.getString("msg");
					}
				}catch(Exception ex){
					
				}
			}
			return null;
		}
	}
}
