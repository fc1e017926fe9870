/*
 * Lets the user choose up to maxThroughPts waypoints and a driving policy for a trip between a
 * start point and an end point passed in the launching Intent, and draws the planned route on a
 * Baidu map. initParams reads the points, the policy and any existing waypoints. initRoute
 * registers a search callback that adds a RouteOverlay and hands the route's ends to
 * MapZoompan.fitPoints with handler, whose what == 1 messages zoom and centre the map. A change to
 * the waypoints or the policy clears the route overlays and runs a new search through fillRoute,
 * directly or via renderAcrossPts. Save returns acrossPts and routePlanWay with result code 12,
 * and back just finishes.
 */
package com.solvevan.pinche.activity.publish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKWpNode;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.AbstractMKSearch;
import com.solvevan.pinche.BaseMapActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.QueryPlaceUI;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.utils.MapZoompan;
import com.solvevan.pinche.utils.RoutePlanSearch;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程途经点设置
 */
public class PublishPincheAcrossActivity extends BaseMapActivity implements IActivity{

	/**
	 * Must not exceed the length of views (four rows), because renderAcrossPts indexes views by
	 * waypoint position. throughBtn refuses to open the place search once this many are chosen.
	 */
	public static final int maxThroughPts = 4;//允许途经点 的数量
	Button buttonRight;
	private  GeoPoint  start;
	private  GeoPoint  end;
	private PlacePoi startPt;
	private PlacePoi endPt;
	Button throughBtn,routePlan1Btn,routePlan2Btn,routePlan3Btn;
	private ArrayList<PlacePoi> acrossPts = null;
	/**
	 * Holds "1", "2" or "3", which fillRoute maps to driving policies and fillContent maps to the
	 * highlighted button. initParams overwrites it from the Intent, and if that extra is absent it
	 * becomes null, so no button is highlighted and no policy is set.
	 */
	private String routePlanWay = "1";
	LinearLayout throughPanel = null;
	View view1,view2,view3,view4;
	View[] views = null;//途经点视图列表列表
	/**
	 * Request code used to match the QueryPlaceUI result in onActivityResult.
	 */
	public final int ACROSS_PT = 7; 
	MKSearch mksearch = null;//百度地图搜索 主控
	/**
	 * Acts only on what == 1, whose obj must be a CenterGeoPointModel. It zooms to the span before
	 * animating to the centre so both ends of the route fit in view.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				BaseMapActivity.CenterGeoPointModel cm = (BaseMapActivity.CenterGeoPointModel) msg.obj;
				GeoPoint centerpt = cm.getCenterGeoPoint();
				mMapView.getController().zoomToSpan(cm.getSpanLatDelta(), cm.getSpanLngDelta());
				mMapView.getController().animateTo(centerpt);
				mMapView.refresh();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_publish_across);
		initParams();
		initViews();
		// initRoute must run before renderAcrossPts, because renderAcrossPts ends in fillRoute,
		// which uses mksearch. initViews must also come first, so the views array and buttons
		// exist when fillContent and renderAcrossPts run.
		initRoute();//路线规划搜索功能初始化
		initEvents();
		fillContent();
		renderAcrossPts();
	}

	/**
	 * 初始化参数
	 */
	public void initParams() {
		Intent intent = getIntent();
		startPt = (PlacePoi) intent.getSerializableExtra("startPt");
		endPt = (PlacePoi) intent.getSerializableExtra("endPt");
		if (startPt != null) {
			start = startPt.toGeoPoint();
		}
		if (endPt != null) {
			end = endPt.toGeoPoint();
		}
		routePlanWay = intent.getStringExtra("routePlanWay");
		// A missing list is replaced with an empty one, so the later size checks, loops and adds
		// need no null check.
		acrossPts = (ArrayList<PlacePoi>) intent.getSerializableExtra("acrossPts");
		if(acrossPts == null){
			acrossPts = new ArrayList<PlacePoi>();
		}
	}
	
