/*
 * Shows the signed-in user's unsuccessful trip plans in two tabs, expired and missed, and fetches
 * each tab's list page by page from the server in background tasks. Starting in onCreate, tab
 * clicks and pull gestures launch GetloadMsgTask, which fills the shared results list that
 * MyAdapter draws. A long press on a row runs DeletePlanTask, which removes that plan on the
 * server, then drops it from results and lowers the matching tab counter. The tab-label counters,
 * queryType and curPage are activity state that these tasks read and update on the UI thread.
 */
package com.solvevan.pinche.activity.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.DialogUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.util.ArrayList;

public class MyFailureActivity extends BaseRecordActivity implements IActivity
{

	/**
	 * Values of queryType; each one picks the tab's list endpoint and which counter a deletion
	 * lowers.
	 */
	public static final String INVAILD = "INVAILD";
	public static final String MISS = "MISS";
	
	TextView invaildPlanTv;
	
	TextView missPlanTv;
	TextView lineTv;
	
	String expiretime;
	
	String misstime;
	/**
	 * Numeric copies of the two counts, lowered after each successful delete; they stay 0 when the
	 * matching extra is blank.
	 */
	int iexpiretime;
	int imisstime;

	/**
	 * Both extras are expected to hold decimal integer text; each is parsed only when non-blank,
	 * so a missing extra leaves its counter at 0.
	 */
	public void initParams()
	{
		Intent intent = getIntent();
		expiretime = intent.getStringExtra("expiretime");
		misstime = intent.getStringExtra("misstime");
		
		if(StringUtils.isNotBlank(expiretime))
		{
			iexpiretime = Integer.parseInt(expiretime);
		}
		
		if(StringUtils.isNotBlank(misstime))
		{
			imisstime = Integer.parseInt(misstime);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_failure);
		layoutInflater = LayoutInflater.from(this);
		// The display metrics must be filled before initViews, which sizes the tab underline from
		// dm.widthPixels; the views must exist before fillContent and initEvents touch them.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		initParams();
		initViews();
		initEvents();
		fillContent();
		new GetloadMsgTask(NONE, queryType).execute();
	}
	
	/**
	 * Each label is a three-character word followed by " (count)", and the orange span starts at
	 * index 3 so only the count part is colored; for "过期的 (5)", length 7, the span covers indices
	 * 3 to 7.
	 */
	public void fillContent()
	{
		if(StringUtils.isNotBlank(expiretime))
		{
			String content = "过期的 ("+expiretime+")";
			SpannableString span = new SpannableString(content);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 3,
				 content.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			invaildPlanTv.setText(span);
		}
		
		if(StringUtils.isNotBlank(misstime))
		{
			String content = "爽约的 ("+misstime+")";
			SpannableString span = new SpannableString(content);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 3,
				 content.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			missPlanTv.setText(span);
		}
	}

	/**
	 * Starts on the expired tab, matching curView being set to invaildPlanTv in initViews.
	 */
	public String queryType = INVAILD;
	LayoutInflater layoutInflater = null;
	private DisplayMetrics dm = new DisplayMetrics();

	@Override
	public void initViews()
	{
		setCustomTitle("不成功的出行方案");
		setBackbuttonVisible(true);
		noneView = findViewById(R.id.nonedata_panel);
		
		invaildPlanTv = (TextView) findViewById(R.id.invaildplan_tv);
		missPlanTv = (TextView) findViewById(R.id.missplan_tv);
		lineTv = (TextView) findViewById(R.id.switch_flag_tv);
		
		curView = invaildPlanTv;
		screenW = dm.widthPixels;
		// The underline is half the screen wide, so a shift of screenW/2 moves it from under one
		// tab to under the other.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenW / 2, lineTv.getLayoutParams().height);
		lp.setMargins(0, 0, 0, 0);
		lineTv.setLayoutParams(lp);
		
		listView = (XListView) findViewById(R.id.failure_listview);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void initEvents()
	{
		backBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		invaildPlanTv.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				// Clicking the tab that is already active does nothing, so the list is not
				// reloaded twice.
				if(curView!=v)
				{
					curView = v;
					// Slides the underline from the right half back to x=0; setFillAfter keeps it
					// there after the 300 ms run ends.
					TranslateAnimation animation = new TranslateAnimation(screenW/2, 
							0,0,0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					lineTv.startAnimation(animation);
					
					invaildPlanTv.setTextColor(getResources().getColor(R.color.select_line));
					missPlanTv.setTextColor(getResources().getColor(R.color.c999));
					
					queryType = INVAILD;
					// Switching tabs restarts at page 1 and empties the list before the fetch, so
					// rows from the other tab are not shown under this one.
					curPage = 1;
					results.clear();
					new GetloadMsgTask(NONE,queryType).execute();
				}
				
			}
		});
		
