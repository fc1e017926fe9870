/*
 * Shows a follow-up survey in which the user picks one channel method, optionally one sub-entry
 * under it, and may type free text, then posts the choice to the server. onCreate finds the static
 * views, wires the Other, cancel and submit controls, and starts GetSurveyTask. That task's parsed
 * ChannelItem list is turned into expandable rows by fillUserList on the UI thread. The row click
 * handlers write the current choice into the activity's channel fields and use the shared holders
 * list so that only one check mark stays visible. SubmitSurveyTask reads those fields and the text
 * box, and on success both it and cancel move on to NavMainActivity.
 */
package com.solvevan.pinche.activity.reglogin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;

public class UserSurveyActivity extends BaseActivity implements IActivity{

	LinearLayout surveyPanel;
	View channelPanel = null;
	TextView surveyItemTv = null;
	EditText otherInfoEt;
	
	View otherPanel = null;
	
	String surveyAddressKey;
	String surveyAddressValue;
	/**
	 * The current choice, written by the click handlers built in fillUserList and read by
	 * SubmitSurveyTask. A top-level row sets the method and blanks key and value to empty strings,
	 * while a sub-entry sets all four.
	 */
	String channelKey;
	String channelValue;
	String channelmethod;
	String channelmethodid;
			
	/**
	 * One holder per row added by fillUserList, kept so that any click can hide every check mark,
	 * top-level and sub-entry alike, before showing its own.
	 */
	ArrayList<ViewHolder> holders = new ArrayList<UserSurveyActivity.ViewHolder>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_survey);
		initViews();
		initEvents();

    	// Rows are added only when this task's onPostExecute calls fillUserList, so the survey
    	// panel stays empty until the response arrives.
    	new GetSurveyTask().execute();
	}

	@Override
	public void initViews() {
		setCustomTitle("回访问卷");
		setBackbuttonVisible(false);
		surveyPanel = (LinearLayout) findViewById(R.id.survey_panel);
		channelPanel = findViewById(R.id.channel_panel);
		surveyItemTv = (TextView) findViewById(R.id.survey_item_tv);
		surveyItemTv.setText("其他");
		otherInfoEt = (EditText) findViewById(R.id.other_info_et);
		otherPanel = findViewById(R.id.other_panel);
	}

	@Override
	public void initEvents() {
		otherPanel
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Swaps the tapped row for the text box. A later row or sub-entry click swaps them
				// back, but the typed text stays in the box and is still sent on submit.
				otherPanel.setVisibility(View.GONE);
				otherInfoEt.setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSurveyActivity.this, NavMainActivity.class);
                startActivity(intent);
				// finish removes this screen from the back stack, so pressing back on the main
				// screen does not return to the survey.
				finish();
			}
		});
		
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is needed each time because an AsyncTask instance runs only once. Its
				// otherInfo field reads the text box here, on the UI thread, when the task is
				// constructed.
				new  SubmitSurveyTask().execute();
			}
		});
	}

	class GetSurveyTask extends AsyncTask<Void, Void, Void>{
        String msg;
		String type;
		ArrayList<ChannelItem> results = new ArrayList<UserSurveyActivity.ChannelItem>();
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// type stays null when the request returned nothing, which leads to the toast branch;
			// only "1" builds the rows.
			if("1".equals(type)){
				fillUserList(results);
			}else{
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/background/listSurveyTypes.do";
			// A null result leaves type, msg and results unset, so onPostExecute shows the
			// network-error toast.
			JSONObject obj = HttpPostClient.sendReqJson(url, null, null);
			if(obj != null){
				type = obj.getString("type");
				msg = obj.getString("msg");
			
				JSONArray data = obj.getJSONArray("data");
				if(data != null)
				for (int i = 0; i < data.size(); i++) {
					JSONObject item = data.getJSONObject(i);
					ChannelItem it = new ChannelItem();
					if(item != null){
						it.channelmethod = item.getString("channelmethod");
						it.channelmethodid = item.getString("channelmethodid");

						// Each entry of channelInfoList becomes a KeyValue pair. A missing array
						// leaves the list empty, so the row expands with no sub-entries.
						it.channelInfoList = new ArrayList<UserSurveyActivity.KeyValue>();
						JSONArray channelInfos =item.getJSONArray("channelInfoList");
						if(channelInfos != null)
						for (int j = 0; j < channelInfos.size(); j++) {
							JSONObject channelInfo = channelInfos.getJSONObject(j);
							it.channelInfoList.add(new KeyValue(channelInfo));
						}
					}
					results.add(it);
				}
			}
			return null;
		}
	}
	
	public void fillUserList(ArrayList<ChannelItem> results){
		for (final ChannelItem item : results) {
			final ViewHolder holder = new ViewHolder();
			View child = layoutInflater.inflate(R.layout.activity_survey_item, null);
			final LinearLayout childPanel = (LinearLayout)child.findViewById(R.id.child_panel);
			TextView surveyTv = (TextView)child.findViewById(R.id.survey_item_tv);
			surveyTv.setText(item.channelmethod);
			holder.childPanel = childPanel;
			holder.checkImg = (ImageView)child.findViewById(R.id.check_img);
			holder.items = new ArrayList<ImageView>();
			holders.add(holder);
			
			final View channelPanel = child.findViewById(R.id.channel_panel);
			channelPanel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A top-level click chooses the method with no sub-entry. It restores the
					// Other row, hides every check mark, marks this row and blanks key and value,
					// so a sub-entry picked earlier is dropped.
					otherPanel.setVisibility(View.VISIBLE);
					otherInfoEt.setVisibility(View.GONE);
					
					for (ViewHolder holder : holders) {
						holder.checkImg.setVisibility(View.GONE);
						for (ImageView img : holder.items) {
							img.setVisibility(View.GONE);
						}
					}
					
					holder.checkImg.setVisibility(View.VISIBLE);
					channelmethod = item.channelmethod;
					channelmethodid = item.channelmethodid;
					channelKey = "";
					channelValue = "";
					
					// Works as a toggle. A collapsed list opens and closes all others, so at most
					// one list is open at a time. An open list closes without undoing the choice
					// just made.
					if(childPanel.getVisibility() != View.VISIBLE){
						for (ViewHolder h: holders) {
							h.childPanel.setVisibility(View.GONE);
						}
						// child entries are created lazily on first expand
						if(childPanel.getChildCount() == 0){
							for (final KeyValue entry : item.channelInfoList) {

								View childItem = layoutInflater.inflate(R.layout.activity_survey_child_item, null);
								TextView nameTv = (TextView)childItem.findViewById(R.id.survey_item_tv);
								nameTv.setText(entry.value);
								final ImageView imageView = (ImageView)childItem.findViewById(R.id.check_img);
								// Registered in holder.items so that the reset loops in both click
								// handlers can hide this check mark later.
								holder.items.add(imageView);
								
								childItem.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The row's method is set again together with the entry,
										// so the four fields always describe the same row.
										channelmethod = item.channelmethod;
										channelmethodid = item.channelmethodid;
										
										channelKey = entry.key;
										channelValue = entry.value;
										
										otherPanel.setVisibility(View.VISIBLE);
										otherInfoEt.setVisibility(View.GONE);
										
										for (ViewHolder holder : holders) {
											holder.checkImg.setVisibility(View.GONE);
											for (ImageView img : holder.items) {
												img.setVisibility(View.GONE);
											}
										}
										imageView.setVisibility(View.VISIBLE);
									}
								});
								childPanel.addView(childItem);
							}
						}
						childPanel.setVisibility(View.VISIBLE);
					}else{
						childPanel.setVisibility(View.GONE);
					}
				}
			});
			
			surveyPanel.addView(child);
		}
	}
	
	class SubmitSurveyTask extends AsyncTask<Void, Void, Void>{
		String type;
		String msg;
		/**
		 * Initialised when the task is constructed on the UI thread, so doInBackground never reads
		 * the EditText.
		 */
		String otherInfo = otherInfoEt.getText().toString();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Only "1" counts as success. A null type from an empty, unparsable or failed response
			// falls through to the toast, which shows the network message when msg is blank.
			if("1".equals(type)){
				Intent intent = new Intent(UserSurveyActivity.this, NavMainActivity.class);
                startActivity(intent);
				finish();
			}else{
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/background/saveSurvey.do";
			
			// Builds data as a one-element array: {channelmethod, channelmethodid,
			// channelInfoList:[{key,value}], surveyAddressList:[{key,value}]}. After a top-level
			// click alone, key and value are the empty strings set by that handler.
			JSONObject channelInfo = new JSONObject();
			channelInfo.put("key", channelKey);
			channelInfo.put("value", channelValue);
			JSONArray channelInfoList = new JSONArray();
			channelInfoList.add(channelInfo);
			
			JSONObject surveyInfo = new JSONObject();
			surveyInfo.put("key", surveyAddressKey);
			surveyInfo.put("value", surveyAddressValue);
			JSONArray surveyAddressList = new JSONArray();
			surveyAddressList.add(surveyInfo);
			
			JSONArray arrays = new JSONArray();
			JSONObject data = new JSONObject();
			data.put("channelmethod", channelmethod);
			data.put("channelmethodid", channelmethodid);
			data.put("channelInfoList", channelInfoList);
			data.put("surveyAddressList", surveyAddressList);
			
			arrays.add(data);
			
			// Both values come from shared preferences and default to empty strings when absent.
			String userid = SharedPreferencesUtil.getString("userid", "");
			String telephone = SharedPreferencesUtil.getString("userno", "");
			String content = HttpPostClient.sendReq(url, new String[] { "userid", "telephone", "other", "data"}, userid, telephone, otherInfo, arrays.toJSONString());
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if (obj != null) {
						type = obj.getString("type");
						msg = obj.getString("msg");
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
	
	/**
	 * One parsed entry of the listSurveyTypes data array: the method shown on a top-level row and
	 * its sub-entries.
	 */
	class ChannelItem{
		String channelmethod;
		String channelmethodid;
		ArrayList<KeyValue> channelInfoList;
	}
	
	class KeyValue{
		String key;
		String value;
		
		/**
		 * A null object leaves both fields null.
		 */
		KeyValue(JSONObject obj){
			if(obj != null){
				key = obj.getString("key");
				value = obj.getString("value");
			}
		}
	}
	
	/**
	 * Holds, for one row, its collapsible sub-entry container, its own check mark, and the check
	 * marks of its sub-entries once they are built.
	 */
	class ViewHolder{
		View childPanel;
		ImageView checkImg;
		ArrayList<ImageView> items;
	}
}
