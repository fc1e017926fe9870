/*
 * Lists the stored system push messages for the current user and routes each tap by the type found
 * in the message's JSON extras. onCreate creates the table helper and the adapter, then starts a
 * background task. That task queries the table by the stored userid and swaps the result into the
 * list the adapter reads. A tap parses the extras into MyReceiver.Extra and opens the
 * pending-reply list, a plan detail, the main navigation screen or the message detail screen.
 * Leaving goes through closeActivity, which reopens the main screen when none is alive.
 */
package com.solvevan.pinche.activity.center;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.activity.record.MyUnreplayActivity;
import com.solvevan.pinche.activity.record.PlanDetailUI;
import com.solvevan.pinche.db.SysPushmsgTable;
import com.solvevan.pinche.entity.SysPushmsg;
import com.solvevan.pinche.service.MyReceiver;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SysPushmsgUI extends BaseActivity implements IActivity {

	LayoutInflater layoutInflater;
	
	ListView listView = null;
	MyAdapter adapter = null;
	boolean notification = false;
	
	SysPushmsgTable pushMsgTable = null;
	/**
	 * Starts empty, so the adapter reports zero rows until the load task replaces the list.
	 */
	ArrayList<SysPushmsg> pushmsgs = new ArrayList<SysPushmsg>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_pushmsg);
		layoutInflater = LayoutInflater.from(this);
		
		initParams();
		initViews();
		initEvents();
		
		new LoadSysPushmsgTask().execute();
	}
	
	
	public void initParams(){
		notification = getIntent().getBooleanExtra("notification", false);
		pushMsgTable = new SysPushmsgTable(this);
	}
	

	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("推送消息列表");
		
		listView = (ListView)findViewById(R.id.pushmsg_list);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onBackPressed() {
		// super already finishes this activity; closeActivity then decides whether the main screen
		// must be relaunched.
		super.onBackPressed();
		closeActivity();
	}


	public void closeActivity(){
		// A null or finishing NavMainActivity.instance means there is no main screen to return to,
		// so one is started. CLEAR_TOP closes any activities above an existing instance in the
		// task.
		if (NavMainActivity.instance == null || NavMainActivity.instance.isFinishing()){
			finish();
			
			Intent i = new Intent(SysPushmsgUI.this, NavMainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}else{
			finish();
		}
	}
	
	public void initEvents() {
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}
	
	
	class MyAdapter extends BaseAdapter{
		
		/**
		 * Minute precision, shorter than the detail screen's format, which includes seconds.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		public int getCount() {
			return pushmsgs.size();
		}

		public Object getItem(int index) {
			return pushmsgs.get(index);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup p) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when no convertView is given, and its
			// view lookups are cached in a ViewHolder stored as the tag.
			if (convertView == null){
				convertView = layoutInflater.inflate(R.layout.activity_more_pushmsg_item, null);
				holder = new ViewHolder();
				holder.titleTv = (TextView)convertView.findViewById(R.id.pushmsg_title_tv);
				holder.contentTv = (TextView) convertView.findViewById(R.id.pushmsg_content_tv);
				holder.pushTimeTv = (TextView)  convertView.findViewById(R.id.pushmsg_time_tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final SysPushmsg msg = pushmsgs.get(position);
			holder.titleTv.setText(msg.title);
			holder.contentTv.setText(msg.content);
			
			String pushDate = sdf.format(new Date(msg.pushtime));
			holder.pushTimeTv.setText(pushDate);
			
			// The listener is set again on every bind so that it captures the message now shown in
			// a recycled row.
			convertView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					MyReceiver.Extra extraObj = null;
					// Blank or unparseable extras leave extraObj null, and the tap then opens
					// nothing.
					if (StringUtils.isNotBlank(msg.extras)){
						try{
							JSONObject obj = JSONObject.parseObject(msg.extras);
							extraObj = new MyReceiver.Extra(obj);
						}catch(Exception e){
						}
					}
					
					
					// Type 2 opens the pending-reply list with query type "2". Types 3 and 6 open
					// the plan detail for toplanid with different titles. Type 5 sets the
					// nav_click_index preference and opens the main screen at tab index 3. Any
					// other type shows the message itself.
					if (extraObj != null){
						if (2 == extraObj.type){// 顺风车待响应队列
							Intent i = new Intent(SysPushmsgUI.this, MyUnreplayActivity.class);
							i.putExtra("titleresid", R.string.mytrack_item1);
							i.putExtra("queryType", "2");
							startActivity(i);
						}else if (3 == extraObj.type){
							Intent i = new Intent(SysPushmsgUI.this, PlanDetailUI.class);
							i.putExtra("planid", extraObj.toplanid);
							i.putExtra("titleresid", R.string.mytrack_item3);
							startActivity(i);
						}else if (5 == extraObj.type){
							SharedPreferencesUtil.putString("nav_click_index", "true");
							Intent i = new Intent(SysPushmsgUI.this, NavMainActivity.class);
							i.putExtra("selectIndex", 3);
							startActivity(i);
						}else if (6 == extraObj.type){
							Intent i = new Intent(SysPushmsgUI.this, PlanDetailUI.class);
							i.putExtra("titleresid", R.string.mytrack_item2);
							i.putExtra("planid", extraObj.toplanid);
							startActivity(i);
						}else{
							Intent i = new Intent(SysPushmsgUI.this, SysPushMsgDetailUI.class);
							i.putExtra("msg", msg);
							startActivity(i);
						}
					}
				}
			});
			
			return convertView;
		}
		
		class ViewHolder{
			TextView titleTv;
			TextView contentTv;
			TextView pushTimeTv;
			
			ImageView readFlag;
		}
	}
	
	
	/**
	 * Runs the database query off the UI thread; loaded holds its result until onPostExecute.
	 */
	class LoadSysPushmsgTask extends AsyncTask<Void, Void, Void>{

		ArrayList<SysPushmsg> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pushmsgs = loaded;
			adapter.notifyDataSetChanged();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String userid = SharedPreferencesUtil.getString("userid", "");
			// Replaces the list rather than appending to it. onPostExecute swaps it into the field
			// the adapter reads and notifies the adapter, both on the UI thread.
			loaded = pushMsgTable.querySysPushmsg(userid);
			return null;
		}
		
	}
	
}
