/*
 * Shows the signed-in user's travel plans in two tabs, one for plans that are currently public and
 * one for stopped plans, each loaded from the server a page at a time. Tapping a tab recolours the
 * labels, slides the underline and starts GetNetdataTask, which fetches a page in the background
 * and merges it into the shared results list that MyAdapter renders. Row actions open the detail
 * screen with request code 11, delete a plan, or stop or resume it through the three action tasks.
 * Each successful action edits results and the inPublish/unPublish counters locally, then relabels
 * the tabs through fillPublishTv. onCreate must run initParams before initViews and initEvents,
 * and fillContent only after the listeners exist, because it works by simulating a tab click.
 */
package com.solvevan.pinche.activity.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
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

/**
 * 我的发布list
 * 
 */
public class MyPublishActivity extends BaseRecordActivity implements IActivity {



	/**
	 * Underline bar under the tabs; initViews sizes it to half the screen width, and the tab
	 * listeners slide it between the left and right halves.
	 */
	TextView lineTv;
	TextView publishTv;
	TextView unPublishTv;
	View		noneView;
	/**
	 * Per-tab counts that appear in the tab labels only when isFragment is set; after a delete,
	 * stop or resume they are adjusted here rather than fetched again.
	 */
	int inPublish;
	int unPublish;

	/**
	 * Filled in onCreate before initViews reads widthPixels from it.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Stays false until the stopped tab is first selected, so the underline does not animate when
	 * the screen first opens on the public tab, where it already sits at the left.
	 */
	boolean isShowAnim = false;

	/**
	 * Rows of the selected tab, shared by the adapter and every task; it is only changed in
	 * onPostExecute and click handlers, both of which run on the UI thread.
	 */
	ArrayList<PlanResult> results = new ArrayList<PlanResult>();
	MyAdapter adapter = null;
	// ---------参数--------
	String publish = "";
	/**
	 * Selected tab: true for public plans. It chooses the endpoint for refresh and load-more and
	 * the switch icon drawn in each row.
	 */
	boolean isPublish = true;
	boolean isFragment = false;
	// ---------参数end-----

	//当前点击View;
	View curView = null;
	
	/**
	 * Set once from the display metrics; both the underline width and the animation offsets use
	 * half of it.
	 */
	int screenW = 0;

