/*
 * Drives the second publish step for a shared-ride trip. It takes the start and end places, time
 * window and chosen days from the intent, and lets the user pick driver and/or passenger roles,
 * seats, price mode and price. It then builds a JSON plan and opens PublishPincheStep3Activity
 * with it. On creation a driving search runs on mkDistance, and its reply replaces the
 * straight-line distance and fills both price boxes through culMoney. Pressing next runs reqRoute
 * on the second search, mksearch, whose reply collects the route points and calls publishPlan.
 * initViews must run before routeCalDistance because it assigns both search objects.
 */
package com.solvevan.pinche.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.baidu.mapapi.search.MKWpNode;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.AbstractMKSearch;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.utils.DialogUtils;
import com.solvevan.pinche.utils.RoutePlanSearch;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 发布拼车 第二步
 */
public class PublishPincheStep2Activity extends BaseActivity implements IActivity
{
	/**
	 * Holds the most recently created instance. It is reassigned in each onCreate and cleared
	 * in onDestroy.
	 */
	public static PublishPincheStep2Activity instance = null;

	/**
	 * Start and end places from the intent; onCreate finishes the screen when either is null, so
	 * the later methods use them without null checks.
	 */
	private PlacePoi startPt;
	private PlacePoi endPt;
	/**
	 * Waypoints, null until the driver advanced screen returns some; both route requests turn them
	 * into waypoint nodes, and publishPlan sends them as keyRoute.
	 */
	private ArrayList<PlacePoi> acrossPts = null;
	/**
	 * The hour and minute strings come from the intent and are copied into the JSON unchanged.
	 */
	private String earlisthour;
	private String earlistminute;
	private String lastesthour;
	private String lastestminute;
	private String plandatestr;
	/**
	 * Earliest and latest selected day in yyyy-MM-dd form, set by handlerSelectDate; both stay
	 * null when the intent carries no selectDays.
	 */
	private String startplandatestr;
	private String endplandatestr;
	
	/**
	 * The values "1", "2" and "3" set driving policy 1, 0 and 2 on the search before each request;
	 * any other value leaves the policy as it was. The driver advanced screen may replace it.
	 */
	public String routePlanWay = "1";

	/**
	 * Request codes for the advanced screen; each is also sent to that screen as "type" and is
	 * matched again in onActivityResult.
	 */
	public static final int SET_DRIVER = 10;
	public static final int SET_PASSENGER = 11;

	TextView seatNumDriver;
	TextView seatNumPassenger;
	ImageView driverImg;
	ImageView passengerImg;

	View driverTipPanel;
	View driverOperationPanel;
	View passengerTipPanel;
	View passengerOperationPanel;

	TextView driverPayTv;
	TextView driverUnPayTv;
	TextView driverPhoneTv;
	TextView passengerPayTv;
	TextView passengerUnPayTv;
	TextView passengerPhoneTv;

	EditText driverPrice;
	EditText passengerPrice;
	Button buttonRight, backBtn;
	
	/**
	 * Four switches sent to the advanced screen as "flags"; when that screen returns an array,
	 * indices 2 and 3 become the start and destination type flags.
	 */
	boolean[] driverFlags = new boolean[4];
	boolean[] passenagerFlags = new boolean[4];

	// 距离
	private double startToEndDistance;
	/**
	 * In metres. Above this value, culMoney uses the lower rate for trips between cities, and the
	 * mksearch callback thins the collected route points.
	 */
	public static final int LONG_DISTANCE = 20000;
	// 行程规划距离
	int routeDistance;
	
	/**
	 * Price modes: "1" shows the price panel, while "0" and "-1" hide it and make publishPlan send
	 * a price of "0".
	 */
	private String driverpricemethod = "0";
	private String passengerpricemethod = "0";
	private String samewaypsngrpricemethod = "0";
	
