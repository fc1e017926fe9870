/*
 * Shows ride plans from a search as map markers, lets the user plan a driving route between a
 * start and end with up to four waypoints and a chosen driving option, and returns that route to
 * the caller as JSON. onCreate reads start, end, role and results from the launching Intent,
 * builds the map and location tracking, wires the buttons, places one marker per plan, then runs a
 * first driving search. Every search, from fillRoute or routePlan, lands in the one callback set
 * in initRoute. Tapping a marker or picking from the list dialog calls showTips to show one plan.
 */
package com.solvevan.pinche.activity.query;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKWpNode;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.AbstractMKSearch;
import com.solvevan.pinche.BaseMapActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.PRoleType;
import com.solvevan.pinche.activity.QueryPlaceUI;
import com.solvevan.pinche.dialog.ChoosePlanDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.PincheQueryCondition;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.entity.TPlan;
import com.solvevan.pinche.utils.MapZoompan;
import com.solvevan.pinche.utils.RoutePlanSearch;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PincheMapActivity extends BaseMapActivity implements IActivity {
	boolean isFirstLoc = true;
	LocationClient mLocClient;
	private LocationData locData;
	TextView tipsTv;
	View popView = null;
	private PopupOverlay pop = null;
	MyLocationListenner myListener = new MyLocationListenner();
	private LocationOverlay myLocationOverlay;
	private PlacePoi startPt;
	private PlacePoi endPt;
	/**
	 * Capacity of the waypoint rows: views holds this many rows, and the add button refuses a
	 * fifth point, which keeps renderAcrossPts inside the views array.
	 */
	public static final int maxThroughPts = 4;
	/**
	 * Request code for the place picker; onActivityResult only handles results carrying this code.
	 */
	public final int ACROSS_PT = 7;
	/**
	 * Waypoints in the order the user added them; routePlan passes them to the driving search in
	 * this order.
	 */
	private ArrayList<PlacePoi> acrossPts = null;
	/**
	 * Step points of the latest re-planned route, filled by the search callback and returned by
	 * the right button.
	 */
	private ArrayList<GeoPoint> routeResultPoints = null;
	/**
	 * Set by fillRoute when start and end are more than 20000 m apart in a straight line; it turns
	 * on point thinning in the search callback. routePlan does not recompute it.
	 */
	boolean isLongFlag = false;
	/**
	 * True until the first non-null driving result; step points of that result are not recorded,
	 * so the route drawn by fillRoute alone gives an empty return.
	 */
	boolean isFirstRoute = true;
	MKSearch mkSearch = null;
	/**
	 * Role read from the "roleType" extra; DRIVER shows person icons and the route panel, any
	 * other value shows car icons and hides that panel.
	 */
	private PRoleType searchType;
	int curPage = 1;
	int pageSize = 10;
	/**
	 * Plans to show; marker indices in UserListOverlay map straight onto this list's indices.
	 */
	ArrayList<TPlan> results = null;

	PopupWindow acrossPopWin = null;
	Button buttonRight;
	Button throughBtn;
	TextView sureBtn;
	TextView cancelBtn;
	LinearLayout throughPanel;
	View view1;
	View view2;
	View view3;
	View view4;
	/**
	 * The waypoint rows bound by initAcrossPopView; null until the waypoint popup has been opened
	 * once.
	 */
	View[] views;
	PopupWindow routeWayPopWin = null;
	ImageView flagImg1;
	ImageView flagImg2;
	ImageView flagImg3;
	View flagBtn1;
	View flagBtn2;
	View flagBtn3;
	/**
	 * Selected driving option as "1", "2" or "3"; routePlan maps it to a policy number and
	 * fillRouteFlag to the checked image.
	 */
	public String routePlanWay = "1";
	PincheQueryCondition condition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initParams fills start, end, role and results; initViews creates the
		// map and tipsTv that initEvents and fillContent use; initRoute must create mkSearch
		// before fillRoute starts a search.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_query_map);
		acrossPts = new ArrayList<PlacePoi>();
		routeResultPoints = new ArrayList<GeoPoint>();
		initParams();
		initViews();
		initEvents();
		fillContent();
		initRoute();
		fillRoute();


	}

	/**
	 * Runs the first driving search straight from start to end, with no waypoints and whatever
	 * policy mkSearch holds. Skipped when either point is missing, e.g. when no start was passed
	 * and no location was known.
	 */
	public void fillRoute() {
		if (startPt != null && endPt != null) {

			// Straight-line distance in meters; e.g. 35 km gives 35000 > 20000, so the callback
			// will thin the route points.
			isLongFlag = DistanceUtil.getDistance(startPt.toGeoPoint(),
					endPt.toGeoPoint()) > 20000;
			MKPlanNode start = new MKPlanNode();
			start.pt = startPt.toGeoPoint();
			MKPlanNode end = new MKPlanNode();
			end.pt = endPt.toGeoPoint();
			mkSearch.drivingSearch("", start, "", end);

		}
	}


	/**
	 * Creates the search object whose callback handles every driving result, from fillRoute and
	 * routePlan alike.
	 */
	private void initRoute() {
		mkSearch = RoutePlanSearch.getInstance(new AbstractMKSearch() {
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// Dismissed first so the loading dialog from routePlan closes even when the result
				// is null.
				dismissLoadingDialog();
				if (res == null) {
					return;
				}

				RouteOverlay routeOverlay = new RouteOverlay(
						PincheMapActivity.this, mMapView);
				// Only the first plan and its first route are drawn and read.
				MKRoutePlan mrp = res.getPlan(0);
				routeOverlay.setData(mrp.getRoute(0));
				// The new route is added on top; routePlan clears older RouteOverlay layers before
				// searching, fillRoute does not.
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				// Rebuilds the point list from scratch, so it matches only the latest route.
				if (!isFirstRoute) {
					routeResultPoints.clear();
					if (mrp.getNumRoutes() > 0) {
						MKRoute route = mrp.getRoute(0);
						if (route != null) {
							int size = route.getNumSteps();
							for (int i = 0; i < size; i++) {
								MKStep step = route.getStep(i);
								if (isLongFlag) {
									// on long routes, skip step points within 50 m of the previous one
									if (!routeResultPoints.isEmpty()) {
										// Compared with the last kept point, not the previous
										// step: with steps at 0, 30 and 60 m along a line, 30 is
										// dropped and 60 is kept.
										GeoPoint pt = routeResultPoints
												.get(routeResultPoints.size() - 1);
										if (DistanceUtil.getDistance(pt,
												step.getPoint()) > 50)
											routeResultPoints.add(step
													.getPoint());
									} else {
										routeResultPoints.add(step.getPoint());
									}

								} else {
									routeResultPoints.add(step.getPoint());
								}
							}
						}
					}
				}

				if (isFirstRoute) {
					isFirstRoute = false;
				}

				// Zooms to the fixed start and end only, not to the waypoints.
				GeoPoint start = startPt.toGeoPoint();
				GeoPoint end = endPt.toGeoPoint();
				GeoPoint[] pts = { start, end };
				MapZoompan.fitPoints(pts, handler);
			}

		});
	}

	/**
	 * Markers are placed even when results is null; the tip text is set only when results exist,
	 * e.g. three results for a driver give a count of 3 followed by the passenger label.
	 */
	public void fillContent() {
		if (searchType != PRoleType.DRIVER) {
			findViewById(R.id.route_setting_panel).setVisibility(View.GONE);
		}
		invalidateList();
		if (results != null) {
			String msg = "附近有" + results.size() + "个";
			if (searchType == PRoleType.DRIVER) {
				msg += "同路乘客";
			} else if (searchType == PRoleType.PASSENGER) {
				msg += "同路司机";
			}
			tipsTv.setText(msg);
		}
	}

	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("同路人列表");
		buttonRight = (Button) findViewById(R.id.button_right);
		buttonRight.setText("重新查询");
		buttonRight.setVisibility(View.VISIBLE);
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapController = mMapView.getController();
		mMapController.setOverlookingGesturesEnabled(false);
		mMapView.setBuiltInZoomControls(false);
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		tipsTv = (TextView) findViewById(R.id.tips_tv);

		// Converts the base class location from degrees to the microdegree integers GeoPoint
		// takes, e.g. latitude 31.2 becomes 31200000.
		if (location != null) {
			GeoPoint pt = new GeoPoint(
					(int) (location.getLatitude() * 1E6), (int) (location
							.getLongitude() * 1E6));
			mMapController.animateTo(pt);
		}
		popView = getLayoutInflater().inflate(
				R.layout.activity_pinche_query_map_overlay_detail, null);
		// Location fixes arrive every 5000 ms in bd09ll coordinates and feed locData through
		// myListener; onDestroy stops the client.
		mLocClient = new LocationClient(this);

		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		myLocationOverlay = new LocationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapView.refresh();
		PopupClickListener popListener = new PopupClickListener() {

			@Override
			public void onClickedPopup(int index) {
				// The tag holds the plan most recently shown by showTips.
				TPlan tplan = (TPlan) popView.getTag();
				if (tplan != null) {
					Intent intent = null;
					// A combineflag of "1" opens the combined plan detail screen, any other value
					// the single plan screen.
					if ("1".equals(tplan.combineflag)) {
						intent = new Intent(PincheMapActivity.this,
								PinchePlanCombineDetailActivity.class);
					} else {
						intent = new Intent(PincheMapActivity.this,
								PinchePlanDetailActivity.class);
					}

					// The same role goes out under both "searchType" and "roleType"; start and end
					// are passed on as well.
					intent.putExtra("searchType", searchType);
					intent.putExtra("roleType", searchType);
					intent.putExtra("condition", condition);
					intent.putExtra("tplan", tplan);
					intent.putExtra("startPt", startPt);
					intent.putExtra("endPt", endPt);
					startActivity(intent);
				}
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}

	@Override
	public void onDestroy() {
		// Location updates are stopped before the base class tears down the activity.
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}

	/**
	 * A missing start falls back to the base class location; if that is also null only a toast is
	 * shown and startPt stays null, which makes fillRoute and routePlan do nothing.
	 */
	public void initParams() {
		Intent intent = getIntent();
		startPt = (PlacePoi) intent.getSerializableExtra("startPt");
		endPt = (PlacePoi) intent.getSerializableExtra("endPt");
		searchType = (PRoleType) intent.getSerializableExtra("roleType");
		results = (ArrayList<TPlan>) intent.getSerializableExtra("results");
		condition = (PincheQueryCondition) intent
				.getSerializableExtra("condition");
		if (startPt == null) {
			if (location == null) {
				showCustomToast("定位中...");
			} else {
				startPt = new PlacePoi(location);
			}
		}
	}

	/**
	 * Removes plan markers, the plan line and user markers, keeping route and location overlays.
	 * Decrementing i after each removal makes the loop look again at the item that slid into the
	 * freed slot.
	 */
	private void clearOverlay() {
		List<Overlay> lays = mMapView.getOverlays();
		for (int i = 0; i < lays.size(); i++) {
			Overlay lay = lays.get(i);
			if (lay instanceof MyRouteOverlay) {
				lays.remove(i);
				i--;
			} else if (lay instanceof GraphicsOverlay) {
				lays.remove(i);
				i--;
			}
			if (lay instanceof UserListOverlay) {
				lays.remove(i);
				i--;
			}
		}
	}

	/**
	 * Old user markers go first so repeated calls do not stack layers, then one item per plan is
	 * added in list order, the order onTap relies on.
	 */
	public void invalidateList() {
		clearOverlay();
		Drawable icon = null;
		if (searchType == PRoleType.DRIVER) {
			icon = getResources().getDrawable(R.drawable.icon_map_person);
		} else {
			icon = getResources().getDrawable(R.drawable.icon_map_car);
		}
		UserListOverlay overlay = new UserListOverlay(icon, mMapView);
		GeoPoint pt = null;
		String nickname = "";
		if (results != null) {
			for (TPlan t : results) {
				nickname = "";
				if (t.planuser != null) {
					nickname = t.planuser.nickname;
				}
				if (t != null) {
					// starty is used as latitude and startx as longitude, each scaled to
					// microdegrees.
					pt = new GeoPoint((int) (t.starty * 1E6),
							(int) (t.startx * 1E6));
					OverlayItem item = new OverlayItem(pt, nickname, nickname) {
						@Override
						public void setSnippet(String snippet) {
							super.setSnippet(snippet);

						}
					};
					item.setMarker(icon);
					overlay.addItem(item);
				}
			}
		}

		mMapView.getOverlays().add(overlay);
		mMapView.refresh();
		// Centers on the last plan's start point.
		mMapController.animateTo(pt);
	}

	/**
	 * Fills the detail popup for one plan, swaps the previous plan markers and line for new ones,
	 * and zooms to this plan's ends.
	 */
	public void showTips(TPlan tplan, GeoPoint point) {
		TextView outDateTv = (TextView) popView.findViewById(R.id.out_date_tv);
		TextView startptTv = (TextView) popView.findViewById(R.id.startpt_tv);
		TextView endptTv = (TextView) popView.findViewById(R.id.endpt_tv);
		String startTime = tplan.plandatestr;
		// Time is appended only when both parts are present, e.g. hour "8" and minute "30" add "
		// 8:30" after the date text.
		if (StringUtils.isNotBlank(tplan.earlisthour)
				&& StringUtils.isNotBlank(tplan.earlistminute)) {
			startTime += "  " + tplan.earlisthour + ":" + tplan.earlistminute;
		}
		outDateTv.setText(startTime);
		startptTv.setText(tplan.startaddr);
		endptTv.setText(tplan.destinationaddr);

		// The tag set here is what the popup click listener later reads.
		pop.showPopup(popView, point, 12);
		popView.setTag(tplan);
		// Removes the previous plan's markers and line but leaves user markers and the driving
		// route in place.
		List<Overlay> lays = mMapView.getOverlays();
		for (int i = 0; i < lays.size(); i++) {
			Overlay lay = lays.get(i);
			if (lay instanceof MyRouteOverlay) {
				lays.remove(i);
				i--;
			} else if (lay instanceof GraphicsOverlay) {
				lays.remove(i);
				i--;
			}
		}
		MyRouteOverlay overlay = new MyRouteOverlay(getResources().getDrawable(
				R.drawable.icon_start_middle_pt), mMapView);
		// These locals hide the startPt and endPt fields; the fields keep the query's own start
		// and end.
		GeoPoint startPt = tplan.getStartPoint();
		OverlayItem start = new OverlayItem(startPt, "", "");
		start.setMarker(getResources().getDrawable(
				R.drawable.icon_start_middle_pt));
		overlay.addItem(start);

		GeoPoint endPt = tplan.getEndPoint();
		OverlayItem end = new OverlayItem(endPt, "", "");
		end.setMarker(getResources().getDrawable(R.drawable.icon_end_middle_pt));
		overlay.addItem(end);
		mMapView.getOverlays().add(overlay);

		GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
		// A straight segment between the plan's ends, not a road route.
		graphicsOverlay.setData(drawLine(startPt, endPt));
		mMapView.getOverlays().add(graphicsOverlay);
		mMapView.refresh();
		GeoPoint[] pts = { startPt, endPt };
		MapZoompan.fitPoints(pts, handler);
	}

	/**
	 * Builds a two-point polyline graphic with color RGBA 255, 124, 3, 255 and width 3.
	 */
	public Graphic drawLine(GeoPoint start, GeoPoint end) {
		Geometry lineGeometry = new Geometry();
		GeoPoint[] linePoints = { start, end };
		lineGeometry.setPolyLine(linePoints);
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.green = 124;
		lineColor.blue = 3;
		lineColor.alpha = 255;
		lineSymbol.setLineSymbol(lineColor, 3);
		return new Graphic(lineGeometry, lineSymbol);
	}

	/**
	 * Turns microdegrees back into degrees, e.g. 31200000 becomes 31.2; an empty or null list
	 * gives an empty array.
	 */
	private JSONArray toRouteResultArray() {
		JSONArray array = new JSONArray();
		if (routeResultPoints != null) {
			for (GeoPoint pt : routeResultPoints) {
				JSONObject obj = new JSONObject();
				obj.put("lat", pt.getLatitudeE6() / 1e6);
				obj.put("lng", pt.getLongitudeE6() / 1e6);
				array.add(obj);
			}
			return array;
		}
		return array;
	}

	@Override
	public void initEvents() {
		// The tips text opens a plan list dialog; choosing a plan there shows its popup at the
		// plan's start point.
		tipsTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (results == null || results.isEmpty()) {
					showCustomToast("附近人数为空!");
				} else {
					ChoosePlanDialog dialog = new ChoosePlanDialog(
							PincheMapActivity.this, results, searchType,
							new IDialogListener() {

								@Override
								public void onSelect(Context ctx,
										IDialogEvent event, Object... params) {
									if (IDialogEvent.SURE == event) {
										TPlan tplan = (TPlan) params[0];
										GeoPoint startPt = tplan
												.getStartPoint();
										showTips(tplan, startPt);
									}
								}
							});
					dialog.show();
				}
			}
		});
		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start and end are added around the route points only when a re-planned route
				// exists; otherwise the caller gets an empty array. The list is changed in place,
				// then the activity finishes.
				if (routeResultPoints != null && !routeResultPoints.isEmpty()) {
					routeResultPoints.add(0, startPt.toGeoPoint());
					routeResultPoints.add(endPt.toGeoPoint());
				}
				JSONArray jsonRoutePoints = toRouteResultArray();
				Intent data = new Intent();
				data.putExtra("jsonRoutePoints", jsonRoutePoints);
				// Result code 11 with the points under "jsonRoutePoints"; the back button finishes
				// with no result set.
				setResult(11, data);
				finish();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.acrosspt_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						View view = getLayoutInflater().inflate(
								R.layout.dialog_pop_acrosspt, null);
						// A fresh full-screen popup is built on every click; it is focusable and
						// not outside-touchable, so outside taps do not close it. 0xb0000000 is
						// black at alpha 0xb0.
						acrossPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						acrossPopWin.setFocusable(true);
						acrossPopWin.setOutsideTouchable(false);
						ColorDrawable dw = new ColorDrawable(0xb0000000);
						acrossPopWin.setBackgroundDrawable(dw);
						acrossPopWin
								.setAnimationStyle(android.R.style.Animation_Toast);
						acrossPopWin.update();
						acrossPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
						// Views must be bound before events are attached. Binding also renders the
						// rows, and rendering calls routePlan, so opening this popup starts a
						// search.
						initAcrossPopView(view);
						initAcrossPopEvent();
					}
				});
		findViewById(R.id.routesetting_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						View view = getLayoutInflater().inflate(
								R.layout.dialog_pop_route, null);
						routeWayPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						// Unlike the waypoint popup, this one closes on a tap outside it.
						routeWayPopWin.setOutsideTouchable(true);
						routeWayPopWin.setFocusable(true);
						ColorDrawable dw = new ColorDrawable(0xb0000000);
						routeWayPopWin.setBackgroundDrawable(dw);
						routeWayPopWin
								.setAnimationStyle(android.R.style.Animation_Toast);
						routeWayPopWin.update();
						routeWayPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
						initPopView(view);
						initPopEvents();
					}
				});
	}

	/**
	 * Rows are children 1 to 4 of the panel; views gets exactly maxThroughPts entries.
	 */
	public void initAcrossPopView(View view) {
		throughBtn = (Button) view.findViewById(R.id.add_through_pt_btn);
		sureBtn = (TextView) view.findViewById(R.id.sure_btn);
		cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
		throughPanel = (LinearLayout) view.findViewById(R.id.through_panel);
		view1 = throughPanel.getChildAt(1);
		view2 = throughPanel.getChildAt(2);
		view3 = throughPanel.getChildAt(3);
		view4 = throughPanel.getChildAt(4);
		views = new View[] { view1, view2, view3, view4 };
		renderAcrossPts();
	}

	public void initAcrossPopEvent() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (acrossPopWin != null) {
					acrossPopWin.dismiss();
				}
			}
		});
		throughBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the place picker only while fewer than maxThroughPts points are set; the
				// picked place returns through onActivityResult.
				if (acrossPts.size() < maxThroughPts) {
					Intent intent = new Intent(PincheMapActivity.this,
							QueryPlaceUI.class);
					startActivityForResult(intent, ACROSS_PT);
				} else {
					showCustomToast("最多只能选择" + maxThroughPts + "个途径点!");
				}
			}

		});
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (acrossPopWin != null) {
					acrossPopWin.dismiss();
				}
				// Confirming starts another search even though adding or removing points already
				// re-planned.
				routePlan();
			}

		});

	}

	/**
	 * Accepts a picked place as a new waypoint unless it equals the start, the end or an existing
	 * waypoint; resultCode is not checked, only that data and its "poi" extra are present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ACROSS_PT == requestCode) {
			if (data != null) {
				PlacePoi poi = (PlacePoi) data.getSerializableExtra("poi");
				if (poi != null) {
					boolean isEquals = poi.isEquals(startPt);
					if (isEquals) {
						showCustomToast("途径点不能与起点一致!");
					} else {
						isEquals = poi.isEquals(endPt);
						if (isEquals) {
							showCustomToast("途径点不能与终点一致!");
						} else {
							for (PlacePoi p : acrossPts) {
								isEquals = poi.isEquals(p);
								if (isEquals) {
									showCustomToast("途径点不能存在重复!");
									break;
								}
							}
							// isEquals holds the last comparison: false when the list is empty or
							// nothing matched, since the loop breaks on the first match.
							if (!isEquals) {
								acrossPts.add(poi);
								renderAcrossPts();
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Shows one row per waypoint with its name and a remove handler, hides the other rows, then
	 * re-plans; it needs views, so it only works after initAcrossPopView.
	 */
	private void renderAcrossPts() {
		int len = acrossPts.size();
		for (int i = 0; i < len; i++) {
			PlacePoi p = acrossPts.get(i);
			View view = views[i];

			Button acrossBtn = (Button) view.findViewById(R.id.throughpt_btn);
			acrossBtn.setText(p.name);
			view.findViewById(R.id.more_through_img).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removing a point re-renders, which shifts later points up one row
							// and re-plans the route.
							acrossPts.remove(p);
							renderAcrossPts();
						}
					});

			view.setVisibility(View.VISIBLE);
		}
		for (int i = len; i < maxThroughPts; i++) {
			View view = views[i];
			view.setVisibility(View.GONE);
		}
		// Every redraw of the waypoint rows also re-plans the route through the current waypoints.
		routePlan();
	}

	/**
	 * Drops every driving route layer so each new search result is the only route shown.
	 */
	public void clearRouteOverlay() {
		List<Overlay> overlays = mMapView.getOverlays();
		for (int i = 0; i < overlays.size(); i++) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof RouteOverlay) {
				overlays.remove(i);
				i--;
			}
		}
	}

	/**
	 * Starts a driving search with the current policy and waypoints; the result arrives in the
	 * callback from initRoute.
	 */
	public void routePlan() {
		if (startPt == null || endPt == null) {
			return;
		}
		clearRouteOverlay();
		// Option "1" maps to policy 1, "2" to 0 and "3" to 2; any other value keeps the policy
		// mkSearch already has.
		if ("1".equals(routePlanWay)) {
			mkSearch.setDrivingPolicy(1);
		} else if ("2".equals(routePlanWay)) {
			mkSearch.setDrivingPolicy(0);
		} else if ("3".equals(routePlanWay)) {
			mkSearch.setDrivingPolicy(2);
		}
		MKPlanNode start = new MKPlanNode();
		start.pt = startPt.toGeoPoint();
		MKPlanNode end = new MKPlanNode();
		end.pt = endPt.toGeoPoint();
		ArrayList<MKWpNode> wpNodes = new ArrayList<MKWpNode>();
		// Shown before the search; the callback dismisses it.
		showLoadingDialog("路线规划中...");
		if (acrossPts != null && !acrossPts.isEmpty()) {
			for (PlacePoi poi : acrossPts) {
				MKWpNode wpNode = new MKWpNode();
				wpNode.pt = poi.toGeoPoint();
				wpNodes.add(wpNode);
			}
			mkSearch.drivingSearch("", start, "", end, wpNodes);
		} else {
			mkSearch.drivingSearch("", start, "", end);
		}
	}

	public void initPopView(View view) {
		flagImg1 = (ImageView) view.findViewById(R.id.flag1_checkimg);
		flagImg2 = (ImageView) view.findViewById(R.id.flag2_checkimg);
		flagImg3 = (ImageView) view.findViewById(R.id.flag3_checkimg);
		flagBtn1 = view.findViewById(R.id.flag1_panel);
		flagBtn2 = view.findViewById(R.id.flag2_panel);
		flagBtn3 = view.findViewById(R.id.flag3_panel);
		fillRouteFlag();
	}

	/**
	 * Checks the image for the selected option and unchecks the other two; any other value leaves
	 * all three unchanged.
	 */
	private void fillRouteFlag() {
		if ("1".equals(routePlanWay)) {
			flagImg1.setImageResource(R.drawable.sns_shoot_select_checked);
			flagImg2.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg3.setImageResource(R.drawable.sns_shoot_select_normal);
		} else if ("2".equals(routePlanWay)) {
			flagImg1.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg2.setImageResource(R.drawable.sns_shoot_select_checked);
			flagImg3.setImageResource(R.drawable.sns_shoot_select_normal);
		} else if ("3".equals(routePlanWay)) {
			flagImg1.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg2.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg3.setImageResource(R.drawable.sns_shoot_select_checked);
		}
	}

	/**
	 * Called after routePlanWay changes: refreshes the check marks, closes the popup and re-plans.
	 */
	public void setRouteFlag() {
		fillRouteFlag();
		if (routeWayPopWin != null) {
			routeWayPopWin.dismiss();
		}
		routePlan();
	}

	public void initPopEvents() {
		flagImg1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				routePlanWay = "1";
				setRouteFlag();
			}
		});
		flagImg2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				routePlanWay = "2";
				setRouteFlag();
			}
		});
		flagImg3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				routePlanWay = "3";
				setRouteFlag();
			}
		});
		// The row panels forward taps to their images, so tapping anywhere in a row selects it.
		flagBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flagImg1.performClick();
			}
		});
		flagBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flagImg2.performClick();
			}
		});
		flagBtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flagImg3.performClick();
			}
		});

	}

	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Copies each fix into locData and redraws the location overlay; the map is not recentered
		 * here.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);

			if (mMapView != null) {
				mMapView.refresh();
			}
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Marker type for the selected plan's start and end; the class lets the removal loops tell
	 * these markers apart.
	 */
	class MyRouteOverlay extends ItemizedOverlay<OverlayItem> {

		public MyRouteOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

	}

	class UserListOverlay extends ItemizedOverlay<OverlayItem> {
		public UserListOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * The tapped index is used directly as an index into results, matching the order
		 * invalidateList added items.
		 */
		@Override
		protected boolean onTap(int index) {
			OverlayItem item = getItem(index);
			TPlan tp = results.get(index);
			GeoPoint gp = item.getPoint();
			showTips(tp, gp);
			return true;
		}

		/**
		 * Any map tap hides the popup and removes the plan markers and line; returning false
		 * leaves the tap for other handlers.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
				List<Overlay> lays = mMapView.getOverlays();
				for (int i = 0; i < lays.size(); i++) {
					Overlay lay = lays.get(i);
					if (lay instanceof MyRouteOverlay) {
						lays.remove(i);
						i--;
					} else if (lay instanceof GraphicsOverlay) {
						lays.remove(i);
						i--;
					}
				}
			}
			return false;
		}
	}

	public class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Reports taps on the own-location marker as handled, so nothing else responds to them.
		 */
		@Override
		protected boolean dispatchTap() {
			return true;
		}

	}
}
