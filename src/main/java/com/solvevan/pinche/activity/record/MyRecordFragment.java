/*
 * Shows the user's trip-plan summary counts as badges and opens the matching list screen when a
 * panel is tapped. The layout is inflated once in onCreate and handed back unchanged from
 * onCreateView, and the findViewById override searches that layout, so initViews and initEvents
 * can run before the view is attached. Each onResume sets the unread marker from a stored flag and
 * starts GetRecordTask. That task fills the public count fields on a worker thread, then sets the
 * badges on the UI thread. The click listeners read the same fields when tapped, so they pass on
 * whatever counts were last loaded.
 */
package com.solvevan.pinche.activity.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.BaseFragment;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.interperson.MyRecentChatUI;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

public class MyRecordFragment extends BaseFragment  implements IActivity {

	/**
	 * Filled from the server's "canditators" key alongside the other counts; like telnotes, it is
	 * not shown on a badge here.
	 */
	public int canditators;
	public int unreplys;
	public int telnotes;
	/**
	 * 待执行方案数
	 */
	public int unexecutors;
	/**
	 * 待确认方案数
	 */
	public int unconfirms;
	/**
	 * 失败方案数
	 */
	public int unsuccess;

	public int topublic;
	/**
	 * 完成方案数
	 */
	public int completes;
	/**
	 * 过期方案数
	 */
	public int expiretime;
	/**
	 * 错过方案
	 */
	public int misstime;
	/**
	 * 已停止发布
	 */
	public int stoptopublic;
	/**
	 * 我发送未回复方案数
	 */
	public int mysendunreplys;
	/**
	 * 收到未回复方案数
	 */
	public int receivedunreplys;
	
