/*
 * Lets the user tick which friends to include in relationship comparison and submits the choice.
 * LoadContactTask pulls friends page by page into the shared results list, which MyAdapter draws;
 * tapping a row flips its TFriendInfoRs.isSelect and the selectNum counter, while the title-bar
 * button selects or clears every loaded row. Tapping the operation panel gathers the ids of the
 * selected rows into a JSON array, and ExTask posts it and closes the screen on success. results
 * and selectNum are changed only on the UI thread: in listeners, in onPostExecute and in runnables
 * posted to handler.
 */
package com.solvevan.pinche.activity.interperson;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.TFriendInfoRs;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 设置关系比对，选择哪些好友参与关系比对
 * */
public class ULPickUserUI extends BaseActivity implements IActivity,XListView.IXListViewListener{
	
	String ordertype;
	
	/**
	 * Format for the selected-count label; %d is filled with selectNum, so three ticked rows show
	 * 添加 (共3人).
	 */
	String textFormat="添加 (共%d人)";
	
	int curPage=1;//当前是第多少页
	
	int pageSize=15;//每页显示多少条信息
	
	XListView listView=null;
	
	MyAdapter adapter=null;
	
	TextView selectNumTv=null;
	
	Button buttonRight=null;
	
	ArrayList<TFriendInfoRs> results=new ArrayList<TFriendInfoRs>();
	
	/**
	 * Count of rows whose isSelect is true. Row taps and the select-all and clear runnables keep
	 * it in step; it is never recounted from results.
	 */
	int selectNum=0;
	
	boolean isSelecAll=false;//是否是全选
	
	/**
	 * True means the next button tap counts as a first tap; it is set false while a 300 ms window
	 * waits for a possible second tap.
	 */
	boolean waitDouble=true;//是否等待点第二下，,在这个时间段内监听第二次点击
	
	public final int DOUBLE_CLICK_TIME=300;//限定了时间300毫秒算双击
	
