/*
 * The activity builds and sends an application to join another user's ride plan. It reads route
 * endpoints, the target plan, the user's own plan, the role and the query condition from the
 * launching intent. When the target plan is of type "1", it loads the selectable travel dates from
 * the server into travelMap and lets the user pick dates from a pager of month calendars; the
 * selected dates live in planIdMap. Three toggles build the message text. On send, a driver first
 * runs a driving route search whose callback thins the route and stores distance and time, and
 * only that callback starts ApplyPincheTask; other roles submit at once. The server's reply
 * decides between the success screen and a toast.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.AbstractMKSearch;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.PRoleType;
import com.solvevan.pinche.activity.query.fragment.CalendarMonthSelectPlandateView;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.dialog.PlanSelectdateDialog;
import com.solvevan.pinche.entity.PincheQueryCondition;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.entity.TPlan;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.DensityUtil;
import com.solvevan.pinche.utils.RoutePlanSearch;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

//申请拼车
public class PinchePlanApplyActivity extends BaseActivity{

	//地图相关
	DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Half the screen size in pixels; centery turns an absolute screen y into an offset from the
	 * screen centre when placing the date dialog.
	 */
	int centerx,centery;
	/**
	 * When present, its own date and id seed planIdMap, so the application always starts with at
	 * least this date selected.
	 */
	PlanResult planResult;	//申请数据
	TPlan tplan;		//我的行程
	PRoleType searchType;
	PincheQueryCondition condition; //查询条件
	/********行程及天数********************/
	View plandatePanel,muitplanPanel;
	TextView selectCalendarTv;
	
	TextView mutiPlanTv;//多次行程的提示语
	
	View leaveMsgpanel;
	ImageView flagImg1,flagImg2,flagImg3;
	/**
	 * Mirror the checked state of the three toggle images; setInviteMsg reads them to rebuild the
	 * message.
	 */
	boolean check1,check2,check3;
	
	/**
	 * Defaults sent by GetPlandateTask, replaced in initParams by the condition's values when they
	 * are non-null.
	 */
	String offerseatnum="4";
	String leavemember="1";
	
	View answerMsgPanel;
	EditText applyEt;	//申请内容
	
	//路线
	private PlacePoi startPt;
	private PlacePoi endPt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initParams creates routeResultPoints and fills dates before anything
		// uses them, and initViews must run before initEvents attaches listeners to the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_plan_apply);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		centerx = dm.widthPixels/2;
		centery = dm.heightPixels/2;
		initParams();
		initViews();
		initEvents();

		
		// Both branches put the plan's own date, but only a plan of type "1" fetches the other
		// available dates; the label therefore first shows 1 day.
		if(planResult!=null){
			//获取有多少天的行程
			if("1".equals(planResult.plantype)){
				planIdMap.put(planResult.plandatestr, planResult.id);
				new GetPlandateTask().execute();
			}else{
				planIdMap.put(planResult.plandatestr, planResult.id);
			}
			//选择日期区域可见
			plandatePanel.setVisibility(View.VISIBLE);
			selectCalendarTv.setText("您当前选定("+planIdMap.size()+"天), 日期: "+planResult.plandatestr);
		}
		
	}

	@SuppressWarnings("deprecation")
	public void initParams(){
		Intent intent = getIntent();
		// Any of these extras may be absent and come back null; later code dereferences startPt,
		// endPt or tplan depending on role.
		startPt = (PlacePoi) intent.getSerializableExtra("startPt");
		endPt = (PlacePoi) intent.getSerializableExtra("endPt");
		tplan = (TPlan) intent.getSerializableExtra("tplan");
		planResult = (PlanResult) intent.getSerializableExtra("planResult");
		searchType = (PRoleType) intent.getSerializableExtra("roleType");
		condition = (PincheQueryCondition) intent.getSerializableExtra("condition");
		if(condition!=null){
			if(condition.offerseatnum!=null){
				offerseatnum = String.valueOf(condition.offerseatnum);
			}
			if(condition.leavemember!=null){
				leavemember = String.valueOf(condition.leavemember);
			}
		}
		//初始化路线
		routeResultPoints = new ArrayList<GeoPoint>();
		if(endPt!=null && startPt!=null){
			if(searchType == PRoleType.DRIVER){
				
			}else{
				
			}
		}
		//计算可以选择的日期范围
		Calendar cal = Calendar.getInstance();
		// Each pass records the current date, then moves to the first day of the next month.
		// Setting the day to 1 before adding a month keeps, for example, Jan 31 from rolling past
		// February. The result is today followed by the first days of the next five months.
		for(int i=0;i<MAX_MONTH;i++){
			Date date = cal.getTime();
			dates[i] = date;
			int m = cal.get(Calendar.MONTH);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, m+1);
			cal.get(Calendar.MONTH);
		}
	}
	
	
	public void initViews(){
		setBackbuttonVisible(true);
		setCustomTitle("申请拼车");
		leaveMsgpanel = findViewById(R.id.leave_message_panel);
		
		applyEt = (EditText) findViewById(R.id.apply_et);
		selectCalendarTv = (TextView) findViewById(R.id.select_calendar_tv);
		
		plandatePanel = findViewById(R.id.plandate_panel); //已选定时间
		muitplanPanel = findViewById(R.id.muitplan_panel); //可多行程选
		mutiPlanTv = (TextView) findViewById(R.id.munitplan_tv);
		
		flagImg1 = (ImageView) findViewById(R.id.flag_img1);
		flagImg2 = (ImageView) findViewById(R.id.flag_img2);
		flagImg3 = (ImageView) findViewById(R.id.flag_img3);
	}
	
	
	// 中间经过的路线点
	ArrayList<GeoPoint> routeResultPoints;
	/**
	 * Filled by the route search callback in metres and seconds; they stay 0 for roles that skip
	 * the search.
	 */
	int distance = 0;  //行驶里程
	int takeTimes = 0; //行驶时间
	MKSearch mksearch;
	//路线搜索
	public void routeSearch(final GeoPoint start , final GeoPoint end, final String content, final String endAddress){
		if(startPt!=null ){
			showLoadingDialog("数据查询中....");
			final boolean isLongFlag = DistanceUtil.getDistance(start, end) > 20000;
			mksearch = RoutePlanSearch.getInstance(new AbstractMKSearch(){
				
				@Override
				public void onGetDrivingRouteResult(MKDrivingRouteResult rs,
						int num) {
					// No plan found: the dialog is closed and no application is sent.
					if(rs==null || rs.getNumPlan()<=0){
						dismissLoadingDialog();
						return;
					}
					if(rs!=null){
						if(rs.getNumPlan()>0){
							MKRoutePlan  mrp = rs.getPlan(0);
							// Clears points from any earlier search so that repeated sends do not
							// stack routes.
							routeResultPoints.clear();
							if(mrp.getNumRoutes()>0){
								distance = mrp.getDistance();//米
								takeTimes = mrp.getTime(); //秒
								MKRoute  route = mrp.getRoute(0);
								ArrayList<ArrayList<GeoPoint>> points = route.getArrayPoints();
								for(int i=0;i<points.size();i++){
									ArrayList<GeoPoint> pts = points.get(i);
									//使距离稀起来
									for(GeoPoint npt : pts){
										// For long routes the first point is always kept, and each
										// later point is kept only if it lies more than 50 m from
										// the last kept point. Points 30 m, 40 m and 60 m along a
										// straight line keep only the first and the 60 m point,
										// because 40 m is within 50 m of the 30 m point.
										if(isLongFlag){
											if(!routeResultPoints.isEmpty()){
												GeoPoint pt = routeResultPoints.get(routeResultPoints.size()-1);
												if(DistanceUtil.getDistance(pt, npt)>50){//略过间距在50m内的
													routeResultPoints.add(npt);
												}
											}else{
												routeResultPoints.add(npt);
												continue;
											}
											
										}else{
											routeResultPoints.add(npt);
										}
									}
								}
							}
							
							//发起请求
							new ApplyPincheTask(content,end,endAddress).execute();  // 路线, 距离, 时间
						}
					}
				}
			});
			
			// The plan nodes carry only coordinates, and the city arguments are passed empty.
			MKPlanNode startPtNode = new MKPlanNode();
			startPtNode.pt = start;
			MKPlanNode endPtNode = new MKPlanNode();
			endPtNode.pt = end;
			
			mksearch.drivingSearch("", startPtNode, "", endPtNode); //自驾车路线搜索
		}
	}
	
	public void initEvents(){
		findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PinchePlanApplyActivity.this.finish();
			}
		});
		//选择日期panel
		muitplanPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh adapter, and therefore fresh calendar pages built from the current
				// travelMap, is made each time the panel is tapped.
				MyPopAdapter adapter = new MyPopAdapter();
				//选择日期dialog
				PlanSelectdateDialog dialog = new PlanSelectdateDialog(PinchePlanApplyActivity.this, adapter,new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if(IDialogEvent.SURE == event){
							//选择确定
							if(planIdMap.isEmpty()){
								showCustomToast("必需选择出行日期");
								planIdMap.put(planResult.plandatestr, planResult.id);
							}
							selectCalendarTv.setText("您当前选定("+planIdMap.size()+"天), 日期: "+Arrays.toString(planIdMap.keySet().toArray()));
						}
					}
				});
				// Subtracting centery converts the panel's screen top into an offset from the
				// screen centre. Adding half the estimated dialog height (calendar plus 30dp and
				// 18dp) places the dialog's top near the panel. For example, with a height of 600
				// px, a panel top of 400 and centery of 960, y is 300 + 400 − 960 = −260.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				//计算对话框的位置
				float height = getResources().getDimension(R.dimen.calendarview_height);
				height += DensityUtil.dip2px(PinchePlanApplyActivity.this, 30);
				height += DensityUtil.dip2px(PinchePlanApplyActivity.this, 18);
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.NO_GRAVITY);
				lp.x = 0;
				lp.y = (int)(height/2)+location[1] - centery;
				dialog.show();
				return;
			}
		});
		
		flagImg1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag "sel" marks the checked state. Each tap flips the image, tag and flag,
				// then rebuilds the message, replacing anything typed into applyEt.
				String sel = (String)flagImg1.getTag();
				if("sel".equals(sel)){
					flagImg1.setImageResource(R.drawable.sns_shoot_select_normal);
					flagImg1.setTag(null);
					check1 = false;
				}else{
					flagImg1.setImageResource(R.drawable.sns_shoot_select_checked);
					flagImg1.setTag("sel");
					check1  = true;
				}
				setInviteMsg();
			}
		});
		
		flagImg2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sel = (String)flagImg2.getTag();
				if("sel".equals(sel)){
					flagImg2.setImageResource(R.drawable.sns_shoot_select_normal);
					flagImg2.setTag(null);
					check2 = false;
				}else{
					flagImg2.setImageResource(R.drawable.sns_shoot_select_checked);
					flagImg2.setTag("sel");
					check2 = true;
				}
				setInviteMsg();
			}
		});
		
		flagImg3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sel = (String)flagImg3.getTag();
				if("sel".equals(sel)){
					flagImg3.setImageResource(R.drawable.sns_shoot_select_normal);
					flagImg3.setTag(null);
					check3 = false;
				}else{
					flagImg3.setImageResource(R.drawable.sns_shoot_select_checked);
					flagImg3.setTag("sel");
					check3 = true;
				}
				setInviteMsg();
			}
		});
		
		// The larger buttons forward taps to the images, so both run the same toggle logic.
		findViewById(R.id.flag_btn1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flagImg1.performClick();
			}
		});
		
		findViewById(R.id.flag_btn2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flagImg2.performClick();
			}
		});
		
		findViewById(R.id.flag_btn3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flagImg3.performClick();
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PinchePlanApplyActivity.this.finish();
			}
		});
		
		findViewById(R.id.sendanswer_btn).setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				// The text is read before the route search, so later edits do not reach the
				// request.
				String content = applyEt.getText().toString();
				if(searchType == PRoleType.DRIVER){ //只有司机发单才需要搜索路线
					//路线计算(终点)
					if(endPt!=null && startPt!=null){
						routeSearch(startPt.toGeoPoint(), endPt.toGeoPoint(), content,endPt.name);
					}else{// 终点取自我的行程
						GeoPoint end = tplan.getEndPoint();
						routeSearch(startPt.toGeoPoint(), end, content,tplan.destinationaddr);
					}
				}else{
					new ApplyPincheTask(content, endPt.toGeoPoint(),endPt.name).execute();
				}
				return;
			}
		});
	}
	
	//根据勾选项生成申请内容
	public void setInviteMsg(){
		String msg = "";
		if(check1){
			msg+=getString(R.string.invert_pinche_tip1);
		}
		if(check2){
			msg+=getString(R.string.invert_pinche_tip2);
		}
		if(check3){
			msg+=getString(R.string.invert_pinche_tip3);
		}
		applyEt.setText(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sets both the size of dates and the adapter's page count.
	 */
	final int MAX_MONTH = 6;
	Date dates[] = new Date[MAX_MONTH];
	
	/**
	 * Uses the View-based PagerAdapter overloads. Each page is a month calendar built from one
	 * entry of dates plus travelMap, added at index 0 and removed in destroyItem.
	 */
	class MyPopAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return dates.length;
		}
		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager)container).removeView((View)view);
		}
		@Override
		public void finishUpdate(View container) {}
		@Override
		public Object instantiateItem(View container, int position) {
			Date date = dates[position];
			CalendarMonthSelectPlandateView sea_cal_sel = new CalendarMonthSelectPlandateView(date, PinchePlanApplyActivity.this, getLayoutInflater() , travelMap);
			View view = sea_cal_sel.getView();
			((ViewPager)container).addView(view , 0);
			return view;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	//选定的出行日期 -> 行程ID
	public HashMap<String , String> planIdMap = new HashMap<String , String>();
	//可选的出行日期 -> 行程ID
	HashMap<String , String> travelMap = new HashMap<String , String>();
	/**
	 * @category 获取多日行程
	 */
	class GetPlandateTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Type "1" means success. The span colours the last 6 characters, the trailing
			// "点击选择>>" prompt, and the multi-trip panel becomes visible.
			if("1".equals(type)){
				String ctx = "该用户是多次性出行:"+"共"+travelMap.size()+"天, 点击选择>>";
				SpannableString publish = new SpannableString(ctx);
				publish.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_hover_color)), 
						ctx.length()-6, ctx.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mutiPlanTv.setText(publish);
				muitplanPanel.setVisibility(View.VISIBLE);
			}else{
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("通信异常!");
				}
			}
		}
		
		String type;
		String msg;
		
		@Override
		protected Void doInBackground(Void... params) {
			//获取有多少天的行程
			String url = Net.URL+"phoneapp/myplan/newPlanLoadAvailableDates.do";
			// Role codes: passenger 2, driver 1, same-route passenger 3. Any other role sends an
			// empty string.
			String combinetype = "";
			if (searchType == PRoleType.PASSENGER) {// 乘客
				combinetype = "2";
			} else if (searchType == PRoleType.DRIVER) {// 司机
				combinetype = "1";
			} else if (searchType == PRoleType.PASSENGERSAME) {// 顺路乘客
				combinetype = "3";
			}
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[]{"userid","toregularid","combinetype","offerseatnum","leavemember"}, userid ,planResult.regularid,combinetype,offerseatnum,leavemember);
			if(StringUtils.isNotBlank(content)){
				JSONObject obj = null;
				try{
					obj = JSONObject.parseObject(content);
				}catch (Exception e) {}
				if(obj!=null){
					type = obj.getString("type");
					msg = obj.getString("msg");
					if("1".equals(type)){
						JSONArray data = obj.getJSONArray("data");
						// The null check on data makes a missing array yield no dates instead of
						// an exception.
						for(int i=0;data!=null && i<data.size();i++){
							JSONObject item = data.getJSONObject(i);
							String toplanid = item.getString("toplanid");
							String plandatestr = item.getString("plandatestr");
							travelMap.put(plandatestr, toplanid);
						}
					}
				}
			}
			return null;
		}
	}
	
	
	/**
	 * Returns an empty array when routeResultPoints is null.
	 */
	public JSONArray toRouteResultArray(){
		JSONArray array = new JSONArray();
		if(this.routeResultPoints!=null){
			for(GeoPoint pt :this.routeResultPoints){
				JSONObject obj = new JSONObject();
				// The E6 value is divided in double. 116404000 gives 116.404.
				obj.put("lat", (pt.getLatitudeE6()*1.0)/1E6);
				obj.put("lng", (pt.getLongitudeE6()*1.0)/1E6);
				array.add(obj);
			}
			return array;
		}
		return array;
	}
	
	//发起拼车申请
	class ApplyPincheTask extends AsyncTask<Void, Void, Void>{
		private String content;  //申请内容
		private String endAddress; //终点地址
		private GeoPoint endpt; //终点
		
		public ApplyPincheTask(String content , GeoPoint endpt , String endAddress){
			this.content = content;
			this.endAddress = endAddress;
			this.endpt = endpt;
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
			// On success it opens the success screen, returns result code 0 with a "success" extra
			// to the caller, and closes itself.
			if("1".equals(type)){
				//成功可关闭去申请成功提示页
				Intent intent = new Intent(PinchePlanApplyActivity.this , PincheSuccessActivity.class);
				startActivity(intent);
				Intent data = new Intent();
				data.putExtra("success", true);
				setResult(0 , data);
				PinchePlanApplyActivity.this.finish();
			}else{
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}
		
		String type;
		String msg;
		
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL+"phoneapp/myplan/newPlanApply.do?userid=";
			//取请求的日期组成selectPlans
			JSONObject param = new JSONObject();
			String []selectPlans=null;
			// With no selected dates, the application falls back to the id of the user's own plan.
			if(planIdMap.isEmpty()){
				selectPlans = new String[]{tplan.id};
				param.put("selectPlans", selectPlans);
			}else{
				selectPlans=new String[planIdMap.size()];
				// Ids follow HashMap iteration order, not date order.
				planIdMap.values().toArray(selectPlans);
				param.put("selectPlans", selectPlans);
			}
			// These are whatever the last route search stored, and they are 0 for non-driver
			// roles.
			param.put("distance", distance);
			param.put("takeminutes", takeTimes);
			
			param.put("msg", content);
			PlacePoi startp = new PlacePoi();
			startp.lat = startPt.lat;
			startp.lng = startPt.lng;
			startp.name = startPt.name;
			PlacePoi endp = new PlacePoi();
			// The end point is converted from microdegrees, so 39915000 becomes 39.915.
			endp.lat = endpt.getLatitudeE6()*1.0 / 1000000;
			endp.lng = endpt.getLongitudeE6()*1.0 / 1000000;
			endp.name = endAddress;
			param.put("startPoint", startp);
			param.put("endPoint", endp);
			// With no condition the seat and member defaults are 4 and 1, and the four type flags
			// are left out of the request.
			if(condition!=null){
				param.put("offerseatnum", condition.offerseatnum==null?4:condition.offerseatnum);
				param.put("leavemember", condition.leavemember==null?1:condition.leavemember);
				param.put("driverstarttypeflag", condition.driverstarttypeflag);
				param.put("driverdestinationtypeflag", condition.driverdestinationtypeflag);
				param.put("passengerstarttypeflag", condition.passengerstarttypeflag);
				param.put("passengerdestinationtypeflag", condition.passengerdestinationtypeflag);
			}else{
				param.put("offerseatnum", 4);
				param.put("leavemember", 1);
			}
			
			// 填入拼车类型
			if (searchType == PRoleType.PASSENGER) {// 乘客要约司机
				param.put("tousertype",2);
			} else if (searchType == PRoleType.DRIVER) {// 司机要约乘客
				param.put("tousertype",1);
			} else if (searchType == PRoleType.PASSENGERSAME) {// 乘客要约顺路乘客
				param.put("tousertype",3);
			}
			
			// Only drivers send the thinned route, as a points array of lat/lng objects.
			if(searchType == PRoleType.DRIVER){
				JSONObject pathRoute = new JSONObject();
				//路线指向
				pathRoute.put("points", toRouteResultArray());
				param.put("pathRoute", pathRoute);
			}
			
			String userid = SharedPreferencesUtil.getString("userid", "");
			// The URL already ends in "userid=", so the id becomes its value.
			url += userid;
			// The entire payload travels as a single "data" form field holding JSON text.
			String content = HttpPostClient.sendReq(url, new String[]{"data"} , param.toJSONString());
			if(StringUtils.isNotBlank(content)){
				// Parse errors are swallowed, leaving type null, so onPostExecute reports a
				// failure toast.
				try{
					JSONObject json = JSONObject.parseObject(content);
					if(json!=null){
						type = json.getString("type");
						msg = json.getString("msg");
					}
				}catch (Exception e) {}
			}
			return null;
		}
	}
}
