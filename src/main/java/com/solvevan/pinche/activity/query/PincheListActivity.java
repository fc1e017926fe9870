/*
 * Shows two pageable lists of ride plans matched to a start and end point, one per role, fetched
 * page by page from a server endpoint. onCreate reads the points from the launching intent; when
 * both exist it first asks the map SDK for a driving route, thins its step points, and only then
 * runs QueryDriverPlanTask, which posts the points, route, paging and filter condition and fills
 * dResults or pResults. The shared fields roleType, dCurPage, pCurPage and xstate decide which
 * list a task fills and stop pull-to-refresh or load-more gestures while one of them is in flight.
 * Filter popups, dialogs and the map screen change condition or the route points and then run the
 * query again.
 */
package com.solvevan.pinche.activity.query;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.AbstractMKSearch;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.PRoleType;
import com.solvevan.pinche.activity.XListState;
import com.solvevan.pinche.activity.publish.PublishPincheStep1Activity;
import com.solvevan.pinche.activity.query.fragment.CalendarMonthWay2View;
import com.solvevan.pinche.dialog.DatetimeWindow;
import com.solvevan.pinche.dialog.DistanceWindow;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.dialog.SeatnumWindow;
import com.solvevan.pinche.entity.PincheQueryCondition;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.entity.TPlan;
import com.solvevan.pinche.entity.TUserinfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.DateUtils;
import com.solvevan.pinche.utils.DensityUtil;
import com.solvevan.pinche.utils.MilesUtils;
import com.solvevan.pinche.utils.RoutePlanSearch;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ThreadBlockingTask;
import com.solvevan.pinche.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 顺风车查询
 * 
 */
public class PincheListActivity extends BaseActivity {

	/**
	 * These are the flag values for QueryDriverPlanTask: 0 is a normal query, 1 a refresh and 2 a
	 * load-more.
	 */
	public static final int LOAD_MORE = 2;
	/**
	 * Only with NONE does the task show the loading dialog and swap the list for the no-data panel
	 * when nothing comes back.
	 */
	public static final int NONE = 0;
	/**
	 * A refresh, like NONE, clears the role's list before adding results; only LOAD_MORE appends
	 * to what is already shown.
	 */
	public static final int REFREASH = 1;

	/**
	 * 司机
	 */
	public static final int TYPE_DRIVER = 2;
	/**
	 * 乘客
	 */
	public static final int TYPE_PASSENGER = 1;
	
	public static final int TYPE_PASSENGERSAME = 3;

	/**
	 * Each list sits on its own ViewPager page inflated from the same layout: page 0 holds
	 * listview1, page 1 holds listview2.
	 */
	XListView listview1; // 司机
	XListView listview2; // 乘客

	Button driverBtn;
	Button passengerBtn;
	TextView slideBlockTv;
	ViewPager queryViewPager;
	/**
	 * The role button last selected; tapping it again opens the sub-type popup, while tapping the
	 * other button switches the pager page.
	 */
	Button curBtn;

	MyAdapter adapter1 = null; // 司机
	MyAdapter adapter2 = null; // 乘客

	/**
	 * One-based page numbers sent as curPage; set to 1 on refresh, on a filter change or when an
	 * empty list is selected again, and incremented before each load-more.
	 */
	int dCurPage = 1;
	int pCurPage = 1;
	/**
	 * A page with fewer rows than this turns load-more off: 7 rows returned disables it, 10 rows
	 * keeps it on.
	 */
	int pageSize = 10;

	/**
	 * These lists collect the pages shown by adapter1 and adapter2; each result that is not a
	 * load-more clears them first, and the current one is handed to the map screen.
	 */
	ArrayList<TPlan> dResults = null;
	ArrayList<TPlan> pResults = null;

	/**
	 * When the intent carries no start point, initParams fills this from the current location, so
	 * it is not null after onCreate.
	 */
	public PlacePoi startPt;// 起点
	public PlacePoi endPt;// 终点

	/**
	 * Currency prefix loaded in onCreate and put before each non-zero price.
	 */
	String rmbunit = ""; // 人民币单位

	/**
	 * COMPLETE means no refresh or load-more is running; the list listeners ignore gestures
	 * otherwise, and onLoadComplete sets it back.
	 */
	public XListState xstate = XListState.COMPLETE;
	/**
	 * The role the screen shows now; it picks the list that filters, dialogs and the map screen
	 * work on, and also the row labels and price icons in getView.
	 */
	public PRoleType roleType = PRoleType.DRIVER;
	/**
	 * Sent as usersubtype for driver queries: 0 sends an empty string, 1 sends 1 and 2 sends 2.
	 */
	public int driverSelectType = 0; // 0代表全部,1代表乘客,2代表司机
	/**
	 * For passenger queries only 2 changes the request (usersubtype 1); 0 and 1 both send an empty
	 * string.
	 */
	public int passengerSelectType = 0;//0代表全部,1代表乘客,2代表司机

	/**
	 * The one popup shown at a time; each opener replaces it, and the item handlers dismiss
	 * through this field.
	 */
	PopupWindow pop;

	/**
	 * Filter values copied into every query; it is passed to the dialogs and calendar pages,
	 * forwarded to the detail and map screens, and replaced by the result of request 11.
	 */
	public PincheQueryCondition condition = new PincheQueryCondition();

	MKSearch mksearch;
	/**
	 * Once the tip is closed this stays false, so later results no longer show it.
	 */
	boolean isShowTip = true;

	View hasDataTv;
	View noneDataPanel;
	TextView nodataPublishLinkTv;
	TextView publishLinkTv;

	/**
	 * Width of one role tab, half of what the screen width leaves after the filter panel; also the
	 * distance the slide block moves.
	 */
	int driverWidth = 0;

	/**
	 * Half the screen height, used to turn a wanted screen position into an offset from the centre
	 * for the filter dialogs.
	 */
	int centery;
	int screenW;
	/**
	 * Created only when an end point is given; filled by the route callback and left null
	 * otherwise, in which case toRouteResultArray returns an empty array.
	 */
	ArrayList<GeoPoint> routeResultPoints = null;

	/**
	 * The first entry holds the current date, each later one the first day of a following month.
	 */
	final int MAX_MONTH = 6;// 最近的几个月
	Date[] dates = new Date[MAX_MONTH];
	MyViewpagerAdapter viewPagerAdapter = null;
	/**
	 * The two list pages backing the role pager, built once in initViews and reused by
	 * MyViewpagerAdapter.
	 */
	View[] views = new View[2];
	
