/*
 * Shows the people that the signed-in user and another user both know, and lets the user dial one
 * of them. onCreate reads the other user's id and display name from the launching Intent, builds
 * the title and an empty list, then starts QuerySameUserTask. That task posts both user ids to the
 * server in the background and parses each item of a successful reply into a TFriendInfo. On the
 * UI thread it appends them to the shared results list and tells MyAdapter to redraw; any other
 * reply shows a toast.
 */
package com.solvevan.pinche.activity.query;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.TFriendInfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.MobileUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ThreadBlockingTask;

import java.util.ArrayList;

/**
 * 我和对方的共同熟人列表
 */
public class PinchePlanSameUserActivity extends BaseActivity implements IActivity{
  
	/**
	 * Id of the other user, from the "touserid" extra; it is sent to the server as the second
	 * request parameter.
	 */
	String touserid;
	/**
	 * Display name of the other user, from the "user" extra; it is used only in the title.
	 */
	String user = "";
	
	ListView listView;
	MyAdapter adapter;
	LayoutInflater layoutInflater;
	
	/**
	 * Backing data for MyAdapter, which reads it directly; it is filled only in onPostExecute, on
	 * the UI thread.
	 */
	ArrayList<TFriendInfo> results = new ArrayList<TFriendInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_plan_same_user);
		
		layoutInflater = getLayoutInflater();
		
		// Order matters: initParams must run before initViews because the title is built from
		// user, and initViews must create adapter before the task's onPostExecute calls
		// notifyDataSetChanged on it.
		initParams();
		initViews();
		initEvents();
		
		new QuerySameUserTask(touserid).execute();
	}

	public void initParams() {
		Intent intent = getIntent();
		this.touserid = intent.getStringExtra("touserid");
		this.user = intent.getStringExtra("user"); 
  }
	@Override
	public void initViews() {
		// When no name is passed, the title falls back to the fixed suffix alone.
		if(StringUtils.isNotBlank(user)){
			setCustomTitle("我和" + user + "的共同熟人");
		}else{
			setCustomTitle("的共同熟人");
		}
		setBackbuttonVisible(true);
		listView = (ListView) findViewById(R.id.sameuser_listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
  }
	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
  }
	
	/**
	 * Adapter over results; each row id is just its position.
	 */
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
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated only when no old one is offered, and its
			// ViewHolder is kept in the tag so later calls skip the findViewById lookups.
			if(null == convertView){
				convertView = layoutInflater.inflate(R.layout.activity_pinche_plan_same_user_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final TFriendInfo info = results.get(position);
			
			if(null != info){
				// Appending "" turns a null field into the text "null" instead of passing null to
				// setText.
				holder.userNameTv.setText(info.friendshowname + "");
				holder.userPhoneTv.setText(info.friendcellphone + "");
			}
			
			// Recycled rows keep their old picture, so a row with no photo path is reset to the
			// default head explicitly.
			if(StringUtils.isNotBlank(info.friendphotopath)){
				FillImageFactory.fillImageView(holder.userHeadImg, info.friendphotopath, "");
			}else{
				holder.userHeadImg.setImageResource(R.drawable.default_head);
			}
			
			// A new listener is bound on each call so the click uses this row's info, not the info
			// the recycled view held before.
			holder.callPhoneBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// "******" means the number is hidden because the users are not friends
					if(!"******".equals(info.friendcellphone)){
						String phoneNo = info.friendcellphone;
						// Only numbers that pass the phone check open the dialer; ACTION_DIAL
						// fills in the number but leaves placing the call to the user.
						if(MobileUtils.isPhone(phoneNo)){
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNo));
							startActivity(intent);
						}else{
							showCustomToast("手机号码格式不正确!");
						}
					}else{
						showCustomToast("您还不是对方的好友! 不能拨打电话");
					}
				}
			});
			return convertView;
		}
		
	}
	
	class ViewHolder{
		ImageView userHeadImg;
		TextView userNameTv;
		TextView userPhoneTv;
		Button callPhoneBtn;
		
		ViewHolder(View view){
			userHeadImg = (ImageView)view.findViewById(R.id.user_head_img);
			userNameTv = (TextView)view.findViewById(R.id.user_name_tv);
			userPhoneTv = (TextView)view.findViewById(R.id.user_phone_tv);
			callPhoneBtn = (Button)view.findViewById(R.id.call_phone_btn);
		}
	}
	
	/**
	 * msg, type and loaded are written in doInBackground and read afterwards in onPostExecute.
	 */
	class QuerySameUserTask extends ThreadBlockingTask<Void, Void, Void>{
		String touserid;

		String msg;
		String type;
		/**
		 * Parsed items are staged here off the UI thread and are copied into results only after
		 * the task finishes.
		 */
		ArrayList<TFriendInfo> loaded = new ArrayList<TFriendInfo>();
		
		public QuerySameUserTask(String touserid) {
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
			
			// Only type "1" counts as success. Otherwise the server's msg is shown, or a generic
			// network error when msg is blank, which also covers an empty reply.
			if("1".equals(type)){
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
			String url = Net.URL + "phoneapp/myplan/showOurSameFriend.do";
			// The signed-in user's id comes from stored preferences, or "" if none is saved.
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[]{"userid", "touserid"}, userid, touserid);
			boolean notBlank = StringUtils.isNotBlank(content);
			try {
				if(notBlank){
					JSONObject obj = JSONObject.parseObject(content);
					if(null != obj){
						msg = obj.getString("msg");
						type = obj.getString("type");
						// The data array is read only on success; a missing array leaves loaded
						// empty, so the list stays empty with no error.
						if("1".equals(type)){
							JSONArray data = obj.getJSONArray("data");
							if(null != data){
								for (int i = 0; i < data.size(); i++) {
									TFriendInfo info = JSONParseFactory.parseTFriendInfo(data.getJSONObject(i));
									// results is never cleared, so each run appends to what
									// is already listed.
									loaded.add(info);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any parse failure, type is cleared and partial items are dropped, so
				// onPostExecute treats the run as failed and shows msg if it had already been
				// read.
				type = null;
				loaded.clear();
			}
			return null;
		}
		
	}
}