		missPlanTv.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(curView!=v)
				{
					curView = v;
					// Mirror of the expired-tab handler: the underline moves from x=0 to the right
					// half and the missed list is fetched from page 1.
					TranslateAnimation animation = new TranslateAnimation(0, 
							screenW/2, 0,0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					lineTv.startAnimation(animation);
					invaildPlanTv.setTextColor(getResources().getColor(R.color.c999));
					missPlanTv.setTextColor(getResources().getColor(R.color.select_line));
					queryType = MISS;
					curPage = 1;
					results.clear();
					new GetloadMsgTask(NONE,queryType).execute();
				}
			}
		});

	}

	View curView;
	int screenW = 0;

	class DeletePlanTask extends AsyncTask<Void, Void, Void>
	{
		String type, msg, planid;
		PlanResult pr;
		
		/**
		 * planid stays null when pr is null.
		 */
		DeletePlanTask(PlanResult pr)
		{
			this.pr = pr;
			if(pr!=null)
			{
				planid = pr.id;
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			dismissLoadingDialog();
			// Only a "1" type counts as success; if the request returned no object, type and msg
			// stay null and the network-error toast is shown.
			if ("1".equals(type))
			{
				showCustomToast("删除成功!");
				
				if(MISS.equals(queryType))
				{
					// The counter is lowered before the check, so one started at 0 goes to -1 and
					// its label is left unchanged.
					imisstime--;
					if(imisstime>-1)
					{
						String content = "爽约的 ("+imisstime+")";
						SpannableString span = new SpannableString(content);
						span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 3,
							 content.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						missPlanTv.setText(span);
					}
				}
				else if(INVAILD.equals(queryType))
				{
					iexpiretime--;
					if(iexpiretime>-1)
					{
						String content = "过期的 ("+iexpiretime+")";
						SpannableString span = new SpannableString(content);
						span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 3,
							 content.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						invaildPlanTv.setText(span);
					}
				}
				
				// Removes the same PlanResult instance the row was built from, then refreshes the
				// list without a new fetch.
				results.remove(pr);
				adapter.notifyDataSetChanged();
			}
			else
			{
				if (StringUtils.isNotBlank(msg))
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
		protected Void doInBackground(Void... params)
		{

			String url = Net.URL + "phoneapp/myplan/deletePlan.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[]
			{ "userid", "planid" }, userid, planid);
			if (obj != null)
			{
				type = obj.getString("type");
				msg = obj.getString("msg");
			}
			return null;
		}
	}

	class GetloadMsgTask extends AsyncTask<Void, Void, Void>
	{
		String type, msg;
		ArrayList<PlanResult> tempLists = null;
		int flag;
		/**
		 * Holds the tab chosen when the task was created, so the endpoint matches that tab even if
		 * the activity's queryType changes later.
		 */
		String queryType;

		public GetloadMsgTask(int flag, String queryType)
		{
			this.flag = flag;
			this.queryType = queryType;
			tempLists = new ArrayList<PlanResult>();
		}

		String content;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Only the initial or tab-switch load shows the blocking dialog; refresh and load-more
			// use the list's own indicators.
			if (flag == NONE)
			{
				showLoadingDialog("数据请求中....");
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			dismissLoadingDialog();
			onLoadComplete();

			// A refresh or a tab load replaces the list, while a load-more appends to it.
			if (flag != LOAD_MORE)
			{
				results.clear();
			}

			if (tempLists != null && !tempLists.isEmpty())
			{
				results.addAll(tempLists);
				// 处理另外的UI
				if (tempLists.size() < pageSize)
				{
					listView.setPullLoadEnable(false);
				}
				else
				{
					listView.setPullLoadEnable(true);
				}

				adapter.notifyDataSetChanged();
				noneView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

			}
			else
			{
				// With nothing fetched, the empty panel is shown only if no earlier pages are
				// already listed.
				if (results.isEmpty())
				{
					listView.setVisibility(View.GONE);
					noneView.setVisibility(View.VISIBLE);

				}
				else
				{
					noneView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				listView.setPullLoadEnable(false);
				adapter.notifyDataSetChanged();

				// The no-more-data toast appears only when the server replied but gave no usable
				// rows.
				if (StringUtils.isNotEmpty(content))
				{
					showCustomToast("没有数据了!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String url = "";
			// Any other queryType leaves the URL empty.
			if(INVAILD.equals(queryType))
			{
				url = Net.URL + "phoneapp/myplan/listMyExpireTimePlans.do";
			}
			else if(MISS.equals(queryType))
			{
				url = Net.URL + "phoneapp/myplan/listMyMissTimePlans.do";
			}
			
			String userid = SharedPreferencesUtil.getString("userid", "");
			content = HttpPostClient.sendReq(url, new String[]
			{ "userid", "curPage", "pageSize" }, userid, curPage + "",
					pageSize + "");
			if (StringUtils.isNotBlank(content))
			{
				try
				{
					JSONObject obj = JSONObject.parseObject(content);
					type = obj.getString("type");
					msg = obj.getString("msg");
					// Rows are read only on a "1" type; a parse exception stops the loop and keeps
					// the items already added to tempLists.
					if ("1".equals(type))
					{
						JSONArray data = obj.getJSONArray("data");
						if (data != null)
						{
							for (int i = 0; i < data.size(); i++)
							{
								JSONObject item = data.getJSONObject(i);
								
								PlanResult info = JSONParseFactory.parsePlanResultJSONObject(item);
								tempLists.add(info);
							}
						}
					}
				}
				catch (Exception e)
				{

				}
			}
			return null;
		}
	}

	class MyAdapter extends BaseAdapter
	{
		String queryType;
		
		public void setQueryType(String queryType)
		{
			this.queryType = queryType;
		}
		
		
		@Override
		public int getCount()
		{
			return results!=null?results.size():0;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GlobalViewHolder holder = null;
			// New rows are inflated once and keep their GlobalViewHolder in the view tag; recycled
			// rows reuse it.
			if(convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.activity_record_global_item, null);
				holder = new GlobalViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GlobalViewHolder) convertView.getTag();
			}
			final PlanResult pr = results.get(position);
			
			// The detail panel and the whole row open the same detail screen with the plan's
			// internal id, its id and a title resource.
			holder.planDetailPanel.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MyFailureActivity.this, PlanDetailUI.class);
					intent.putExtra("planpkid", pr.internalid);
					intent.putExtra("planid", pr.id);
					intent.putExtra("titleresid", R.string.mytrack_item6);
					startActivity(intent);
				}
			});
			convertView.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MyFailureActivity.this, PlanDetailUI.class);
					intent.putExtra("planpkid", pr.internalid);
					intent.putExtra("planid", pr.id);
					intent.putExtra("titleresid", R.string.mytrack_item6);
					startActivity(intent);					
				}
			});
			
			convertView.setOnLongClickListener(new OnLongClickListener()
			{
				
				@Override
				public boolean onLongClick(View v)
				{
					//删除
					DialogUtils.createAlertDialog(MyFailureActivity.this, "确定删除当前方案", new Runnable()
					{
						
						@Override
						public void run()
						{
							new DeletePlanTask(pr).execute();
						}
					});
					return true;
				}
			});
			
			String startdate =pr.plandatestr;
			// Time is added only when both hour and minute are present; hour "08" and minute "30"
			// append " 08:30" to the date string.
			if(StringUtils.isNotBlank(pr.earlisthour)&&StringUtils.isNotBlank(pr.earlistminute))
			{
				startdate += " "+pr.earlisthour+":"+pr.earlistminute;
			}
			holder.startdateTv.setText(startdate);
			holder.setRoleImageFlag(pr);
			// These item parts are hidden for this screen's rows.
			holder.endptLine.setVisibility(View.GONE);
			holder.operationPanel.setVisibility(View.GONE);
			holder.switchPanel.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * Shared by the adapter and both tasks; all changes to it happen in onPostExecute, which runs
	 * on the UI thread.
	 */
	ArrayList<PlanResult> results = new ArrayList<PlanResult>();
	View noneView = null;
	MyAdapter adapter = null;

	@Override
	public void onRefresh()
	{
		// Restarts at page 1; the task clears results when it finishes, not before.
		curPage = 1;
		new GetloadMsgTask(REFREASH,queryType).execute();
	}

	@Override
	public void onLoadMore()
	{
		// The page number is advanced before the fetch, and the task appends the new rows to
		// results.
		curPage++;
		new GetloadMsgTask(LOAD_MORE,queryType).execute();
	}
	

}
