/*
 * Shows a splash image, then, after a delay or on a tap, routes to the intro, login or main screen
 * depending on two stored preference values. onCreate queues message 11 on the handler, which
 * picks the target and finishes this screen. Meanwhile a background task fetches the guide config,
 * stores its delay for later launches and swaps in a cached splash image when one exists.
 */
package com.solvevan.pinche.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.reglogin.LoginActivity;
import com.solvevan.pinche.entity.GuidePager;
import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.GuideCfgUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.ShortcutUtils;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.UrlPatternUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WelcomeActivity extends BaseActivity {

	ImageView welcomeImg;
	/**
	 * Handles only message 11. A blank frist_boot goes to AppIntroduceActivity; otherwise a
	 * non-blank userid picks NavMainActivity and a blank one picks LoginActivity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				String firstBoot = SharedPreferencesUtil.getString("frist_boot",
						"");
				Class c = AppIntroduceActivity.class;
				if (StringUtils.isNotBlank(firstBoot)) {
					String userid = SharedPreferencesUtil.getString("userid", "");
					if (StringUtils.isNotBlank(userid)) {
						c = NavMainActivity.class;
					} else {
						c= LoginActivity.class;
					}
				}
				startActivity(new Intent(WelcomeActivity.this, c));
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initViews();
		initEvents();
		// LoadPagerTask writes this value during an earlier launch, so a new delay takes effect on
		// the next start. A value of 100 ms or less, or one that fails to parse, queues no
		// message, which leaves the tap as the only way on. With nothing stored, the delay is 1500
		// ms.
		String string = SharedPreferencesUtil.getString("welcome_page_delay", "");
		if(StringUtils.isNotBlank(string)){
			try{
				int delayTime=Integer.parseInt(string);
				if(delayTime>100){
					handler.sendEmptyMessageDelayed(11, delayTime);
				}
			}catch(Exception e){}
		}else{
			handler.sendEmptyMessageDelayed(11, 1500);
		}
		
		if(!ShortcutUtils.hasShortcut(this)){
			ShortcutUtils.addShortcut(this);
		}
		new LoadPagerTask().execute();
	}

	public void initViews() {
		welcomeImg=(ImageView) findViewById(R.id.welcome_img);
	}

	public void initEvents() {
		welcomeImg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Removing the queued message first stops navigation from running twice when the
				// user taps before the delay ends.
				handler.removeMessages(11);
				handler.sendEmptyMessage(11);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Drops a pending message so no screen is started after this one is destroyed.
		handler.removeMessages(11);
		super.onDestroy();
	}
	
	
	class LoadPagerTask extends AsyncTask<Void, Void, Void>{
		GuidePager guidePager;
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(StringUtils.isNotBlank(guidePager.welcomePager)){
				if(guidePager.delayTime>0){
					SharedPreferencesUtil.putString("welcome_page_delay", guidePager.delayTime+"");
				}
				// The cached image file is named by the pattern taken from the image URL; if that
				// file does not exist yet, the layout's default image stays.
				String n=UrlPatternUtils.getPattern(guidePager.welcomePager);
				String path=FileUtils.GUIDE_IMAGE_PATH+n;
				File f=new File(path);
				if(f.exists()){
					try {
						FileInputStream in=new FileInputStream(f);
						try {
							Drawable d=Drawable.createFromStream(in, "src");
							welcomeImg.setImageDrawable(d);
						} finally {
							try { in.close(); } catch (IOException e) {}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			guidePager=GuideCfgUtils.getGuidePager();
			return null;
		}
	}
}
