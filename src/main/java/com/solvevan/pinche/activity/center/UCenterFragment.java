/*
 * Builds the user-centre page. The layout is inflated once in onCreate and returned by
 * onCreateView, and a findViewById override searches that layout, so views can be bound and
 * listeners attached before the fragment's view is created. On each resume, fillContent reloads
 * the avatar, nickname and phone number from shared preferences, so edits made on other screens
 * show when the user returns. The avatar comes from a local file path if the file exists and
 * opens, otherwise from a remote path through FillImageFactory. The other panels each start one
 * activity.
 */
package com.solvevan.pinche.activity.center;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.BaseFragment;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.interperson.MyRecentChatUI;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UCenterFragment extends BaseFragment implements IActivity {
	
	ImageView userImg;
	TextView userNameTv;
	TextView userPhoneTv;
	
	/**
	 * Inflated without a parent; onCreateView returns this same instance every time it is called.
	 */
	View layout = null;
	LayoutInflater layoutInflater;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = LayoutInflater.from(getActivity());
		layout = layoutInflater.inflate(R.layout.activity_ucenter, null);
		initViews();
		initEvents();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return layout;
	}
	
	@Override
	public View findViewById(int id){
		return layout.findViewById(id);
	}
	
	public void initViews() {
		
		unReadMsgImg = (ImageView)findViewById(R.id.unread_img);
		
		userImg = (ImageView)findViewById(R.id.user_head_img);
		userNameTv = (TextView)findViewById(R.id.user_name_tv);
		userPhoneTv = (TextView)findViewById(R.id.user_phone_tv);
		
	}
	
	public void onResume() {
		super.onResume();
		fillContent();
	}

	public void fillContent(){
		// Set once the local photo has been read, so the remote image is not loaded over it.
		boolean flag = false;
		
		//本地图片
		String photoUrlPath = SharedPreferencesUtil.getString("userlocal_photopath", "");
		if (StringUtils.isNotBlank(photoUrlPath)){
			File file = new File(photoUrlPath);
			if (file.exists()){
				Bitmap bm;
				FileInputStream in = null;
				try {
					in = new FileInputStream(file);
					bm = BitmapFactory.decodeStream(in);
					userImg.setImageBitmap(bm);
					flag = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					// Closes the stream whether decoding ran or the open failed.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		//网络图片
		if (!flag){
			String photoPath = SharedPreferencesUtil.getString("userphotopath", "");
			if (StringUtils.isNotBlank(photoPath)){
				FillImageFactory.fillImageView(userImg, photoPath);
			}
		}
		
		//用户姓名
		String userName = SharedPreferencesUtil.getString("nickname", "");
		// A blank value leaves the text the view already holds, from the layout or from an earlier
		// resume.
		if (StringUtils.isNotBlank(userName)){
			userNameTv.setText(userName);
		}
		
		//手机号
		String userNo = SharedPreferencesUtil.getString("userno", "");
		if (StringUtils.isNotBlank(userNo)){
			userPhoneTv.setText(userNo);
		}
		
	}
	
	public void initEvents() {
		//邀请朋友
		findViewById(R.id.share_invite_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareUI.class);
				startActivity(intent);
			}
		});
		//聊天
		findViewById(R.id.chat_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyRecentChatUI.class);
				startActivity(intent);
			}
		});
		//用户信息
		findViewById(R.id.user_setting_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserSettingUI.class);
				startActivity(intent);
			}
		});
		//推送消息
		findViewById(R.id.pushmsg_panel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SysPushmsgUI.class);
				startActivity(intent);
			}
		});
		//关于我们
		findViewById(R.id.aboutus_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutUsUI.class);
				startActivity(intent);
			}
		});
		//修改密码
		findViewById(R.id.updatepwd_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserUpdatePwdUI.class);
				startActivity(intent);
			}
		});
		
		//身份认证
		findViewById(R.id.mycardinfo_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserAutherUI.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.user_setting_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserSettingUI.class);
				startActivity(intent);
			}
		});
		
		userImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserSettingUI.class);
				startActivity(intent);
			}
		});
		
		//访客记录
		findViewById(R.id.visitme_record_panel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyVisitsUI.class);
				// MyVisitsUI receives a "type" extra set to "MY_VISITS".
				intent.putExtra("type", "MY_VISITS");
				startActivity(intent);
			}
		});
		
		//黑名单
		findViewById(R.id.blocked_panel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyBlockedUI.class));
			}
		});
		
		//反馈
		findViewById(R.id.feedback_panel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FeedbackUI.class);
				startActivity(intent);
			}
		});
	}
	
}
