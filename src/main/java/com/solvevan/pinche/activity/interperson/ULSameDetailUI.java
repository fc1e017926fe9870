/*
 * Shows one person's header, taken from the "info" intent extra, and pages through acquaintances
 * shared between the current user and that person; LoadContackTask fetches them into results and
 * MyAdapter draws them. Tapping a row makes that row's person the new userInfo and rebuilds the
 * screen in place: views and listeners are set up again, results and curPage are reset, and page 1
 * is loaded again. Tapping the header opens UserDetailUI for that person when they have a user id.
 * userInfo must be set before any load, since the request reads its cell phone number.
 */
package com.solvevan.pinche.activity.interperson;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.entity.TUserRelationInfoRs;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.util.ArrayList;

public class ULSameDetailUI extends BaseActivity implements IActivity,XListView.IXListViewListener{

	ImageView userHeadImg;
	
	TextView userNameTv;
	
	XListView listView;
	
	MyAdapter adapter=null;
	
	int curPage=1;//当前是第多少页
	
	int pageSize=15;//每页显示多少条信息
	
	TUserRelationInfoRs userInfo=null;
	ArrayList<TUserRelationInfoRs> results=new ArrayList<TUserRelationInfoRs>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_relation_same_user_detail);
		// Must run first, because initViews uses userInfo for the title and the task reads it in
		// doInBackground.
		initParams();
		initViews();
		initEvents();
		new LoadContackTask().execute();
		// Runs on the UI thread before the task's onPostExecute can, so the header is drawn while
		// the first page loads.
		fillContent();
	}
	public void initParams(){
		userInfo=(TUserRelationInfoRs) getIntent().getSerializableExtra("info");
	}

	@Override
	public void initViews() {
		// With no userInfo or no display name, the title is left unset.
		if(userInfo!=null&&StringUtils.isNotBlank(userInfo.tousershowname)){
			setCustomTitle(userInfo.tousershowname);
		}
		setBackbuttonVisible(true);
		userHeadImg=(ImageView) findViewById(R.id.user_head_img);
		userNameTv=(TextView) findViewById(R.id.user_name_tv);
		
		listView=(XListView) findViewById(R.id.my_listview);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		adapter=new MyAdapter();
		listView.setAdapter(adapter);
	}
	public void fillContent(){
		if(userInfo!=null){
			// The avatar is chosen in order: the default head, then the unregistered-user icon
			// when touserid is blank, then the remote photo when a path exists.
			userHeadImg.setImageResource(R.drawable.default_head);
			if(StringUtils.isBlank(userInfo.touserid)){
				userHeadImg.setImageResource(R.drawable.icon_unuser_head);
			}
			if(StringUtils.isNotBlank(userInfo.touserphotopath)){
				FillImageFactory.fillImageView(userHeadImg, userInfo.touserphotopath,"");
			}
			
			userNameTv.setText("我是"+userInfo.tousershowname+"和他们的共同熟人");
		}
		
	}

	@Override
	public void initEvents() {
		userHeadImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only people with a user id open the detail screen; for others the tap does
				// nothing.
				if(StringUtils.isNotBlank(userInfo.touserid)){
					Intent intent=new Intent(ULSameDetailUI.this,UserDetailUI.class);
					intent.putExtra("touserid", userInfo.touserid);
					intent.putExtra("photourl", userInfo.touserphotopath);
					intent.putExtra("nickname", userInfo.tousershowname);
					startActivity(intent);
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// Advances the page before loading. On failure the task only shows a toast, and curPage
		// keeps the advanced value.
		curPage++;
		new LoadContackTask().execute();
	}
	
	class LoadContackTask extends AsyncTask<Void, Void, Void>{
		String msg;
		String type;
		ArrayList<TUserRelationInfoRs> tempLists=null;
		LoadContackTask(){
			tempLists=new ArrayList<TUserRelationInfoRs>();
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
				results.addAll(tempLists);
				// Load-more stays on only for a full page: exactly 15 rows keep it on, and any
				// other count turns it off.
				if(tempLists.size()==pageSize){
					listView.setPullLoadEnable(true);
				}else{
					listView.setPullLoadEnable(false);
				}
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
			// The request sends the current userid and "userno" from preferences, the viewed
			// person's cell phone as totelphone, and the paging values.
			String url=Net.URL+"phoneapp/compare/showUserComparedMeDetail.do";
			String userid=SharedPreferencesUtil.getString("userid", "");
			String telphone=SharedPreferencesUtil.getString("userno", "");
			String totelphone=userInfo.tousercellphone;
			String content=HttpPostClient.sendReq(url, new String[]{"userid","usertelphone","totelphone","curPage","pageSize"}, userid,telphone,totelphone,curPage+"",pageSize+"");
			try {
				// Blank content, or a parse exception before type is read, leaves type null, so
				// onPostExecute shows the fallback toast.
				if(StringUtils.isNotBlank(content)){
					JSONObject jsonObject=JSONObject.parseObject(content);
					type=jsonObject.getString("type");
					msg=jsonObject.getString("msg");
					if("1".equals(type)){
						JSONArray array=jsonObject.getJSONArray("data");
						if(array!=null){
							for(int i=0;i<array.size();i++){
								JSONObject obj=array.getJSONObject(i);
								TUserRelationInfoRs info=JSONParseFactory.parseTUserRelationInfoRs(obj);
								tempLists.add(info);
							}
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}
		
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return results!=null?results.size():0;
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
			final ViewHolder holder;
			if(convertView==null){
				convertView=layoutInflater.inflate(R.layout.activity_user_relation_same_friend_tipitem, null);
				holder=new ViewHolder();
				holder.headImg=(ImageView) convertView.findViewById(R.id.user_head_img);
				holder.nameTv=(TextView) convertView.findViewById(R.id.name_tv);
				holder.sourceFromLabTv=(TextView) convertView.findViewById(R.id.source_from_lab_tv);
				holder.joingroupTv=(TextView) convertView.findViewById(R.id.invite_joingroup_tv);
				holder.groupNameTv=(TextView) convertView.findViewById(R.id.group_name_tv);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			final TUserRelationInfoRs rs=results.get(position);
			// Same avatar rule as the header: the default head, the unregistered icon when
			// touserid is blank, and the remote photo when a path is present.
			holder.headImg.setImageResource(R.drawable.default_head);
			if(StringUtils.isBlank(rs.touserid)){
				holder.headImg.setImageResource(R.drawable.icon_unuser_head);
			}
			if(StringUtils.isNotBlank(rs.touserphotopath)){
				FillImageFactory.fillImageView(holder.headImg, rs.touserphotopath);
			}
			holder.nameTv.setText(rs.tousershowname);
			holder.joingroupTv.setText("");
			// The row's secondary label shows the person's cell phone number, and the invite label
			// is cleared for each reused view.
			holder.sourceFromLabTv.setText(rs.tousercellphone);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Drills into this acquaintance. initViews creates a fresh adapter over the
					// same results list and sets the title again, and initEvents binds the header
					// and back listeners again. Clearing results and setting curPage to 1 make the
					// new task load page 1 for the new person.
					userInfo=rs;
					initViews();
					initEvents();
					results.clear();
					curPage=1;
					new LoadContackTask().execute();
					fillContent();
				}
			});
			return convertView;
		}
		/**
		 * Holds a row's views, found once when the row is inflated and reused through the view's
		 * tag.
		 */
		class ViewHolder{
			ImageView headImg;
			TextView nameTv;
			TextView groupNameTv;
			TextView sourceFromLabTv;
			TextView joingroupTv;
		}
		
	}
	
	

}
