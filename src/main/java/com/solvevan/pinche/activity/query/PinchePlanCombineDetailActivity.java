/*
 * Shows one carpool plan chosen from a search result, along with the users who can be combined
 * into it. onCreate reads the plan, role, query points and condition from the Intent. It binds the
 * views and fills the fields that need no network call, then runs LoadPlanTask. When that task
 * succeeds, it adds car info, the meeting-point distance, the leave message and one row per
 * combined user. Tapping the map toggle the first time runs LoadPointsTask, which draws the plan's
 * route and sends a message to handler so the map zooms to fit the route. A call from a row may
 * set saveContactTips and user, which onResume uses to offer saving the number as a contact.
 */
package com.solvevan.pinche.activity.query;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.BaseMapActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.PRoleType;
import com.solvevan.pinche.activity.ShowTextUI;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.activity.center.UserChatUI;
import com.solvevan.pinche.contact.ContactHelper;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.dialog.SaveContactDialog;
import com.solvevan.pinche.entity.PincheQueryCondition;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.entity.Points;
import com.solvevan.pinche.entity.TPlan;
import com.solvevan.pinche.entity.User;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.BMapUtil;
import com.solvevan.pinche.utils.DateUtils;
import com.solvevan.pinche.utils.MapZoompan;
import com.solvevan.pinche.utils.MilesUtils;
import com.solvevan.pinche.utils.MobileUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ThreadBlockingTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查询结果拼车信息查询页面
 */
public class PinchePlanCombineDetailActivity extends BaseMapActivity implements IActivity {

	/** 地图(拼车线路地图)*/
	TextView switchMapTv;
	/** 起点*/
	TextView startptTv;
	/** 终点*/
	TextView endptTv;
	/** 出发时间*/
	TextView starttimeTv;
	/** 最早出发时间 */
	TextView outtimeTv;
	/** 车主车辆信息 <br> (乘客查询时显示)*/
	TextView carinfoTv;
	/** 具体路线*/
	TextView acrossPtTv;
	/** 拼车点距离*/
	TextView nearByDistanceTv;
	/** 等候时间*/
	TextView waitTimeTv;
	/**
	 * Query start point from the Intent; it may be null, and then fillContent draws no start
	 * marker and no straight line.
	 */
	private PlacePoi startPt;
	/**
	 * Query end point from the Intent; it may be null, with the same effect as a null start point.
	 */
	private PlacePoi endPt;
	/**
	 * 快速查询条件
	 * @see com.solvevan.pinche.entity.PincheQueryCondition
	 */
	private PincheQueryCondition condition;