	/**
	 * Request code for the map screen, matched in onActivityResult.
	 */
	int REQUEST_MAP = 15;
	
	/**
	 * Route points returned by the map screen; when not empty they are sent instead of the route
	 * computed here.
	 */
	public ArrayList jsonRoutePoints = null;

	/**
	 * The order matters: the inherited dm metrics are read before initSlideBlock, the lists exist
	 * before the adapters read them, initParams sets the points before queryPlan uses them, and
	 * initViews binds the views used by initEvents and fillContent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_pinche_query_list);
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		centery = dm.heightPixels / 2;
		dResults = new ArrayList<TPlan>();
		pResults = new ArrayList<TPlan>();
		rmbunit = getResources().getString(R.string.comm_rmb_unit);
		initParams();
		initViews();
		initEvents();
		fillContent();
		queryPlan();
		initSlideBlock();
	}

	/**
	 * 初始化滑块宽度
	 */
	public void initSlideBlock() {
		// Example: a 1080 px screen with a 280 px filter panel gives driverWidth 400, so the block
		// is 380 px wide with a 10 px left margin, leaving 10 px on each side of it inside its
		// tab.
		driverWidth = (screenW - (int) getResources().getDimension(R.dimen.pinche_filter_width)) / 2;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(driverWidth - 20, slideBlockTv.getLayoutParams().height);
		lp.setMargins(10, 0, 0, 0);
		slideBlockTv.setLayoutParams(lp);
	}

	/**
	 * 查询数据
	 */
	public void queryPlan() {
		// Because initParams always fills startPt, this branch in practice turns on whether an end
		// point was passed.
		if (startPt != null && endPt != null) {
			routeSearch();
		} else {
			new QueryDriverPlanTask(roleType, NONE).execute();
		}
	}

