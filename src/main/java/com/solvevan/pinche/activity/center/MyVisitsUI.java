/*
 * Shows one of two paged lists of phone views, chosen by the intent's "type" extra and switchable
 * with two tabs: numbers the user viewed (MY_VISITS) and who viewed the user's number (VISITS_ME).
 * queryType picks the endpoint and curPage the page; MyVisitsTask reads both shared fields on its
 * background thread. A tab switch or refresh starts again at page 1 and replaces results, while
 * load-more appends to them. An underline slides between the two halves of the screen to mark the
 * active tab.
 */
package com.solvevan.pinche.activity.center;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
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
import com.solvevan.pinche.activity.record.BaseRecordActivity;
import com.solvevan.pinche.entity.SearchNotesRs;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.util.ArrayList;

/**
 * 我的访问页面
 *
 */
public class MyVisitsUI extends BaseRecordActivity implements IActivity, XListView.IXListViewListener{

	TextView myVisitTv;
	TextView visitMeTv;
	TextView lineTv;
	LayoutInflater layoutInflater = null;
	/**
	 * Filled with the default display's metrics in onCreate, before initViews reads widthPixels
	 * from it.
	 */
	DisplayMetrics dm = new DisplayMetrics();
	int curPage = 1;
	int pageSize = 10;
	MyAdapter adapter = null;
	/**
	 * Full screen width in pixels. The underline is half of it, e.g. 1080 gives a 540-pixel
	 * underline that sits at x=540 for VISITS_ME.
	 */
	int screenW;
	/**
	 * Tab currently shown; the click handlers compare against it so that tapping the active tab
	 * does not reload.
	 */
	TextView curView;
	ArrayList<SearchNotesRs> results = new ArrayList<SearchNotesRs>();
	boolean isFrist = true;
	Handler handler = new Handler();
	public static final String MY_VISITS= "MY_VISITS";
	public static final String VISITS_ME = "VISITS_ME";
	/**
	 * This stays false until the underline first moves to VISITS_ME. Until then the underline has not
	 * moved, so switching back to MY_VISITS skips the slide.
	 */
	boolean isShowAnim = false;
	public String queryType;
	View noneView;
	
