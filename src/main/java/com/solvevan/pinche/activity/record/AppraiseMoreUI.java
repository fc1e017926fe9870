/*
 * Shows the evaluations received by the user whose id comes in the touserid extra. onCreate builds
 * the list and adapter, then UserAppraiseTask posts the current user id with touserid. On a
 * background thread it parses each element of the reply's "data" array into its own list. On the
 * UI thread it appends that list to results and notifies the adapter. Each row shows the
 * evaluator's name, content, head image and time, and tapping the head opens UserDetailUI for that
 * evaluator.
 */
package com.solvevan.pinche.activity.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.entity.UserEvaluateNotesRs;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppraiseMoreUI extends BaseActivity implements IActivity{
	ListView listView;
	MyAdapter adapter;
	/**
	 * Set in onCreate before initViews attaches the adapter, so it exists by the time getView
	 * first runs.
	 */
	LayoutInflater layoutInflater;
	/**
	 * May be null when the extra is absent; it is sent to the server as given.
	 */
	String touserid;
	
	int curPage = 1;
	int pageSize = 15;
	/**
	 * Read directly by MyAdapter and changed only on the UI thread in onPostExecute, followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<UserEvaluateNotesRs> results = new ArrayList<UserEvaluateNotesRs>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_more_appraise);
		layoutInflater = getLayoutInflater();
		initParams();
		initViews();
		initEvents();
		//以用户ID查询
		new UserAppraiseTask(touserid).execute();
	}
	
	public void initParams() {
		Intent intent = getIntent();
		touserid = intent.getStringExtra("touserid");
	}

	
	@Override
	public void initViews() {
		setCustomTitle("评价信息");
		setBackbuttonVisible(true);
		listView = (ListView)findViewById(R.id.moreappraise_listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return results.size();
		}
		@Override
		public Object getItem(int position) {
			return results.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids are not stable if results were reordered.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, so every field below is set
			// on each bind, with "" for missing values, or the previous entry's text would remain.
			if(convertView==null){
				convertView = layoutInflater.inflate(R.layout.activity_user_more_appraise_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			final UserEvaluateNotesRs vo = results.get(position);
			if(StringUtils.isNotBlank(vo.content)){
				holder.contentTv.setText("内容:"+vo.content);
			}else{
				holder.contentTv.setText("");
			}
			holder.userNameTv.setText(vo.nickname);
			// A default head is chosen by isFemale, then isMale, else a generic one, and is set on
			// every bind before fillImageView is given this entry's photo path.
			if(vo.isFemale()){
				holder.userHeadImg.setImageResource(R.drawable.icon_default_head_female);
			}else if(vo.isMale()){
				holder.userHeadImg.setImageResource(R.drawable.icon_default_head_male);
			}else{
				holder.userHeadImg.setImageResource(R.drawable.default_head);
			}
			FillImageFactory.fillImageView(holder.userHeadImg, vo.userphotopath);
			// updatetime is read as epoch milliseconds; 0 or a negative value shows an empty time.
			// For example, a value of 0 shows "".
			if(vo.updatetime>0){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String appraiseTime = format.format(new Date(vo.updatetime));
				holder.appraiseTimeTv.setText(appraiseTime);
			}else{
				holder.appraiseTimeTv.setText("");
			}
			// A new listener is set on each bind so it captures this position's entry rather than
			// the one the recycled view showed before.
			holder.userHeadImg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AppraiseMoreUI.this,UserDetailUI.class);
					intent.putExtra("touserid", vo.userid);
					intent.putExtra("photourl", vo.userphotopath);
					intent.putExtra("nickname", vo.nickname);
					intent.putExtra("usertype", vo.usertype);
					startActivity(intent);
				}
				
			});
			return convertView;
		}
	}

	class ViewHolder{
		ImageView userHeadImg;
		TextView userNameTv,contentTv,appraiseTimeTv;
		ViewHolder(View view){
			userHeadImg = (ImageView)view.findViewById(R.id.user_head_img);
			userNameTv = (TextView)view.findViewById(R.id.user_name_tv);
			contentTv = (TextView)view.findViewById(R.id.appraise_msg_tv);
			appraiseTimeTv = (TextView)view.findViewById(R.id.appraise_time_tv);
		}
	}
	
	/**
	 * Fetches the evaluation list for one target user; its result is merged into results only when
	 * the reply type is "1".
	 */
	class UserAppraiseTask extends AsyncTask<Void, Void, Void>{
		String touserid;
		String type,msg;
		ArrayList<UserEvaluateNotesRs> loaded = new ArrayList<UserEvaluateNotesRs>();
		
		public UserAppraiseTask(String touserid) {
			this.touserid = touserid;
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
			// loaded is merged only here; on failure it is dropped even if some entries were
			// parsed.
			if("1".equals(type)){//加载评价列表成功
				results.addAll(loaded);
				adapter.notifyDataSetChanged();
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
			String url = Net.URL+"phoneapp/user/getUserEvaluateList.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			// Field names and values are paired by position: the current user's id, then the
			// target user's id.
			String content = HttpPostClient.sendReq(url, new String[]{"userid","touserid"}, userid,touserid);
			if(StringUtils.isNotBlank(content)){
				try{
					JSONObject obj = JSONObject.parseObject(content);
					if(obj!=null){
						// msg is read before type, so if a later step throws, the server's msg
						// survives and is shown as the toast.
						msg = obj.getString("msg");
						type = obj.getString("type");
						if("1".equals(type)){//加载评价列表成功
							JSONArray data = obj.getJSONArray("data");
							if(data!=null){
								for(int i=0;i<data.size();i++){
									// Entries are collected here and appended to the list on the UI thread,
									// never cleared. The task runs once from onCreate, so the list is not duplicated.
									UserEvaluateNotesRs vo = JSONParseFactory.parseUserEvaluateNotesRs(data.getJSONObject(i));
									loaded.add(vo);
								}
							}
						}
					}
				}catch(Exception ex){
					type = null;
					ex.printStackTrace();
				}
			}
			return null;
		}
	}
	
	
}
