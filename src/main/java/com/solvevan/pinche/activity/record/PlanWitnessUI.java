/*
 * Lets the user pick witnesses for a trip plan from a server-supplied friend list, save the
 * choice, and optionally send an SMS. Intent extras are read first, then views and listeners are
 * set up, then LoadWitnessTask fetches friends in the background and appends them to the shared
 * results list on the main thread. The adapter renders results and toggles each row's isSelect
 * flag in place. Saving serialises the selected rows and runs SaveWitnessTask, which on success
 * returns result code 11 with toplanid to the caller.
 */
package com.solvevan.pinche.activity.record;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.dialog.ConfirmDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.SmsContent;
import com.solvevan.pinche.entity.TFriendInfoRs;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PlanWitnessUI extends BaseActivity implements IActivity{
	
	/**
	 * Shared by the adapter, the save button and LoadWitnessTask; it only grows, when
	 * LoadWitnessTask appends to it in onPostExecute.
	 */
	ArrayList<TFriendInfoRs> results = new ArrayList<TFriendInfoRs>();
	
	MyAdapter adapter;
	
	ListView listView;
	
	View noneDataPanel;
	
	Button buttonRight = null;
	
	/**
	 * May be null when the extra is absent; LoadWitnessTask checks for that before iterating.
	 */
	String[] touserids;
	
	String  touserid;
	
	String planid;
	
	String toplanid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_witnessuser);
		initParams();
		initViews();		
		initEvents();	
		// Started last because onPostExecute touches adapter, listView and noneDataPanel, which
		// initViews must have assigned first.
		new LoadWitnessTask().execute();
	}

	public void initParams() {
		Intent intent = this.getIntent();
		touserids = intent.getStringArrayExtra("touserids");
		touserid = intent.getStringExtra("touserid");
		planid = intent.getStringExtra("planid");
		toplanid = intent.getStringExtra("toplanid");
	}

	@Override
	public void initViews() {
		this.setBackbuttonVisible(true);
		this.setCustomTitle("见证出行");
		buttonRight = (Button) findViewById(R.id.button_right);
		buttonRight.setText("保存");
		buttonRight.setVisibility(View.VISIBLE);
		noneDataPanel = findViewById(R.id.nonedata_panel);
		listView = (ListView) findViewById(R.id.user_listview);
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
		
		buttonRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isSelect = false;
				
				// Each selected row becomes a JSON object via JSON.toJSON, so the saved payload is
				// a JSON array string of whole friend records.
				JSONArray dataArray = new JSONArray();
				for(TFriendInfoRs rs : results)
				{
					if(rs.isSelect)
					{
						JSONObject obj = (JSONObject)JSON.toJSON(rs);
						dataArray.add(obj);
						isSelect = true;
					}
				}
				
				// The save request is sent only when at least one row is selected; otherwise a
				// toast prompts the user and nothing is sent.
				if(isSelect)
				{
					new SaveWitnessTask(dataArray.toString()).execute();
				}else
				{
					showCustomToast("请选认证人员!");
				}
				
			}
		});
		
	}
	
	class MyAdapter extends BaseAdapter
	{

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

		/**
		 * Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
		 * row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null)
			{
				convertView = layoutInflater.inflate(R.layout.activity_record_witnessuser_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final TFriendInfoRs info = results.get(position);
			
			holder.userNameTv.setText(info.friendshowname);
			
			holder.userPhoneTv.setText(info.friendcellphone);
			
			// The default head is set first so a recycled row never keeps the previous friend's
			// photo when this friend has no photo path.
			holder.userHeadImg.setImageResource(R.drawable.default_head);
			
			//设置照片
			if(StringUtils.isNotBlank(info.friendphotopath))
			{
				FillImageFactory
				.fillImageView(holder.userHeadImg, info.friendphotopath);
				
			}
			
			if(info.isSelect)
			{
				holder.checkImg.setImageResource(R.drawable.sns_shoot_select_checked);
			}else
			{
				holder.checkImg.setImageResource(R.drawable.sns_shoot_select_normal);
			}
			
			// Copied to a final local so the click listener below can use it; the listener is set
			// on every bind so it always refers to this position's info.
			final ImageView checkImg = holder.checkImg;
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The icon is switched to match the new state before the flag flips, and
					// because isSelect lives on the TFriendInfoRs object the state survives
					// scrolling and rebinding.
					if(info.isSelect)
					{
						checkImg.setImageResource(R.drawable.sns_shoot_select_normal);
					}else
					{
						checkImg.setImageResource(R.drawable.sns_shoot_select_checked);
					}
					
					info.isSelect = !info.isSelect;
					
				}
			});
			
			return convertView;
		}
		
        class ViewHolder
        {
              ImageView userHeadImg;
              ImageView checkImg;
              TextView  userNameTv;
              TextView  userPhoneTv;
              ViewHolder(View view)
              {
            	  userHeadImg = (ImageView)view.findViewById(R.id.user_head_img);
            	  checkImg = (ImageView)view.findViewById(R.id.select_user_img);
            	  userNameTv = (TextView)view.findViewById(R.id.name_tv);
            	  userPhoneTv = (TextView)view.findViewById(R.id.phone_tv);
              }
        }
		
	}
	
	class LoadWitnessTask extends AsyncTask<Void, Void, Void>
	{

		String type ; //返回的状态
		
		String msg;  //错误信息
		
        /**
         * Filled on the background thread and merged into results only in onPostExecute on the
         * main thread, so the adapter never sees a half-filled list.
         */
        ArrayList<TFriendInfoRs> tempLists = null;
		
        public LoadWitnessTask()
        {
        	tempLists = new ArrayList<TFriendInfoRs>();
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
			
			// The server marks success with type "1"; a null type, left by a blank response, falls
			// through to the network toast.
			if("1".equals(type))
			{
				results.addAll(tempLists);
				// An empty success hides the list and shows the no-data panel instead of
				// refreshing the adapter.
				if(results.isEmpty())
				{
					listView.setVisibility(View.GONE);
					noneDataPanel.setVisibility(View.VISIBLE);
				}else
				{
					adapter.notifyDataSetChanged();	
				}
				
			}else
			{
				if(StringUtils.isNotBlank(msg))
				{
					showCustomToast(msg);
				}
				else
				{
					showCustomToast("网络异常!");
				}
			}
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String userid = SharedPreferencesUtil.getString("userid", "");
			
            String url =  Net.URL + "phoneapp/social/listWitnessFriends.do";
			
			JSONArray data = new JSONArray();
			
			// Ids are sent as one JSON array with touserid first, e.g. touserid "a" and touserids
			// {"b","c"} give ["a","b","c"].
			if(StringUtils.isNotBlank(touserid))
			{
				data.add(touserid);
			}
			
			if(touserids!=null)
			{
				for(String id : touserids) data.add(id);
			}
			
			String content =   
					HttpPostClient.sendReq(url, 
							new String[]{
							"userid",
							"data"
					},
					userid,
					data.toString()
					);
			
			// A blank response skips parsing, so type and msg stay null.
			boolean notBlank = StringUtils.isNotBlank(content);
			
			try{
				
				if(notBlank)
				{
					JSONObject json = JSONObject.parseObject(content);
					type = json.getString("type");
					msg = json.getString("msg");
					
					if("1".equals(type))
					{
						// The data object maps group keys to arrays of friends; every group's
						// entries are flattened into tempLists in the map's iteration order.
						JSONObject dataObj = json.getJSONObject("data");
						
						//遍历各分组获取好友列表
						for (Iterator<Map.Entry<String, Object>> it = dataObj.entrySet().iterator(); it.hasNext();)
						{
							Map.Entry<String, Object> entry = it.next();
							// Each group value is cast to a JSONArray; an exception here is caught
							// below, leaving type as already read and tempLists holding only the
							// rows parsed so far.
							JSONArray array = (JSONArray)entry.getValue();
							for(int i=0;i<array.size(); i++)
							{
								TFriendInfoRs info = JSONParseFactory.parseTFriendInfo(array.getJSONObject(i));
								tempLists.add(info);
							}
						}
					}
				}
			}catch(Exception ex)
			{
				
			}
			
			return null;
		}
		
	}
	
	class SaveWitnessTask extends AsyncTask<Void, Void, Void>
	{
		
		/**
		 * The JSON array string of selected friend records built by the save button.
		 */
		String data;
		
		String type ; //返回的状态
		
		String msg;  //错误信息
		
		SmsContent smsContent;
		
		SaveWitnessTask(String data)
		{
			this.data = data;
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
			
			// Every success path returns result code 11 with toplanid and finishes; only operType
			// 2 first asks whether to send the witness SMS.
			if("1".equals(type))
			{
				if(null!=smsContent)
				{
					if(smsContent.operType == 2)
					{
						new ConfirmDialog(PlanWitnessUI.this, "提示", "是否发送见证短信?", new IDialogListener() {
							
							@Override
							public void onSelect(Context ctx, IDialogEvent event, Object... params) {
								if(IDialogEvent.SURE == event)
								{
									
									  String smsBody = smsContent.content; 
								      // The smsto URI carries the recipient numbers and the
								      // sms_body extra prefills the text, so the user still sends
								      // the message in the SMS app.
								      Uri smsToUri = Uri.parse("smsto:" + smsContent.mobiles);  
								      Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
								      intent.putExtra("sms_body", smsBody);
								      startActivity(intent);
								      // After starting the SMS app, the result is set and this
								      // screen finishes, the same as when the user declines.
								      Intent data = new Intent();
								      data.putExtra("toplanid", toplanid);
								      setResult(11, data);
								      finish();
								      
								}else
								{
									Intent data = new Intent();
									data.putExtra("toplanid", toplanid);
									setResult(11, data);
									finish();
								}
							}
						}).show();
					}else
					{
						Intent data = new Intent();
						data.putExtra("toplanid", toplanid);
						setResult(11, data);
						finish();
					}
					
				}else
				{
					Intent data = new Intent();
					data.putExtra("toplanid", toplanid);
					setResult(11, data);
					finish();
				}
				
			}else
			{
				if(StringUtils.isNotBlank(msg))
				{
					showCustomToast(msg);
				}else
				{
					showCustomToast("网络异常!");
				}
			}
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			  String url =  Net.URL + "phoneapp/social/savePlanWitness.do";
			  String userid = SharedPreferencesUtil.getString("userid", "");
			  // A null reply leaves type null, so onPostExecute shows the network toast and the
			  // screen stays open.
			  JSONObject obj =   HttpPostClient.sendReqJson(url, new String[]{
						"userid",
						"planid",
						"touserid",
						"toplanid",
						"data"
				},userid,planid,touserid,toplanid,data
				);
			  
			  if(null!=obj)
			  {
				  type = obj.getString("type");
				  msg = obj.getString("msg");
				  
				  if("1".equals(type))
				  {
					  //解析短信内容
					  JSONObject scontent = obj.getJSONObject("data");
					  // Without a data object smsContent stays null, and onPostExecute returns the
					  // result straight away without offering an SMS.
					  if(null!=scontent)
					  {
						  smsContent = JSONParseFactory.parseSmsContent(scontent);
					  }
					  
				  }
			  }
			
			return null;
		}
		
		
	}
}