	/**
	 * 获取传递过来的参数值
	 */
	public void initParams() {
		// If the extra is missing or matches neither constant, no title is set and doInBackground
		// picks no endpoint until a tab is tapped.
		queryType = getIntent().getStringExtra("type");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_visits);
		// Must run before initViews, which sizes the underline from screenW.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		layoutInflater = LayoutInflater.from(this);
		// Runs before initViews because the title and the starting tab depend on queryType.
		initParams();
		initViews();
		initEvents();
		new MyVisitsTask(0).execute();
	}
	
	/**
	 * 初始化显示页面的组件
	 */
	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		if(MY_VISITS.equals(queryType)){
			setCustomTitle("我查看过的电话");
		}else if(VISITS_ME.equals(queryType)){
			setCustomTitle("查看我的电话");
		}
		myVisitTv = (TextView)findViewById(R.id.item1_tv);
		visitMeTv = (TextView)findViewById(R.id.item2_tv);
		lineTv = (TextView)findViewById(R.id.switch_flag_tv);
		screenW = dm.widthPixels;// 获取分辨率宽度
		// The underline is as wide as one tab, half the screen; its height comes from the layout.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenW / 2, lineTv.getLayoutParams().height);
		layoutParams.setMargins(0, 0, 0, 0);
		lineTv.setLayoutParams(layoutParams);
		if(VISITS_ME.equals(queryType)){
			// A 10 ms move with fillAfter acts as an instant jump to the right half, so a screen
			// opened on VISITS_ME shows the underline under the second tab.
			TranslateAnimation animation = new TranslateAnimation(screenW/2, screenW/2,0, 0);
			animation.setFillAfter(true);
			animation.setDuration(10);
			lineTv.startAnimation(animation);
			myVisitTv.setTextColor(getResources().getColor(R.color.c999));
			visitMeTv.setTextColor(getResources().getColor(R.color.font_click_color));
			isShowAnim = true;
			curView = visitMeTv;
		}
		noneView = findViewById(R.id.nonedata_panel);
		listView = (XListView)findViewById(R.id.visits_listview);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		
	}
	
	/**
	 * 在界面上绑定事件处理器
	 */
	@Override
	public void initEvents() {
		myVisitTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Re-tapping the current tab does nothing. curView starts null, so the first tap
				// on either tab reloads; opened with VISITS_ME it starts on visitMeTv.
				if(curView != myVisitTv){
					if(isShowAnim){
						// Slides from the right half back to x=0 over 300 ms.
						TranslateAnimation animation = new TranslateAnimation(screenW/2, 0,0, 0);
						 animation.setFillAfter(true);
						 animation.setDuration(300);
						 lineTv.startAnimation(animation);
					}
					myVisitTv.setTextColor(getResources().getColor(R.color.font_click_color));
					visitMeTv.setTextColor(getResources().getColor(R.color.c999));
					// Page, rows and adapter are reset before the new load, so the old tab's rows
					// are not shown while the other tab loads.
					curPage = 1;
					results.clear();
					adapter.notifyDataSetChanged();
					queryType = MY_VISITS;
					setCustomTitle("我查看过的电话");
					new MyVisitsTask(0).execute();
					curView = myVisitTv;
				}
			}
		});
		
		visitMeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(curView != visitMeTv){
					if(isShowAnim){
						 TranslateAnimation animation = new TranslateAnimation(0, screenW/2,0, 0);
						 animation.setFillAfter(true);
						 animation.setDuration(300);
						 lineTv.startAnimation(animation);
					}else{
						// The underline has never left the left half, so it jumps straight to the
						// right instead of sliding.
						TranslateAnimation animation = new TranslateAnimation(screenW/2, screenW/2,0, 0);
						animation.setFillAfter(true);
						animation.setDuration(10);
						lineTv.startAnimation(animation);
					}
					myVisitTv.setTextColor(getResources().getColor(R.color.c999));
					visitMeTv.setTextColor(getResources().getColor(R.color.font_click_color));
					isShowAnim = true;
					curPage = 1;
					// queryType is set before the task starts, because doInBackground reads it to
					// choose the endpoint.
					queryType = VISITS_ME;
					results.clear();
					adapter.notifyDataSetChanged();
					setCustomTitle("查看我的电话");
					new MyVisitsTask(0).execute();
					curView = visitMeTv;
				}
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyVisitsUI.this.finish();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Refresh restarts at page 1; flag 1 skips the loading dialog and makes onPostExecute
		// replace the rows rather than append.
		curPage = 1;
		new MyVisitsTask(1).execute();
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page; onPostExecute rolls curPage back if this request fails.
		curPage ++;
		new MyVisitsTask(2).execute();
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int index) {
			return results.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			ViewHolder holder;
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = layoutInflater.inflate(R.layout.activity_more_visits_item, null);
				holder.userImg = (ImageView)contentView.findViewById(R.id.userhead_img);
				holder.userageTv = (TextView)contentView.findViewById(R.id.user_age_tv);
				holder.starttimeTv = (TextView)contentView.findViewById(R.id.starttime_tv);
				holder.startptTv = (TextView)contentView.findViewById(R.id.startpt_tv);
				holder.endptTv = (TextView)contentView.findViewById(R.id.endpt_tv);
				holder.usernameTv = (TextView)contentView.findViewById(R.id.username_tv);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			SearchNotesRs info = results.get(position);
			
			String url = info.userphotopath;
			String author = info.id;
			FillImageFactory.fillImageView(holder.userImg, url, author);
			holder.startptTv.setText(info.startaddr);
			holder.endptTv.setText(info.destinationaddr);
			holder.usernameTv.setText(info.nickname);
			holder.starttimeTv.setText(info.plandatestr);
			// Age followed by ",女" or ",男" when the gender is known, e.g. 25 and female gives
			// "25,女"; otherwise only the age.
			holder.userageTv.setText(info.age+(info.isFemale()?",女":(info.isMale()?",男":"")));
			return contentView;
		}
		
		class ViewHolder {
			
			ImageView userImg;
			TextView usernameTv;
			TextView starttimeTv;
			TextView startptTv;
			TextView endptTv;
			TextView userageTv;
	    }
	}
	
	class MyVisitsTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Rows are built here on the background thread and merged into results only in
		 * onPostExecute on the UI thread.
		 */
		ArrayList<SearchNotesRs> resultRsTemp = null;
		String type;
		String msg;
		// 0: first load, 1: refresh, 2: load more
		int flag;
		
		MyVisitsTask(int flag){
			this.flag = flag;
			resultRsTemp = new ArrayList<SearchNotesRs>();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first load shows a blocking dialog; refresh and load-more start from list
			// gestures.
			if(flag==0){
				showLoadingDialog("数据请求中....");
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			onLoadComplete();
			// Every load except load-more replaces the list, and this runs before the success
			// check, so a failed first load or refresh leaves the list empty.
			if(flag != 2){
				results.clear();
			}
			if ("1".equals(type)) {
				if(resultRsTemp!=null&&!resultRsTemp.isEmpty()){
					results.addAll(resultRsTemp);
					// Fewer than pageSize rows (say 4 of 10) turns load-more off, and a full page
					// turns it on. An empty successful page leaves the setting as it was.
					if(resultRsTemp.size()<pageSize){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					adapter.notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
				}
				// A successful load that leaves no rows swaps the list for the empty-state panel.
				if(results.isEmpty()){
					listView.setVisibility(View.GONE);
					noneView.setVisibility(View.VISIBLE);
				}else{
					noneView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}else{
				if(flag == 2){
					// Undoes the increment from onLoadMore, so the next load-more asks for the
					// same page again.
					curPage --;
				}
				adapter.notifyDataSetChanged();
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... args) {
			String url = "";
			// If queryType matches neither constant, url stays empty.
			if(MY_VISITS.equals(queryType)){
				url = Net.URL+"phoneapp/user/listIViewedPhone.do";
			}else if(VISITS_ME.equals(queryType)){
				url = Net.URL+"phoneapp/user/listWhoViewMyPhone.do";
			}
			
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[]{"userid","curPage","pageSize"},userid,curPage+"",pageSize+"");
			if(StringUtils.isNotBlank(content)){
				JSONObject jsonObj;
				try {
					jsonObj = JSONObject.parseObject(content);
					if(jsonObj != null){
						msg = jsonObj.getString("msg");
						type = jsonObj.getString("type");
						// Rows are parsed only when type is "1"; any parse exception is caught and
						// keeps the rows added before it.
						if("1".equals(type)){
							JSONArray dataJsonArray = jsonObj.getJSONArray("data");
							for(int i=0;i<dataJsonArray.size();i++){
								SearchNotesRs searchRs = JSONParseFactory.parseSearchNotesRsJSONObject(dataJsonArray.getJSONObject(i));
								resultRsTemp.add(searchRs);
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