	/**
	 * Shared by handlerSelectDate to parse each selected day and to write it back in yyyy-MM-dd
	 * form.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_publish_step2);
		instance = this;
		// Created before the search callbacks can append to it. Each completed publish search
		// clears it before adding its own points.
		routeResultPoints = new ArrayList<GeoPoint>();
		// Every switch starts on, overriding Java's default false for a new boolean array.
		Arrays.fill(driverFlags, true);
		Arrays.fill(passenagerFlags, true);
		// initParams calls finish when endPt is null but keeps running; the check below stops
		// setup so initViews and routeCalDistance never touch a missing point.
		initParams();
		if (startPt == null || endPt == null)
		{
			finish();
			return;
		}
		initViews();
		initEvents();
		// Uses mkDistance, which initViews has just assigned; the reply arrives later and
		// overwrites the straight-line distance and both prices.
		routeCalDistance();
	}

	@Override
	protected void onDestroy()
	{
		// Clears only when this instance is the one stored, so destroying an older screen after a
		// newer one was created keeps the newer reference.
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	public void initParams()
	{
		Intent intent = getIntent();
		startPt = (PlacePoi) intent.getSerializableExtra("startPt");
		endPt = (PlacePoi) intent.getSerializableExtra("endPt");
		if (endPt == null)
		{
			// finish only schedules closing, so the method goes on reading extras; onCreate checks
			// the points again.
			showCustomToast("终点不能为空!");
			finish();
		}
		earlisthour = intent.getStringExtra("earlisthour");
		earlistminute = intent.getStringExtra("earlistminute");
		lastesthour = intent.getStringExtra("lastesthour");
		lastestminute = intent.getStringExtra("lastestminute");
		// handlerSelectDate rewrites these strings in place, and publishPlan later sends this same
		// list.
		selectDays = intent.getStringArrayListExtra("selectDays");
		if (selectDays != null){
			handlerSelectDate();
		}
		routeDistance = 0;
		// Must follow handlerSelectDate so that the plan date is the earliest selected day; it
		// stays null when there are no selectDays.
		plandatestr = startplandatestr;
		
		if (startPt != null && endPt != null)
		{
			// Straight-line distance in metres, used for pricing and as the published distance
			// until a driving reply supplies a route distance.
			startToEndDistance = DistanceUtil
					.getDistance(startPt.toGeoPoint(), endPt.toGeoPoint());
		}
	}
	
	// 计算起终点间的驾车距离
	private void routeCalDistance(){
		// Each waypoint becomes an MKWpNode in list order, and the waypoint overload of
		// drivingSearch is used only when the list is non-empty.
		MKPlanNode startPtNode = new MKPlanNode();
		startPtNode.pt = startPt.toGeoPoint();
		MKPlanNode endPtNode = new MKPlanNode();
		endPtNode.pt = endPt.toGeoPoint();
		ArrayList<MKWpNode> wpNodes = new ArrayList<MKWpNode>();
		if (acrossPts != null)
		{
			for (PlacePoi poi : acrossPts)
			{
				MKWpNode mkWp = new MKWpNode();
				mkWp.pt = poi.toGeoPoint();
				wpNodes.add(mkWp);
			}
		}
		if ("1".equals(routePlanWay))
		{
			this.mkDistance.setDrivingPolicy(1);
		} else if ("2".equals(routePlanWay)){
			this.mkDistance.setDrivingPolicy(0);
		} else if ("3".equals(routePlanWay)) {
			this.mkDistance.setDrivingPolicy(2);
		}
		if (wpNodes.isEmpty())
		{
			mkDistance.drivingSearch("", startPtNode, "", endPtNode);
		} else
		{
			mkDistance.drivingSearch("", startPtNode, "", endPtNode, wpNodes);
		}
	}

	// 计算每公里 金额
	private void culMoney()
	{
		// The rate per kilometre is 0.8 within one city or for short trips, and 0.4 only when the
		// cities differ and the distance exceeds LONG_DISTANCE; a null start city counts as a
		// different city.
		double unit = 0.8;
		if (this.startPt.cityname != null && this.startPt.cityname.equals(this.endPt.cityname))
		{
			unit = 0.8;
		} else {
			if (startToEndDistance > LONG_DISTANCE)
			{
				unit = 0.4;
			} else
				unit = 0.8;
		}
		// The price is truncated to a whole number with a floor of 1. Between two cities, 25000 m
		// gives 25000*0.4/1000 = 10, and the same distance within one city gives 20. A 900 m trip
		// gives 0.72, which truncates to 0 and is raised to 1.
		int price = (int) (startToEndDistance * unit / 1000);
		if (price < 1)
		{
			price = 1;
		}
		// Both boxes get the same starting price, and the +/- buttons then adjust each box
		// separately.
		driverPrice.setText("" + price);
		passengerPrice.setText("" + price);
	}
	
	// 取所选日期的最早和最晚一天
	private void handlerSelectDate(){
		// min and max are both set from the first date that parses; each later date can only widen
		// the range.
		Date min = null;
		Date max = null;
		if (selectDays != null)
		{
			for (int i = 0; i< selectDays.size(); i++)
			{
				try
				{
					Date date = sdf.parse(selectDays.get(i));
					if (max == null)
					{
						min = date;
						max = date;
					} else
					{
						if (date.before(min))
						{
							min = date;
						}
						if (date.after(max))
						{
							max = date;
						}
					}
					//规范格式
					selectDays.set(i, sdf.format(date));
				}
				catch (ParseException e)
				{
					// A day that fails to parse stays in the list unchanged and is left out of the
					// range.
					e.printStackTrace();
				}
			}
			startplandatestr = sdf.format(min);
			endplandatestr = sdf.format(max);
		}
	}

	@Override
	public void initViews()
	{
		setCustomTitle("设置出行方式");
		buttonRight = (Button) findViewById(R.id.button_right);
		buttonRight.setText("下一步");
		buttonRight.setVisibility(View.VISIBLE);
		plantype1Img = (ImageView) findViewById(R.id.plantype1_checkimg);
		plantype2Img = (ImageView) findViewById(R.id.plantype2_checkimg);
		seatNumDriver = (TextView) findViewById(R.id.sitsnum_driver_tv);
		seatNumPassenger = (TextView) findViewById(R.id.sitsnum_passenger_tv);
		driverImg = (ImageView) findViewById(R.id.driver_check_img);
		passengerImg = (ImageView) findViewById(R.id.passenger_check_img);

		driverTipPanel = findViewById(R.id.driver_tips_panel);
		driverOperationPanel = findViewById(R.id.driver_operation_panel);
		passengerTipPanel = findViewById(R.id.passenger_tips_panel);
		passengerOperationPanel = findViewById(R.id.passenger_operation_panel);

		driverPayTv = (TextView) findViewById(R.id.driver_pay_tv);
		driverUnPayTv = (TextView) findViewById(R.id.driver_unpay_tv);
		driverPhoneTv = (TextView) findViewById(R.id.driver_phone_tv);
		passengerPayTv = (TextView) findViewById(R.id.passenger_pay_tv);
		passengerUnPayTv = (TextView) findViewById(R.id.passenger_unpay_tv);
		passengerPhoneTv = (TextView) findViewById(R.id.passenger_phone_tv);
		seatNumPassenger = (TextView) findViewById(R.id.sitsnum_passenger_tv);
		
		driverPrice = (EditText) findViewById(R.id.price_driver_tv);
		passengerPrice = (EditText) findViewById(R.id.price_passenger_tv);
		
		// Takes the first plan's distance in metres and reprices. A null result or a result with
		// zero plans keeps the straight-line distance and leaves the prices untouched.
		mkDistance = RoutePlanSearch.getInstance(new AbstractMKSearch() {
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult rs, int num)
			{
				if (rs != null)
				{
					if (rs.getNumPlan() > 0)
					{
						MKRoutePlan mrp = rs.getPlan(0);
						startToEndDistance = mrp.getDistance();
						culMoney();
					}
				}
			}
		});
		mksearch = RoutePlanSearch.getInstance(new AbstractMKSearch()
		{
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult rs, int num)
			{
				if (rs != null)
				{
					// Uses whatever startToEndDistance holds at this moment: the driving distance
					// if mkDistance has replied, otherwise the straight-line distance.
					boolean isLongFlag = false;
					if (startToEndDistance > LONG_DISTANCE)
					{
						isLongFlag = true;
					}
					routeTimes++;
					// Cleared on every reply so that pressing next again does not add a second
					// copy of the route.
					routeResultPoints.clear();
					if (rs.getNumPlan() > 0)
					{
						MKRoutePlan mrp = rs.getPlan(0);
						// useTime and routeDistance come from the first plan; with zero plans they
						// keep their earlier values, and publishPlan still runs.
						useTime = mrp.getTime();
						routeDistance = mrp.getDistance();
						if (mrp.getNumRoutes() > 0)
						{
							MKRoute route = mrp.getRoute(0);
							if (route != null)
							{
								// The route arrives as a list of segments, which are flattened in
								// order into one point list.
								ArrayList<ArrayList<GeoPoint>> points = route.getArrayPoints();
								for (int i = 0; i < points.size(); i++)
								{
									ArrayList<GeoPoint> pts = points.get(i);
									for (GeoPoint npt : pts)
									{
										// On long trips the first point is always kept, and after
										// that only points more than 50 m from the last kept one.
										// For points 0, 30, 60 and 90 m along a straight road, 0
										// and 60 are kept, because 30 and 90 each lie 30 m from
										// the last kept point.
										if (isLongFlag)
										{
											if (!routeResultPoints.isEmpty())
											{
												GeoPoint pt = routeResultPoints.get(routeResultPoints
														.size() - 1);
												if (DistanceUtil.getDistance(pt, npt) > 50)
												{
													routeResultPoints.add(npt);
												}
											} else
												routeResultPoints.add(npt);
										} else
											routeResultPoints.add(npt);
									}
								}
							}
						}
					}

					//支持结果分析的时候就执行发行行程信息
					publishPlan();
				} else
				{
					// A null result never reaches publishPlan; only the loading dialog opened by
					// reqRoute is closed, so the user stays on this screen.
					dismissLoadingDialog();
				}
			}


		});
		backBtn = (Button) findViewById(R.id.button_back);
		backBtn.setVisibility(View.VISIBLE);
	}

	ImageView plantype1Img;
	ImageView plantype2Img;
	/**
	 * ctype1 and ctype2 follow the two role panels, and ctype3 mirrors the passenger checkbox
	 * until the passenger panel turns off and clears it. The next button needs at least one of the
	 * three to be true.
	 */
	boolean ctype1;
	boolean ctype2;
	boolean ctype3;
	MKSearch mksearch = null;
	MKSearch mkDistance = null;

