/*
 * Shows the final screen of the publish flow, with the trip data received from step 3. Completing
 * opens MyPublishActivity with a "publish" extra and closes this screen. Sharing builds a title
 * from the app name and a summary from the date and the start and end point names, then hands them
 * with the server id to ShareSdkUtil.
 */
package com.solvevan.pinche.activity.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.record.MyPublishActivity;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.utils.ShareSdkUtil;

import java.util.HashMap;

/**
 * 发布出行成功
 *
 */
public class PublishPincheStep4Activity extends BaseActivity implements IActivity {

	HashMap json = null;
	PlacePoi startpt;
	PlacePoi endpt;
	/**
	 * Id returned by the save request in step 3; it is passed as the last argument to showShare.
	 */
	String regid = null;
	String startplandatestr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_publish_step4);
		
		initParams();
		initViews();
		initEvents();
	}

	public void initParams() {
		Intent intent = getIntent();
		json = (HashMap) intent.getSerializableExtra("json");
		startpt = (PlacePoi) intent.getSerializableExtra("startpt");
		endpt = (PlacePoi) intent.getSerializableExtra("endpt");
		regid = intent.getStringExtra("regid");
		startplandatestr = intent.getStringExtra("startplandatestr");
	}

	@Override
	public void initViews() {
		setCustomTitle("发布出行成功");
		setBackbuttonVisible(true);
		
		
		
	}

	@Override
	public void initEvents() {
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
		findViewById(R.id.complete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishPincheStep4Activity.this,MyPublishActivity.class);
				// Stored as a String extra rather than a boolean, so it is found with
				// getStringExtra.
				intent.putExtra("publish", "true");
				startActivity(intent);
				finish();
			}
		});
		
		
		findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String title = "分享我的"+getString(R.string.app_name)+"出行";
				// Each point adds its part only when non-null, e.g. with no start point the date
				// part is followed directly by the end-point part, then the closing phrase.
				String content = "时间:"+startplandatestr+",";
				
				if(startpt != null){
					content += "起点: "+startpt.name+",";
				}
				if(endpt != null){
					content += "终点: "+endpt.name;
				}
				
				content += ", 一起出发吧!";
				
				ShareSdkUtil shareSdkUtil = new ShareSdkUtil(PublishPincheStep4Activity.this);
				// The third argument is passed as an empty string and the trip id goes last.
				shareSdkUtil.showShare(title, content, "", regid);
			}
		});
	}

}