	/**
	 * Inflated with no parent in onCreate and reused for every onCreateView, so the view tree
	 * outlives view recreation; findViewById below depends on it being non-null.
	 */
	View layout = null;
	TextView topublicTv;
	TextView stoptopublicTv;
	TextView unreplysTv;
	TextView unexecutorsTv;
	TextView unconfirmsTv;
	TextView successTv;
	TextView unsuccessTv;
	ImageView unreadImg;
	LayoutInflater layoutInflater;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = LayoutInflater.from(getActivity());
		layout = layoutInflater.inflate(R.layout.activity_pinche_record, null);
		initViews();
		initEvents();
	}
	
	@Override
	public View findViewById(int resId){
		return layout.findViewById(resId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return layout;
	}
	
	@Override
	public void initViews() {
		unReadMsgImg = (ImageView)findViewById(R.id.unread_img);
		topublicTv = (TextView) findViewById(R.id.topublic_tv);
		stoptopublicTv = (TextView) findViewById(R.id.stoppublish_tv);
		unreplysTv = (TextView) findViewById(R.id.unreplys_tv);
		unexecutorsTv = (TextView) findViewById(R.id.unexecutors_tv);
		unconfirmsTv = (TextView) findViewById(R.id.unconfirms_tv);
		successTv = (TextView) findViewById(R.id.success_tv);
		unsuccessTv = (TextView) findViewById(R.id.unsuccess_tv);
		unreadImg = (ImageView) findViewById(R.id.icon_tips_unread_img);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The marker shows only when the stored value is exactly "true"; a missing key yields ""
		// and hides it.
		final String isNewReplayFlag = SharedPreferencesUtil.getString("push_new_replay_flag", "");
		if ("true".equals(isNewReplayFlag)) {
			unreadImg.setVisibility(View.VISIBLE);
		} else {
			unreadImg.setVisibility(View.GONE);
		}
		
		// A new task is started on every resume, so returning from any list screen reloads all
		// counts.
		new GetRecordTask().execute();
	}
	
	@Override
	public void initEvents() {
		findViewById(R.id.chat_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), MyRecentChatUI.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.toanswertravel_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), MyUnreplayActivity.class);
				intent.putExtra("fragment", true);
				// These two int counts are passed on so MyUnreplayActivity can show the sent and
				// received split without refetching.
				intent.putExtra("mysendunreplys", mysendunreplys);
				intent.putExtra("receivedunreplys", receivedunreplys);
				startActivity(intent);
			}
		});
		findViewById(R.id.travel_success_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), MySuccessActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.travel_failure_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), MyFailureActivity.class);
				// Unlike the publish panels, these counts are sent as Strings (for example 3
				// becomes "3"), so the receiver must read them as String extras.
				intent.putExtra("expiretime", expiretime + "");
				intent.putExtra("misstime", misstime + "");
				startActivity(intent);
			}
		});
		findViewById(R.id.displaytravel_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), MyPublishActivity.class);
				intent.putExtra("fragment", true);
				// The "publish" extra is a String flag, "true" here and "false" in the stopped
				// panel below, while both panels send the same two int counts.
				intent.putExtra("publish", "true");//已发布
				intent.putExtra("inPublish", topublic);//已发布数量
				intent.putExtra("unPublish", stoptopublic);//未发布数量
				startActivity(intent);
			}
		});
		findViewById(R.id.displaytravel_stop_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), MyPublishActivity.class);
				intent.putExtra("fragment", true);
				intent.putExtra("publish", "false");//未发布
				intent.putExtra("inPublish", topublic);//已发布数量
				intent.putExtra("unPublish", stoptopublic);//未发布数量
				startActivity(intent);
			}
		});
		findViewById(R.id.unexecutors_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), MyUnexecutPlanActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.unconfirm_plan_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), MyUnconfirmActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Requests the counts for the stored userid, copies them into the fragment's fields in
	 * doInBackground, and updates the badges in onPostExecute. The field writes happen before
	 * onPostExecute runs on the main thread.
	 */
	class GetRecordTask extends AsyncTask<Void, Void, Void>{
		
		String type;
		String msg;
		String content;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// type stays null if the request returned nothing or parsing threw, so that case falls
			// to the toast branch.
			if ("1".equals(type)) {
				// A badge is hidden when its count is 0 or less, e.g. unreplys 0 gives GONE.
				unreplysTv.setVisibility(unreplys>0?View.VISIBLE:View.GONE);
				topublicTv.setVisibility(topublic>0?View.VISIBLE:View.GONE);
				stoptopublicTv.setVisibility(stoptopublic>0?View.VISIBLE:View.GONE);
				unexecutorsTv.setVisibility(unexecutors>0?View.VISIBLE:View.GONE);
				unconfirmsTv.setVisibility(unconfirms>0?View.VISIBLE:View.GONE);
				successTv.setVisibility(completes>0?View.VISIBLE:View.GONE);
				unsuccessTv.setVisibility(unsuccess>0?View.VISIBLE:View.GONE);
				
				// The conditional mixes a String and an int, so String.valueOf receives an Object:
				// 150 shows "99+", while 42 shows "42".
				unreplysTv.setText(String.valueOf(unreplys>99?"99+":unreplys));
				topublicTv.setText(String.valueOf(topublic>99?"99+":topublic));
				stoptopublicTv.setText(String.valueOf(stoptopublic>99?"99+":stoptopublic));
				unexecutorsTv.setText(String.valueOf(unexecutors>99?"99+":unexecutors));
				unconfirmsTv.setText(String.valueOf(unconfirms>99?"99+":unconfirms));
				successTv.setText(String.valueOf(completes>99?"99+":completes));
				unsuccessTv.setText(String.valueOf(unsuccess>99?"99+":unsuccess));
			} else {
				// Shows the server's msg when one was parsed, otherwise a generic network-error
				// toast.
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
				
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			final String URL =  Net.URL + "phoneapp/myplan/myPlanCount.do";
			final String userid = SharedPreferencesUtil.getString("userid","");
			// Posts a single "userid" parameter, which is "" when no user id has been stored.
			content = HttpPostClient.sendReq(URL, new String[]{"userid"}, userid);
			if(StringUtils.isNotBlank(content)) {
				try{
					JSONObject obj = JSONObject.parseObject(content);
					if(obj!=null){
						type = obj.getString("type");
						msg = obj.getString("msg");
						// Fields change only when type is "1" and data is present, so a failed or
						// partial reply leaves the previous counts on screen.
						if("1".equals(type)){
							JSONObject data = obj.getJSONObject("data");
							if(data!=null){
								// fastjson's getIntValue yields 0 for a missing key, so any absent
								// count reads as zero and hides its badge.
								topublic = data.getIntValue("topublic");
								expiretime = data.getIntValue("expiretime");
								misstime = data.getIntValue("misstime");
								// The server key is camel-cased "stopTopublic", unlike the field
								// it fills.
								stoptopublic = data.getIntValue("stopTopublic");
								canditators = data.getIntValue("canditators");
								unreplys = data.getIntValue("unreplys");
								unexecutors = data.getIntValue("unexecutors");
								unconfirms = data.getIntValue("unconfirms");
								completes = data.getIntValue("completes");
								unsuccess = data.getIntValue("unsuccess");
								telnotes = data.getIntValue("telnotes");
								mysendunreplys = data.getIntValue("mysendunreplys");
								receivedunreplys = data.getIntValue("receivedunreplys");
							}
						}
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
}
