/*
 * Shows a paged, pull-to-refresh list of friends fetched from a server endpoint. onCreateView
 * builds the XListView and adapter and starts the first load only once per fragment instance.
 * Refresh and load-more set curPage and start a LoadFriendTask. The task posts the stored userid,
 * curPage and pageSize on a background thread and parses the items into its own temps list. Back
 * on the UI thread it merges them into the shared results list that MyAdapter reads, and
 * loadedPage records the last page that succeeded so a failed request can roll curPage back.
 */
package com.solvevan.pinche.activity.interperson.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseFragmentActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.entity.FriendInfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FriendSameplanFragment extends Fragment implements XListView.IXListViewListener {

	BaseFragmentActivity activity;
	LayoutInflater inflater;
	View view;
	XListView listview;
    String requestUrl = "phoneapp/social/listMySamewayFriends.do";
    /**
     * Stays true for the life of the fragment, so a recreated view reuses the rows already in
     * results instead of requesting page 1 again.
     */
    boolean isLoad = false;
    final String LOADMORE = "LOADMORE";
	final String REFRESH = "REFRESH"; 
	MyAdapter adapter = null;
	int pageSize = 15;
	/**
	 * curPage is the page the next request asks for, and loadedPage is the last page whose
	 * response had type "1". Example: loadedPage 2, onLoadMore makes curPage 3, the request fails,
	 * and onPostExecute sets curPage back to 2, so the next load-more asks for 3 again.
	 */
	int curPage = 1;
	int loadedPage = 1;
	ArrayList<FriendInfo> results = new ArrayList<FriendInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseFragmentActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.activity_friend_contact_fragment, container, false);

		initViews();
		initEvents();
		if(!isLoad){
			new LoadFriendTask(REFRESH).execute();
			isLoad = true;
		}
		return view;
	}

	public void initViews() {
		listview = (XListView) findViewById(R.id.friend_listview);
		// Load-more stays off until a response brings back a full pageSize of items.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
	}

	public void initEvents() {

	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	// 完成刷新或加载更多
	private void onLoadComplete() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		// The formatted time is stored under "refreash_time", while the list header is given fixed
		// text.
		SharedPreferencesUtil.putString("refreash_time", date);
	}

	@Override
	public void onRefresh() {
		// Starts again from page 1, and the REFRESH flag makes onPostExecute replace results
		// instead of appending to it.
		curPage = 1;
		new LoadFriendTask(REFRESH).execute();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the task starts because doInBackground reads the curPage field when
		// it runs.
		curPage++;
		new LoadFriendTask(LOADMORE).execute();
	}
	
	
	/**
	 * flag chooses between replacing and appending results, and type and msg hold the response
	 * fields that onPostExecute checks.
	 */
	class LoadFriendTask extends AsyncTask<Void,Void,Void>{
		String type;
		String msg;
		ArrayList<FriendInfo> temps = null;
		String flag = "";
		//flag  // REFRESH刷新LOADMORE加载更多
		LoadFriendTask(String flag){
			this.flag = flag;
			temps = new ArrayList<FriendInfo>();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showLoadingDialog("数据请求中....");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			activity.dismissLoadingDialog();
			onLoadComplete();
			// Only "1" counts as success. A blank response or a parse failure leaves type null and
			// takes the rollback branch.
			if("1".equals(type)){
				loadedPage = curPage;
				if(temps != null ){
					if(REFRESH.equals(flag)){
						results.clear();
						results.addAll(temps);
					}else{
						results.addAll(temps);
					}
					// A full page suggests more may follow. Example: 15 items enables load-more, 7
					// disables it. If the total is an exact multiple of 15, one more request
					// returns an empty page, which then disables it.
					if(temps.size() == pageSize){
						listview.setPullLoadEnable(true);
					}else{
						listview.setPullLoadEnable(false);
					}
				}
				adapter.notifyDataSetChanged();
			}else{
				curPage = loadedPage;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + requestUrl;
			String userid = SharedPreferencesUtil.getString("userid", "");
			// Parameter names and values are paired by position, so the value order must match the
			// names array.
			String content = HttpPostClient.sendReq(url, new String[]{"userid","curPage","pageSize"},userid,curPage +"",pageSize +"");
			boolean notBlank = StringUtils.isNotBlank(content);
			if (notBlank) {
				try {
					JSONObject json = JSONObject.parseObject(content);
					if (json != null) {
						// type is set before the items are parsed. If parsing fails partway, the
						// catch clears type, so the rows shown stay as they were.
						type = json.getString("type");
						msg = json.getString("msg");
						if ("1".equals(type)) {
							JSONArray data = json.getJSONArray("data"); 
							for (int i = 0; i < data.size(); i++) {
								JSONObject user = data.getJSONObject(i);
								FriendInfo info = JSONParseFactory.parseFriendInfoJSONObject(user);
								temps.add(info);
							}
						}
					}
				} catch (Exception e) { type = null; }
			}
			return null;
		}
	}
	
	/**
	 * Reads results directly, so positions are indices into that list and the item id is simply
	 * the position.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then recycled. The holder stored as the tag avoids
			// repeating the findViewById lookups on each bind.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_friend_contact_fragment_item,null);
				holder.headImg = (ImageView)convertView.findViewById(R.id.user_head_img);
				holder.userPhoneTv = (TextView)convertView.findViewById(R.id.user_phone_tv);
				holder.userNameTv = (TextView)convertView.findViewById(R.id.user_name_tv);
				holder.sureBtn = (Button)convertView.findViewById(R.id.save_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final FriendInfo fi = results.get(position);
			// Resets to the default head first because a recycled row may still show the previous
			// user's photo. The image is then filled from the path only when one exists.
			holder.headImg.setImageResource(R.drawable.default_head);
			if(StringUtils.isNotBlank(fi.userphotopath)){
				FillImageFactory.fillImageView(holder.headImg, fi.userphotopath, fi.id);
			}
			// The contact name is preferred, and nickname is the fallback when the contact name is
			// blank.
			if(StringUtils.isNotBlank(fi.friendcontactsname)){
				holder.userNameTv.setText(fi.friendcontactsname);
			}else{
				holder.userNameTv.setText(fi.nickname);
			}
			holder.userPhoneTv.setText("");
			// The listener is rebuilt on every bind so it captures this row's FriendInfo rather
			// than the one the recycled view showed before.
			holder.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),UserDetailUI.class);
					intent.putExtra("touserid",fi.id);
					intent.putExtra("nickname",fi.nickname);
					intent.putExtra("photourl", fi.userphotopath);
					intent.putExtra("usertype", "2");
					startActivity(intent);
				}
			});
			holder.sureBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			ImageView headImg;
			Button sureBtn;
			TextView userNameTv,userPhoneTv;
		}
		
	}
	
}