	public final int AGREE = 1;
	public final int DENY = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Metrics, intent parameters and views must be ready before fillContent fires a tab
		// listener.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_switch);

		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		initParams();
		initViews();
		initEvents();
		fillContent();
		fillPublishTv();

	}

	/**
	 * performClick runs the tab's listener at once, so this starts the first load; because curView
	 * is still null, the listener's guard lets it through.
	 */
	public void fillContent() {
		if (isPublish) {
			publishTv.performClick();
		} else {
			unPublishTv.performClick();
		}
	}

	/**
	 * The colour span runs from index 3 to the end, covering only the count. For example, "公示中
	 * (5)" has length 7, so characters 3 to 6, " (5)", are coloured.
	 */
	public void fillPublishTv() {
		if (isFragment) {
			String content = "公示中 (" + inPublish + ")";
			SpannableString span = new SpannableString(content);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 3, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			publishTv.setText(span);
			content = "已停止 (" + unPublish + ")";
			SpannableString unPublishSpan = new SpannableString(content);
			unPublishSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 3, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			unPublishTv.setText(unPublishSpan);
		} else {
			publishTv.setText("公示中");
			unPublishTv.setText("已停止");
		}

	}

	/**
	 * Only the exact string "true" opens the public tab; a missing extra (null) or any other value
	 * opens the stopped tab. Both counts default to 0.
	 */
	public void initParams() {
		Intent intent = getIntent();
		isFragment = intent.getBooleanExtra("fragment", false);
		publish = intent.getStringExtra("publish");
		isPublish = "true".equals(publish);
		inPublish = intent.getIntExtra("inPublish", 0);
		unPublish = intent.getIntExtra("unPublish", 0);
	}

	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		if (isPublish) {
			setCustomTitle("出行方案的公示状态");
		} else {
			setCustomTitle("出行方案的公示状态");
		}

		publishTv = (TextView) findViewById(R.id.item1_tv);
		unPublishTv = (TextView) findViewById(R.id.item2_tv);
		lineTv = (TextView) findViewById(R.id.switch_flag_tv);
		screenW = dm.widthPixels;
		// Half the screen width, for example 540 px on a screen 1080 px wide, so the bar covers
		// exactly one tab.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenW / 2, lineTv.getLayoutParams().height);
		lp.setMargins(0, 0, 0, 0);
		lineTv.setLayoutParams(lp);
		noneView = findViewById(R.id.nonedata_panel);

		listView = (XListView) findViewById(R.id.record_listview);
		// Load-more stays off until onPostExecute sees a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

	}

	@Override
	public void initEvents() {
		publishTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks on the tab that is already selected are ignored, so it is not cleared and
				// reloaded again.
				if (curView!=publishTv) {
					if (isShowAnim) {
						// Slides the bar from x = screenW/2 back to 0; fillAfter keeps it at the
						// end position, because the animation does not move the view's layout.
						TranslateAnimation animation = new TranslateAnimation(screenW / 2, 0, 0, 0);
						animation.setFillAfter(true);// True:图片停在动画结束位置
						animation.setDuration(300);
						lineTv.startAnimation(animation);// 开始动画
					} 
					publishTv.setTextColor(getResources().getColor(R.color.font_click_color));
					unPublishTv.setTextColor(getResources().getColor(R.color.c999));
					isPublish = true;
					// Page 1 with an empty list, so the new tab's first page replaces the old
					// tab's rows.
					curPage = 1;
					results.clear();
					new GetNetdataTask(NONE,true).execute();
					
					curView = publishTv;
				}
				
			}
		});

		unPublishTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curView!=unPublishTv) {
					if (isShowAnim) {
						TranslateAnimation animation = new TranslateAnimation(0, screenW / 2, 0, 0);
						animation.setFillAfter(true);// True:图片停在动画结束位置
						animation.setDuration(300);// 动画时间
						lineTv.startAnimation(animation);
					} else {
						// Before any animation has run, this 10 ms animation from half to half
						// simply places the bar over the right tab, which covers opening the
						// screen straight onto the stopped tab.
						TranslateAnimation animation = new TranslateAnimation(screenW / 2, screenW / 2, 0, 0);
						animation.setFillAfter(true);// True:图片停在动画结束位置
						animation.setDuration(10);
						lineTv.startAnimation(animation);
					}

					// From here on, every tab switch animates.
					isShowAnim = true;
					curPage = 1;
					publishTv.setTextColor(getResources().getColor(R.color.c999));
					unPublishTv.setTextColor(getResources().getColor(R.color.font_click_color));
					isPublish = false;
					
					results.clear();
					new GetNetdataTask(NONE,false).execute();
					
					curView = unPublishTv;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 11 comes back from the detail screen opened from a row, whatever the result code;
		// the tab named by curView is then reloaded from page 1.
		if (11 == requestCode) {
			results.clear();
			curPage = 1;
			new GetNetdataTask(NONE,curView==publishTv?true:false).execute();

		}
	}

	@Override
	public void onRefresh() {
		// Existing rows stay on screen until onPostExecute replaces them, because REFREASH is not
		// LOAD_MORE.
		curPage = 1;
		new GetNetdataTask(REFREASH,isPublish).execute();
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the task reads it in doInBackground.
		curPage++;
		new GetNetdataTask(LOAD_MORE,isPublish).execute();
	}

	/**
	 * 获取网络数据
	 * 
	 */
	class GetNetdataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * NONE shows the loading dialog, LOAD_MORE appends to results, and any other flag replaces
		 * them.
		 */
		int flag = 0;
		String type;
		String msg;
		ArrayList<PlanResult> tempLists = null;
		/**
		 * Fixed when the task is created, so the endpoint and the rows' state match the tab that
		 * asked, even if the user switches tabs meanwhile.
		 */
		boolean publish = true;

		public GetNetdataTask(int flag,boolean publish) {
			super();
			this.flag = flag;
			this.publish = publish;
			tempLists = new ArrayList<PlanResult>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (flag == NONE) {
				showLoadingDialog("数据请求中....");
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			onLoadComplete();
			// Refreshes and tab loads replace the list, while load-more keeps the earlier pages.
			if (flag != LOAD_MORE) {
				results.clear();
			}
			if (tempLists != null && !tempLists.isEmpty()) {
				results.addAll(tempLists);
				// A short page is taken as the last page. For example, if pageSize is 10 and 7
				// rows arrive, pulling up to load more is turned off.
				if (tempLists.size() < pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}

				adapter.notifyDataSetChanged();
			} else {
				listView.setPullLoadEnable(false);
				adapter.notifyDataSetChanged();
			}
			// The empty panel replaces the list whenever no rows remain.
			if (results.isEmpty()) {
				listView.setVisibility(View.GONE);
				noneView.setVisibility(View.VISIBLE);
			} else {
				noneView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = "";
			if(publish){
				url = Net.URL + "phoneapp/myplan/listMyToPublicPlans.do";
			}else{
				url = Net.URL + "phoneapp/myplan/listMyStoppedPlans.do";
			}
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[] { "userid", "curPage","pageSize" }, userid,
					curPage+"",pageSize+"");
			if (StringUtils.isNotBlank(content)) {
				JSONObject obj;
				try {
					obj = JSONObject.parseObject(content);
					type = obj.getString("type");
					msg = obj.getString("msg");
					if ("1".equals(type)) {
						JSONArray data = obj.getJSONArray("data");
						if(data!=null){
							for (int i = 0; i < data.size(); i++) {
								JSONObject item = data.getJSONObject(i);
								PlanResult info = JSONParseFactory.parsePlanResultJSONObject(item);
								// Tags each row with the tab it came from; the row's switch uses
								// this to choose between stop and resume.
								info.publish = publish;
								tempLists.add(info);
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
	 * 删除方案
	 * 
	 */
	class DeletePlanTask extends AsyncTask<Void, Void, Void> {

		String type;
		String msg;
		PlanResult pr;
		String planid;

		/**
		 * Keeps the PlanResult itself so that onPostExecute can remove that same object from
		 * results.
		 */
		DeletePlanTask(PlanResult pr) {
			super();
			this.pr = pr;
			if(pr!=null){
				planid = pr.id;
			}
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
			// The counter that is lowered depends on which tab is showing when the reply arrives.
			if ("1".equals(type)) {
				showCustomToast("删除成功!");
				if(curView==unPublishTv){
					unPublish--;
				}else{
					inPublish--;
				}
				fillPublishTv();
				results.remove(pr);
				adapter.notifyDataSetChanged();
				if (results.isEmpty()) {
					listView.setVisibility(View.GONE);
					noneView.setVisibility(View.VISIBLE);
				}
			} else if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			} else {
				showCustomToast("网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/myplan/deletePlan.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			// A null reply leaves type null, so the user sees either the server message or the
			// network-error toast.
			JSONObject obj =HttpPostClient.sendReqJson(url, new String[] { "userid","planid"}, userid,planid);
			if (obj!=null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
			}
			return null;
		}
	}

	/**
	 * 恢复当前方案
	 * 
	 */
	class ResumePublishTask extends AsyncTask<Void, Void, Void> {

		String type;
		String msg;
		PlanResult pr;
		String planId;

		/**
		 * Resumes a stopped plan; on success the plan leaves the stopped list and moves from one
		 * counter to the other.
		 */
		public ResumePublishTask(PlanResult pr) {
			super();
			this.pr = pr;
			if(pr!=null){
				planId = pr.id;
			}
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
			if ("1".equals(type)) {
				showCustomToast("恢复成功!");
				inPublish++;
				unPublish--;
				fillPublishTv();
				// The flag is set before the row is removed from the stopped list shown on screen.
				pr.publish = true;
				results.remove(pr);
				adapter.notifyDataSetChanged();
				if (results.isEmpty()) {
					listView.setVisibility(View.GONE);
					noneView.setVisibility(View.VISIBLE);
				}
		
			} else if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			} else {
				showCustomToast("网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/myplan/continuePlanToPublic.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[] { "userid","planid"}, userid,planId);
			if (StringUtils.isNotBlank(content)) {
				JSONObject obj;
				try {
					obj = JSONObject.parseObject(content);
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

	/**
	 * 中止当前方案
	 * 
	 */
	class ClosePublishTask extends AsyncTask<Void, Void, Void> {

		String type;
		String msg;
		String planId;
		int position;

		/**
		 * The row is found by planId; position is stored but not used to remove it.
		 */
		public ClosePublishTask(String planId,int position) {
			super();
			this.planId = planId;
			this.position = position;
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
			if ("1".equals(type)) {
				showCustomToast("停止成功!");
				inPublish--;
				unPublish++;
				fillPublishTv();
				// Removes the first row whose id matches; if none matches, the list is left as it
				// is while the counters still change.
				for (int i = 0; i < results.size(); i++) {
					if (planId != null && planId.equals(results.get(i).id)) {
						results.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				
				if (results.isEmpty()) {
					listView.setVisibility(View.GONE);
					noneView.setVisibility(View.VISIBLE);
				} else {
					noneView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			} else if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			} else {
				showCustomToast("网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/myplan/stopPlanToPublic.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[] { "userid","planid"}, userid,planId);
			if (StringUtils.isNotBlank(content)) {
				JSONObject obj;
				try {
					obj = JSONObject.parseObject(content);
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

	/**
	 * 方案列表adapter
	 * 
	 */
	class MyAdapter extends BaseAdapter {

		String queryType;

		public void setQueryType(String queryType) {
			this.queryType = queryType;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return results != null ? results.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 本界面:车找人或者人找车都是使用同一个绑定机制,即都绑定的是PlanResult;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their holder from the tag, so findViewById runs only once for
			// each inflated view.
			GlobalViewHolder holder = null;
			if (null == convertView) {
				convertView = layoutInflater.inflate(R.layout.activity_record_global_item, null);
				holder = new GlobalViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GlobalViewHolder) convertView.getTag();
			}
			// Listeners are set again on every bind, so a recycled view always acts on the row it
			// currently shows.
			final PlanResult pr = results.get(position);
			//---方案详情
			holder.planDetailPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyPublishActivity.this, PlanDetailUI.class);
					intent.putExtra("planpkid", pr.internalid);
					intent.putExtra("planid", pr.id);
					// The detail title follows the selected tab, not the row's own publish flag.
					if(isPublish){
						intent.putExtra("titleresid", R.string.mytrack_item2);
					}else{
						intent.putExtra("titleresid", R.string.mytrack_item21);
					}
					
					startActivityForResult(intent, 11);
				}
			});
			//---方案详情
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyPublishActivity.this, PlanDetailUI.class);
					intent.putExtra("planpkid", pr.internalid);
					intent.putExtra("planid", pr.id);
					if(isPublish){
						intent.putExtra("titleresid", R.string.mytrack_item2);
					}else{
						intent.putExtra("titleresid", R.string.mytrack_item21);
					}
					startActivityForResult(intent, 11);
				}
			});
			
			// Asks for confirmation and deletes only when the user confirms.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					DialogUtils.createAlertDialog(MyPublishActivity.this, "确定删除当前方案",new Runnable() {
						@Override
						public void run() {
							new DeletePlanTask(pr).execute();
						}
					});
					return false;
				}
			});

			// 时间
			String startdate = pr.plandatestr;
			// The time is appended only when both the hour and the minute are present, for example
			// the date followed by " 8:30".
			if (StringUtils.isNotBlank(pr.earlisthour) && StringUtils.isNotBlank(pr.earlistminute)) {
				startdate += " " + pr.earlisthour + ":" + pr.earlistminute;
			}
			holder.startdateTv.setText(startdate);
			holder.setRoleImageFlag(pr);
			// The per-row operation panel is always hidden on this screen.
			holder.operationPanel.setVisibility(View.GONE);
			
			// The switch icon follows the selected tab, while the status text below follows the
			// row's own flag.
			if(isPublish){
				holder.switchImage.setImageResource(R.drawable.icon_switch_open);
			}else{
				holder.switchImage.setImageResource(R.drawable.icon_switch_close);
			}
			if (pr.publish) {
				holder.currentStateTv.setText("当前状态:"+getString(R.string.mytrack_item2));
			} else {
				holder.currentStateTv.setText("当前状态:"+getString(R.string.mytrack_item21));
			}
			holder.switchImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's flag decides which action the switch offers, after confirmation:
					// stop for a public plan, resume for a stopped one.
					if (pr.publish) {// 中止当前方案
						DialogUtils.createAlertDialog(MyPublishActivity.this, "确定停止公示?",new Runnable() {
							@Override
							public void run() {
								new ClosePublishTask(pr.id,position).execute();
							}
						});
					} else {// 恢复当前方案
						DialogUtils.createAlertDialog(MyPublishActivity.this, "确定恢复公示?", new Runnable() {
							
							@Override
							public void run() {
								new ResumePublishTask(pr).execute();
							}
						});
						
					}
					
				}
			});
			return convertView;
		}
	}

}
