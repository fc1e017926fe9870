/*
 * Shows the signed-in user's unanswered messages and applications, with two tabs: ones the user
 * sent (SEND) and ones the user received (RECV). onCreate reads the extras, builds the views and
 * wires the tab listeners, then loads the chosen tab. GetNetdataTask posts the user id, tab type
 * and paging values to the server and parses the rows into results. MyAdapter then draws each row,
 * and its click handlers open detail screens. GetListUnReplyApplysTask and ApplyAgreeOrDenyTask
 * fill a given container with application rows and send an agree or deny for each one. The task
 * fields curPage, queryType and curView are shared by the tab handlers, the refresh callbacks and
 * the tasks.
 */
package com.solvevan.pinche.activity.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.entity.ApplyDetail;
import com.solvevan.pinche.entity.ApplyInfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.util.ArrayList;

/**
 * 等待答复的留言和申请列表界面
 */
public class MyUnreplayActivity extends BaseRecordActivity implements IActivity {
	
	/**
	 * Tab codes, sent to the server as the "type" parameter and compared against queryType to pick
	 * the button wording in each row.
	 */
	public static final  String SEND = "1";  //我发布的
	public static final  String RECV = "2";  //我接收的
	
	/**
	 * These three values are read from the launching intent in initParams and default to false and
	 * 0 when the extra is absent.
	 */
	boolean fragment;
	int mysendunreplys;
	int receivedunreplys;
	LayoutInflater layoutInflater = null;
	
	/**
	 * Holds the current tab. initParams overwrites it from the intent and falls back to RECV when
	 * the extra is blank; the tab handlers then keep it in step with curView.
	 */
	String queryType = RECV; //默认为接收
	
	TextView  recvTypeView ;
	TextView  sendTypeView ;
	TextView  lineTv ;
	