	public void initRoute(){
		// Only the first route of the first plan is drawn. The map is then fitted to that route's
		// start and end points.
		mksearch = RoutePlanSearch.getInstance(new AbstractMKSearch() {
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult rs,int num) {
				if (rs != null) {
					RouteOverlay routeOverlay = new RouteOverlay(PublishPincheAcrossActivity.this, mMapView);
					MKRoutePlan mrp = rs.getPlan(0);
					routeOverlay.setData(mrp.getRoute(0));
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();
					GeoPoint start = mrp.getRoute(0).getStart();
					GeoPoint end = mrp.getRoute(0).getEnd();
					GeoPoint[] pts = new GeoPoint[] { start, end };
					MapZoompan.fitPoints(pts, handler);
				}
			}
		});
	}
	
	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("设置途径点");
		buttonRight = (Button)findViewById(R.id.button_right);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setText("保存");
		throughBtn = (Button) findViewById(R.id.add_through_pt_btn);
		routePlan1Btn = (Button) findViewById(R.id.route_plantype1_btn);
		routePlan2Btn = (Button) findViewById(R.id.route_plantype2_btn);
		routePlan3Btn = (Button) findViewById(R.id.route_plantype3_btn);
		throughPanel = (LinearLayout) findViewById(R.id.through_panel);
		// Children 1 to 4 of the panel are the waypoint rows, and views[i] shows acrossPts.get(i).
		// Child 0 is not used here.
		view1 = throughPanel.getChildAt(1);
		view2 = throughPanel.getChildAt(2);
		view3 = throughPanel.getChildAt(3);
		view4 = throughPanel.getChildAt(4);
		views = new View[]{view1,view2,view3,view4};
		mMapView = (MapView) findViewById(R.id.map_view);      
		mMapController = mMapView.getController();
		mMapController.setOverlookingGesturesEnabled(false);
		mMapView.setBuiltInZoomControls(false);
		mMapController.enableClick(true);
        mMapController.setZoom(14);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		routePlan1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(routePlan1Btn,routePlan1Btn,routePlan2Btn,routePlan3Btn);
				routePlanWay = "1";
				clearRouteOverlay();
				fillRoute();
			}
		});
		routePlan2Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(routePlan2Btn,routePlan1Btn,routePlan2Btn,routePlan3Btn);
				routePlanWay = "2";
				clearRouteOverlay();
				fillRoute();
			}
		});
		routePlan3Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(routePlan3Btn,routePlan1Btn,routePlan2Btn,routePlan3Btn);
				routePlanWay = "3";
				clearRouteOverlay();
				fillRoute();
			}
		});
		findViewById(R.id.button_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("acrossPts", acrossPts);
				data.putExtra("routePlanWay", routePlanWay);
				// The caller receives the waypoint list and the chosen policy under these keys
				// with result code 12.
				setResult(12, data);
				finish();
			}
		});
		
		throughBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(acrossPts.size()<maxThroughPts){
					Intent intent = new Intent(PublishPincheAcrossActivity.this,QueryPlaceUI.class);
					startActivityForResult(intent, ACROSS_PT);
				}else{
					showCustomToast("最多只能选择"+maxThroughPts+"个途径点!");
				}
			}
		});
	}
	
	/**
	 * 清空所有路径规划的图层
	 */
	public void clearRouteOverlay(){
		List<Overlay> overlays = mMapView.getOverlays();
		Overlay overlay = null;
		// Removing by index shifts the later overlays left, so i is stepped back to examine the
		// same index again. Example: [A, R1, R2]: removing R1 at 1 gives [A, R2], then i returns
		// to 1 and R2 is removed.
		for(int i=0;i<overlays.size();i++){
			overlay = overlays.get(i);
			if(overlay instanceof RouteOverlay){
				overlays.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * 根据当前 TAB 填充线路
	 */
	public void fillRoute(){
		// 驾车搜索策略
		if("1".equals(routePlanWay)){
			// The mapping is not one to one: "1" gives policy 1, "2" gives 0 and "3" gives 2.
			mksearch.setDrivingPolicy(1);
		}else if("2".equals(routePlanWay)){
			mksearch.setDrivingPolicy(0);
		}else if("3".equals(routePlanWay)){
			mksearch.setDrivingPolicy(2);
		}
		MKPlanNode startPtNode = new MKPlanNode();
		startPtNode.pt = start;
		MKPlanNode endPtNode = new MKPlanNode();
		endPtNode.pt = end;
		ArrayList<MKWpNode> wpNodes = new ArrayList<MKWpNode>();
		if(acrossPts != null){
			MKWpNode mkWp = null;
			// Waypoints are passed in list order, which is the order they were added, less any
			// removed.
			for(PlacePoi poi:acrossPts){
				mkWp = new MKWpNode();
				mkWp.pt = poi.toGeoPoint();
				wpNodes.add(mkWp);
			}
		}
		// The result arrives through the callback registered in initRoute, not as a return value.
		mksearch.drivingSearch("", startPtNode, "", endPtNode, wpNodes);
	}
	
	public void fillContent(){
		if("1".equals(routePlanWay)){
			ViewPaddingUtils.setSelectViewStyle2(routePlan1Btn,routePlan1Btn,routePlan2Btn,routePlan3Btn);
		}else if("2".equals(routePlanWay)){
			ViewPaddingUtils.setSelectViewStyle2(routePlan2Btn,routePlan1Btn,routePlan2Btn,routePlan3Btn);
		}else if("3".equals(routePlanWay)){
			ViewPaddingUtils.setSelectViewStyle2(routePlan3Btn,routePlan1Btn,routePlan2Btn,routePlan3Btn);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// resultCode is not checked. A result counts only when it has data and a non-null "poi"
		// extra.
		if(requestCode==ACROSS_PT && data!= null){
			PlacePoi poi =(PlacePoi) data.getSerializableExtra("poi");
			if(poi != null){
				
				// A new point is rejected, in this order, if it matches the start, the end or any
				// existing waypoint, using PlacePoi.isEquals. Each rejection shows a toast and
				// adds nothing.
				boolean isEquals = poi.isEquals(startPt);
				if(isEquals){
					showCustomToast("途径点不能与起点一致!");
					return;
				}
				isEquals = poi.isEquals(endPt);
				if(isEquals){
					showCustomToast("途径点不能与终点一致!");
					return;
				}
				
				for(PlacePoi p:acrossPts){
					boolean equals = poi.isEquals(p);
					if(equals){
						showCustomToast("途径点不能存在重复!");
						return;
					}
				}
				acrossPts.add(poi);
				// Old route overlays are cleared before renderAcrossPts, whose fillRoute call adds
				// the new route.
				clearRouteOverlay();
				renderAcrossPts();
			}
		}
	}
	
	/**
	 * 渲染途径点
	 */
	private void renderAcrossPts() {
		int len = acrossPts.size();
		for(int i=0;i<len;i++){
			final PlacePoi p = acrossPts.get(i);
			final View view = views[i];
			Button acrossBtn = (Button) view.findViewById(R.id.throughpt_btn);
			acrossBtn.setText(p.name);
			view.findViewById(R.id.more_through_img).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by object, and the re-render shifts the remaining points up one row.
					// Example: removing B from [A, B, C] makes rows 0 and 1 show A and C and hides
					// row 2.
					acrossPts.remove(p);
					clearRouteOverlay();
					renderAcrossPts();
				}
			});
			view.setVisibility(View.VISIBLE);
		}
		// Hides the rows beyond the current count, so a row left over from a removed waypoint
		// disappears.
		for(int i=len;i<maxThroughPts;i++){
			View view = views[i];
			view.setVisibility(View.GONE);
		}
		// Ending here makes every render start a new route search. onCreate relies on this to draw
		// the first route.
		fillRoute();
	}
}