	/**
	 * 初始化参数
	 */
	public void initParams() {
		Intent intent = getIntent();
		startPt = (PlacePoi) intent.getSerializableExtra("startPt");
		endPt = (PlacePoi) intent.getSerializableExtra("endPt");
		// routeSearch returns early without an end point, so the route list only has to exist when
		// endPt does.
		if (endPt != null) {
			routeResultPoints = new ArrayList<GeoPoint>();
		}

		if (startPt == null) {
			startPt = new PlacePoi(location);// 默认获取当前位置作为出发点
		}

		// Setting the day to 1 before moving the month keeps the month from rolling over: January
		// 31 moved to February would otherwise become a date in March. From March 15 the loop
		// gives March 15, April 1, May 1 and so on; the lenient Calendar turns month 12 into
		// January of the next year.
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < MAX_MONTH; i++) {
			dates[i] = calendar.getTime();
			int idx = calendar.get(Calendar.MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, idx + 1);
		}
	}

	/**
	 * 路径搜索
	 */
	public void routeSearch() {
		// Both points are needed to build the two route nodes.
		if (startPt == null) {
			return;
		}
		if (endPt == null) {
			return;
		}
		// The loading dialog opened here is closed by the query task that the route callback
		// starts.
		showLoadingDialog("数据查询中....");
		// The callback uses only the first plan and its first route, and keeps a step point only
		// when it lies over 50 m from the last kept point. Steps at 0, 30, 80 and 100 m along a
		// straight road keep 0 and 80: 30 is 30 m from 0, and 100 is 20 m from 80.
		mksearch = RoutePlanSearch.getInstance(new AbstractMKSearch() {
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult rs, int num) {
				// Cleared first so that running the search again, as onActivityResult can, does
				// not append to the previous route.
				routeResultPoints.clear();
				if (rs != null) {
					if (rs.getNumPlan() > 0) {
						MKRoutePlan mrp = rs.getPlan(0);
						if (mrp.getNumRoutes() > 0) {
							MKRoute route = mrp.getRoute(0);
							if (route != null) {
								int steps = route.getNumSteps();
								for (int i = 0; i < steps; i++) {
									MKStep step = route.getStep(i);
									if (!routeResultPoints.isEmpty()) {
										GeoPoint pt = routeResultPoints.get(routeResultPoints.size() - 1);
										// 计算两点距离，太小则不添加
										if (DistanceUtil.getDistance(pt, step.getPoint()) > 50) {
											routeResultPoints.add(step.getPoint());
										}
									} else {
										routeResultPoints.add(step.getPoint());
									}
								}
							}
						}
					}
				}
				// The start and end points are added only after the steps, so the list reads
				// start, thinned steps, end. The query runs even when no result object arrived.
				routeResultPoints.add(0, startPt.toGeoPoint());
				routeResultPoints.add(endPt.toGeoPoint());
				// The role queried is whatever roleType holds when the route result arrives.
				new QueryDriverPlanTask(roleType, NONE).execute();
			}

		});
		// The nodes carry only coordinates; the city names passed to drivingSearch are empty.
		MKPlanNode startPtNode = new MKPlanNode();
		startPtNode.pt = startPt.toGeoPoint();
		MKPlanNode endPtNode = new MKPlanNode();
		endPtNode.pt = endPt.toGeoPoint();
		mksearch.drivingSearch("", startPtNode, "", endPtNode);
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		this.setBackbuttonVisible(true);
		this.setCustomTitle(getString(R.string.pinche_query_title1));
		passengerBtn = (Button) this.findViewById(R.id.passenger_btn);
		driverBtn = (Button) this.findViewById(R.id.driver_btn);

		// Starts on the driver button, matching pager page 0.
		curBtn = driverBtn;
		slideBlockTv = (TextView) this.findViewById(R.id.slide_tv);

		viewPagerAdapter = new MyViewpagerAdapter();
		queryViewPager = (ViewPager) this.findViewById(R.id.my_viewpager);
		queryViewPager.setAdapter(viewPagerAdapter);

		View view1 = layoutInflater.inflate(R.layout.activity_pinche_query_list_pager, null);
		View view2 = layoutInflater.inflate(R.layout.activity_pinche_query_list_pager, null);

		views[0] = view1;
		views[1] = view2;

		listview1 = (XListView) view1.findViewById(R.id.my_listview);
		// 设置刷新设置
		listview1.setPullLoadEnable(false); // 不一次加载他们全部,并设置是否可以加载更多。
		// Driver list gestures: refresh restarts at page 1 and load-more moves to the next page,
		// both only when no other gesture query is running; roleType is also switched to DRIVER so
		// filters and row labels follow this list.
		listview1.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (xstate == XListState.COMPLETE) {
					dCurPage = 1;
					xstate = XListState.REFRESH;
					roleType = PRoleType.DRIVER;
					new QueryDriverPlanTask(PRoleType.DRIVER, REFREASH).execute();
				}
			}

			@Override
			public void onLoadMore() {
				if (xstate == XListState.COMPLETE) {
					dCurPage++;
					xstate = XListState.LOADMORE;
					roleType = PRoleType.DRIVER;
					new QueryDriverPlanTask(PRoleType.DRIVER, LOAD_MORE).execute();
				}
			}
		});

		listview2 = (XListView) view2.findViewById(R.id.my_listview);
		// 设置刷新设置
		listview2.setPullLoadEnable(false); // 不一次加载他们全部,并设置是否可以加载更多。
		// Passenger list gestures, mirroring the driver ones but with pCurPage and PASSENGER.
		listview2.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (xstate == XListState.COMPLETE) {
					pCurPage = 1;
					xstate = XListState.REFRESH;
					roleType = PRoleType.PASSENGER;
					new QueryDriverPlanTask(PRoleType.PASSENGER, REFREASH).execute();
				}
			}

			@Override
			public void onLoadMore() {
				if (xstate == XListState.COMPLETE) {
					pCurPage++;
					xstate = XListState.LOADMORE;
					roleType = PRoleType.PASSENGER;
					new QueryDriverPlanTask(PRoleType.PASSENGER, LOAD_MORE).execute();
				}
			}
		});

		// Each adapter is bound to one role and reads dResults or pResults directly, so
		// notifyDataSetChanged after a list change is enough to redraw it.
		adapter1 = new MyAdapter(PRoleType.DRIVER);
		adapter2 = new MyAdapter(PRoleType.PASSENGER);

		listview1.setAdapter(adapter1);
		listview2.setAdapter(adapter2);

		// These tip and no-data views come from the activity layout, not from the pager pages, so
		// both roles share them.
		hasDataTv = findViewById(R.id.query_has_result_tips);
		noneDataPanel = findViewById(R.id.none_data_panel);
		nodataPublishLinkTv = (TextView) this.findViewById(R.id.nodata_publish_link_tv);
		publishLinkTv = (TextView) this.findViewById(R.id.publish_link_tv);
	}

	/**
	 * Both lists are stopped because the method is not told which one started the query; the time
	 * saved under refreash_time is read back by fillContent the next time the screen is created.
	 */
	private void onLoadComplete() {
		listview1.stopRefresh();
		listview1.stopLoadMore();
		listview1.setRefreshTime("刚刚");

		listview2.stopRefresh();
		listview2.stopLoadMore();
		listview2.setRefreshTime("刚刚");

		xstate = XListState.COMPLETE;
		// 记录数据刷新时间到sharedpreference中
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String current = df.format(new Date());
		SharedPreferencesUtil.putString("refreash_time", current);
	}

	/**
	 * 将搜索得到的结果转化为json格式,以便调用接口查询
	 */
	public JSONArray toRouteResultArray() {
		// Converts the E6 integer coordinates to degrees: a latitudeE6 of 39915000 becomes 39.915.
		// Without a route list the array is empty.
		JSONArray array = new JSONArray();
		if (routeResultPoints != null) {
			for (GeoPoint pt : routeResultPoints) {
				JSONObject obj = new JSONObject();
				obj.put("lat", pt.getLatitudeE6() / 1E6);
				obj.put("lng", pt.getLongitudeE6() / 1E6);
				array.add(obj);
			}
			return array;
		}
		return array;
	}

	/**
	 * Serves a fixed two pages from views; destroyItem removes the stored view and instantiateItem
	 * adds the same one back.
	 */
	class MyViewpagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			(((ViewPager) view)).removeView(views[position]);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View view, int position) {
			(((ViewPager) view)).addView(views[position], 0);
			return views[position];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}
	}

	/**
	 * List adapter for one role; the role field picks the backing list and the detail screen's
	 * roleType extra.
	 */
	class MyAdapter extends BaseAdapter {

		PRoleType role;// 表明映射的实体类 用于区分司机与乘客两种列表实体类

		MyAdapter(PRoleType role) {
			super();
			this.role = role;
		}

		@Override
		public int getCount() {
			if (role == PRoleType.DRIVER) {
				return dResults == null ? 0 : dResults.size();
			} else {
				return pResults == null ? 0 : pResults.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the plan; getView reads the plan from the
			// list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Declared final so the click listener below can capture the plan of this row.
			final TPlan t;
			if (role == PRoleType.DRIVER) {
				t = dResults.get(position);
			} else {
				t = pResults.get(position);
			}
			ViewHolder holder;
			// Rows are recycled, so every field set below has to be set again on each bind, or it
			// keeps the value of an earlier plan.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.activity_pinche_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The hour and minute are appended as given, with no padding, and only when both are
			// non-blank: a plandatestr followed by " 8:30" for hour 8 and minute 30.
			String startdate = t.plandatestr;
			if (StringUtils.isNotBlank(t.earlisthour) && StringUtils.isNotBlank(t.earlistminute)) {
				String starttime = new StringBuilder(String.valueOf(t.earlisthour)).append(":").append(t.earlistminute).toString();
				startdate = new StringBuilder(String.valueOf(startdate)).append(" ").append(starttime).toString();
			}
			holder.starttime.setText(startdate);
			String startPtStr = t.startaddr;
			holder.startpt.setText(startPtStr);
			String endPtStr = t.destinationaddr;
			holder.endpt.setText(endPtStr);

			// Reset to the normal colour because a recycled row may still carry the orange used
			// for friends.
			holder.sameFriendTv.setTextColor(getResources().getColor(R.color.c333));
			if (t.mutualFriendInfo != null) {
				if (t.mutualFriendInfo.isfriend) {
					holder.sameFriendTv.setText("熟人");
					holder.sameFriendTv.setTextColor(getResources().getColor(R.color.orange));
				} else {
					holder.sameFriendTv.setText(getString(R.string.thesame_friends) + ":" + t.mutualFriendInfo.totalfriendnum);
				}
				holder.sameFriendTv.setVisibility(View.VISIBLE);
			} else {
				holder.sameFriendTv.setVisibility(View.GONE);
			}
			// The label is chosen by the screen's roleType, not by this adapter's role.
			if (roleType == PRoleType.DRIVER) {
				holder.sitpositionTv.setText("需要座位:");
			} else if (roleType == PRoleType.PASSENGER) {
				holder.sitpositionTv.setText("提供座位:");
			} else {
				holder.sitpositionTv.setText("提供座位:");
			}
			holder.seatNum.setText(t.getSeatNum(roleType));
			if (t.takemiles != null) {
				String takemileStr = MilesUtils.getMilesShort(t.takemiles);
				holder.takeMilesTv.setText(takemileStr);
			} else {
				holder.takeMilesTv.setText("");
			}
			// A price shows only when non-blank and not "0"; otherwise an icon replaces it, chosen
			// by the role's price method: "-1" gives the meeting icon, any other value the unpaid
			// icon.
			String price = t.getPrice(roleType);			
			if (StringUtils.isNotBlank(price) && !"0".equals(price)) {
				holder.price.setText(rmbunit + price);
				holder.price.setVisibility(View.VISIBLE);
				holder.payFlagImg.setVisibility(View.GONE);
			} else {
				if (roleType == PRoleType.DRIVER) {
					if ("-1".equals(t.passengerpricemethod)) {
						holder.payFlagImg.setImageResource(R.drawable.icon_passenger_meeting);
					} else {
						holder.payFlagImg.setImageResource(R.drawable.icon_passenger_unpay);
					}
				} else if(roleType == PRoleType.PASSENGER) {
					if ("-1".equals(t.driverpricemethod)) {
						holder.payFlagImg.setImageResource(R.drawable.icon_passenger_meeting);
					} else {
						holder.payFlagImg.setImageResource(R.drawable.icon_driver_unpay);
					}
				} else if (roleType == PRoleType.PASSENGERSAME) {
					if ("-1".equals(t.samewaypsngrpricemethod)) {
						holder.payFlagImg.setImageResource(R.drawable.icon_passenger_meeting);
					} else {
						holder.payFlagImg.setImageResource(R.drawable.icon_passenger_unpay);
					}
				}
				holder.price.setVisibility(View.GONE);
				holder.payFlagImg.setVisibility(View.VISIBLE);
			}
			// A combine flag of "1" shows a group of heads. Over two users fills the slots in the
			// order userHead4, userHead3, userHead2, userHead1 and shows the second panel;
			// otherwise only userHead2 and userHead1 are used. Slots past the user count are
			// hidden, so three users show heads 4, 3 and 2 and hide head 1.
			if ("1".equals(t.combineflag)) {
				holder.name.setText("多人组合");
				if (t.combineUserList != null && !t.combineUserList.isEmpty()) {
					holder.userHead.setVisibility(View.GONE);
					holder.userGroupPanel.setVisibility(View.VISIBLE);
					ImageView[] heads = null;
					int userNumber = t.combineUserList.size();
					if (userNumber > 2) {
						heads = new ImageView[] { holder.userHead4, holder.userHead3, holder.userHead2, holder.userHead1 };
						holder.userPanel2.setVisibility(View.VISIBLE);
					} else {
						heads = new ImageView[] { holder.userHead2, holder.userHead1 };
						holder.userPanel2.setVisibility(View.GONE);
					}
					for (int i = 0; i < userNumber; i++) {
						TUserinfo u = t.combineUserList.get(i);
						heads[i].setVisibility(View.VISIBLE);
						// 显示头像
						FillImageFactory.fillImageView(heads[i], u.userphotopath, "");
					}
					for (int i = userNumber; i < heads.length; i++) {
						heads[i].setVisibility(View.GONE);
					}
				}
			} else {
				// Single plan: the head is reset to the default, then to a gender default, and
				// then fillImageView loads the user's photo into it.
				holder.userGroupPanel.setVisibility(View.GONE);
				holder.userHead.setVisibility(View.VISIBLE);
				holder.userHead.setImageResource(R.drawable.default_head);
				holder.name.setText("");
				if (t.planuser != null) {
					if (t.planuser.isMale()) {
						holder.userHead.setImageResource(R.drawable.icon_default_head_male);
					} else if (t.planuser.isFemale()) {
						holder.userHead.setImageResource(R.drawable.icon_default_head_female);
					}
					// 显示头像
					String url = t.planuser.userphotopath;
					FillImageFactory.fillImageView(holder.userHead, url);
					holder.name.setText(t.planuser.nickname);
					holder.userLevel.setImageResource(t.planuser.getLevelStarRes());
				}
			}
			// 设置点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("1".equals(t.combineflag)) {
						Intent intent = new Intent(PincheListActivity.this, PinchePlanCombineDetailActivity.class);
						intent.putExtra("searchType", roleType);
						intent.putExtra("roleType", role);
						intent.putExtra("condition", condition);
						intent.putExtra("tplan", t);
						intent.putExtra("startPt", startPt);
						intent.putExtra("endPt", endPt);
						startActivity(intent);
					} else {
						Intent intent = new Intent(PincheListActivity.this, PinchePlanDetailActivity.class);
						intent.putExtra("searchType", roleType);
						intent.putExtra("roleType", role);
						intent.putExtra("condition", condition);
						intent.putExtra("tplan", t);
						intent.putExtra("startPt", startPt);
						intent.putExtra("endPt", endPt);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's view lookups; the two head panels are looked up inside the head
		 * container.
		 */
		class ViewHolder {
			TextView sameFriendTv;
			ImageView userHead;
			ImageView userLevel;
			View userGroupPanel;
			LinearLayout userPanel1;
			LinearLayout userPanel2;
			ImageView userHead1;
			ImageView userHead2;
			ImageView userHead3;
			ImageView userHead4;

			ImageView payFlagImg;
			TextView name;
			TextView price;
			TextView starttime;
			TextView startpt;
			TextView endpt;
			TextView sitpositionTv;
			TextView seatNum;
			TextView takeMilesTv;

			ViewHolder(View convertView) {
				View userHeadView = convertView.findViewById(R.id.user_head_container);
				userHead = (ImageView) convertView.findViewById(R.id.user_head_img);
				userGroupPanel = convertView.findViewById(R.id.user_group_panel);
				userPanel1 = (LinearLayout) userHeadView.findViewById(R.id.user_head_panel1);
				userPanel2 = (LinearLayout) userHeadView.findViewById(R.id.user_head_panel2);
				userHead1 = (ImageView) convertView.findViewById(R.id.user_head_img1);
				userHead2 = (ImageView) convertView.findViewById(R.id.user_head_img2);
				userHead3 = (ImageView) convertView.findViewById(R.id.user_head_img3);
				userHead4 = (ImageView) convertView.findViewById(R.id.user_head_img4);
				payFlagImg = (ImageView) convertView.findViewById(R.id.pay_flag_img);
				userLevel = (ImageView) convertView.findViewById(R.id.user_level_img);

				sameFriendTv = (TextView) convertView.findViewById(R.id.samefriends_tv);
				name = (TextView) convertView.findViewById(R.id.username_tv);
				price = (TextView) convertView.findViewById(R.id.price_tv);
				starttime = (TextView) convertView.findViewById(R.id.starttime_tv);
				startpt = (TextView) convertView.findViewById(R.id.startpt_tv);
				endpt = (TextView) convertView.findViewById(R.id.endpt_tv);
				sitpositionTv = (TextView) convertView.findViewById(R.id.sitposition_tv);
				seatNum = (TextView) convertView.findViewById(R.id.seatnum_tv);
				takeMilesTv = (TextView) convertView.findViewById(R.id.takemiles_tv);
			}
		}
	}

	/**
	 * Slides the block from the passenger tab back to 0, with fillAfter keeping it there, and
	 * queries only when the driver list is empty, so switching back keeps already loaded pages.
	 */
	public void selectDriver() {
		roleType = PRoleType.DRIVER;
		passengerBtn.setTextColor(getResources().getColor(R.color.c444));
		driverBtn.setTextColor(getResources().getColor(R.color.text_hover_color));
		curBtn = driverBtn;
		int fromX = driverWidth * 1;
		int toX = 0;
		TranslateAnimation ta = new TranslateAnimation(fromX, toX, 0, 0);
		ta.setFillAfter(true);
		ta.setDuration(300);
		slideBlockTv.startAnimation(ta);
		if (dResults == null || dResults.isEmpty()) { // 如果已有数据就不需要再查询了
			dCurPage = 1;
			new QueryDriverPlanTask(roleType, NONE).execute();
		}
		this.setCustomTitle(getString(R.string.pinche_query_title1));
	}

	/**
	 * Slides the block from 0 to one tab width and queries only when the passenger list is empty.
	 */
	public void selectPassenger() {
		roleType = PRoleType.PASSENGER;
		driverBtn.setTextColor(getResources().getColor(R.color.c444));
		passengerBtn.setTextColor(getResources().getColor(R.color.text_hover_color));
		curBtn = passengerBtn;
		int fromX = 0;
		int toX = driverWidth;

		TranslateAnimation ta = new TranslateAnimation(fromX, toX, 0, 0);
		ta.setFillAfter(true);
		ta.setDuration(300);
		slideBlockTv.startAnimation(ta);
		if (pResults == null || pResults.isEmpty()) { // 如果已有数据就不需要再查询了
			pCurPage = 1;
			new QueryDriverPlanTask(roleType, NONE).execute();
		}
		this.setCustomTitle(getString(R.string.pinche_query_title2));
	}

	/**
	 * 初始化事件
	 */
	public void initEvents() {
		// Page changes drive role selection; the role buttons only call setCurrentItem, which
		// lands here.
		queryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				if (pos == 0) {
					selectDriver();
				} else {
					selectPassenger();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int pos) {
			}

		});
		// With an end point this opens publishing with both points; without one it closes this
		// screen and shows a toast.
		publishLinkTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (endPt != null) {
					Intent intent = new Intent(PincheListActivity.this, PublishPincheStep1Activity.class);
					intent.putExtra("startPt", startPt);
					intent.putExtra("endPt", endPt);
					startActivity(intent);
				} else {
					finish();
					showCustomToast("请先设置终点！");
				}

			}
		});

		nodataPublishLinkTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (endPt != null) {
					Intent intent = new Intent(PincheListActivity.this, PublishPincheStep1Activity.class);
					intent.putExtra("startPt", startPt);
					intent.putExtra("endPt", endPt);
					startActivity(intent);
				} else {
					finish();
					showCustomToast("请先设置终点！");
				}
			}
		});

		// Closing the tip also clears isShowTip so later results keep it hidden.
		this.findViewById(R.id.remove_tips).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isShowTip = false;
				hasDataTv.setVisibility(View.GONE);
			}
		});
		
		// Hides the no-data panel only; the next result can show it again.
		this.findViewById(R.id.remove_top_tips).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				noneDataPanel.setVisibility(View.GONE);
			}
		});

		/**
		 * 乘客与司机里面不同的下拉菜单 乘客与司机页面切换
		 */
		passengerBtn.setOnClickListener(new View.OnClickListener() {

			// roleType is set before either branch. Tapping the active passenger button opens a
			// popup without the all row; tapping it while the driver tab is active switches to
			// page 1.
			@Override
			public void onClick(final View fv) {
				roleType = PRoleType.PASSENGER;

				if (fv == curBtn) {
					View view = getLayoutInflater().inflate(R.layout.dialog_pincheflag_popwindow, null);
					view.findViewById(R.id.all_panel).setVisibility(View.GONE);
					view.findViewById(R.id.all_line).setVisibility(View.GONE);

					// A value of 0 is shown and stored as 1 when the popup opens; both send an
					// empty usersubtype, so the request does not change.
					if (passengerSelectType == 0 || passengerSelectType == 1) {
						passengerSelectType = 1;
						view.findViewById(R.id.passenger_flag_img).setVisibility(View.VISIBLE);
					} else if (passengerSelectType == 2) {
						view.findViewById(R.id.driver_flag_img).setVisibility(View.VISIBLE);
					}
					TextView passengerTv = (TextView) view.findViewById(R.id.passenger_flag_tv);
					TextView driverTv = (TextView) view.findViewById(R.id.driver_flag_tv);
					passengerTv.setText(R.string.passenger_find_driver);
					driverTv.setText(R.string.passenger_find_passenger);

					TextView passengerFlagTv = (TextView) view.findViewById(R.id.passenger_flag1_tv);
					TextView driverFlagTv = (TextView) view.findViewById(R.id.driver_flag1_tv);
					passengerFlagTv.setText("    " + getString(R.string.passenger_find_driver_tips));
					driverFlagTv.setText("    " + getString(R.string.passenger_find_passenger_tips));
					view.findViewById(R.id.passenger_panel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A new choice restarts at page 1 and runs a normal query for the
							// passenger role.
							pCurPage = 1;
							passengerSelectType = 1;
							pop.dismiss();
							new QueryDriverPlanTask(roleType, NONE).execute();
						}
					});
					view.findViewById(R.id.driver_panel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							passengerSelectType = 2;
							pCurPage = 1;
							pop.dismiss();
							new QueryDriverPlanTask(roleType, NONE).execute();
						}
					});
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});

					// Full-screen popup with a dimmed background; focusable and outside-touchable
					// so a tap outside or on the background dismisses it.
					pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					pop.setFocusable(true);
					pop.setOutsideTouchable(true);
					ColorDrawable dw = new ColorDrawable(0xb0000000);
					pop.setBackgroundDrawable(dw);
					pop.setAnimationStyle(android.R.style.Animation_Toast);
					pop.update();

					// Shown just below the tapped button, offset by one dp.
					pop.showAsDropDown(fv, 0, (int) (getResources().getDimension(R.dimen.dp1)));
				} else {
					// setCurrentItem fires onPageSelected, which runs selectPassenger and its
					// query.
					queryViewPager.setCurrentItem(1);
					curBtn = (Button) fv;
				}
			}
		});

		driverBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View fv) {
				// Same flow as the passenger button, but with three choices: all (0), passenger
				// (1) and driver (2), each restarting at page 1.
				roleType = PRoleType.DRIVER;

				if (fv == curBtn) {
					View view = getLayoutInflater().inflate(R.layout.dialog_pincheflag_popwindow, null);
					if (driverSelectType == 0) {
						view.findViewById(R.id.all_flag_img).setVisibility(View.VISIBLE);
					} else if (driverSelectType == 1) {
						view.findViewById(R.id.passenger_flag_img).setVisibility(View.VISIBLE);
					} else if (driverSelectType == 2) {
						view.findViewById(R.id.driver_flag_img).setVisibility(View.VISIBLE);
					}
					TextView passengerFlagTv = (TextView) view.findViewById(R.id.passenger_flag1_tv);
					TextView driverFlagTv = (TextView) view.findViewById(R.id.driver_flag1_tv);

					passengerFlagTv.setText("    " + getString(R.string.driver_find_passenger_tips));
					driverFlagTv.setText("    " + getString(R.string.driver_find_driver_tips));

					view.findViewById(R.id.all_panel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							driverSelectType = 0;
							dCurPage = 1;
							pop.dismiss();
							new QueryDriverPlanTask(roleType, NONE).execute();
						}
					});

					view.findViewById(R.id.passenger_panel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							driverSelectType = 1;
							dCurPage = 1;
							pop.dismiss();
							new QueryDriverPlanTask(roleType, NONE).execute();
						}
					});

					view.findViewById(R.id.driver_panel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							driverSelectType = 2;
							dCurPage = 1;
							pop.dismiss();
							new QueryDriverPlanTask(roleType, NONE).execute();
						}
					});
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});

					pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					pop.setFocusable(true);
					pop.setOutsideTouchable(true);
					ColorDrawable dw = new ColorDrawable(0xb0000000);
					pop.setBackgroundDrawable(dw);
					pop.setAnimationStyle(android.R.style.Animation_Toast);
					pop.update();

					pop.showAsDropDown(fv, 0, (int) (getResources().getDimension(R.dimen.dp1)));

				} else {
					// setCurrentItem fires onPageSelected, which runs selectDriver.
					queryViewPager.setCurrentItem(0);
					curBtn = (Button) fv;
				}
			}
		});

		// Filter menu: each item dismisses the menu and opens a dialog for date, distance or
		// seats, anchored to the filter panel and sharing condition.
		this.findViewById(R.id.filter_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View fv) {
				View view = getLayoutInflater().inflate(R.layout.dialog_pinche_popwindow, null);
				view.findViewById(R.id.dateitem_tv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDatetimeDialog(fv);
						pop.dismiss();
					}
				});

				view.findViewById(R.id.distanceitem_tv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDistanceDialog(fv);
						pop.dismiss();
					}
				});

				view.findViewById(R.id.otheritem_tv).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSeatnumDialog(fv);
						pop.dismiss();
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});

				pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				pop.setFocusable(true);
				pop.setOutsideTouchable(true);
				ColorDrawable dw = new ColorDrawable(0xb0000000);
				pop.setBackgroundDrawable(dw);
				pop.setAnimationStyle(android.R.style.Animation_Toast);
				pop.update();

				pop.showAsDropDown(fv, 0, (int) (getResources().getDimension(R.dimen.dp1)));
			}
		});

		this.backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens the map with the current role's list; the route points it returns come back
		// through onActivityResult under REQUEST_MAP.
		this.findViewById(R.id.switch_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PincheListActivity.this, PincheMapActivity.class);
				intent.putExtra("startPt", startPt);
				intent.putExtra("endPt", endPt);
				intent.putExtra("roleType", roleType);
				intent.putExtra("searchType", roleType);
				intent.putExtra("condition", condition);
				
				if (roleType == PRoleType.DRIVER) {
					intent.putExtra("results", dResults);
				} else {
					intent.putExtra("results", pResults);
				}
				startActivityForResult(intent, REQUEST_MAP);
			}
		});
	}

	/**
	 * A confirmed distance choice reruns a normal query for the current role using the shared
	 * condition.
	 */
	private void showDistanceDialog(View v) {
		DistanceWindow dw = new DistanceWindow(this, condition, roleType, new IDialogListener() {
			@Override
			public void onSelect(Context ctx, IDialogEvent event, Object... params) {
				if (IDialogEvent.SURE == event) {
					new QueryDriverPlanTask(roleType, NONE).execute();
				}
			}
		});

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// The dialog height is estimated from its rows: five standard rows, one middle row and a
		// small gap.
		float height = getResources().getDimension(R.dimen.popwindow_setting_column_height) * 5;
		height += getResources().getDimension(R.dimen.popwindow_setting_middle_column_height);
		height += getResources().getDimension(R.dimen.dp5);
		Window dialogWindow = dw.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.NO_GRAVITY);
		lp.x = 0; // 新位置X坐标
		// With no gravity the window is centred and lp.y shifts it, so this puts the dialog's top
		// edge at the anchor's top. Example: height 600, anchor top 300, centery 960 gives y = 300
		// + 300 - 960 = -360, a centre at 600 and a top at 300.
		lp.y = (int) (height / 2) + location[1] - centery; // 新位置Y坐标
		dw.show();
	}

	private void showDatetimeDialog(View v) {
		// The day selection map is static, so it is cleared so each new calendar starts with
		// nothing selected.
		CalendarMonthWay2View.selectDaysMap.clear();
		MyPopAdapter adapter = new MyPopAdapter();
		DatetimeWindow dw = new DatetimeWindow(this, adapter, condition, roleType, new IDialogListener() {
			@Override
			public void onSelect(Context ctx, IDialogEvent event, Object... params) {
				if (IDialogEvent.SURE == event) {
					new QueryDriverPlanTask(roleType, NONE).execute();
				}
			}
		});

		int[] location = new int[2];
		v.getLocationOnScreen(location);

		// Height is one row, the calendar, 30 dp and 18 dp of fixed extras, the middle row and a 3
		// dp gap, positioned by the same formula as the distance dialog.
		float height = getResources().getDimension(R.dimen.popwindow_setting_column_height);
		height += getResources().getDimension(R.dimen.calendarview_height);
		height += DensityUtil.dip2px(this, 30);
		height += DensityUtil.dip2px(this, 18);
		height += getResources().getDimension(R.dimen.popwindow_setting_middle_column_height);
		height += getResources().getDimension(R.dimen.dp3);

		Window dialogWindow = dw.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.NO_GRAVITY);
		lp.x = 0; // 新位置X坐标
		lp.y = (int) (height / 2) + location[1] - centery; // 新位置Y坐标
		dw.show();
	}

	private void showSeatnumDialog(View v) {
		SeatnumWindow dw = new SeatnumWindow(this, condition, roleType, new IDialogListener() {
			@Override
			public void onSelect(Context ctx, IDialogEvent event, Object... params) {
				if (IDialogEvent.SURE == event) {
					new QueryDriverPlanTask(roleType, NONE).execute();
				}
			}
		});
		
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// The seat dialog is estimated at one row for PASSENGERSAME and two rows for the other
		// roles.
		float height = getResources().getDimension(R.dimen.popwindow_setting_column_height) * (roleType == PRoleType.PASSENGERSAME ? 1 : 2);
		height += getResources().getDimension(R.dimen.popwindow_setting_middle_column_height);
		height += getResources().getDimension(R.dimen.dp2);
		
		Window dialogWindow = dw.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.NO_GRAVITY);
		lp.x = 0; // 新位置X坐标
		lp.y = (int) (height / 2) + location[1] - centery; // 新位置Y坐标
		dw.show();
		
	}

	/**
	 * One calendar page per entry in dates; each page is built new when instantiated and removed
	 * when destroyed.
	 */
	class MyPopAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return dates.length;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			Date date = dates[position];
			CalendarMonthWay2View months = new CalendarMonthWay2View(date, PincheListActivity.this, layoutInflater, condition);
			View view = months.getView();
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == object;
		}
	}

	/**
	 * 填充页面内容
	 */
	public void fillContent() {
		// Colours the last six characters of each string in the highlight colour; the strings must
		// be at least six characters long or setSpan throws.
		String ctx = getString(R.string.query_result_tips);
		SpannableString publish = new SpannableString(ctx);
		publish.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_hover_color)), ctx.length() - 6, ctx.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		publishLinkTv.setText(publish);

		String queryNodata = getString(R.string.query_no_result);
		SpannableString nodataSpan = new SpannableString(queryNodata);
		nodataSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_hover_color)), queryNodata.length() - 6, queryNodata.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nodataPublishLinkTv.setText(nodataSpan);

		// Only the driver list gets the stored refresh time, turned into a relative description.
		String refreshTime = SharedPreferencesUtil.getString("refreash_time", "");
		if (StringUtils.isNotBlank(refreshTime)) {
			String desc = DateUtils.getDiffDescriptDate(refreshTime);
			listview1.setRefreshTime(desc);
		}
	}

	/**
	 * 查询行程
	 * role: 查询的列表角色; flag: 0 普通查询, 1 刷新, 2 加载更多
	 */
	class QueryDriverPlanTask extends ThreadBlockingTask<Void, Void, Void> {
		/**
		 * These results are written in doInBackground and read in onPostExecute; type "1" marks
		 * success.
		 */
		String type;
		String msg;
		ArrayList<TPlan> tempLists = null;
		PRoleType role;
		int flag;

		public QueryDriverPlanTask(PRoleType role, int flag) {
			super();
			this.role = role;
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Refresh and load-more show the list's own header and footer instead of the loading
			// dialog.
			if (flag == NONE) {
				showLoadingDialog("数据查询中....");
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog and list states are cleared before the early return below, so a blocked
			// passenger query still ends the gesture.
			dismissLoadingDialog();
			onLoadComplete();

			// 当查询乘客，并且没有设置终点时，则直接返回
			if (role == PRoleType.PASSENGER && endPt == null) {
				showCustomToast("请先输入终点查询!");
				return;
			}
			// Lists are cleared even when the request failed, so a failed refresh leaves the list
			// empty.
			if (flag != LOAD_MORE) { // 刷新前清除完每页数据
				if (role == PRoleType.DRIVER) {
					dResults.clear();
				} else {
					pResults.clear();
				}
			}
			// Any type other than "1" shows the server's message, or a generic network error when
			// it has none.
			if (!"1".equals(type)) {
				if (StringUtils.isNotBlank(msg)) {
					showCustomToast(msg);
				} else {
					showCustomToast("网络异常!");
				}
			}
			// A refresh or load-more that returns nothing keeps the list visible; only a normal
			// query with no rows swaps it for the no-data panel.
			if (role == PRoleType.DRIVER) {
				listview1.setVisibility(View.VISIBLE);
				noneDataPanel.setVisibility(View.GONE);
				// 首次查询无数据
				if (flag == NONE && (tempLists == null || tempLists.isEmpty())) {
					listview1.setVisibility(View.GONE);
					noneDataPanel.setVisibility(View.VISIBLE);
					hasDataTv.setVisibility(View.GONE);
				}
				if (tempLists != null && !tempLists.isEmpty()) {
					if (isShowTip)
						hasDataTv.setVisibility(View.VISIBLE);
					dResults.addAll(tempLists);
					// 是否继续加载更多数据
					if (tempLists.size() < pageSize) {
						listview1.setPullLoadEnable(false);
					} else {
						listview1.setPullLoadEnable(true);
					}
					adapter1.notifyDataSetChanged();
				} else {
					listview1.setPullLoadEnable(false);
					adapter1.notifyDataSetChanged();
				}
			} else {
				listview2.setVisibility(View.VISIBLE);
				noneDataPanel.setVisibility(View.GONE);
				// 首次查询无数据
				if (flag == NONE && (tempLists == null || tempLists.isEmpty())) {
					listview2.setVisibility(View.GONE);
					noneDataPanel.setVisibility(View.VISIBLE);
					hasDataTv.setVisibility(View.GONE);
				}
				if (tempLists != null && !tempLists.isEmpty()) {
					if (isShowTip)
						hasDataTv.setVisibility(View.VISIBLE);
					pResults.addAll(tempLists);
					// 是否继续加载更多数据
					if (tempLists.size() < pageSize) {
						listview2.setPullLoadEnable(false);
					} else {
						listview2.setPullLoadEnable(true);
					}
					adapter2.notifyDataSetChanged();
				} else {
					listview2.setPullLoadEnable(false);
					adapter2.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Passenger matching needs an end point, so no request is sent and onPostExecute shows
			// the prompt toast.
			if (role == PRoleType.PASSENGER && endPt == null) {
				return null; // 当查询乘客，并且没有设置终点时，则直接返回
			}
			JSONObject json = new JSONObject();
			if (startPt != null) {
				json.put("startPoint", startPt.toJSON()); // 出发地
			}
			if (endPt != null) {
				json.put("endPoint", endPt.toJSON()); // 目的地
			}
			JSONObject pager = new JSONObject();

			if (role == PRoleType.DRIVER) {
				pager.put("curPage", dCurPage); // 当前页
			} else {
				pager.put("curPage", pCurPage); // 当前页
			}

			pager.put("pageSize", pageSize);// 每页记录数

			json.put("paging", pager);
			// The route is sent only with an end point, preferring points from the map screen over
			// the route computed here.
			if (endPt != null) {
				JSONObject pathRoute = new JSONObject();
				if (jsonRoutePoints != null && !jsonRoutePoints.isEmpty()) {
					pathRoute.put("points", jsonRoutePoints); // 地图页返回的路线点
				} else {
					pathRoute.put("points", toRouteResultArray()); // 行车路线
				}
				json.put("pathRoute", pathRoute);
			}

			if (condition != null) {
				json.put("driverstarttypeflag", condition.driverstarttypeflag); // 查询顺风车司机，出发地是否限制在本市内
				json.put("driverdestinationtypeflag", condition.driverdestinationtypeflag);// 查询顺风车司机，目的地是否限制在本市内
				json.put("drivernearmiles", condition.drivernearmiles); // 查询顺风车司机，运行时，照顾沿途乘客距离
				json.put("driversetminsamemile", condition.driversetminsamemile);// 查询顺风车司机，运行时，最低路线的相似度
				json.put("passengerstarttypeflag", condition.passengerstarttypeflag);// 查询顺风车乘客，出发地是否限制在本市内
				json.put("passengerdestinationtypeflag", condition.passengerdestinationtypeflag);// 查询顺风车乘客，目的地是否限制在本市内
				json.put("passengernearmiles", condition.passengernearmiles);// 查询顺风车乘客，最短乘车
				json.put("passengersetminsamemile", condition.passengersetminsamemile);// 查询顺风车乘客，最低的路线相似度
				json.put("samewaypsngrnearmiles", condition.samewaypsngrnearmiles);// 查询同行人，最短乘车距离
				json.put("samewaypsngrsetminsamemile", condition.samewaypsngrsetminsamemile);// 查询同行人，最低的路线相似度
				json.put("setmaxneedseatnum", condition.setmaxneedseatnum);// 查询顺风车乘客，需求的座位数
				json.put("sex", condition.sex);// 查询出来的要要求是什么性别？
				json.put("plantype", condition.plantype);// 计划(行程)类型
				json.put("plandatestr", condition.plandatestr);// 出行日期
				json.put("timepart", condition.timepart);// 计划时间段(行程发生时间)
				json.put("leavemember", condition.leavemember);// 出行人数
				json.put("offerseatnum", condition.offerseatnum);// 每个计划提供的座位数
			}

			// The user id comes from preferences and is an empty string when none is stored.
			String userid = SharedPreferencesUtil.getString("userid", "");
			String path = "";
			// The role picks the endpoint and usertype: driver lists use usertype 1, passenger
			// lists usertype 2.
			if (role == PRoleType.DRIVER) {
				path = "phoneapp/plan/driverFindPassengers.do";
				json.put("usertype", 1); // 用户类型：1司机，2乘客
				if (driverSelectType == 0) {
					json.put("usersubtype", "");
				} else if (driverSelectType == 1) {
					json.put("usersubtype", 1);
				} else if (driverSelectType == 2) {
					json.put("usersubtype", 2);
				}
			} else {
				path = "phoneapp/plan/passengersFindSameWay.do";
				json.put("usertype", 2); // 用户类型：1司机，2乘客
				if (passengerSelectType == 2) {
					json.put("usersubtype", 1);
				} else {
					json.put("usersubtype", "");
				}
			}
			// Posts two form fields, userid and the JSON text as data, to the base URL plus the
			// endpoint path.
			String content = HttpPostClient.sendReq(Net.URL + path, new String[] { "userid", "data" }, userid, json.toJSONString());

			try {
				// Blank content leaves type null, which gives the generic error toast; when type
				// is not "1" tempLists stays null; null entries in data are skipped.
				if (StringUtils.isNotBlank(content)) {
					JSONObject result = JSONObject.parseObject(content);

					type = result.getString("type");
					msg = result.getString("msg");
					if ("1".equals(type)) {
						JSONArray resultList = result.getJSONArray("data");
						tempLists = new ArrayList<TPlan>();
						if (resultList != null) {
							for (int i = 0; i < resultList.size(); i++) {
								JSONObject obj = resultList.getJSONObject(i);
								if (obj != null) {
									TPlan plan = JSONParseFactory.parseJSONObject(obj);
									tempLists.add(plan);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any parse failure resets all three results, so onPostExecute treats it as a
				// failed request with the generic toast.
				type = null;
				msg = null;
				tempLists = null;
				Log.e(tag, String.valueOf(ex.getMessage()), ex);
			}
			return null;
		}
	}
	
	/**
	 * Map results carry route points and rerun the query. Request 11 replaces condition; a driver
	 * search with an end point and both city flags true recomputes the route first, and any other
	 * case queries directly.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_MAP == requestCode) {
			if (null != data) {
				jsonRoutePoints = (ArrayList)data.getSerializableExtra("jsonRoutePoints");
				new QueryDriverPlanTask(roleType, NONE).execute();
			}
		} else if (requestCode == 11 && data != null) {
			// The extra may be missing, leaving condition null; doInBackground then sends no
			// filter fields.
			condition = (PincheQueryCondition) data.getSerializableExtra("condition");

			boolean flag = false;
			if (roleType == PRoleType.DRIVER && endPt != null && condition != null && condition.driverstarttypeflag != null
					&& condition.driverdestinationtypeflag != null && condition.driverstarttypeflag && condition.driverdestinationtypeflag) {
				flag = true;
			}
			if (flag) {
				routeSearch();
			} else {
				new QueryDriverPlanTask(roleType, NONE).execute();
			}
		}
    }
}
