/*
 * Shows three carpool preference switches (music, pets, smoking) and saves each change to the
 * server. The initial states come in as boolean intent extras, are drawn by fillContent, and go
 * back to the caller with result code 11 when the back button is pressed. Each tap flips its field
 * and starts SwitchUserFavTask, which posts all three current flags. Its OnResult callback flips
 * the field back if the server did not confirm it.
 */
package com.solvevan.pinche.activity.center;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

public class UserFavUI extends BaseActivity implements IActivity{
	
	ImageView musicImg,petsImg,smokeImg;
	View musicPanel,petsPanel,smokePanel;
	/**
	 * The preference state shared by the click handlers, the upload task and the back-button
	 * result; each defaults to false when its extra is missing.
	 */
	boolean likemusic,likepet,smoke;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_fav);
		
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
		Intent intent = getIntent();
		this.likemusic 	   = intent.getBooleanExtra("likemusic", false);
		this.likepet   	   = intent.getBooleanExtra("likepet", false);
		this.smoke     	   = intent.getBooleanExtra("smoke", false);
	}

	@Override
	public void initViews() {
		setCustomTitle("拼车爱好");
		setBackbuttonVisible(true);
		musicPanel = findViewById(R.id.fav_music_panel);
		petsPanel  = findViewById(R.id.fav_pets_panel);
		smokePanel = findViewById(R.id.fav_smoke_panel);
		musicImg = (ImageView) findViewById(R.id.fav_music_img);
		petsImg  = (ImageView) findViewById(R.id.fav_pets_img);
		smokeImg = (ImageView) findViewById(R.id.fav_smoke_img);
	}
	
	public void fillContent(){
		musicImg.setImageResource(likemusic ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);
		petsImg.setImageResource(likepet ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);
		smokeImg.setImageResource(smoke ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);
	}

	@Override
	public void initEvents() {
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Returns the current flags, including any change the server has confirmed, so the
				// caller can refresh without reloading.
				Intent data = new Intent();
				data.putExtra("likemusic", likemusic);
				data.putExtra("likepet", likepet);
				data.putExtra("smoke", smoke);
				
				setResult(11,data);
				
				finish();
				
			}
		});
		musicPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipped before the request because doInBackground reads these fields to build
				// the request.
				likemusic = !likemusic;
				
				musicImg.setImageResource(likemusic ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);
				
				new SwitchUserFavTask(new OnResult() {
					
					@Override
					public void result(boolean success) {
						// On failure the earlier change is undone and the icon redrawn, so the
						// screen matches what the server holds.
						if(!success){
							likemusic = !likemusic;
						}
						musicImg.setImageResource(likemusic ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);
					}
				}).execute();
			}
		});
		
		petsPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				likepet = !likepet;
				
				petsImg.setImageResource(likepet ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);
				
				new SwitchUserFavTask(new OnResult() {
					
					@Override
					public void result(boolean success) {
						if(!success){
							likepet = !likepet;
						}
						petsImg.setImageResource(likepet ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);
					}
				}).execute();
			}
		});
		
		smokePanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				smoke = !smoke;
				
				// Unlike the other two switches, the smoke icon is not redrawn here, only when the
				// request answers.
				new SwitchUserFavTask(new OnResult() {
					
					@Override
					public void result(boolean success) {
						if(!success){
							smoke = !smoke;
						}
						smokeImg.setImageResource(smoke ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);
					}
				}).execute();
				
			}
		});
		
	}
	/**
	 * Reports success or failure to its OnResult; success requires the reply's type to be "1".
	 */
	class SwitchUserFavTask extends AsyncTask<Void, Void, Void> {

		String type,msg;
		OnResult command;
		SwitchUserFavTask(OnResult command){
			this.command = command;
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
			
			if("1".equals(type)){
				showCustomToast("保存成功!");
				if(command != null){
					command.result(true);
				}
			}else {
				if(command != null){
					command.result(false);
				}
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else {
					showCustomToast("网络异常!");
				}
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			String url = Net.URL + "phoneapp/user/uploadUserImage.do";
			
			String userid = SharedPreferencesUtil.getString("userid", "");
			
			// Sends no file, only the user id and each flag as "1" or "0", for example music on,
			// pets off, smoke off gives "1", "0", "0".
			String content = HttpPostClient.sendReqFile(url, null, null, 
					new String[]{"userid","likemusic","likepet","smoke"},
					new String[]{userid,likemusic ? "1" : "0",likepet ? "1" : "0" ,smoke ? "1" : "0"});
			
			if(StringUtils.isNotBlank(content)){
				JSONObject json;
				try{
					json = JSONObject.parseObject(content);
					type = json.getString("type");
					msg  = json.getString("msg");
					
				}catch(Exception e){
					
				}
			}
			return null;
		}
	}
	/**
	 * Callback run on the UI thread from onPostExecute, receiving true only when the server
	 * confirmed the change.
	 */
	public interface OnResult{
		void result(boolean success);
	}
}