	/**
	 * Created on the UI thread when the activity is built, so posted runnables run there and may
	 * touch views and results.
	 */
	Handler handler=new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_relation_pickuser);
		initViews();
		initEvents();
		// Runs before any data arrives, so the label starts at 添加 (共0人).
		fillContent();
		// Loads page 1, since curPage starts at 1; later pages come from onLoadMore.
		new LoadContactTask().execute();
	}

	@Override
	public void initViews() {
		setCustomTitle("选择哪些号码纳入比对范围");
		setBackbuttonVisible(true);
		selectNumTv=(TextView) findViewById(R.id.select_num_tv);
		buttonRight=(Button) findViewById(R.id.button_right);
		buttonRight.setText("全选");
		buttonRight.setVisibility(View.VISIBLE);
		
		listView=(XListView) findViewById(R.id.user_listview);
		listView.setXListViewListener(this);
		// Only pull-up paging is used: onRefresh is empty, and LoadContactTask turns load-more off
		// once a short page arrives.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		adapter=new MyAdapter();
		listView.setAdapter(adapter);
	}
	
	public void fillContent(){
		selectNumTv.setText(String.format(textFormat, selectNum));
	}

	@Override
	public void initEvents() {
		// A single tap selects everything and a double tap clears everything. A first tap arms a
		// delayed runnable for 300 ms. A second tap inside that window sets waitDouble back to
		// true, so the delayed runnable finds it true and does nothing, and the clear runnable
		// runs instead. A tap after the window is another first tap, because the runnable has
		// already reset the flag.
		buttonRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(waitDouble){// 第一次点击
					waitDouble=false;
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(!waitDouble){// 等待一定的时间后，还没有点击第二次
								waitDouble=true;
								for(TFriendInfoRs rs:results){
									rs.isSelect=true;
								}
								// Select-all sets the counter straight to the list size, so 15
								// loaded rows give 15 no matter how many were ticked before.
								selectNum=results.size();
								selectNumTv.setText(String.format(textFormat, selectNum));
								adapter.notifyDataSetChanged();
							}
							
						}
					}, DOUBLE_CLICK_TIME);
				}else{// 第二次点击
					waitDouble=true;
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							for(TFriendInfoRs rs:results){
								rs.isSelect=false;
							}
							selectNum=0;
							selectNumTv.setText(String.format(textFormat, selectNum));
							adapter.notifyDataSetChanged();
						}
					});
				}
				isSelecAll=!isSelecAll?true:false;// 修改全选标志
			}
		});
		// Collects the id of every loaded row with isSelect set. With nothing ticked, the request
		// carries an empty array "[]".
		findViewById(R.id.operation_panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONArray  adddata=new JSONArray();
				
				for(TFriendInfoRs rs:results){
					if(rs.isSelect){
						adddata.add(rs.id);
					}
				}
				new ExTask(adddata.toString()).execute();
			}
			
			
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Stops the list's refresh and load-more indicators and stores the current time as text under
	 * "refreash_time" in shared preferences. It runs after each load, whether it succeeded or
	 * failed.
	 */
	public void onLoadComplete(){
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
			String timestr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			SharedPreferencesUtil.putString("refreash_time", timestr);
		}
	}

	
	@Override
	public void onRefresh() {
		
	}

	/**
	 * Advances curPage before starting the task so doInBackground asks for the next page;
	 * LoadContactTask steps it back if the request fails.
	 */
	@Override
	public void onLoadMore() {
		curPage++;
		new LoadContactTask().execute();
	}
	
	/**
	 * Fetches one page of the logged-in user's friends with compareFlag "0" into its own tempLists
	 * on the background thread. It appends them to results only in onPostExecute on the UI thread,
	 * so the adapter never sees a half-filled list.
	 */
	class LoadContactTask extends AsyncTask<Void, Void, Void>{
		String msg;
		String type;
		ArrayList<TFriendInfoRs> tempLists=null;
		public LoadContactTask(){
			tempLists=new ArrayList<TFriendInfoRs>();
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
			onLoadComplete();
			
			if("1".equals(type)){
				results.addAll(tempLists);
				// A page shorter than pageSize is taken as the last one: 15 rows keep load-more
				// on, 9 rows turn it off.
				if(tempLists.size()<pageSize){
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
			}else{
				// Rolls the page back on failure so the next pull retries the same page; page 1 is
				// never lowered.
				if(curPage>1){
					curPage--;
				}
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String userid=SharedPreferencesUtil.getString("userid", "");
			String url=Net.URL+"phoneapp/social/listFriendsByCompareFlag.do";
			// Values pair by position with the names array: userid from preferences, compareFlag
			// "0", then curPage and pageSize as strings.
			String content=HttpPostClient.sendReq(url, new String[]{"userid","compareFlag","curPage","pageSize"},userid,"0", curPage+"",pageSize+"");
			try {
				// If content is blank, or parsing throws before type is read, type stays null and
				// onPostExecute shows the server msg or the network error toast.
				if(StringUtils.isNotBlank(content)){
					JSONObject jsonObject=JSONObject.parseObject(content);
					type=jsonObject.getString("type");
					msg=jsonObject.getString("msg");
					if("1".equals(type)){
						JSONArray array=jsonObject.getJSONArray("data");
						if(array!=null){
							for(int i=0;i<array.size();i++){
								JSONObject obj=array.getJSONObject(i);
								TFriendInfoRs info=JSONParseFactory.parseTFriendInfo(obj);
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
			final ViewHolder holder;
			if(convertView==null){
				convertView=layoutInflater.inflate(R.layout.activity_user_relation_friend_item, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// The listener below is built again on every bind and captures this row's rs and
			// checkImg, so a recycled view always toggles the row it is showing now.
			final TFriendInfoRs rs=results.get(position);
			holder.userNameTv.setText(rs.friendshowname);
			holder.userPhoneTv.setText(rs.friendcellphone);
			
			holder.userHeadImg.setImageResource(R.drawable.default_head);
			if(StringUtils.isNotBlank(rs.friendphotopath)){
				FillImageFactory.fillImageView(holder.userHeadImg, rs.friendphotopath);
			}
			final ImageView checkImg=holder.checkImg;
			if(rs.isSelect){
				checkImg.setImageResource(R.drawable.sns_shoot_select_checked);
			}else{
				checkImg.setImageResource(R.drawable.sns_shoot_select_normal);
			}
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Updates the image and the counter directly, without notifyDataSetChanged;
					// ticking a third row moves selectNum from 2 to 3 and the label to 添加 (共3人).
					if(rs.isSelect){
						checkImg.setImageResource(R.drawable.sns_shoot_select_normal);
						selectNum--;
					}else{
						checkImg.setImageResource(R.drawable.sns_shoot_select_checked);
						selectNum++;
					}
					rs.isSelect=!rs.isSelect;
					selectNumTv.setText(String.format(textFormat, selectNum));
				}
				
			});
			return convertView;
		}
		/**
		 * Caches a row's view lookups once per inflated view and is reused through the view's tag.
		 */
		class ViewHolder{
			View selectOperationPanel;
			ImageView userHeadImg;
			ImageView checkImg;
			TextView userNameTv;
			TextView userPhoneTv;
			ViewHolder(View view){
				this.selectOperationPanel=view.findViewById(R.id.select_operation_panel);
				this.userHeadImg=(ImageView) view.findViewById(R.id.user_head_img);
				this.checkImg=(ImageView) view.findViewById(R.id.select_user_img);
				this.userNameTv=(TextView) view.findViewById(R.id.name_tv);
				this.userPhoneTv=(TextView) view.findViewById(R.id.phone_tv);
			}
		}
	}
	
	
	class SetCompareTask extends AsyncTask<Void, Void, Void>{
		String msg;
		String type;
		ArrayList<TFriendInfoRs> tempLists=null;
		public SetCompareTask(){
			tempLists=new ArrayList<TFriendInfoRs>();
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
			onLoadComplete();
			
			if("1".equals(type)){
				results.addAll(tempLists);
				if(tempLists.size()<pageSize){
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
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
			String userid=SharedPreferencesUtil.getString("userid", "");
			String url=Net.URL+"phoneapp/social/listMyAllFriends.do";
			String content=HttpPostClient.sendReq(url, new String[]{"userid","ordertype","curPage","pageSize"}, userid,"",curPage+"",pageSize+"");
			try {
				if(StringUtils.isNotBlank(content)){
					JSONObject jsonObject=JSONObject.parseObject(content);
					type=jsonObject.getString("type");
					msg=jsonObject.getString("msg");
					if("1".equals(type)){
						JSONArray array=jsonObject.getJSONArray("data");
						if(array!=null){
							for(int i=0;i<array.size();i++){
								JSONObject obj=array.getJSONObject(i);
								TFriendInfoRs info=JSONParseFactory.parseTFriendInfo(obj);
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
	
	/**
	 * Posts the selected ids as a JSON array string under "adddata", together with the userid.
	 * When type is "1" it shows a success toast and finishes the activity; otherwise it shows the
	 * server msg or the network error text.
	 */
	class ExTask extends AsyncTask<Void, Void, Void>{
		String msg;
		String type;
		String adddata;
		public ExTask(String adddata){
			this.adddata=adddata;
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
				showCustomToast("更新成功!");
				ULPickUserUI.this.finish();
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
			String url=Net.URL+"phoneapp/social/batchSetFriendsCompareFlag.do";
			String userid=SharedPreferencesUtil.getString("userid", "");
			String content=HttpPostClient.sendReq(url, new String[]{"userid","adddata"}, userid,adddata);
			try {
				if(StringUtils.isNotBlank(content)){
					JSONObject obj=JSONObject.parseObject(content);
					type=obj.getString("type");
					msg=obj.getString("msg");
				}
			} catch (Exception e) {
			}
			return null;
		}
		
	}
	
	
	

}