	/**  组合拼车用户列表*/
	LinearLayout combineUserPanel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The later steps depend on this order: initViews reads roleType, fillContent reads tplan
		// and the points, and LoadPlanTask's result uses rmbunit and layoutInflater when it builds
		// the user rows.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pinche_plan_combine_detail);
		rmbunit=getResources().getString(R.string.comm_rmb_unit);
		layoutInflater = getLayoutInflater();
		initParams();
		initViews();
		initEvents();
		fillContent();
		new LoadPlanTask().execute();
	}

	/**
	 * 初始化从上一页传进来的参数
	 * @see #onCreate(android.os.Bundle)
	 */
	public void initParams() {
		// Every extra is read as a Serializable, and a missing key yields null; fillContent skips
		// all its work when tplan is null.
		Intent intent = getIntent();
		tplan = (TPlan) intent.getSerializableExtra("tplan");
		roleType = (PRoleType) intent.getSerializableExtra("roleType");

		startPt = (PlacePoi) intent.getSerializableExtra("startPt");
		endPt = (PlacePoi) intent.getSerializableExtra("endPt");
		condition = (PincheQueryCondition) intent.getSerializableExtra("condition");
	}

	/** 角色*/
	PRoleType roleType;
	/** 拼车方案列表里面 点击一个方案时传过来的拼车方案*/
	TPlan tplan = null;
	/**
	 * Currency unit placed in front of a non-zero price in each user row.
	 */
	String rmbunit = "";

	/**  手机通用 布局填充器*/
	LayoutInflater layoutInflater;

	@Override
	public void initViews() {

		// A role other than DRIVER or PASSENGER, such as PASSENGERSAME, leaves the title
		// unchanged.
		if(roleType==PRoleType.DRIVER){
			setCustomTitle(getString(R.string.pinche_query_title1));
		}else if(roleType==PRoleType.PASSENGER){
			setCustomTitle(getString(R.string.pinche_query_title2));
		}
		setBackbuttonVisible(true);

		combineUserPanel = (LinearLayout) findViewById(R.id.combine_user_panel);
		levelMsgTv = (TextView) findViewById(R.id.levelmsg_tv);

		mMapView = (MapView) findViewById(R.id.map_view);
		//关闭内置的缩放控件
		mMapController = mMapView.getController();
		// Sets the map to a fixed top-down, click-enabled view at zoom 14 with no built-in zoom
		// buttons; LoadPointsTask later resets the zoom once the route is known.
		mMapController.setOverlookingGesturesEnabled(false);
		mMapView.setBuiltInZoomControls(false);
		mMapController.enableClick(true);
		mMapController.setZoom(14);

		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		// While a finger is down or moving on the map, the ScrollView is told not to intercept, so
		// a drag pans the map instead of scrolling the page; ACTION_UP gives interception back.
		// Returning false still lets the MapView handle the event.
		mMapView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		acrossptPanel = (LinearLayout) findViewById(R.id.acrosspt_panel);

		switchMapTv = (TextView) findViewById(R.id.switchmap_tv);
		startptTv = (TextView) findViewById(R.id.startptaddress_tv);
		endptTv = (TextView) findViewById(R.id.endptaddress_tv);
		carinfoTv = (TextView) findViewById(R.id.carinfo_tv);
		starttimeTv = (TextView) findViewById(R.id.starttime_tv);
		outtimeTv = (TextView) findViewById(R.id.out_time_tv);
		acrossPtTv = (TextView) findViewById(R.id.across_points_tv);
		nearByDistanceTv = (TextView) findViewById(R.id.neardistance_tv);
		waitTimeTv = (TextView) findViewById(R.id.wait_time_tv);

		seatnumLabTv = (TextView) findViewById(R.id.seatnumlab_tv);
		seatNumTv = (TextView) findViewById(R.id.seatnum_tv);
		takemilesTv = (TextView) findViewById(R.id.takemiles_tv);

		//如果是车主 就隐藏车辆信息
		if(roleType == PRoleType.DRIVER){
			// A driver's own car is not shown; LoadPlanTask makes this panel visible again only
			// for PASSENGER when the plan has car info.
			findViewById(R.id.carinfo_panel).setVisibility(View.GONE);
			/** 车辆信息下面的分隔 */
			findViewById(R.id.carinfo_line).setVisibility(View.GONE);
		}

	}

	/**
	 * 经过地s点的布局
	 * @see #fillContent()
	 */
	LinearLayout acrossptPanel;
	/** 需要座位数Tv */
	TextView seatnumLabTv;
	/** 座位数Tv */
	TextView seatNumTv;
	/** 组合线路长度*/
	TextView takemilesTv;


	/**
	 * Runs before any network call and uses only the Intent data. It marks the query start and end
	 * points with the middle-point icons and joins them with a straight line. It also fills the
	 * date, earliest time, addresses, route length, seats and pass-through roads from tplan.
	 */
	public void fillContent() {
		// 初始化地图起点、终点
		if(tplan != null){

			MyRouteOverlay myRouteOverlay = null;
			// The constructor's default marker only applies to items without their own marker, and
			// each item here sets one.
			if (startPt!=null) {
				myRouteOverlay = new MyRouteOverlay(getResources().getDrawable(R.drawable.icon_start_middle_pt),
						mMapView);
				GeoPoint startp=startPt.toGeoPoint();
				OverlayItem start = new OverlayItem(startp, "", "");
				start.setMarker(getResources().getDrawable(R.drawable.icon_start_middle_pt));
				myRouteOverlay.addItem(start);
			}

			if(endPt!=null){
				if (myRouteOverlay==null) {
					myRouteOverlay = new MyRouteOverlay(getResources().getDrawable(R.drawable.icon_start_middle_pt),
							mMapView);
				}
				GeoPoint endp=endPt.toGeoPoint();
				OverlayItem end = new OverlayItem(endp, "", "");
				end.setMarker(getResources().getDrawable(R.drawable.icon_end_middle_pt));
				myRouteOverlay.addItem(end);
			}
			// The marker overlay is added to the map when either point is present.
			if (myRouteOverlay!=null) {
				mMapView.getOverlays().add(myRouteOverlay);
			}

			if (startPt!=null && endPt!=null) {
				//画线 图层
				GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
				GeoPoint[] geoPoints = new GeoPoint[2];
				geoPoints[0] = startPt.toGeoPoint();
				geoPoints[1] = endPt.toGeoPoint();
				// The line only joins the two query points directly; the real route is drawn later
				// by LoadPointsTask.
				Graphic graphic = BMapUtil.drawLine(geoPoints, 1);
				graphicsOverlay.setData(graphic);
				mMapView.getOverlays().add(graphicsOverlay);
				mMapView.refresh();
			}


			//座位数 字段显示
			if(roleType == PRoleType.DRIVER){
				// DRIVER and PASSENGERSAME rows show "seats needed", while PASSENGER and any other
				// role show "seats offered".
				seatnumLabTv.setText("需要座位数:");
			}else if(roleType == PRoleType.PASSENGERSAME){
				seatnumLabTv.setText("需要座位数:");
			}else{
				seatnumLabTv.setText("提供座位数:");
			}

			// A blank date is shown as it is, and a non-blank one is reformatted by
			// DateUtils.getDateWeek.
			String startdatestr = tplan.plandatestr;
			if (StringUtils.isNotBlank(startdatestr)) {
				startdatestr = DateUtils.getDateWeek(startdatestr);
			}
			starttimeTv.setText(startdatestr);
			// The earliest departure time is set only when both hour and minute are non-blank;
			// otherwise the view keeps its layout text.
			if(StringUtils.isNotBlank(tplan.earlisthour)&&StringUtils.isNotBlank(tplan.earlistminute)){
				outtimeTv.setText(tplan.earlisthour+":"+tplan.earlistminute);
			}

			startptTv.setText(tplan.startaddr);
			endptTv.setText(tplan.destinationaddr);

			if (tplan.takemiles!=null) {

				String des = MilesUtils.getMilesShort(tplan.takemiles);
				takemilesTv.setText(des);
			}else{
				takemilesTv.setText("");
			}
			//座位数 信息填充
			seatNumTv.setText(tplan.getSeatNum(roleType));
			// necessaryroadname holds road names separated by "@", joined for display with "--".
			// For example, "A@B@C" becomes "A--B--C", "A@@C" becomes "A--C", and "A@B@" becomes
			// "A--B" because split drops trailing empty pieces.
			if (StringUtils.isNotBlank(tplan.necessaryroadname)) {
				String necessaryroadname = tplan.necessaryroadname;
				String[] nears = necessaryroadname.split("@");
				String points = "";
				for (int i=0;i<nears.length;i++) {
					String point = nears[i];
					if (StringUtils.isNotBlank(point)) {
						if (i+1<nears.length) {
							points += point+"--";
						}else{
							points += point;
						}
					}
				}
				acrossPtTv.setText(points);
				// The pass-through section and its divider are shown only when there are road
				// names.
				findViewById(R.id.acrosspt_line).setVisibility(View.VISIBLE);
				acrossptPanel.setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.acrosspt_line).setVisibility(View.GONE);
				acrossptPanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 填充拼车点地图的 用户列表
	 * @param currentPlan 选中的拼车方案（可以有组合的拼车方案）
	 */
	public void fillCombinePlan(final PlanResult currentPlan) {
		if (currentPlan.planList!=null) {
			for (final PlanResult pr : currentPlan.planList) {
				final User user = pr.tuser;
				//填充每一个拼车方案到用户列表
				View userView = layoutInflater.inflate(R.layout.activity_pinche_plan_combine_user_item, null);
				final ViewHolder holder = new ViewHolder(userView);
				combineUserPanel.addView(userView);
				// The gender picks the default head image; FillImageFactory is then given the
				// user's photo path for the same view.
				if (user.isMale()) {
					holder.userHeadImg.setImageResource(R.drawable.icon_default_head_male);
				}else if (user.isFemale()) {
					holder.userHeadImg.setImageResource(R.drawable.icon_default_head_female);
				}

				//头像的填充
				FillImageFactory.fillImageView(holder.userHeadImg, user.userphotopath, "");
				holder.userNameTv.setText(user.nickname);
				holder.userLevelImg.setImageResource(user.getLevelStarRes());

				// 电话号码
				holder.userPhoneTv.setText(user.phone);
				// A non-blank price other than "0" is shown with the currency unit. Otherwise the
				// price method of the role being searched for decides: DRIVER checks
				// passengerpricemethod, PASSENGER checks driverpricemethod, and PASSENGERSAME
				// checks samewaypsngrpricemethod. A value of "-1" shows "call to arrange", and
				// anything else shows "free". For example, a DRIVER with price "0" and
				// passengerpricemethod "-1" sees "call to arrange".
				String price = pr.getPrice(roleType);
				//如果这个值不为空并且不等于0
				if (StringUtils.isNotBlank(price)&&!"0".equals(price)) {
					holder.priceTv.setText(rmbunit+price);
				}else{//电话联系 或者 免费
					if(roleType == PRoleType.DRIVER){
						if ("-1".equals(pr.passengerpricemethod)) {
							holder.priceTv.setText("电联");
						}else{
							holder.priceTv.setText("免费");
						}
					}else if(roleType == PRoleType.PASSENGER){
						if ("-1".equals(pr.driverpricemethod)) {
							holder.priceTv.setText("电联");
						}else{
							holder.priceTv.setText("免费");
						}
					}else if(roleType == PRoleType.PASSENGERSAME){
						if ("-1".equals(pr.samewaypsngrpricemethod)) {
							holder.priceTv.setText("电联");
						}else{
							holder.priceTv.setText("免费");
						}
					}
				}

				// Shows the mutual-friend count with the "people" suffix, or blank when there is
				// no friend info.
				if (pr.mutualFriendInfo!=null) {
					holder.pNumberTv.setText(pr.mutualFriendInfo.totalfriendnum+"人");
				}else{
					holder.pNumberTv.setText("");
				}

				holder.sameFriendsPanel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The mutual-friends page opens only when the count is above zero;
						// otherwise a toast says there are none.
						if (pr.mutualFriendInfo!=null&&pr.mutualFriendInfo.totalfriendnum>0) {
							Intent intent=new Intent(PinchePlanCombineDetailActivity.this, PinchePlanSameUserActivity.class);
							intent.putExtra("touserid", user.id);
							intent.putExtra("user", user.nickname);
							startActivity(intent);
						}else{
							showCustomToast("没有共同熟人!");
						}
					}
				});


				/** 宠物,抽烟，听音乐*/
				holder.petsFlagImg.setImageResource(
						user.islikepet ? R.drawable.icon_note_pets : R.drawable.icon_note_nopets);
				holder.somkeFlagImg.setImageResource(
						user.issmoke ? R.drawable.icon_note_somke : R.drawable.icon_note_nosomke);
				holder.musicFlagImg.setImageResource(
						user.islikemusic ? R.drawable.icon_note_music : R.drawable.icon_note_nomuisc);
				//跳转到用户详情页面
				holder.userHeadImg.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(PinchePlanCombineDetailActivity.this, UserDetailUI.class);
						intent.putExtra("touserid", user.id);
						intent.putExtra("photourl", user.userphotopath);
						intent.putExtra("nickname", user.nickname);

						intent.putExtra("usertype", pr.usertype);
						startActivity(intent);
					}
				});
				//拿他自己的参数作为拼车信息
				holder.chatBtn.setOnClickListener(new OnClickListener() {
					// The chat opens with this row's plan id and name, so the conversation refers
					// to that plan.
					public void onClick(View v) {
						Intent intent = new Intent(PinchePlanCombineDetailActivity.this, UserChatUI.class);
						intent.putExtra("user", user);
						intent.putExtra("fromPlan", true);
						intent.putExtra("planid", pr.id);
						intent.putExtra("planname", pr.planname);
						startActivity(intent);
					}
				});
				//跳转到申请页面
				if(pr.ihaveApply){
					// An existing application changes the button label, and its click then shows a
					// toast instead of opening the apply page.
					holder.applyBtn.setText("申请中");
				}
				holder.applyBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(pr != null && pr.ihaveApply){
							showCustomToast("已发送邀请!");
						}else{
							// The apply page gets the row's PlanResult together with this screen's
							// role, query points and condition.
							Intent intent=new Intent(PinchePlanCombineDetailActivity.this, PinchePlanApplyActivity.class);
							//传递 组合拼车 方案
							intent.putExtra("planResult", pr);
							intent.putExtra("roleType", roleType);
							intent.putExtra("startPt", startPt);
							intent.putExtra("endPt", endPt);
							intent.putExtra("condition", condition);
							startActivity(intent);
						}
					}
				});

				//打电话事件
				holder.callPhoneBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A phone of "******" is the number shown to non-friends, so calling is
						// refused with a toast.
						if(!"******".equals(user.phone)) {
							String phoneNo = user.phone;
							boolean phone = MobileUtils.isPhone(phoneNo);
							if (phone) {
								// isSend is shared by the whole screen, so only the first valid
								// call from any row sends a call record.
								if (!isSend) {
									sendCallPhoneRecord(user.id, pr.id);
									isSend = true;
								}
								HashMap<String, String> contact = ContactHelper.getContactByPhone(PinchePlanCombineDetailActivity.this, phoneNo);
								//如果这个拼车方案对应的user不存在本地联系人才需要提示
								if (contact == null) {
									saveContactTips = true;
									PinchePlanCombineDetailActivity.this.user = user;
								}
								// ACTION_DIAL opens the dialer with the number filled in; it does
								// not place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
								startActivity(intent);
							} else {
								showCustomToast("手机号码格式不正确!");
							}
						}else {
							showCustomToast("您还不是对方的好友! 不能拨打电话");
						}
					}
				});
			}
		}
	}

	@Override
	public void initEvents() {
		switchMapTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing the map also scrolls to the bottom of the page. The offset is the
				// content height minus the viewport height: content 2000 px and viewport 800 px
				// give scrollTo(0, 1200). Route loading happens only on the first show.
				int visFlag = mMapView.getVisibility();
				if (visFlag==View.GONE) {
					switchMapTv.setText("隐藏地图");
					mMapView.setVisibility(View.VISIBLE);
					// The scroll target is measured when the delayed scroll runs. It runs
					// whenever isLoad is set, and isLoad becomes true below before the 400 ms
					// delay ends.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isLoad) {
								scrollView.scrollTo(0, scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getHeight());
							}
						}
					}, 400);
					// isLoad stays true afterwards, so hiding and showing the map again neither
					// reloads nor redraws the route. With a null tplan, isLoad stays false and the
					// delayed scroll never runs.
					if (tplan!=null&&!isLoad) {
						new LoadPointsTask(tplan.regularid).execute();
						isLoad = true;
					}
				}else{
					switchMapTv.setText("显示地图");
					mMapView.setVisibility(View.GONE);
				}
			}
		});

		// The back button only closes this screen.
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// This also runs on first start and after returning from any page, but the save dialog
		// appears only after a call flagged an unknown number. The flag is cleared first, so each
		// call prompts once.
		super.onResume();
		if (saveContactTips&&user!=null) {
			saveContactTips = false;
			String contactName = "拼友_"+user.nickname;
			final String phoneNo = user.phone;

			new SaveContactDialog(this, contactName, new IDialogListener() {

				@Override
				public void onSelect(Context ctx, IDialogEvent event,
									 Object... params) {
					if (IDialogEvent.SURE==event) {
						// The dialog passes the possibly edited contact name as its first
						// parameter.
						String contactName = (String) params[0];
						try {
							// Uses the existing contact group with this name, or creates it when
							// no id is found; the new raw contact is then added to that group.
							String groupIdStr = ContactHelper.getGroupId(
									PinchePlanCombineDetailActivity.this, "拼友");
							long groupId = -1L;
							if (StringUtils.isNotBlank(groupIdStr)) {
								groupId = Long.parseLong(groupIdStr);
							} else {
								groupId = ContactHelper.addGroup(
										PinchePlanCombineDetailActivity.this, "拼友");
							}
							long rawContactId = ContactHelper.addPhone(
									PinchePlanCombineDetailActivity.this, null,
									phoneNo, "12", contactName);
							ContactHelper.addGroupLxr(PinchePlanCombineDetailActivity.this,
									rawContactId + "", groupId + "");
							showCustomToast("联系人保存成功!");
						}catch (Exception e) {
							showCustomToast("联系人保存失败!");
						}
					}
				}
			}).show();
		}
	}

	/**
	 * 查询拼车方案详情
	 */
	class LoadPlanTask extends ThreadBlockingTask<Void, Void, Void>{

		/**
		 * msg and type are written on the background thread and read in onPostExecute; a failed
		 * request leaves type null, which leads to the error branch.
		 */
		String msg;
		String type;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// "1" is the server's success type; any other value shows the server message, or a
			// generic network error when there is none.
			if ("1".equals(this.type)) {

				if (planResult!=null) {

					//填充行程信息
					//车辆信息
					if(planResult.planCarInfo!=null&&roleType==PRoleType.PASSENGER){
						findViewById(R.id.carinfo_panel).setVisibility(View.VISIBLE);
						/** 车辆信息下面的分隔 */
						findViewById(R.id.carinfo_line).setVisibility(View.VISIBLE);
						carinfoTv.setText(planResult.planCarInfo.carnumberfullname+"   "+
								planResult.planCarInfo.carcolor+"  "+planResult.planCarInfo.carbrand);
					}

					//拼车点距离
					if (roleType==PRoleType.DRIVER) {
						if (planResult.passengernearmiles!=null) {
							String distancestr = MilesUtils.getMilesShort(planResult.passengernearmiles.intValue());
							nearByDistanceTv.setText(distancestr);
						}else{
							nearByDistanceTv.setText("");
						}
					}else if (roleType==PRoleType.PASSENGER) {
						if (planResult.drivernearmiles!=null) {
							String distancestr = MilesUtils.getMilesShort(planResult.drivernearmiles.intValue());
							nearByDistanceTv.setText(distancestr);
						}else{
							nearByDistanceTv.setText("");
						}
					}else if(roleType==PRoleType.PASSENGERSAME){
						if(planResult.samewaypsngrnearmiles != null){
							String distancestr = MilesUtils.getMilesShort(planResult.samewaypsngrnearmiles.intValue());
							nearByDistanceTv.setText(distancestr);
						}else{
							nearByDistanceTv.setText("");
						}
					}

					if (planResult.rule!=null) {
						if (StringUtils.isNotBlank(planResult.rule.leavemsg)) {
							String leavemsg = "留言:"+planResult.rule.leavemsg;
							// The leave message is rendered as HTML; the panel's click opens the
							// raw text on its own page.
							levelMsgTv.setText(Html.fromHtml(leavemsg));
						}else{
							levelMsgTv.setText("留言:  无");
						}
						findViewById(R.id.levelmsg_line).setVisibility(View.VISIBLE);
						findViewById(R.id.levelmsg_panel).setVisibility(View.VISIBLE);
						findViewById(R.id.levelmsg_panel).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(PinchePlanCombineDetailActivity.this, ShowTextUI.class);
								intent.putExtra("title", "留言信息");
								if (StringUtils.isNotBlank(planResult.rule.leavemsg)) {
									intent.putExtra("content", planResult.rule.leavemsg);
								}else{
									intent.putExtra("content", "无");
								}
								startActivity(intent);
							}
						});
					}

					//开始填充合并拼车 信息
					fillCombinePlan(planResult);
				}
			}else{
				if (StringUtils.isNotBlank(msg)) {
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Posts the stored user id, or an empty string when none is stored, and the plan's
			// internalid. A parse exception is ignored, leaving type or planResult as already set.
			String url=Net.URL+"phoneapp/myplan/viewPlanDetail.do";

			String userid=SharedPreferencesUtil.getString("userid", "");
			String content=HttpPostClient.sendReq(url, new String[]{"userid","planpkid"},
					userid,tplan.internalid+"");
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if (obj!=null) {
						msg = obj.getString("msg");
						type = obj.getString("type");
						if ("1".equals(type)) {
							JSONObject data = obj.getJSONObject("data");
							if (data!=null) {
								planResult = JSONParseFactory.parsePlanResultJSONObject(data);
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
	 * 拼车方案详情数据实体
	 */
	PlanResult planResult;

	/**
	 * Handles message 1, which MapZoompan.fitPoints receives this handler for. It zooms to the
	 * carried span, then animates to its center. The same handler also runs the delayed scroll
	 * posted by the map toggle.
	 */
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CenterGeoPointModel cm = (CenterGeoPointModel) msg.obj;
				GeoPoint centerpt = cm.getCenterGeoPoint();
				mMapView.getController().zoomToSpan(cm.getSpanLatDelta()
						, cm.getSpanLngDelta());
				mMapView.getController().animateTo(centerpt);
				mMapView.refresh();
			}
		}
	};
	/** 用来点击地图按钮后加载数据*/
	boolean isLoad = false;

	/**
	 * 加载拼车线路点
	 */
	class LoadPointsTask extends ThreadBlockingTask<Void, Void, Void>{

		/**
		 * Filled by doInBackground and read by onPostExecute.
		 */
		String msg;
		String type;
		/**
		 * Route vertices in server order, drawn as one polyline when not empty.
		 */
		ArrayList<Points> points = new ArrayList<Points>();
		String regularid;

		public LoadPointsTask(String regularid) {
			this.regularid = regularid;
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

			// Scrolls to the bottom whether or not the request succeeded, so the newly shown map
			// stays in view.
			final int y = scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getHeight();
			scrollView.scrollTo(0, y);

			if ("1".equals(this.type)) {

				// The plan's own start and end use the "other" icons and are added as a new
				// overlay, so they appear beside the query-point markers from fillContent.
				MyRouteOverlay myRouteOverlay = new MyRouteOverlay(getResources().getDrawable(R.drawable.icon_start_pt_other),
						mMapView);

				GeoPoint startPt = tplan.getStartPoint();
				OverlayItem start = new OverlayItem(startPt, "", "");
				start.setMarker(getResources().getDrawable(R.drawable.icon_start_pt_other));
				myRouteOverlay.addItem(start);

				GeoPoint endPt = tplan.getEndPoint();
				OverlayItem end = new OverlayItem(endPt, "", "");
				end.setMarker(getResources().getDrawable(R.drawable.icon_end_pt_other));
				myRouteOverlay.addItem(end);

				mMapView.getOverlays().add(myRouteOverlay);

				//画线路
				if (!points.isEmpty()) {
					//画线 图层
					GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
					Graphic graphic = BMapUtil.drawLine(points);
					graphicsOverlay.setData(graphic);
					mMapView.getOverlays().add(graphicsOverlay);
				}

				mMapView.refresh();

				//计算距离
				double d = DistanceUtil.getDistance(startPt, endPt);
				//确定地图zoom
				mMapController.setZoom((float)(8-(d/50000)));

				// From here on, this local array hides the points list field; the polyline has
				// already been built from that list.
				GeoPoint[] points = new GeoPoint[2];
				points[0] = startPt;
				points[1] = endPt;
				MapZoompan.fitPoints(points, handler);

			}else{
				if (StringUtils.isNotBlank(msg)) {
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Posts the user id and regularid. Each element of data.points is parsed in order; an
			// exception stops parsing but keeps the points read so far, and because type was
			// already read, onPostExecute still draws them.
			String url=Net.URL+"phoneapp/myplan/loadRoute.do";
			String userid=SharedPreferencesUtil.getString("userid", "");
			String content=HttpPostClient.sendReq(url, new String[]{"userid","regularid"},
					userid,regularid);
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if (obj!=null) {
						type = obj.getString("type");
						msg=obj.getString("msg");
						if ("1".equals(type)) {
							JSONObject data = obj.getJSONObject("data");
							if (data!=null) {
								JSONArray pointsJson= data.getJSONArray("points");
								for (int i=0;i<pointsJson.size();i++) {
									Points p = JSONParseFactory.parsePointsJSONObject(pointsJson.getJSONObject(i));
									points.add(p);
								}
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
	 * A plain ItemizedOverlay with no overrides, used to hold start and end markers. The
	 * constructor's drawable is only the default for items that set no marker.
	 */
	class MyRouteOverlay extends ItemizedOverlay {
		public MyRouteOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
	}

	/**
	 * 拼车点地图的 用户列表
	 */
	class ViewHolder {
		// 头像
		ImageView userHeadImg;
		// 星级图片
		ImageView userLevelImg;
		// 用户名称
		TextView userNameTv;
		// 用户手机号
		TextView userPhoneTv;
		/**  价格*/
		TextView priceTv;
		/**  共同朋友*/
		View sameFriendsPanel;
		/**  共同朋友数*/
		TextView pNumberTv;
		/**  宠物*/
		ImageView petsFlagImg;
		/**  音乐*/
		ImageView musicFlagImg;
		/**  抽烟*/
		ImageView somkeFlagImg;
		/**  快聊*/
		Button chatBtn;
		/**  申请*/
		Button applyBtn;
		/**  拨打电话*/
		Button callPhoneBtn;
		/**
		 * Looks up the child views of one inflated user row; each row gets its own holder, which
		 * that row's listeners capture.
		 */
		public ViewHolder(View view) {
			userHeadImg = (ImageView) view.findViewById(R.id.user_head_img);
			userLevelImg = (ImageView) view.findViewById(R.id.user_level_img);
			userNameTv = (TextView) view.findViewById(R.id.user_name_tv);
			userPhoneTv = (TextView) view.findViewById(R.id.user_phone_tv);
			priceTv = (TextView) view.findViewById(R.id.price_tv);
			sameFriendsPanel = view.findViewById(R.id.samefriends_panel);
			pNumberTv = (TextView) view.findViewById(R.id.p_number_tv);
			petsFlagImg = (ImageView) view.findViewById(R.id.pets_flag_img);
			musicFlagImg = (ImageView) view.findViewById(R.id.muisc_flag_img);
			somkeFlagImg = (ImageView) view.findViewById(R.id.smoke_flag_img);
			chatBtn = (Button) view.findViewById(R.id.chat_btn);
			applyBtn = (Button) view.findViewById(R.id.apply_pinche_btn);
			callPhoneBtn = (Button) view.findViewById(R.id.call_phone_btn);
		}
	}
	/** 滚动区域*/
	ScrollView scrollView;
	/** 留言信息*/
	TextView levelMsgTv;

	/** 拨打电话记录是否已发送*/
	boolean isSend = false;
	/**
	 * Set by a row's call button when the number is not in local contacts, and cleared by onResume
	 * when it shows the save dialog.
	 */
	boolean saveContactTips = false;
	/**
	 * The user from the most recent call flagged this way, whose nickname and phone fill the save
	 * dialog.
	 */
	User user = null;
}