	boolean sameDriver;
	boolean samePassenger;

	/**
	 * Starting seat counts, published as offerseatnum for the driver and leavemember for the
	 * passenger.
	 */
	int mSeatNumDriver = 4;
	int mSeatNumPassenger = 1;
	//距离
	int drivernearmiles = 1000;
	/**
	 * Sent to the advanced screen as "distance" and replaced by its "nearmiles" reply.
	 */
	int passengernearmiles = 1000;
	int otherDrivernearmiles;
	int otherPassengernearmiles;
	/**
	 * String forms "true" or "false" of the advanced switches, sent unchanged in the JSON.
	 */
	String driverstarttypeflag = "true";
	String driverdestinationtypeflag = "true";
	String passengerstarttypeflag = "true";
	String passengerdestinationtypeflag = "true";
	
	/**
	 * Sum of 1 for the driver panel and 2 for the passenger panel: 0 means none, 1 driver only, 2
	 * passenger only, 3 both.
	 */
	int userType;
	int usersubType;

	// 行程规划路程
	ArrayList<GeoPoint> routeResultPoints = null;
	GeoPoint[] routePoints = null;

	/**
	 * Travel time from the first route plan, published as takeminutes.
	 */
	int useTime;
	int routeTimes;
	boolean isLoad = false;

