/*
 * Runs the third step of publishing a carpool trip: it collects a leave message and posts it,
 * together with the trip map from the earlier steps, to the server on a background task. Three
 * preset buttons can each add a fixed phrase to the message once. On success it passes the map,
 * start and end points, returned id and date string to step 4. It then closes itself and the
 * step-1 and step-2 screens through their static instance fields. The static instance is set in
 * onCreate and cleared in onDestroy only while it still points to this object.
 */
package com.solvevan.pinche.activity.publish;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.HashMap;

/**
 * 描写留言
 *
 */
public class PublishPincheStep3Activity extends BaseActivity implements IActivity{

	/**
	 * Static handle to the live screen so a later step can finish it, the same way this screen
	 * finishes steps 1 and 2 after a successful save.
	 */
	static PublishPincheStep3Activity instance;
	EditText leavemsgEt;
	/**
	 * Trip fields built by the earlier steps; the task puts the "leavemsg" key into this same map
	 * before serializing it.
	 */
	HashMap json = null;
	PlacePoi startpt;
	PlacePoi endpt;
	String startplandatestr;
	/**
	 * Each flag makes its preset phrase append at most once per screen instance; a repeat click
	 * only rewrites the unchanged text and refocuses.
	 */
	boolean check1;
	boolean check2;
	boolean check3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_publish_step3);
		// Published before the init calls so the reference exists for the whole life of the
		// screen.
		instance = this;
		
		initParams();
		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		// Clears only its own reference, so destroying an older step-3 screen leaves a newer one's
		// reference intact.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void initParams() {
		Intent intent = getIntent();
		json = (HashMap) intent.getSerializableExtra("json");
		// startpt, endpt and startplandatestr are not used here; they are only forwarded to step
		// 4.
		startpt = (PlacePoi) intent.getSerializableExtra("startpt");
		endpt = (PlacePoi) intent.getSerializableExtra("endpt");
		startplandatestr = intent.getStringExtra("startplandatestr");
		
	}

	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("填写留言");
		leavemsgEt = (EditText) findViewById(R.id.leavemsg_et);
	}
	
	/**
	 * Index 1, 2 and 3 match flag_btn1 to flag_btn3; any other value appends nothing but still
	 * resets text, cursor and focus.
	 */
	public void setPublishMsg(int index){
		
		// Builds on the current text so typed input is kept, e.g. "hello" plus index 1 becomes
		// "hello" followed by the first phrase.
		String msg = leavemsgEt.getText().toString();
		
		if(!check1 && index == 1){
			msg += " 车上请勿吸烟 ";
			check1 = true;
		}
		else if(!check2 && index == 2){
			msg += "  不愿与老人单独拼车  ";
			check2 = true;
		}
		else if(!check3 && index == 3){
			msg += "  不愿与孕妇单独拼车 ";
			check3 = true;
		}
		
		leavemsgEt.setText(msg);
		// Puts the cursor after the appended phrase so further typing continues at the end.
		leavemsgEt.setSelection(msg.length());
		leavemsgEt.requestFocus();
	}

	@Override
	public void initEvents() {
		
		findViewById(R.id.flag_btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPublishMsg(1);
			}
		});
		findViewById(R.id.flag_btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPublishMsg(2);
			}
		});
		findViewById(R.id.flag_btn3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPublishMsg(3);
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.nextstep_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String leaveMsg = leavemsgEt.getText().toString();
				
				// The message is read at click time, and each click creates and runs a new task.
				PublishPincheTask task = new PublishPincheTask(json,leaveMsg);
				task.execute();
			}
		});
		
	}
	
	
	/**
	 * 发布拼车
	 */
	class PublishPincheTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Filled in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
		 * the UI thread; type "1" marks success.
		 */
		String regId;
		String msg;
		String type;
		HashMap json;
		String leavelMsg;
		
		public PublishPincheTask(HashMap json2,String leavelMsg) {
			json = json2;
			this.leavelMsg = leavelMsg;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// The user id comes from shared preferences, defaults to an empty string, and is sent
			// as a query parameter.
			String userid = SharedPreferencesUtil.getString("userid", "");
			json.put("leavemsg", leavelMsg);
			
			// The whole map is serialized to JSON and posted as the single form field "data".
			String data = new JSONObject(json).toJSONString();
			String content = HttpPostClient.sendReq(Net.URL+"phoneapp/myplan/savePlan.do?userid="+userid,new String[]{"data"},data);
			
			if(StringUtils.isNotBlank(content)){
				// A parse failure is swallowed and leaves type null, as does a blank response, so
				// onPostExecute takes the error branch.
				try {
					JSONObject obj = JSONObject.parseObject(content);
					
					if(obj != null){
						type = obj.getString("type");
						msg = obj.getString("msg");
						if ("1".equals(type)) {
							// On success the response's "data" field is the id forwarded to step 4
							// as "regid".
							regId = obj.getString("data");
						}
					}
				} catch (Exception e) {
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed before branching so the dialog closes on both outcomes.
			dismissLoadingDialog();
			
			if("1".equals(type)){
				Intent intent = new Intent(PublishPincheStep3Activity.this, PublishPincheStep4Activity.class);
				intent.putExtra("json", json);
				intent.putExtra("startpt", startpt);
				intent.putExtra("endpt", endpt);
				intent.putExtra("regid",regId);
				intent.putExtra("startplandatestr",startplandatestr);
				startActivity(intent);
				// Closes this and the earlier steps so going back from step 4 does not return into
				// the form.
				PublishPincheStep3Activity.this.finish();
				
				PublishPincheStep2Activity.instance.finish();
				PublishPincheStep1Activity.instance.finish();
			}
			else{
				// The server's message is shown when present; otherwise a generic network error
				// text is shown.
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}
	}
}
