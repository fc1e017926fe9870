/*
 * Screen for sending a carpool application with an optional message. Intent extras fill the ids,
 * and the send button starts ApplyPlanTask. When plantype is "1", LoadPlanDatesTask first fetches
 * the available dates into travelMap. The six-month pager shown by PlanSelectdateDialog renders
 * from travelMap, and the send button posts every entry of planIdMap as a multi-plan request. For
 * any other plantype, one plan is applied for using the parent ids. The three tick boxes set
 * check1–check3, and setInvertMsg rebuilds the message text from those flags.
 */
package com.solvevan.pinche.activity.query;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.query.fragment.CalendarMonthSelectPlandateV2View;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.dialog.PlanSelectdateDialog;
import com.solvevan.pinche.entity.PincheQueryCondition;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.DensityUtil;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PinchePlanApplyNormalActivity extends BaseActivity {

	View leaveMsgpanel;
	EditText applyEt;
	TextView calendarTv;
	View muitplanPanel;
	TextView mutiPlanTv;
	ImageView flagImg1, flagImg2, flagImg3;

	View answerMsgPanel;

	/**
	 * centerx and centery are half the screen width and height, filled once in onCreate; centery
	 * is used as the reference point for the date dialog's vertical offset.
	 */
	DisplayMetrics dm = new DisplayMetrics();
	int centerx;
	int centery;
	
	PincheQueryCondition condition;
	String toregularid;
	String combinetype;
	String parentPlanId;
	String parentRegularid;
	String toplanid;
	String plantype;
	
	/**
	 * Each flag mirrors whether the matching flag image carries the "sel" tag; the click handlers
	 * flip both together and setInvertMsg reads only the flags.
	 */
	boolean check1,  check2,  check3;

	
	final int MAX_MONTH = 6;
	/**
	 * dates[0] is the moment the screen opened; each later slot is the first day of a following
	 * month, and MyPopAdapter shows one page per slot.
	 */
	Date[] dates = new Date[MAX_MONTH];
	/**
	 * Keyed by plan date string; each value holds "planid" and "toplanid", and every entry becomes
	 * one "planid@toplanid" item in the multi-plan request.
	 */
	public HashMap<String, JSONObject> planIdMap = new HashMap<String, JSONObject>();
	/**
	 * Keyed by the server's plandatestr; LoadPlanDatesTask fills it on a background thread and its
	 * size is only read after onPostExecute.
	 */
	public HashMap<String, JSONObject> travelMap = new HashMap<String, JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_plan_apply);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		centerx = dm.widthPixels / 2;
		centery = dm.heightPixels / 2;
		
		initParams();
		initViews();
		initEvents();
		
		// Only plantype "1" loads available dates; for other types the multi-plan panel is never
		// made visible by this class.
		if("1".equals(plantype))new LoadPlanDatesTask(parentRegularid , toregularid, combinetype).execute();
	}

	public void initParams(){
		Intent it = getIntent();
		toregularid = it.getStringExtra("toregularid");
		combinetype = it.getStringExtra("combinetype");
		
		//planid regurlarid 固定班车的一对一申请
		parentRegularid = it.getStringExtra("parentRegularid");
		parentPlanId = it.getStringExtra("parentPlanId");
		toplanid = it.getStringExtra("toplanid");
		plantype = it.getStringExtra("plantype");
		
		// Seeding planIdMap with the date the user came from means a multi-plan send includes it
		// even if the dialog is never opened; with a blank plandate the map starts empty.
		String plandate = it.getStringExtra("plandate");
		if(StringUtils.isNotBlank(plandate)){
			JSONObject obj = new JSONObject();
			obj.put("planid", parentPlanId);
			obj.put("toplanid", toplanid);
			planIdMap.put(plandate, obj);
		}
		
		// 从当前月开始的各月份
		Calendar c = Calendar.getInstance();
		// Setting the day to 1 before adding a month keeps a day such as the 31st from rolling
		// past a shorter month; a lenient Calendar turns month index 12 into January of the next
		// year.
		for (int i = 0; i < MAX_MONTH; i++) {
			Date date = c.getTime();
			dates[i] = date;
			int month = c.get(Calendar.MONTH);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, month + 1);
			month = c.get(Calendar.MONTH);
		}
	}
	
	public void initViews() {
		setBackbuttonVisible(true);
		this.setCustomTitle("申请拼车");
		
		leaveMsgpanel = findViewById(R.id.leave_message_panel);
		applyEt = (EditText) findViewById(R.id.apply_et);
		calendarTv = (TextView) findViewById(R.id.select_calendar_tv);
		muitplanPanel = findViewById(R.id.muitplan_panel);
		mutiPlanTv = (TextView) findViewById(R.id.munitplan_tv);
		flagImg1 = (ImageView) findViewById(R.id.flag_img1);
		flagImg2 = (ImageView) findViewById(R.id.flag_img2);
		flagImg3 = (ImageView) findViewById(R.id.flag_img3);
	}

	public void initEvents() {
		//取消
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 多次出行日期选择
		muitplanPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPopAdapter adapter = new MyPopAdapter();
				PlanSelectdateDialog selectDialog = new PlanSelectdateDialog(
						PinchePlanApplyNormalActivity.this, adapter, new IDialogListener() {
							@Override
							public void onSelect(Context context,
									IDialogEvent e, Object... params) {
								// Only the confirm event updates the label, showing how many dates
								// are now in planIdMap.
								if (IDialogEvent.SURE == e) {
									if (planIdMap.isEmpty()) {
										calendarTv.setText("选择:"+planIdMap.size()+"天");
									} else {
										calendarTv.setText("选择:"+planIdMap.size()+"天");
									}
								}
							}
						});
				
				// l[1] receives the panel's top edge in screen pixels.
				int[] l = new int[2];
				v.getLocationOnScreen(l);
				// The dialog height is estimated as the calendar view height plus 30dp and 18dp,
				// converted to pixels.
				float dh = getResources().getDimension(R.dimen.calendarview_height);
				dh += DensityUtil.dip2px(PinchePlanApplyNormalActivity.this, 30);
				dh += DensityUtil.dip2px(PinchePlanApplyNormalActivity.this, 18);
				
				Window dialogWindow = selectDialog.getWindow();
				WindowManager.LayoutParams wl = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.NO_GRAVITY);
				wl.x = 0;
				// The offset is taken relative to the screen centre: for example, a panel top of
				// 400, dh of 600 and centery of 640 give y = 300 + 400 - 640 = 60.
				wl.y = (int)(dh/2f) + l[1] - centery;
				selectDialog.show();
			}
		});
		
		//1
		flagImg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A "sel" tag marks the checked state, so a null or any other tag counts as
				// unchecked and the click checks it.
				String tag = (String)flagImg1.getTag();
				
				if("sel".equals(tag)){
					flagImg1.setImageResource(R.drawable.sns_shoot_select_normal);
					flagImg1.setTag(null);
					check1 = false;
				}else{
					flagImg1.setImageResource(R.drawable.sns_shoot_select_checked);
					flagImg1.setTag("sel");
					check1 = true;
				}
				// Rewrites the whole message field, so text the user typed is replaced on every
				// toggle.
				setInvertMsg();
			}
		});
		
		//2
		flagImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String)flagImg2.getTag();
				if("sel".equals(tag)){
					flagImg2.setImageResource(R.drawable.sns_shoot_select_normal);
					flagImg2.setTag(null);
					check2 = false;
				}else{
					flagImg2.setImageResource(R.drawable.sns_shoot_select_checked);
					flagImg2.setTag("sel");
					check2 = true;
				}
				setInvertMsg();
			}
		});
		
		//3
		flagImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String)flagImg3.getTag();
				if("sel".equals(tag)){
					flagImg3.setImageResource(R.drawable.sns_shoot_select_normal);
					flagImg3.setTag(null);
					check3 = false;
				}else{
					flagImg3.setImageResource(R.drawable.sns_shoot_select_checked);
					flagImg3.setTag("sel");
					check3 = true;
				}
				setInvertMsg();
			}
		});
		
		// The label buttons forward to the image clicks, so both routes flip the same tag and
		// flag.
		findViewById(R.id.flag_btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flagImg1.performClick();
			}
		});
		findViewById(R.id.flag_btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flagImg2.performClick();
			}
		});
		findViewById(R.id.flag_btn3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flagImg3.performClick();
			}
		});
		
		//返回
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//发送申请
		findViewById(R.id.sendanswer_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = applyEt.getText().toString();
				
				// Multi-plan path: each entry becomes "planid@toplanid" in a JSON array string,
				// for example one entry with planid "a" and toplanid "b" gives ["a@b"]; HashMap
				// iteration gives no fixed order.
				if("1".equals(plantype)){
					Set<Map.Entry<String, JSONObject>> set = planIdMap.entrySet();
					Iterator<Map.Entry<String, JSONObject>> it = set.iterator();
					JSONArray plans = new JSONArray();
					while(it.hasNext()){
						Map.Entry<String, JSONObject> entry = it.next();
						JSONObject obj = entry.getValue();
						String planid = obj.getString("planid");
						String toplanid = obj.getString("toplanid");
						plans.add(planid+"@"+toplanid);
					}
					String selectPlans = plans.toString();
					new ApplyPlanTask(selectPlans ,combinetype ,content).execute();
					return;
				}
				// Single-plan path uses the parent ids from the intent and the toplanid field, not
				// planIdMap.
				String planid = parentPlanId;
				String regularid = parentRegularid;
				
				new ApplyPlanTask(planid , regularid, toplanid,combinetype ,content).execute();
			}
		});
	}
	
	/**
	 * Tips are appended in the fixed order 1, 2, 3 whatever order they were ticked; with none
	 * ticked the field is set to an empty string.
	 */
	public void setInvertMsg(){
		String msg = "";
		if (check1) {
			msg += getString(R.string.invert_pinche_tip1);
		}
		if (check2) {
			msg += getString(R.string.invert_pinche_tip2);
		}
		if (check3) {
			msg += getString(R.string.invert_pinche_tip3);
		}
		applyEt.setText(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyPopAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Always six pages, one per entry in dates.
			return dates.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is built when instantiated from the current contents of travelMap, so it
			// reflects whatever LoadPlanDatesTask has loaded by then.
			Date date = dates[position];
			View view = new CalendarMonthSelectPlandateV2View(date,
					PinchePlanApplyNormalActivity.this, getLayoutInflater(), 
					travelMap).getView();
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
	
	/**
	 * Fetches the dates available for the regular route pair and stores the server's type and msg
	 * for onPostExecute to act on.
	 */
	class LoadPlanDatesTask extends AsyncTask<Void, Void, Void>{
		String regularid;
		String toregularid;
		String combinetype;
		
		String type;
		String msg;
		
		LoadPlanDatesTask(String regularid , String toregularid, String combinetype){
			this.regularid = regularid;
			this.toregularid = toregularid;
			this.combinetype = combinetype;
		}
		
		protected void onPreExecute (){
			showLoadingDialog("数据请求中....");
		}
		
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			
			dismissLoadingDialog();
			if("1".equals(type)){
				muitplanPanel.setVisibility(View.VISIBLE);
				// The colour span covers the last six characters, which are the trailing click
				// prompt, so the prompt text must stay six characters long.
				String ctx = "多次性出行:共"+travelMap.size()+"天, 点击选择>>";
				
				SpannableString publish = new SpannableString(ctx);
				publish.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.text_hover_color)), ctx.length() - 6, ctx.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mutiPlanTv.setText(publish);
			}else{
				// A type other than "1" includes a missing or unparsable response, where type and
				// msg stay null and the generic network toast is shown.
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}
		
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/myplan/myPlanLoadAvailableDates.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url,new String[]{"userid","regularid","toregularid","combinetype"},
				userid,regularid,toregularid,combinetype);
			if(StringUtils.isNotBlank(content)){
				JSONObject obj = null;
				// A parse failure is swallowed and leaves obj null, which ends the task with type
				// still null.
				try {
					obj = JSONObject.parseObject(content);
				} catch (Exception e) {}
				if(obj == null) return null;
				type = obj.getString("type");
				msg = obj.getString("msg");
				if("1".equals(type)){
					JSONArray data = obj.getJSONArray("data");
					if(data != null){
						// The map is cleared only when a data array is present, so a "1" response
						// without data keeps earlier entries.
						travelMap.clear();
						for(int i=0;i<data.size();i++){
							JSONObject item = data.getJSONObject(i);
							String plandatestr = item.getString("plandatestr");
							travelMap.put(plandatestr, item);
						}
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * The constructor used sets isMulti, which picks the endpoint and the parameter list in
	 * doInBackground.
	 */
	class ApplyPlanTask extends AsyncTask<Void, Void, Void>{
		boolean isMulti = false;
		String selectPlans;
		String planid;
		String regularid ;
		String toplanid; 
		String combinetype ; 
		String levealMsg ;
		
		String type;
		String msg;
		
		ApplyPlanTask(String selectPlans , String combinetype ,String levealMsg){
			isMulti = true;
			this.selectPlans = selectPlans;
			this.combinetype = combinetype; 
			this.levealMsg = levealMsg;
		}
		
		ApplyPlanTask(String planid , String regularid,String toplanid , String combinetype ,String levealMsg){
			isMulti = false;
			this.planid = planid;
			this.regularid = regularid;
			this.toplanid = toplanid; 
			this.combinetype = combinetype; 
			this.levealMsg = levealMsg;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if("1".equals(type)){
				showCustomToast("拼车申请发送成功!请稍后等待回复!");
				// Result code 11 tells the calling screen the application was sent before this
				// screen closes.
				setResult(11);
				finish();
			}else{
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}
		
		protected Void doInBackground(Void... params) {
			String userid = SharedPreferencesUtil.getString("userid", "");
			String url;
			String content;
			if(isMulti){
				url = Net.URL + "phoneapp/myplan/myPlanApplyRegularPlan.do";
				content = HttpPostClient.sendReq(url,new String[]{"userid","selectPlans","combinetype","msg"},
						userid,selectPlans,combinetype,levealMsg);
			}else{
				url = Net.URL + "phoneapp/myplan/myPlanApply.do";
				content = HttpPostClient.sendReq(url,new String[]{"userid","planid","regularid","toplanid","combinetype","msg"},
						userid,planid,regularid,toplanid,combinetype,levealMsg);
			}
			// Any exception while parsing leaves type null, so onPostExecute shows msg if it was
			// already read, otherwise the network toast.
			if(StringUtils.isNotBlank(content)){
				try {
					JSONObject obj = JSONObject.parseObject(content);
					type = obj.getString("type");
					msg = obj.getString("msg");
				} catch (Exception e) {}
			}
			return null;
		}
	}
}