	View noneView;
	/**
	 * Filled in onCreate before initViews, which needs widthPixels to size the tab indicator.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	/**
	 * Rows shown by MyAdapter. A non-paging load replaces its contents, while a load-more appends
	 * to it.
	 */
	ArrayList<ApplyInfo> results = new ArrayList<ApplyInfo>();
	MyAdapter adapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_unreplay);
		layoutInflater = LayoutInflater.from(this);
		
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		initParams();
		initViews();
		initEvents();
		
		// Each time this screen opens, both push-related preference flags are reset to an empty
		// string.
		SharedPreferencesUtil.putString("push_tips_flag", "");
		SharedPreferencesUtil.putString("push_new_replay_flag", "");
		
		//默认显示我发布的，则切换到该标签
		if(SEND.equals(queryType)){
			sendTypeView.performClick();
		}else{
			new GetNetdataTask(NONE,RECV).execute();
		}
	}
	
	public void initParams(){
		Intent intent = getIntent();
		fragment = intent.getBooleanExtra("fragment",false);
		mysendunreplys = intent.getIntExtra("mysendunreplys",0);
		receivedunreplys =intent.getIntExtra("receivedunreplys",0);
		queryType = intent.getStringExtra("queryType");
		if(StringUtils.isBlank(queryType)){
			queryType = RECV;
		}
	}

	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("等待答复的留言和申请");
		noneView = findViewById(R.id.nonedata_panel);
		recvTypeView = (TextView)findViewById(R.id.recvtype_tv);
		sendTypeView = (TextView)findViewById(R.id.sendtype_tv);
		
		lineTv = (TextView)findViewById(R.id.switch_flag_tv);
		// The indicator line is half the screen wide, so it sits under exactly one of the two
		// equal tabs, and moving it by screenW / 2 puts it under the other tab.
		screenW = dm.widthPixels;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenW / 2, lineTv.getLayoutParams().height);
		lp.setMargins(0, 0, 0, 0);
		lineTv.setLayoutParams(lp);
		// Starts on the receive tab, which matches the indicator's position at offset 0.
		curView = recvTypeView;
		
		listView = (XListView)findViewById(R.id.applyrecord_listview);
		// Load-more stays off until a result page comes back full (see onPostExecute).
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		sendTypeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard stops a tap on the tab already selected from re-animating and
				// reloading.
				if(curView != sendTypeView){
					// Slides the indicator from the left half to the right half. With setFillAfter
					// it stays there after the 300 ms animation, since the layout position itself
					// never changes.
					TranslateAnimation animation = new TranslateAnimation(0,screenW / 2,0,0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					lineTv.startAnimation(animation);
					sendTypeView.setTextColor(getResources().getColor(R.color.font_click_color));
					recvTypeView.setTextColor(getResources().getColor(R.color.c999));
					queryType = SEND;
					// Switching tabs resets paging to page 1 and starts a NONE load, which shows
					// the loading dialog.
					results.clear();
					curPage = 1;
					new GetNetdataTask(NONE,SEND).execute();
					curView = sendTypeView;
				}
			}
		});
		
		recvTypeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(curView != recvTypeView){
					TranslateAnimation animation = new TranslateAnimation(screenW / 2,0,0,0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					lineTv.startAnimation(animation);
					sendTypeView.setTextColor(getResources().getColor(R.color.c999));
					recvTypeView.setTextColor(getResources().getColor(R.color.font_click_color));
					queryType=RECV;
					results.clear();
					curPage = 1;
					new GetNetdataTask(NONE,RECV).execute();
					curView = recvTypeView;
				}
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}
	
	/**
	 * When the main navigation screen is gone or finishing, this screen relaunches it with
	 * FLAG_ACTIVITY_CLEAR_TOP so the user does not leave the app; otherwise it just finishes and
	 * returns to the screen beneath.
	 */
	public void closeActivity(){
		if(NavMainActivity.instance == null ||NavMainActivity.instance.isFinishing()){
			finish();
			Intent intent = new Intent(MyUnreplayActivity.this,NavMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity; closeActivity is still called so the
		// main screen can be relaunched when needed.
		super.onBackPressed();
		closeActivity();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 belongs to the detail screen opened from a row. On return, page 1 of the
		// current tab is reloaded whatever the result code, so answered items drop out of the
		// list.
		if(11==requestCode){
			curPage = 1;
			new GetNetdataTask(NONE,queryType).execute();
		}
	}

	@Override
	public void onRefresh() {
		curPage = 1;
		new GetNetdataTask(REFREASH,queryType).execute();
	}

	@Override
	public void onLoadMore() {
		// The page number advances before the request is sent, and doInBackground reads curPage
		// when it runs.
		curPage++;
		new GetNetdataTask(LOAD_MORE,queryType).execute();
	}
	
	/**
	 * Loads one page of unreplied items for one tab. The flag (NONE, REFREASH or LOAD_MORE)
	 * decides whether the loading dialog is shown and whether the old rows are kept.
	 */
	class GetNetdataTask extends AsyncTask<Void, Void, Void>{
		String content;
		String msg;
		String type;
		ArrayList<ApplyInfo>  tempLists = null;
		int flag ;
		/**
		 * Fixed when the task is built, so a task started before a tab switch still asks the
		 * server for the tab it was started for.
		 */
		String queryType;
		public GetNetdataTask(int flag,String queryType){
			this.flag = flag;
			this.queryType = queryType;
			tempLists = new ArrayList<ApplyInfo>();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a first load or a tab switch shows the blocking dialog; pull-to-refresh and
			// load-more use the list's own indicators.
			if(flag == NONE ){
				showLoadingDialog("数据请求中....");
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			onLoadComplete();
			// Refresh and first loads replace the list, and only load-more keeps earlier pages.
			if(flag!=LOAD_MORE){
				results.clear();
			}
			if(tempLists!=null &&! tempLists.isEmpty()){
				results.addAll(tempLists);
				// A short page means the server has no more rows. For example, with a pageSize of
				// 10, a page of 7 turns load-more off and a page of 10 leaves it on.
				if(tempLists.size() < pageSize){
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
				noneView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}else{
				// The empty panel appears only when nothing at all is shown, so a load-more that
				// returns no rows keeps the earlier rows on screen.
				if(results.isEmpty()){
					listView.setVisibility(View.GONE);
					noneView.setVisibility(View.VISIBLE);
				}else{
					noneView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				listView.setPullLoadEnable(false);
				adapter.notifyDataSetChanged();
				// The toast appears whenever any response body arrived but produced no rows,
				// including a reply whose "type" is not "1".
				if(StringUtils.isNotEmpty(content)){
					showCustomToast("没有数据了!");
				}
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL+"phoneapp/myplan/listUnReply.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			// Numbers are sent as strings because sendReq takes a string value for each name in
			// the array.
			content = HttpPostClient.sendReq(url, new String[]{"userid","type","curPage","pageSize"},
					userid,queryType,curPage+"",pageSize+"");
			if(StringUtils.isNotBlank(content)){
				// Any parse failure is swallowed. Rows added before the failure are still shown,
				// and a reply that cannot be parsed is treated as having no data.
				try {
					JSONObject obj = JSONObject.parseObject(content);
					type = obj.getString("type");
					msg = obj.getString("msg");
					// A "type" of "1" marks success, and only then is "data" read.
					if("1".equals(type)){
						JSONArray data = obj.getJSONArray("data");
						if(data!=null){
							for (int i = 0;i<data.size();i++) {
								ApplyInfo applyInfo = JSONParseFactory.parseApplyInfoJSONObject(data.getJSONObject(i));
								tempLists.add(applyInfo);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
	
	/**
	 * Uses the outer results list and the current queryType, so the button wording follows the
	 * selected tab.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return results !=null ? results.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position instead of the row object, so callers needing the ApplyInfo
			// must index results themselves.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GlobalViewHolder holder ;
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.activity_record_global_unreplay_item, null);
				holder = new GlobalViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (GlobalViewHolder)convertView.getTag();
			}
			
			final ApplyInfo ai = results.get(position);
			
			String startdate = ai.startplandatestr;
			// start and end mark the highlighted day-count text. They stay 0 unless plantype is
			// "1", and start > 0 is then used as the signal to apply a span.
			int start = 0,end = 0;
			if("1".equals(ai.plantype)){
				// Skips the two characters " (" so the span begins at the "共". For example, a
				// 10-character date gives start = 12. Appending " (共5天)" makes the length 16, so
				// end = 15, and the span covers "共5天" without the closing bracket.
				start = startdate.length() + 2;
				startdate += " (共" + ai.totaldays + "天)";
				end = startdate.length() - 1;
			}
			
			// The time range is joined as raw values with no zero-padding, so hour 8 and minute 5
			// show as "8:5".
			startdate += "  " + ai.earlisthour+":"+ai.earlistminute+"->"+ai.lastesthour+":"+ai.lastestminute;
			if(start>0){
				SpannableString startPtSp = new SpannableString(startdate);
	        	startPtSp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_hover_color)),
	        			start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	holder.startdateTv.setText(startPtSp);
			}else{
				holder.startdateTv.setText(startdate);
			}
			
			// The same applyNum count is labelled "已申请" on the send tab and "待答复" on the receive
			// tab; a null count shows as 0.
			if(SEND.equals(queryType)){
				if(ai.applyNum!=null){
					holder.applyBtn.setText("已申请" +ai.applyNum+"条");
				}else{
					holder.applyBtn.setText("已申请0条"); 
				}
			}else if(RECV.equals(queryType)){
				if(ai.applyNum!=null){
					holder.applyBtn.setText("待答复" +ai.applyNum+"条");
				}else{
					holder.applyBtn.setText("待答复0条"); 
				}
			}
			
			// Listeners are set again on every getView call because recycled row views still hold
			// the listeners of the row they showed before.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyUnreplayActivity.this,PlanuserDetailUI.class);
					intent.putExtra("isapply", true);
					intent.putExtra("applyid", ai.id);
					intent.putExtra("titleresid",R.string.mytrack_item1);
					intent.putExtra("queryType",queryType);
					// Both the row and its button use request code 11, so returning from either
					// one triggers the reload in onActivityResult.
					startActivityForResult(intent,11);
				}
			});
			
			holder.applyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyUnreplayActivity.this,PlanuserDetailUI.class);
					intent.putExtra("isapply", true);
					intent.putExtra("applyid", ai.id);
					intent.putExtra("titleresid",R.string.mytrack_item1);
					intent.putExtra("queryType",queryType);
					startActivityForResult(intent,11);
				}
			});
			// The plan detail is opened with the whole ApplyInfo as an extra and without waiting
			// for a result, so returning from it does not reload the list.
			holder.planDetailPanel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyUnreplayActivity.this,PlanDetailUI.class);
					intent.putExtra("titleresid",R.string.mytrack_item1);
					intent.putExtra("isapply", true);
					intent.putExtra("queryType",queryType);
					intent.putExtra("applyinfo",ai);
					startActivity(intent);
				}
			});
			
			holder.setRoleImageFlag(ai);
			// The operation panel in the shared row layout is always hidden on this screen.
			holder.operationPanel.setVisibility(View.GONE);
			return convertView;
		}
	}
	
	/**
	 * curView is the selected tab view, used as the tab-switch guard and to hide the agree and
	 * deny buttons on the send tab; screenW is the display width in pixels.
	 */
	View curView = null;
	int screenW = 0;
	
	/**
	 * Fetches the applications against one plan (toregularid) for the given tab. It inflates one
	 * detail row per application into the supplied container, adding to any rows the container
	 * already holds.
	 */
	class GetListUnReplyApplysTask extends AsyncTask<Void, Void, Void>{
		String content;
		String msg;
		String type;
		ArrayList<ApplyDetail> applyDetails = null;
		String toregularid;
		String mQueryType;
		LinearLayout container;
		public GetListUnReplyApplysTask(String toregularid,String queryType,LinearLayout container){
			this.toregularid = toregularid;
			this.mQueryType = queryType;
			this.container = container;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is created on the UI thread before doInBackground fills it.
			applyDetails = new ArrayList<ApplyDetail>();
			showLoadingDialog("数据请求中....");
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// "type" is set only when the body parses into an object. A blank or broken reply
			// leaves it null, which shows the server's msg or "网络异常!".
			if("1".equals(type)){
				if(applyDetails!=null && !applyDetails.isEmpty()){
					for (int i = 0; i < applyDetails.size(); i++) {
						final ApplyDetail ad = applyDetails.get(i);
						final View childs = layoutInflater.inflate(R.layout.activity_record_unreplay_detail_item, null);
						childs.setVisibility(View.VISIBLE);
						ImageView headImg = (ImageView)childs.findViewById(R.id.userhead_img);
						TextView nicknameTv = (TextView)childs.findViewById(R.id.username_tv);
						TextView startPtTv = (TextView)childs.findViewById(R.id.startpt_tv);
						TextView endPtTv = (TextView)childs.findViewById(R.id.endpt_tv);
						TextView ageTv = (TextView)childs.findViewById(R.id.user_age_tv);
						TextView applyDaysTv = (TextView)childs.findViewById(R.id.apply_days_tv);
						TextView applyCtxTv = (TextView)childs.findViewById(R.id.applycontent_tv);
						
						nicknameTv.setText(ad.nickname);
						startPtTv.setText(ad.startaddr);
						endPtTv.setText(ad.destinationaddr);
						ageTv.setText(ad.age);
						applyDaysTv.setText("申请天数:"+ad.applydays);
						headImg.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MyUnreplayActivity.this,UserDetailUI.class);
								intent.putExtra("touserid",ad.id);
								intent.putExtra("nickname",ad.nickname);
								intent.putExtra("photourl",ad.userphotopath);
				    			startActivity(intent);
							}
						});
						
						// Applications the user sent cannot be approved by that user, so the send
						// tab hides both buttons.
						if( curView == sendTypeView){
							childs.findViewById(R.id.agree_btn).setVisibility(View.GONE);
							childs.findViewById(R.id.deny_btn).setVisibility(View.GONE);
						}
						if(StringUtils.isNotBlank(ad.applycontent)){
							applyCtxTv.setText(ad.applycontent);
						}
						
						if(StringUtils.isNotBlank(ad.userphotopath)){
							FillImageFactory.fillImageView(headImg,ad.userphotopath,ad.id);
						}
						
						childs.findViewById(R.id.agree_btn).setFocusable(true);
						childs.findViewById(R.id.agree_btn).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Passes ad.id into the constructor's regularid slot (the
								// constructor takes toregularid before regularid), and passes this
								// row so it can be removed on success.
								new ApplyAgreeOrDenyTask(AGREE,container,childs,toregularid,ad.id,ad.combinetype).execute();
							}
						});
						
						childs.findViewById(R.id.deny_btn).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new ApplyAgreeOrDenyTask(DENY,container,childs,toregularid,ad.id,ad.combinetype).execute();
							}
						});
						container.addView(childs);
					}
					container.setVisibility(View.VISIBLE);
				}else{
					showCustomToast("无数据！");
				}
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
			String url = Net.URL+"phoneapp/myplan/listUnReplyApplys.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[]{"userid","type","toregularid"},
					userid,mQueryType,toregularid);
			
			if(StringUtils.isNotBlank(content)){
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if(obj!=null){
						type = obj.getString("type");
						msg = obj.getString("msg");
						if("1".equals(type)){
							JSONArray data = obj.getJSONArray("data");
							// A success reply without "data" throws here and is swallowed. type is
							// still "1", so onPostExecute shows "无数据！".
							for (int i = 0; i < data.size(); i++) {
								ApplyDetail detail = JSONParseFactory.parseApplyDetailJSONObject(data.getJSONObject(i));
								applyDetails.add(detail);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
	
	
	/**
	 * Sent to the server as the "command" value, 1 to agree and 0 to deny.
	 */
	public final int AGREE = 1;
	public final int DENY = 0;
	class ApplyAgreeOrDenyTask extends AsyncTask<Void, Void, Void>{
		String msg;
		String type;
		int command ;
		LinearLayout container;
		View   child;
		String regularid ;
		String toregularid;
		String combinetype;
		/**
		 * Note the parameter order: toregularid comes before regularid, unlike the field order.
		 */
		ApplyAgreeOrDenyTask(int command,LinearLayout container,View child,String toregularid,String regularid,String combinetype){
			this.command = command;
			this.container = container;
			this.child = child;
			this.regularid = regularid;
			this.toregularid = toregularid;
			this.combinetype = combinetype;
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
				showCustomToast("请求成功!");
				// On success only this application's row is taken out of its container; the main
				// list is not reloaded here.
				container.removeView(child);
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
			String url = Net.URL+"phoneapp/myplan/applyAgreeOrRefuse.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[]{"userid","command","regularid","toregularid","combinetype"},
					userid,command+"",regularid,toregularid,combinetype);
			
			if(StringUtils.isNotBlank(content)){
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if(obj!=null){
						type = obj.getString("type");
						msg = obj.getString("msg");
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
		
	}
}