	@Override
	public void initEvents()
	{
		findViewById(R.id.driver_sameflag_panel).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				sameDriver = sameDriver ? false : true;
				if (sameDriver)
				{
					driverImg.setImageResource(R.drawable.icon_check_sel);
					// Ticking the driver checkbox forces the passenger panel on; that panel's
					// handler also sets sameDriver and shows the check icon.
					if (!ctype2)
					{
						findViewById(R.id.plantype2_panel).performClick();
					}
					// The tip keeps showing until the CANCEL event stores "true" under this key;
					// any non-blank stored value suppresses it.
					String flag = SharedPreferencesUtil.getString("publish_driver_tips", "");
					if (StringUtils.isBlank(flag))
					{
						String msg = getString(R.string.driver_tips);
						DialogUtils.createAlertDialog(PublishPincheStep2Activity.this, msg, "不再提示", "确定",
								new IDialogListener()
								{
									@Override
									public void onSelect(Context ctx, IDialogEvent event,
											Object... params)
									{
										if (IDialogEvent.SURE == event)
										{
										} else if (IDialogEvent.CANCEL == event)
										{
											SharedPreferencesUtil.putString("publish_driver_tips",
													"true");
										}
									}
								});
					}
				} else
				{
					driverImg.setImageResource(R.drawable.icon_check_nor);
					// Unticking clicks the passenger panel without checking its state, which
					// toggles it; if it was on, its handler turns it off and clears sameDriver and
					// ctype3.
					findViewById(R.id.plantype2_panel).performClick();
				}
			}
		});
		findViewById(R.id.passenger_sameflag_panel).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				samePassenger = samePassenger ? false : true;
				// Keeping ctype3 equal to this checkbox lets the next button accept it alone and
				// makes publishPlan send usersubtype 1.
				ctype3 = samePassenger;
				if (samePassenger)
				{
					passengerImg.setImageResource(R.drawable.icon_check_sel);
					String flag = SharedPreferencesUtil.getString("publish_passenger_tips", "");
					if (StringUtils.isBlank(flag))
					{
						String msg = getString(R.string.passenger_tips);
						DialogUtils.createAlertDialog(PublishPincheStep2Activity.this, msg, "不再提示",
								"确定", new IDialogListener()
								{
									@Override
									public void onSelect(Context ctx, IDialogEvent event,
											Object... params)
									{
										if (IDialogEvent.SURE == event)
										{
										} else if (IDialogEvent.CANCEL == event)
										{
											SharedPreferencesUtil.putString(
													"publish_passenger_tips", "true");
										}
									}
								});
					}
				} else
					passengerImg.setImageResource(R.drawable.icon_check_nor);
			}
		});
		
		// Tapping a role's hint panel acts the same as tapping that role's panel.
		findViewById(R.id.driver_tips_panel).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				findViewById(R.id.plantype1_panel).performClick();
			}
		});

		findViewById(R.id.passenger_tips_panel).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				findViewById(R.id.plantype2_panel).performClick();
			}
		});

		findViewById(R.id.plantype1_panel).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// This value is overwritten at the end of the handler, where it is recomputed from
				// both flags.
				userType = 1;
				// The views are switched according to the old state, before the toggle: a newly
				// selected role shows its operation panel and hides its hint.
				if (ctype1)
				{
					driverOperationPanel.setVisibility(View.GONE);
					driverTipPanel.setVisibility(View.VISIBLE);
					plantype1Img.setImageResource(R.drawable.img_publish_driver_nor);
				} else
				{
					driverTipPanel.setVisibility(View.GONE);
					driverOperationPanel.setVisibility(View.VISIBLE);
					plantype1Img.setImageResource(R.drawable.img_publish_driver_sel);
				}
				ctype1 = !ctype1;
				userType = (ctype1 ? 1 : 0) + (ctype2 ? 2 : 0);
			}
		});

		findViewById(R.id.plantype2_panel).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Toggles first, then shows the views for the new state; turning the panel on also
				// ticks the driver checkbox, and turning it off unticks it and clears ctype3.
				ctype2 = !ctype2;
				if (ctype2)
				{
					passengerTipPanel.setVisibility(View.GONE);
					passengerOperationPanel.setVisibility(View.VISIBLE);
					plantype2Img.setImageResource(R.drawable.img_publish_passenager_sel);

					driverImg.setImageResource(R.drawable.icon_check_sel);
					sameDriver = true;
				} else
				{
					passengerTipPanel.setVisibility(View.VISIBLE);
					passengerOperationPanel.setVisibility(View.GONE);
					plantype2Img.setImageResource(R.drawable.img_publish_passenager_nor);

					ctype3 = false;
					driverImg.setImageResource(R.drawable.icon_check_nor);
					sameDriver = false;
				}
				userType = (ctype1 ? 1 : 0) + (ctype2 ? 2 : 0);
			}
		});
		
		findViewById(R.id.driver_advance_btn).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends the current route and matching settings; the reply comes back to
				// onActivityResult under SET_DRIVER.
				Intent intent = new Intent(PublishPincheStep2Activity.this, PublishPincheAdvanceActivity.class);
				intent.putExtra("startPt", startPt);
				intent.putExtra("endPt", endPt);
				intent.putExtra("distance", drivernearmiles);
				intent.putExtra("type", SET_DRIVER);
				intent.putExtra("acrossPts", acrossPts);
				intent.putExtra("routePlanWay", routePlanWay);
				intent.putExtra("flags", driverFlags);
				startActivityForResult(intent, SET_DRIVER);
			}
		});

		findViewById(R.id.passenger_advance_btn).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The passenger reply updates only the passenger distance and flags, not the route
				// policy or waypoints.
				Intent intent = new Intent(PublishPincheStep2Activity.this, PublishPincheAdvanceActivity.class);
				intent.putExtra("startPt", startPt);
				intent.putExtra("endPt", endPt);
				intent.putExtra("distance", passengernearmiles);
				intent.putExtra("type", SET_PASSENGER);
				intent.putExtra("acrossPts", acrossPts);
				intent.putExtra("routePlanWay", routePlanWay);
				intent.putExtra("flags", passenagerFlags);

				startActivityForResult(intent, SET_PASSENGER);
			}
		});
		
		driverPayTv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// setSelectViewStyle2 receives the chosen view first, then all three options of
				// the group.
				ViewPaddingUtils.setSelectViewStyle2(driverPayTv, driverPayTv, driverUnPayTv,
						driverPhoneTv);
				driverpricemethod = "1";
				findViewById(R.id.driver_price_panel).setVisibility(View.VISIBLE);
			}
		});

		driverUnPayTv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ViewPaddingUtils.setSelectViewStyle2(driverUnPayTv, driverPayTv, driverUnPayTv,
						driverPhoneTv);
				driverpricemethod = "0";
				findViewById(R.id.driver_price_panel).setVisibility(View.GONE);
			}
		});

		driverPhoneTv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ViewPaddingUtils.setSelectViewStyle2(driverPhoneTv, driverPayTv, driverUnPayTv,
						driverPhoneTv);
				driverpricemethod = "-1";
				findViewById(R.id.driver_price_panel).setVisibility(View.GONE);
			}
		});

		passengerPayTv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ViewPaddingUtils.setSelectViewStyle2(passengerPayTv, passengerPayTv,
						passengerUnPayTv, passengerPhoneTv);
				passengerpricemethod = "1";
				// The passenger choice is written to samewaypsngrpricemethod as well.
				samewaypsngrpricemethod = "1";
				findViewById(R.id.passenger_price_panel).setVisibility(View.VISIBLE);
			}
		});

		passengerUnPayTv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ViewPaddingUtils.setSelectViewStyle2(passengerUnPayTv, passengerPayTv,
						passengerUnPayTv, passengerPhoneTv);
				passengerpricemethod = "0";
				samewaypsngrpricemethod = "0";
				findViewById(R.id.passenger_price_panel).setVisibility(View.GONE);
			}
		});

		passengerPhoneTv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ViewPaddingUtils.setSelectViewStyle2(passengerPhoneTv, passengerPayTv,
						passengerUnPayTv, passengerPhoneTv);
				passengerpricemethod = "-1";
				samewaypsngrpricemethod = "-1";
				findViewById(R.id.passenger_price_panel).setVisibility(View.GONE);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		findViewById(R.id.button_right).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!ctype1 && !ctype2 && !ctype3)
				{
					showCustomToast("选择出行方式!");
					return;
				}
				// reqRoute opens the loading dialog, and the rest of the flow continues in the
				// mksearch callback.
				reqRoute();
			}
		});

		
		findViewById(R.id.decrease_driver_btn).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The seat count never drops below 1, while the increase buttons have no upper
				// limit.
				if (mSeatNumDriver > 1)
				{
					mSeatNumDriver--;
					seatNumDriver.setText("" + mSeatNumDriver);
				}
			}
		});
		
		findViewById(R.id.decrease_passenger_btn).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mSeatNumPassenger > 1)
				{
					mSeatNumPassenger--;
					seatNumPassenger.setText("" + mSeatNumPassenger);
				}
			}
		});

		findViewById(R.id.decrease_price_btn).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Blank text leaves the box unchanged, and the lower limit of 1 matches the floor
				// in culMoney.
				String dpStr = driverPrice.getText().toString();
				if (StringUtils.isNotBlank(dpStr))
				{
					int mDriverPrice = Integer.parseInt(dpStr);
					if (mDriverPrice > 1)
					{
						mDriverPrice--;
						driverPrice.setText("" + mDriverPrice);
					}
				}
			}
		});
		
		findViewById(R.id.increase_price_btn).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String dpStr = driverPrice.getText().toString();
				if (StringUtils.isNotBlank(dpStr))
				{
					int mDriverPrice = Integer.parseInt(dpStr);
					// The guard stops the increment from wrapping past Integer.MAX_VALUE.
					if (mDriverPrice < Integer.MAX_VALUE)
					{
						mDriverPrice++;
						driverPrice.setText("" + mDriverPrice);
					}
				}
			}
		});

		findViewById(R.id.decrease_price_passenger_btn).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String ppStr = passengerPrice.getText().toString();
				if (StringUtils.isNotBlank(ppStr))
				{
					int mPassengerPrice = Integer.parseInt(ppStr);
					if (mPassengerPrice > 1)
					{
						mPassengerPrice--;
						passengerPrice.setText("" + mPassengerPrice);
					}
				}
			}
		});
		
		findViewById(R.id.increase_price_passenger_btn).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String ppStr = passengerPrice.getText().toString();
				if (StringUtils.isNotBlank(ppStr))
				{
					int mPassengerPrice = Integer.parseInt(ppStr);
					if (mPassengerPrice < Integer.MAX_VALUE)
					{
						mPassengerPrice++;
						passengerPrice.setText("" + mPassengerPrice);
					}
				}
			}
		});

		findViewById(R.id.increase_driver_btn).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mSeatNumDriver++;
				seatNumDriver.setText("" + mSeatNumDriver);
			}
		});

		findViewById(R.id.increase_passenger_btn).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mSeatNumPassenger++;
				seatNumPassenger.setText("" + mSeatNumPassenger);

			}
		});

	}

	// 数组存可选择的天
	List<String> selectDays = null;
	
	/**
	 * Builds the same request as routeCalDistance, but on mksearch, whose callback goes on to
	 * publishPlan. The loading dialog shown here is dismissed when the reply arrives.
	 */
	public void reqRoute()
	{
		showLoadingDialog("数据请求中....");
		MKPlanNode startPtNode = new MKPlanNode();
		startPtNode.pt = startPt.toGeoPoint();
		MKPlanNode endPtNode = new MKPlanNode();
		endPtNode.pt = endPt.toGeoPoint();
		ArrayList<MKWpNode> wpNodes = new ArrayList<MKWpNode>();
		if (acrossPts != null)
		{
			for (PlacePoi poi : acrossPts)
			{
				MKWpNode mkWp = new MKWpNode();
				mkWp.pt = poi.toGeoPoint();
				wpNodes.add(mkWp);
			}
		}
		// Uses routePlanWay and acrossPts as last returned by the driver advanced screen, which
		// may differ from those used for the initial distance request.
		if ("1".equals(routePlanWay))
		{
			this.mksearch.setDrivingPolicy(1);
		} else if ("2".equals(routePlanWay)){
			this.mksearch.setDrivingPolicy(0);
		} else if ("3".equals(routePlanWay)) {
			this.mksearch.setDrivingPolicy(2);
		}
		if (wpNodes.isEmpty())
		{
			mksearch.drivingSearch("", startPtNode, "", endPtNode);
		} else
		{
			mksearch.drivingSearch("", startPtNode, "", endPtNode, wpNodes);
		}
	}

	public void publishPlan()
	{
		// Reads the price boxes as text; price modes "0" and "-1" replace that text with "0".
		String mDriverPrice = driverPrice.getText().toString();
		String mPassengerPrice = passengerPrice.getText().toString();
		String mPassengerSamePrice = "";
		if ("0".equals(driverpricemethod) || "-1".equals(driverpricemethod)){
			mDriverPrice = "0";
		}
		if ("0".equals(passengerpricemethod) || "-1".equals(passengerpricemethod)){
			mPassengerPrice = "0";
			mPassengerSamePrice = mPassengerPrice;
		}
		
		JSONObject json = new JSONObject();

		json.put("driverpricemethod", driverpricemethod);
		json.put("passengerpricemethod", passengerpricemethod);
		json.put("samewaypsngrpricemethod", passengerpricemethod);

		json.put("startPoint", startPt.toJSON());
		json.put("endPoint", endPt.toJSON());
		JSONObject keyRoute = new JSONObject();
		keyRoute.put("points", this.toAcrossPtArray());
		json.put("keyRoute", keyRoute);
		JSONObject pathRoute = new JSONObject();
		pathRoute.put("points", this.toRouteResultArray());
		json.put("pathRoute", pathRoute);
		// routeDistance is reset to 0 in initParams and set from the mksearch reply; while it is
		// still 0, the double startToEndDistance is sent instead.
		if (routeDistance > 0)
		{
			json.put("distance", routeDistance);
		} else
		{
			json.put("distance", startToEndDistance);
		}

		// plandatestr equals startplandatestr, the earliest selected day.
		json.put("plandatestr", plandatestr);
		json.put("earlisthour", earlisthour);
		json.put("earlistminute", earlistminute);
		json.put("lastesthour", lastesthour);
		json.put("lastestminute", lastestminute);
		json.put("startplandatestr", startplandatestr);
		json.put("endplandatestr", endplandatestr);

		json.put("takeminutes", useTime);
		json.put("leavemember", mSeatNumPassenger);
		json.put("offerseatnum", mSeatNumDriver);
		json.put("driverseatunitprice", mDriverPrice);
		json.put("passengerseatunitprice", mPassengerPrice);
		json.put("samewaypsngrseatunitprice", mPassengerSamePrice);

		json.put("drivernearmiles", drivernearmiles);
		json.put("passengernearmiles", passengernearmiles);
		json.put("driverstarttypeflag", driverstarttypeflag);
		json.put("driverdestinationtypeflag", driverdestinationtypeflag);
		json.put("passengerstarttypeflag", passengerstarttypeflag);
		json.put("passengerdestinationtypeflag", passengerdestinationtypeflag);
		
		json.put("userType", userType);
		json.put("usersubtype", "");
		// usersubtype is "" unless ctype3 is set, in which case it becomes the integer 1.
		if (ctype3)
		{
			json.put("usersubtype", 1);
		}
		
		//录入每日行程表
		if (selectDays != null){
			// More than one day gives planType "1", and one or zero days give "0"; without
			// selectDays none of these four keys is written.
			if (selectDays.size() > 1){
				json.put("planType", String.valueOf(1));
			} else {
				json.put("planType", String.valueOf(0));
			}
			JSONArray planRegularList = new JSONArray();
			planRegularList.addAll(selectDays);
			json.put("listRegualarDateList", planRegularList);
			json.put("totaldays", selectDays.size());
		}

		// Closes the dialog opened by reqRoute before moving on; this screen is not finished, so
		// it stays in the back stack.
		dismissLoadingDialog();
		Intent intent = new Intent(this, PublishPincheStep3Activity.class);
		intent.putExtra("json", json);
		intent.putExtra("startpt", startPt);
		intent.putExtra("endpt", endPt);
		intent.putExtra("startplandatestr", startplandatestr);
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (SET_DRIVER == requestCode)
		{
			if (data != null)
			{
				// Keeps the previous distance when the reply has no "nearmiles" extra.
				drivernearmiles = data.getIntExtra("nearmiles", drivernearmiles);
				//对司机 开关属性处理
				boolean[] flags = data.getBooleanArrayExtra("flags");
				if (flags != null)
				{
					// The returned array replaces the old one, and indices 2 and 3 become the
					// strings "true" or "false".
					driverFlags = flags;
					driverstarttypeflag = driverFlags[2] + "";
					driverdestinationtypeflag = driverFlags[3] + "";
				} else
				{
					// When no array is returned, the string extras are used directly, and any
					// missing one becomes null.
					driverstarttypeflag = data.getStringExtra("starttypeflag");
					driverdestinationtypeflag = data.getStringExtra("destinationtypeflag");
				}
				
				String tempWay = data.getStringExtra("routePlanWay");
				// A blank or missing value keeps the current route policy.
				if (StringUtils.isNotBlank(tempWay)){
					routePlanWay = tempWay;
				}
				// Replaced in every driver reply, so a reply without acrossPts clears the
				// waypoints.
				acrossPts = (ArrayList<PlacePoi>) data.getSerializableExtra("acrossPts");
			}
		} else if (SET_PASSENGER == requestCode)
		{
			if (data != null)
			{
				passengernearmiles = data.getIntExtra("nearmiles", passengernearmiles);

				boolean[] flags = data.getBooleanArrayExtra("flags");
				if (flags != null)
				{
					passenagerFlags = flags;
					passengerstarttypeflag = passenagerFlags[2] + "";
					passengerdestinationtypeflag = passenagerFlags[3] + "";
				} else
				{
					passengerstarttypeflag = data.getStringExtra("starttypeflag");
					passengerdestinationtypeflag = data.getStringExtra("destinationtypeflag");
				}
				
			}
		}
	}

	private JSONArray toRouteResultArray()
	{
		// Returns an empty array when no route points exist, which includes the case where the
		// field is null.
		JSONArray array = new JSONArray();
		if (this.routeResultPoints != null)
		{
			for (GeoPoint pt : routeResultPoints)
			{
				JSONObject obj = new JSONObject();
				// Converts E6 integers to degrees as doubles. For example, 39915123 becomes
				// 39.915123.
				obj.put("lat", pt.getLatitudeE6() / 1E6);
				obj.put("lng", pt.getLongitudeE6() / 1E6);
				array.add(obj);
			}
			return array;
		}

		return array;
	}

	private JSONArray toAcrossPtArray()
	{
		// Waypoints are serialized in order through PlacePoi.toJSON, giving an empty array when
		// there are none.
		JSONArray array = new JSONArray();
		if (this.acrossPts != null)
		{
			for (PlacePoi pt : acrossPts)
			{
				array.add(pt.toJSON());
			}
			return array;
		}

		return array;
	}

}
