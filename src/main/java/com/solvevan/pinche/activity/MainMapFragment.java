/*
 * Runs the home map screen where a rider picks a trip start and end point, then searches rides or
 * publishes a plan. Baidu location fixes arrive in MyLocationListenner, which centres the map and
 * offers the first candidate point. Map drags and zooms post a delayed REQ_ADDR message. Its
 * handler reverse-geocodes the point under the centre pin and stores the candidate as the tag of
 * loadAddressTv. Confirming, a place search result or the current-location button copies a
 * candidate into startPt/startPoi or endPt/endPoi, with setPointType choosing which one. Marker
 * overlays are rebuilt by type after each change.
 */
package com.solvevan.pinche.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.AbstractMKSearch;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.BaseMapFragment;
import com.solvevan.pinche.PincheApplication;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.interperson.MyRecentChatUI;
import com.solvevan.pinche.activity.publish.PublishPincheStep1Activity;
import com.solvevan.pinche.activity.query.PincheListActivity;
import com.solvevan.pinche.entity.BaiduGeoCoder;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.net.HttpCallback;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The whole layout is inflated once in onCreate and the same view is returned from onCreateView,
 * so every view field here is bound before the fragment's view is created.
 */
public class MainMapFragment extends BaseMapFragment {
	
	Activity ctx;
	
	LayoutInflater layoutInflater = null;
	
	View layout = null;

	View currentLocBtn,historyBtn,clearBtn;
	
	ImageView iconCenter;
	
	Button findPincheBtn,locationConfirmBtn;
	
	View endptClearImg;
	
	RelativeLayout startptView;
	
	RelativeLayout endptView;
	
	TextView locationStartPtTv,locationEndPtTv;
	
	/**
	 * Filled with the display metrics in onCreate and handed to GenRandomPoint when random icons
	 * are placed.
	 */
	DisplayMetrics dm = new DisplayMetrics();
	
	Button publishPlanBtn;
	
	//地址加载提示面板
	View loadaddressPanel;
	ImageView loadingImg;
	TextView loadNameTv;
	TextView loadAddressTv; 
	
	/**
	 * Guards the pre-draw listener so the pin and map positions are measured only on the first
	 * draw pass.
	 */
	boolean isMeasured = false;
	
	/**
	 * Pixel bounds of the map view, captured in onWindowFocusChanged and passed to GenRandomPoint.
	 */
	int mapViewTop,mapViewBottom;
	
	/**
	 * Pixel position just above the bottom of the centre pin; it stays 0,0 until the first
	 * pre-draw, and every reverse-geocode and nearby search projects it into a map point.
	 */
	int x,y;
	
	LocationClient mLocClient;
    //定位监听
    MyLocationListenner myListener = new MyLocationListenner();
    
    //定位图层
    LocationOverlay myLocationOverlay;
    
    boolean isToLocation = false;
    
    //是否是第一次开始定位，初始化为是
    boolean isFristLoc = true;
    //开始点的地图点
    GeoPoint startPt;
    //终点的地图点
    GeoPoint endPt;
    //在地图层中加入定位图标及方向图标
    LocationData locData = null;
    
    //请求返回的定位开始点
    PlacePoi startPoi = new PlacePoi();
    //请求返回的定位终点
    PlacePoi endPoi = new PlacePoi();
    
    //标记，当前设置点的类型，默认为开始点
    SetPointType setPointType = SetPointType.start;
    
    /**
     * start and end mean that point is being edited and the centre pin shows its large icon;
     * complete hides the pin, and map moves then post no address lookup.
     */
    public enum SetPointType{start,end,complete}
    
    /**
     * Request codes for QueryPlaceUI, matched in onActivityResult to decide which point the
     * returned place fills.
     */
    final int SET_STARTPT = 11; 
    final int SET_ENDPT = 12;
    
    /**
     * POI search used only to scatter the decorative car and person icons; its results arrive in
     * the listener set in initEvents.
     */
    MKSearch geoSearch;
    
    /**
     * 当前缩放级别
     */
    public float zoom = 14;
    
 
    /**
     * Created anew in fillRandomIcon before each nearby search, and read by onGetPoiResult, which
     * relies on it having been set before the search it answers.
     */
    GenRandomPoint genRandomPt = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	ctx = getActivity();
    	layoutInflater = LayoutInflater.from(getActivity());
    	// Inflated here with no parent so that initView and initEvents can look up views during
    	// onCreate; findViewById below resolves against this layout.
    	layout = layoutInflater.inflate(R.layout.activity_main, null);
    	
    	// The static point list is emptied so that icons from an earlier instance of this screen
    	// do not count toward the cap on random icons.
    	GenRandomPoint.points.clear();
		
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
        initView();
        
        initEvents();
        
        // Asks for an immediate fix instead of waiting for the first 15 s scan period.
        fillContent();
		
		// Resets a static field of QueryPlaceUI each time this screen is created.
		QueryPlaceUI.preCityName = "";
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle bundle) {
		// View positions are only known once the layout is drawn, so the pin coordinates are
		// measured from a pre-draw callback.
		getViewDrawListener();
		return layout;
	}
   
   public void getViewDrawListener(){
	   ViewTreeObserver observer = layout.getViewTreeObserver();//获得ViewTreeObserver对象
	   observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
		   public boolean onPreDraw() {
			   // Runs the measurement once; returning true lets every draw pass go ahead.
			   if(!isMeasured){
				   isMeasured = true;
				   onWindowFocusChanged(true);
			   }
		   	return true;
		   }
	   });
   }
   
   /**
    * Scopes lookups to the inflated layout, which works before onCreateView has returned the view
    * to the framework.
    */
   public View findViewById(int resId){
	   return layout.findViewById(resId);
   }
   
   /**
    * 初始化ui
    */
   private void initView(){
	   
	   unReadMsgImg = (ImageView) findViewById(R.id.unread_img);
	   
	   //提示加载组件
	   loadaddressPanel = findViewById(R.id.load_address_panel);
	   loadingImg = (ImageView)findViewById(R.id.loading_img);
	   loadNameTv = (TextView) findViewById(R.id.load_name);
	   loadAddressTv = (TextView) findViewById(R.id.load_address);
	   
	   currentLocBtn = findViewById(R.id.current_location_btn);
	   historyBtn = findViewById(R.id.history_btn);
	   clearBtn = findViewById(R.id.clear_btn);
	   iconCenter = (ImageView)findViewById(R.id.icon_center);
	   
	   findPincheBtn = (Button)findViewById(R.id.route_start_btn);
	   startptView = (RelativeLayout)findViewById(R.id.startpt_panel);
	   endptView = (RelativeLayout)findViewById(R.id.endpt_panel);
	   endptClearImg = (ImageView)findViewById(R.id.clear_endpt_img);
	   locationConfirmBtn = (Button)findViewById(R.id.location_confirm_btn);
	   
	   publishPlanBtn = (Button)findViewById(R.id.publishplan_btn);
	   
     //地图组件
       mMapView = (MapView)findViewById(R.id.map_view);
       mMapController = mMapView.getController();
       mMapController.setOverlookingGesturesEnabled(false);
       //关闭内置缩放控件
       mMapView.setBuiltInZoomControls(false);
       mMapController.enableClick(true);
       // Starts at the value of the zoom field, so the status listener measures the first zoom
       // gesture against the same level.
       mMapController.setZoom(zoom); 
       
       locationStartPtTv = (TextView)findViewById(R.id.location_address_tv);
       locationEndPtTv = (TextView)findViewById(R.id.location_end_address_tv);
       
       //开启定位
       mLocClient = new LocationClient(getActivity());
       locData = new LocationData();
       // 注册定位监听函数
       mLocClient.registerLocationListener( myListener );
       //定位设置项
       LocationClientOption option = new LocationClientOption();
       option.setOpenGps(true);				//打开gps
       // Fixes come in bd09ll coordinates, the same system used to build every GeoPoint in this
       // class.
       option.setCoorType("bd09ll");		//设置坐标类型
       option.setIsNeedAddress(true);
       option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
       // A 15000 ms scan span makes the client deliver a new fix to MyLocationListenner about
       // every 15 seconds.
       option.setScanSpan(1000 * 15);
       
       mLocClient.setLocOption(option);
       mLocClient.start();
       
     //定位图层初始化
       myLocationOverlay = new LocationOverlay(mMapView);
       myLocationOverlay.setData(locData);
       mMapView.getOverlays().add(myLocationOverlay);
       myLocationOverlay.enableCompass();
       
       // Restores the fix saved by the listener on its first location of a previous run, so the
       // map opens near it; only lat is checked because both keys are written together.
       String lat = SharedPreferencesUtil.getString("the_last_location_lat", "");
       String lng = SharedPreferencesUtil.getString("the_last_location_lng", "");
       
       if(StringUtils.isNotBlank(lat)){
    	   // Degrees are scaled to integer micro-degrees: a lat of 31.2304 becomes 31230400.
    	   GeoPoint pt = new GeoPoint((int)(Double.parseDouble(lat) * 1E6),
    				(int)(Double.parseDouble(lng) * 1E6));
    	   mMapView.getController().setCenter(pt);
       }
       
       mMapView.refresh();
   }
   
  
   
   
   /**
    * 心跳图标动画
    */
   private void playHeartbeatAnimation(){
	   // The pin moves up 30 px and 1 px right over 200 ms, then the reverse repeat brings it
	   // back, so it hops once each time an address lookup starts.
	   AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation ani = new TranslateAnimation(0,1,0,-30);
        ani.setRepeatMode(Animation.REVERSE);
        ani.setRepeatCount(1);
        animationSet.addAnimation(ani);
        animationSet.setDuration(200);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
			
		});
        iconCenter.startAnimation(animationSet);
   }
   
   /**
    * 地图视图中浮标
    *
    */
   public class StartPtOverlay extends ItemizedOverlay{
		public StartPtOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
	}
   public class EndPtOverlay extends ItemizedOverlay{
		public EndPtOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
	}
   public class RandomOverlay extends ItemizedOverlay{
	   public RandomOverlay(Drawable defaultMarker, MapView mapView) {
		   super(defaultMarker, mapView);
	    }
   }
  
   
   
   /**
    * 定位图层
    *
    */
   public class LocationOverlay extends MyLocationOverlay{
		public LocationOverlay(MapView mapView) {
			super(mapView);
		}
	   /**
	    * Reports a tap on the location marker as handled, so tapping it has no further effect.
	    */
	   @Override
	   protected boolean dispatchTap() {
		   return true;
	   }
	}
   
  /**
   * 确认点
   */
   private void locationConfirm(){
	   // The candidate to confirm is whatever PlacePoi is stored as the tag of loadAddressTv, set
	   // by the geocode handler, the first fix, the current-location button or the point
	   // switchers.
	   if(setPointType == SetPointType.start){
		   PlacePoi tempPoi = (PlacePoi) loadAddressTv.getTag();
		   // A null tag, after a failed lookup or a cleared end point, makes the confirm do
		   // nothing.
		   if(tempPoi != null){//点击"确认"时，获取到选中的定位点
			   // A reverse-geocoded spot with no nearby name is labelled by its address.
			   if(StringUtils.isBlank(tempPoi.name)){
				   tempPoi.name = tempPoi.address;
			   }
			   this.startPt = tempPoi.toGeoPoint();
			   startPoi.lat = tempPoi.lat; 
			   startPoi.lng = tempPoi.lng; 
			   startPoi.cityname = tempPoi.cityname;  
			   startPoi.name =tempPoi.name;
			   startPoi.address = tempPoi.address;
			   
			   locationStartPtTv.setText(tempPoi.name);
			   
			   //先移除覆盖层，再新建后添加
				List<Overlay> overlays = mMapView.getOverlays();
			   // After a removal the next overlay slides into index i, so i is stepped back;
			   // without it, two adjacent start overlays at 2 and 3 would leave the one at 3 in
			   // place.
			   for(int i = 0 ;i< overlays.size();i++){
				   Overlay lay = overlays.get(i);
				   if(lay instanceof StartPtOverlay){
					   overlays.remove(i);
					   i--;
				   }
			   }
			   
			   enableFindBtn();
			   
			   // Either way the start marker is redrawn: clickEndPt draws it because the mode is
			   // still start, while markStartPoint draws it and ends editing.
			   if(endPt == null){
				   clickEndPt();
			   }else{
				   markStartPoint();
			   }
			   showCustomToast("起点设置完成!");
		   }
	   }else if(setPointType == SetPointType.end){
		   PlacePoi tempPoi = (PlacePoi) loadAddressTv.getTag();
		   if(tempPoi != null){//点击"确认"时，获取到选中的定位点
			   if(StringUtils.isBlank(tempPoi.name)){
				   tempPoi.name = tempPoi.address;
			   }
			   this.endPt = tempPoi.toGeoPoint();
			   endPoi.lat = tempPoi.lat; 
			   endPoi.lng = tempPoi.lng; 
			   endPoi.cityname = tempPoi.cityname;  
			   endPoi.name =tempPoi.name;
			   endPoi.address = tempPoi.address;
			   locationEndPtTv.setText(tempPoi.name);
			   
			   // The publish button only looks enabled when a start exists too; its click handler
			   // still checks both points.
			   if(startPt != null){
					enablePublishBtn(true);
				}else{
					enablePublishBtn(false);
				}
			   
			   // Both points are now chosen, so later map moves stop triggering address lookups.
			   setPointType = SetPointType.complete;
			   
			   //先移除覆盖层，再新建后添加
				List<Overlay> overlays = mMapView.getOverlays();
			   for(int i = 0 ;i< overlays.size();i++){
				   Overlay lay = overlays.get(i);
				   if(lay instanceof EndPtOverlay){
					   overlays.remove(i);
					   i--;
				   }
			   }
			   
			   if(endPt != null){
				   EndPtOverlay overlay = new EndPtOverlay(ctx.getResources().getDrawable( R.drawable.icon_end_middle_pt), mMapView);
					OverlayItem item = new OverlayItem(endPt, "", "");
					item.setMarker(ctx.getResources().getDrawable( R.drawable.icon_end_middle_pt));
					overlay.addItem(item);
					mMapView.getOverlays().add(overlay);
					
					mMapView.refresh();
			   }
			   
			   endptView.setBackgroundResource(R.drawable.button_gray);
			   locationConfirmBtn.setVisibility(View.GONE);
			   iconCenter.setImageResource(R.drawable.transparent);
			   
			   loadaddressPanel.setVisibility(View.GONE);
			   showCustomToast("终点设置完成!");
		   }
	   }
   }
   
   /**
    * Replaces any start marker with one at startPt, then leaves edit mode: the pin turns
    * transparent, both panels turn gray and the address panel hides.
    */
   private void markStartPoint(){
	   List<Overlay> overlays = mMapView.getOverlays();
	   
	   for(int i = 0 ;i< overlays.size();i++){
		   Overlay lay = overlays.get(i);
		   if(lay instanceof StartPtOverlay){
			   overlays.remove(i);
			   i--;
		   }
	   }
	   if(startPt != null){
		   StartPtOverlay overlay = new StartPtOverlay(ctx.getResources().getDrawable( R.drawable.icon_start_middle_pt), mMapView);
			OverlayItem item = new OverlayItem(startPt, "", "");
			item.setMarker(ctx.getResources().getDrawable( R.drawable.icon_start_middle_pt));
			overlay.addItem(item);
			mMapView.getOverlays().add(overlay);
			
			mMapView.refresh();
	   }
			   
		   iconCenter.setImageResource(R.drawable.transparent);
		   iconCenter.setVisibility(View.VISIBLE);
		   
		   endptView.setBackgroundResource(R.drawable.button_gray);
		   startptView.setBackgroundResource(R.drawable.button_gray);
		   loadaddressPanel.setVisibility(View.GONE);
		   setPointType = SetPointType.complete;
   }
   
   /**
    * Background drawables can replace a view's padding, so the padding is read before the
    * background change and put back after it.
    */
   public void enableFindBtn(){
	   findPincheBtn.setEnabled(true);
	   findPincheBtn.setTextColor(ctx.getResources().getColor(R.color.white));
	   ViewPaddingUtils.Padding padding = ViewPaddingUtils.getViewPadding(findPincheBtn);
	   findPincheBtn.setBackgroundResource(R.drawable.button_setting_orange);
	   ViewPaddingUtils.setViewPadding(findPincheBtn,padding);
   }
   
   /**
    * Only restyles the button between the active and gray look; enabling a click is not involved.
    */
   public void enablePublishBtn(boolean flag){
	   
	   if(flag){
		   publishPlanBtn.setTextColor(ctx.getResources().getColor(R.color.white));
		   ViewPaddingUtils.Padding padding = ViewPaddingUtils.getViewPadding(publishPlanBtn);
		   publishPlanBtn.setBackgroundResource(R.drawable.button_operation_min_style);
		   ViewPaddingUtils.setViewPadding(publishPlanBtn,padding);
	   }else{
		   publishPlanBtn.setTextColor(ctx.getResources().getColor(R.color.black));
		   ViewPaddingUtils.Padding padding = ViewPaddingUtils.getViewPadding(publishPlanBtn);
		   publishPlanBtn.setBackgroundResource(R.drawable.button_gray_backgroup);
		   ViewPaddingUtils.setViewPadding(publishPlanBtn,padding);
	   }
   }
   
   
   public void initEvents(){
	   
	   geoSearch = new MKSearch();
	   // The search shares the application's map manager; results come back to this listener.
	   geoSearch.init(((PincheApplication)getActivity().getApplication()).mBMapManager, new AbstractMKSearch(){
		   @Override
	        public void onGetPoiResult(MKPoiResult result, int type, int iError) {
	        	// A non-zero error code, a null result or zero POIs leaves the map unchanged.
	        	if((iError == 0) && result != null){
	        		if(result.getCurrentNumPois() > 0){
	        			
	        			ArrayList<MKPoiInfo> posList = result.getAllPoi();
	        			 
	                	if(posList != null){
		        			
		    				RandomOverlay overlay = new RandomOverlay(ctx.getResources().getDrawable( R.drawable.icon_map_car), mMapView);
		        			
		        			Random random = new Random();
		        			
		        			int size = posList.size();
		        			
		        			// Caps the total count at 25: if checkPoints() returns 5 then at most
		        			// 20 of this page are added, and a page of 10 is added whole.
		        			int hasSize = genRandomPt.checkPoints();
		        			
		        			int maxSize = 25 - hasSize;
		        			
		        			if(size > maxSize){
		        				size = maxSize;
		        			}
		        			
		        			for (int i=0; i<size; i++){
		        				
		        				MKPoiInfo info = posList.get(i);
		        				
		        				OverlayItem item = new OverlayItem(info.pt, "",
										"");
		        				// Each icon is randomly a car or a person.
		        				item.setMarker(ctx.getResources().getDrawable(random.nextBoolean()? R.drawable.icon_map_car_main : R.drawable.icon_map_person));
								overlay.addItem(item);
								
								// Added points go into the static list, so the next checkPoints()
								// call counts them.
								GenRandomPoint.points.add(info.pt);
		        			}
		        			
		        			mMapView.getOverlays().add(overlay);
							mMapView.refresh();
							
							// Only the first page of results requests page 2, since fillRandomIcon
							// resets the flag; the page 2 result then asks for no more.
							if(!isSecondPage){
								isSecondPage = true;
								geoSearch.goToPoiPage(2);
							}
		        		}
	        		}
	        	}
	        }
	   });
	   
	   //切换起点终点
	   this.findViewById(R.id.switch_address_btn).setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   // The two PlacePoi objects and the two GeoPoints are swapped as references, so each
			   // pair stays matched.
			   PlacePoi temp = endPoi;
				   endPoi = startPoi;
				   startPoi = temp;
				   GeoPoint gtemp = endPt;
				   endPt = startPt;
				   startPt = gtemp;
				   
					List<Overlay> overlays = mMapView.getOverlays();
					//先移除覆盖层，再新建后添加
					for(int i = 0 ;i< overlays.size();i++){
						Overlay lay = overlays.get(i);
						if(lay instanceof StartPtOverlay){
							overlays.remove(i);
							i--;
						}
						if(lay instanceof EndPtOverlay){
							overlays.remove(i);
							i--;
						}
					}
					
					if(startPt != null){
						StartPtOverlay overlay = new StartPtOverlay(ctx.getResources().getDrawable( R.drawable.icon_start_middle_pt), mMapView);
						OverlayItem item = new OverlayItem(startPt, "", "");
						item.setMarker(ctx.getResources().getDrawable( R.drawable.icon_start_middle_pt));
						overlay.addItem(item);
						mMapView.getOverlays().add(overlay);
						
						mMapView.refresh();
					}
				   
					if(endPt != null){
						EndPtOverlay overlay = new EndPtOverlay(ctx.getResources().getDrawable( R.drawable.icon_end_middle_pt), mMapView);
						OverlayItem item = new OverlayItem(endPt, "", "");
						item.setMarker(ctx.getResources().getDrawable( R.drawable.icon_end_middle_pt));
						overlay.addItem(item);
						mMapView.getOverlays().add(overlay);
						
						mMapView.refresh();
					}
					
				   // A missing point shows its prompt text, and a point with a blank name shows
				   // its address.
				   if(startPt != null){
					   if(StringUtils.isNotBlank(startPoi.name)){
						   locationStartPtTv.setText(startPoi.name); 
					   }else{
						   locationStartPtTv.setText(startPoi.address); 
					   }
				   }else{
					   locationStartPtTv.setText("请输入您的出发地(必填)"); 
				   }
				   if(endPt != null){
					   if(StringUtils.isNotBlank(endPoi.name)){
						   locationEndPtTv.setText(endPoi.name); 
					   }else{
						   locationEndPtTv.setText(endPoi.address); 
					   }
				   }else{
					   locationEndPtTv.setText("不填则代表终点为任何地方"); 
				   }
				  
				  // After the swap the other point is edited; in complete mode no point is
				  // selected.
				  if(setPointType == SetPointType.start){
						clickEndPt();
					}else if(setPointType == SetPointType.end){
						clickStartPt();
					}
		   }
		});
	   
	   this.findViewById(R.id.chat_btn).setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   Intent intent = new Intent(getActivity(),MyRecentChatUI.class);
			   startActivity(intent);
		   }
		});
	   
	   publishPlanBtn.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   
			   // Checks run in order: start set, start city present, end set, end city present,
			   // then distance; the first failure shows a toast and the publish screen does not
			   // open.
			   Intent intent = new Intent(getActivity(),PublishPincheStep1Activity.class);
			   
			   if(startPt != null){
				   
				   PlacePoi start = new PlacePoi();
				   start.lat = startPt.getLatitudeE6() * 1.0 / 1E6; 
				   start.lng = startPt.getLongitudeE6() * 1.0 / 1E6; 
				   start.cityname = startPoi.cityname;  
				   start.name = startPoi.name;
				   if(StringUtils.isBlank(start.cityname)){
					   showCustomToast("起点城市代码为空!");
				   }else{
					   intent.putExtra("startPt", start);
					   
					   if(endPt != null){
						   
						   PlacePoi end = new PlacePoi();
						   end.lat = endPt.getLatitudeE6() * 1.0 / 1E6; 
						   end.lng = endPt.getLongitudeE6() * 1.0 / 1E6; 
						   end.cityname = endPoi.cityname;  
						   end.name = endPoi.name;
						   
						   if(StringUtils.isBlank(end.cityname)){
							   showCustomToast("终点城市代码为空!");
						   }else{
							   intent.putExtra("endPt", end);
							   
							   // DistanceUtil returns metres, so endpoints 320 m apart are
							   // rejected and 800 m apart proceed.
							   if(DistanceUtil.getDistance(startPt, endPt) < 500){
								   showCustomToast("请起点终点距离太近!");
							   }else{
								   startActivity(intent);
							   }
						   }
						   
					   }else{
						   showCustomToast("请先设置终点!");
					   }
				   }
			   }else{
				   showCustomToast("请先设置起点!");
			   }
			   
		   }
	});
	  
	   
	   findPincheBtn.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   // Searching needs only a start; the end extra is added only when an end point
			   // exists.
			   Intent intent = new Intent(getActivity(),PincheListActivity.class);
			   if(startPt != null){
				   
				   PlacePoi start = new PlacePoi();
				   start.lat = startPt.getLatitudeE6() * 1.0 / 1E6; 
				   start.lng = startPt.getLongitudeE6() * 1.0 / 1E6; 
				   start.cityname = startPoi.cityname;  
				   start.address = startPoi.address; 
				   start.name = startPoi.name;
				   intent.putExtra("startPt", start);
				   
				   if(endPt != null){
					   
					   PlacePoi end = new PlacePoi();
					   end.lat = endPt.getLatitudeE6() * 1.0 / 1E6; 
					   end.lng = endPt.getLongitudeE6() * 1.0 / 1E6; 
					   end.cityname = endPoi.cityname;  
					   end.address = endPoi.address; 
					   end.name = endPoi.name;
					   
					   intent.putExtra("endPt", end);
				   }
				   
				   startActivity(intent);
			   }else{
				   showCustomToast("请先设置起点!");
			   }
		   }
		});
	   
	   //起点相关-------------------------------------------------------------：确认
       locationConfirmBtn.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
				   locationConfirm();
		   }
		});
	   
       endptClearImg.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   // Setting the mode to end before calling clickStartPt makes it switch to start
			   // editing instead of opening the place search.
			   endPt = null;
			   endPoi.reset();
			   setPointType = SetPointType.end;
			   loadAddressTv.setTag(null);
			   
			   List<Overlay> overlays = mMapView.getOverlays();
				for(int i = 0 ;i< overlays.size();i++){
					Overlay lay = overlays.get(i);
					if(lay instanceof EndPtOverlay){
						overlays.remove(i);
						i--;
					}
				}
			mMapView.refresh();
			   
			   locationEndPtTv.setText("不填则代表终点为任何地方");
			   clickStartPt();
			   
			   enablePublishBtn(false);
		   }
		});
       
       currentLocBtn.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   // location is null until the first fix arrives, so the button does nothing before
			   // then.
			   if(location != null){
				   GeoPoint cp = new GeoPoint(
					(int) (location.getLatitude() * 1e6), (int) (location
							.getLongitude()* 1e6)); 
				   mMapController.animateTo(cp);
				   String address = location.getAddrStr();
				   
				   if(setPointType == SetPointType.start){
					   startPt = cp;
					   locationStartPtTv.setText(address); 
					   startPoi.lat = cp.getLatitudeE6() * 1.0 / 1E6; 
					   startPoi.lng = cp.getLongitudeE6() * 1.0 / 1E6; 
					   startPoi.address = address;  
					   startPoi.name = address;
					   startPoi.cityname = location.getCity();
					   loadNameTv.setVisibility(View.GONE);
					   // Long addresses are cut to 18 characters plus "...", so a 25-character
					   // address shows as 21 characters.
					   if(StringUtils.isNotBlank(address) && address.length() > 18){
						   loadAddressTv.setText(address.substring(0,18) + "...");
					   }else{
						   loadAddressTv.setText(address);
					   }
					   loadAddressTv.setTag(startPoi); 
					   
					   enableFindBtn();
				   }else if(setPointType == SetPointType.end){
					   endPt = cp;
					   locationEndPtTv.setText(address); 
					   endPoi.lat = cp.getLatitudeE6() * 1.0 / 1E6; 
					   endPoi.lng = cp.getLongitudeE6() * 1.0 / 1E6; 
					   endPoi.address = address;
					   endPoi.name = address;
					   endPoi.cityname = location.getCity();
					   loadNameTv.setVisibility(View.GONE);
					   if(StringUtils.isNotBlank(address) && address.length() > 18){
						   loadAddressTv.setText(address.substring(0,18) + "...");
					   }else{
						   loadAddressTv.setText(address);
					   }
					   loadAddressTv.setTag(endPoi);
					   enablePublishBtn(true);
				   }
			   }
		   }
		});
       
       mMapView.regMapStatusChangeListener(new MKMapStatusChangeListener(){
			@Override
			public void onMapStatusChange(MKMapStatus status) {
				float mZoom = status.zoom;
				// Only a change larger than 0.02 zoom levels counts, as from 14 to 14.5; smaller
				// changes and complete mode post nothing.
				if(Math.abs(zoom - mZoom) > 0.02 && setPointType != SetPointType.complete){
					iconCenter.setImageResource(SetPointType.start == setPointType
							? R.drawable.icon_start_large_pt : R.drawable.icon_end_large_pt); 
					zoom = mZoom;
					// Removing queued messages first means only the last gesture within 700 ms
					// starts a lookup; the "zoom" object tells the handler not to refresh random
					// icons.
					handler.removeMessages(REQ_ADDR);
					Message msg = handler.obtainMessage(REQ_ADDR, "zoom");
					handler.sendMessageDelayed(msg, 700); 
				}
			}
	   });
       
       mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					xStart = event.getX(); 
					yStart = event.getY(); 
				}else if (MotionEvent.ACTION_UP == event.getAction()) {
				    // A finger movement over 15 px on either axis counts as a drag; shorter
				    // touches are treated as taps and start no lookup.
				    if(Math.abs(xStart - event.getX()) > 15 || Math.abs(yStart - event.getY()) > 15){
				    	if(setPointType != SetPointType.complete){
					    	iconCenter.setImageResource(SetPointType.start == setPointType
									? R.drawable.icon_start_large_pt : R.drawable.icon_end_large_pt); 
					    	
					    	handler.removeMessages(REQ_ADDR);
							Message msg = handler.obtainMessage(REQ_ADDR);
							handler.sendMessageDelayed(msg, 700);
				    	}
					}
				}
				// Returning false passes every event on to the map view, so panning and zooming
				// still work.
				return false;
			}
		});
       
       //设置起点
       startptView.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   clickStartPt();
		   }
	   });
       
       //设置终点
       endptView.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   clickEndPt();
		   }
	   });
   }
   
   float xStart,xEnd;
	float yStart,yEnd;
   
   final int REQ_ADDR = 5;
   
   /**
    * Handles REQ_ADDR: projects the pin-tip pixel to a map point, shows the loading panel and
    * reverse-geocodes that point.
    */
   Handler handler = new Handler(){
   	public void handleMessage(Message msg) {
   		super.handleMessage(msg);
   		if(msg.what == REQ_ADDR){
   			// The object is null for drag messages and "zoom" for zoom messages.
   			final String zoomStr = (String)msg.obj;
   			final GeoPoint pt = mMapView.getProjection().fromPixels(x, y);
   			
   			playHeartbeatAnimation();
			loadaddressPanel.setVisibility(View.VISIBLE);
			loadingImg.setVisibility(View.VISIBLE);
			loadNameTv.setVisibility(View.GONE);
			loadAddressTv.setText("加载中...");
   			
   			// On success params[0] holds the response text that BaiduGeoCoder parses; the result
   			// becomes the new confirm candidate.
   			getAddr(pt, new HttpCallback(){
				@Override
				public void callback(boolean flag, String... params) {
					
					// If editing ended while the lookup was running, the panel is just hidden and
					// the result is dropped.
					if(setPointType == SetPointType.complete){
						loadaddressPanel.setVisibility(View.GONE);
					}else{
						loadingImg.setVisibility(View.GONE);
						if(flag){
							String content = params[0];
							// Results are discarded until the first location fix has been handled,
							// so the first fix's address is not replaced by a lookup.
							if(!isFristLoc){
								
								BaiduGeoCoder coder = new BaiduGeoCoder(content);
								String name = coder.business;
								// The nearest POI's name is preferred over the business-area name.
								if(coder.nearestPoi != null){
									name = coder.nearestPoi.name;
								}
								PlacePoi tempPoi = new PlacePoi();
								tempPoi.lat = pt.getLatitudeE6() * 1.0 / 1E6; 
								tempPoi.lng = pt.getLongitudeE6() * 1.0 / 1E6;
								tempPoi.name = name;
								tempPoi.address = coder.address;
								tempPoi.cityname = coder.cityname;
								
								loadAddressTv.setTag(tempPoi);
								
								loadNameTv.setText(name);
								loadNameTv.setVisibility(View.VISIBLE);  
								
								loadAddressTv.setText(coder.getShortAddress());
								loadAddressTv.setVisibility(View.VISIBLE); 
								
								locationConfirmBtn.setVisibility(View.VISIBLE);
								
								// Random icons are refreshed after drags only; zoom-triggered
								// lookups skip it.
								if(StringUtils.isBlank(zoomStr)){
									//触发遮罩请求动作
									fillRandomIcon();
								}
								
							}
						}else{
							
							// A failed lookup clears the candidate and hides the confirm button,
							// so a stale point cannot be confirmed.
							loadAddressTv.setTag(null);
							
							loadAddressTv.setText("获取失败");
							
							loadNameTv.setVisibility(View.GONE);
							
							locationConfirmBtn.setVisibility(View.GONE);
							
							loadAddressTv.setVisibility(View.VISIBLE);
							
						}
					}
					
				}
			}); 
   		}
   	}
   };
   
   /**
    * Set false before each nearby search and true once page 2 has been requested.
    */
   boolean isSecondPage = false;
   
   /**
    * The first click switches to start editing and shows the saved start; a click while already
    * editing the start opens the place search instead.
    */
   private void clickStartPt(){
	   if(setPointType != SetPointType.start){
		   List<Overlay> overlays = mMapView.getOverlays();
			for(int i = 0 ;i< overlays.size();i++){
				Overlay lay = overlays.get(i);
				if(lay instanceof StartPtOverlay){
					overlays.remove(i);
					i--;
				}
			}
			if(endPt != null){
				EndPtOverlay overlay = new EndPtOverlay(ctx.getResources().getDrawable( R.drawable.icon_end_middle_pt), mMapView);
				OverlayItem item = new OverlayItem(endPt, "", "");
				item.setMarker(ctx.getResources().getDrawable( R.drawable.icon_end_middle_pt));
				overlay.addItem(item);
				mMapView.getOverlays().add(overlay);
				
				mMapView.refresh();
			}
			  
			iconCenter.setImageResource(R.drawable.icon_start_large_pt);
			iconCenter.setVisibility(View.VISIBLE);
			startptView.setBackgroundResource(R.drawable.button_white);
			endptView.setBackgroundResource(R.drawable.button_gray);
			mMapController.animateTo(startPt);
			
			// With a start already chosen, it becomes the confirm candidate again.
			if(startPt != null){
				loadAddressTv.setTag(startPoi);
				
				loadNameTv.setVisibility(View.VISIBLE);
				loadNameTv.setText(startPoi.name);
				
				loadAddressTv.setText(startPoi.shortAddress());
			}
	   }else{
		   Intent intent = new Intent(getActivity(),QueryPlaceUI.class);
		   intent.putExtra("point", startPoi);
		   startActivityForResult(intent, SET_STARTPT);
	   }
	   // The mode ends as start on both paths.
	   setPointType = SetPointType.start;
   }
   /**
    * 点击终点
    */
   private void clickEndPt(){
	   // Mirrors clickStartPt for the end point; when no end address is known the candidate is
	   // cleared and the prompt says any destination is allowed.
	   if(setPointType != SetPointType.end){
		   List<Overlay> overlays = mMapView.getOverlays();
			for(int i = 0 ;i< overlays.size();i++){
				Overlay lay = overlays.get(i);
				if(lay instanceof EndPtOverlay){
					overlays.remove(i);
					i--;
				}
			}
			if(startPt != null){
				StartPtOverlay overlay = new StartPtOverlay(ctx.getResources().getDrawable( R.drawable.icon_start_middle_pt), mMapView);
				OverlayItem item = new OverlayItem(startPt, "", "");
				item.setMarker(ctx.getResources().getDrawable( R.drawable.icon_start_middle_pt));
				overlay.addItem(item);
				mMapView.getOverlays().add(overlay);
				
				mMapView.refresh();
			}
			  
			iconCenter.setImageResource(R.drawable.icon_end_large_pt);
			iconCenter.setVisibility(View.VISIBLE);
			endptView.setBackgroundResource(R.drawable.button_white);
			startptView.setBackgroundResource(R.drawable.button_gray);
			
			if(endPt != null){
				if(endPoi != null){
					locationEndPtTv.setText(""+endPoi.address); 
				}
			}else{
			    locationEndPtTv.setText("不填则代表终点为任何地方"); 
			}
			mMapController.animateTo(endPt);
			
			if(endPoi != null){
				if(StringUtils.isNotBlank(endPoi.address)){
					loadAddressTv.setTag(endPoi);
					
					loadNameTv.setVisibility(View.VISIBLE);
					loadNameTv.setText(endPoi.name);
					
					loadAddressTv.setText(endPoi.shortAddress());
				}else{
					//不填则代表终点为任何地方
					loadNameTv.setText("");
					loadNameTv.setVisibility(View.GONE);
					
					loadAddressTv.setTag(null);
					locationConfirmBtn.setVisibility(View.GONE);
					
					loadAddressTv.setText("请选择终点,不选择即任何地方!");
				}
			}else{
				//不填则代表终点为任何地方
				loadAddressTv.setTag(null);
				locationConfirmBtn.setVisibility(View.GONE);
				
				loadAddressTv.setText("请选择终点,不选择即任何地方!");
				
			}
	   }else{
		   Intent intent = new Intent(getActivity(),QueryPlaceUI.class);
		   intent.putExtra("point", endPoi);
		   startActivityForResult(intent, SET_ENDPT);
	   }
	   setPointType = SetPointType.end;
   }
   
   @Override
   public void onActivityResult(int requestCode
	, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	// Results from the place search fill the point whose request code they carry; data without a
	// "poi" extra is ignored.
	if(SET_STARTPT == requestCode){
		if(data != null && data.hasExtra("poi")){
			PlacePoi  poi = (PlacePoi) data.getSerializableExtra("poi");
			// A start result is applied only while the start is still the point being edited; the
			// end branch below has no such check.
			if(poi != null && setPointType == SetPointType.start){
				startPoi = poi;
				startPt = startPoi.toGeoPoint();
				
				locationStartPtTv.setText(poi.name); 
				
				loadNameTv.setText(poi.name);
				loadNameTv.setVisibility(View.VISIBLE); 
				if(StringUtils.isNotBlank(poi.address)){
					loadAddressTv.setText(poi.shortAddress());
				}else{
					loadAddressTv.setText(poi.name);
				}
				// The point is set as centre and then animated to.
				mMapController.setCenter(startPt);
				mMapController.animateTo(startPt);
				
				enableFindBtn();
				
				if(startPt != null){
					List<Overlay> overlays = mMapView.getOverlays();
					for(int i = 0 ;i< overlays.size();i++){
						Overlay lay = overlays.get(i);
						if(lay instanceof StartPtOverlay){
							overlays.remove(i);
							i--;
						}
					}
					
					StartPtOverlay overlay = new StartPtOverlay(ctx.getResources().getDrawable( R.drawable.icon_start_middle_pt), mMapView);
					OverlayItem item = new OverlayItem(startPt, "", "");
					item.setMarker(ctx.getResources().getDrawable( R.drawable.icon_start_middle_pt));
					overlay.addItem(item);
					mMapView.getOverlays().add(overlay);
					mMapView.refresh();
				}
				
				// The chosen place replaces any candidate, so the confirm button, pin and address
				// panel are hidden.
				startptView.setBackgroundResource(R.drawable.button_white);
				locationConfirmBtn.setVisibility(View.GONE);
				iconCenter.setImageResource(R.drawable.transparent);
				loadaddressPanel.setVisibility(View.GONE);
			}
		}
	}else if(SET_ENDPT == requestCode){
		if(data != null && data.hasExtra("poi")){
			PlacePoi  poi = (PlacePoi) data.getSerializableExtra("poi");
			if(poi != null){
				endPoi = poi;
				endPt = endPoi.toGeoPoint();
				locationEndPtTv.setText(poi.name); 
				
				loadNameTv.setText(poi.name);
				loadNameTv.setVisibility(View.VISIBLE); 
				if(StringUtils.isNotBlank(poi.address)){
					loadAddressTv.setText(poi.shortAddress());
				}else{
					loadAddressTv.setText(poi.name);
				}
				mMapController.setCenter(endPt);
				mMapController.animateTo(endPt);
				enablePublishBtn(true);
				
				 if(endPt != null){//更新选中的终点坐标
					   List<Overlay> overlays = mMapView.getOverlays();
					   
					   for(int i = 0 ;i< overlays.size();i++){
						   Overlay lay = overlays.get(i);
						   
						   if(lay instanceof EndPtOverlay){
							   overlays.remove(i);
							   i--;
						   }
					   }
					   
					   EndPtOverlay overlay = new EndPtOverlay(ctx.getResources().getDrawable( R.drawable.icon_end_middle_pt), mMapView);
					   OverlayItem item = new OverlayItem(endPt, "", "");
					   item.setMarker(ctx.getResources().getDrawable( R.drawable.icon_end_middle_pt));
					   overlay.addItem(item);
					   mMapView.getOverlays().add(overlay);
					   
					   mMapView.refresh();
				   }
				 endptView.setBackgroundResource(R.drawable.button_white);
				 locationConfirmBtn.setVisibility(View.GONE);
			 iconCenter.setImageResource(R.drawable.transparent);
			 loadaddressPanel.setVisibility(View.GONE);
			}
		}
	}
   }
   
   private void fillContent(){
	   // Asks the client for a fix now; the answer arrives in MyLocationListenner.
	   mLocClient.requestLocation();
   }
   
   /**
    * Starts a nearby search around the pin with radius 4500 only when checkPoints() returns 5 or
    * less, so icons are not searched again while enough remain.
    */
   private void fillRandomIcon(){
    	genRandomPt = new GenRandomPoint(mMapView,dm,mapViewTop,mapViewBottom);
		
		if(genRandomPt.checkPoints() <= 5){
			isSecondPage = false;
			GeoPoint centerPt = mMapView.getProjection().fromPixels(x, y);
		    geoSearch.poiSearchNearBy("住宅区", centerPt, 4500); 
		}
    }
   
   /**
    * 地图定位监听
    */
   public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored and do not clear the first-fix flag.
			if (location == null){
				return ;
			}
			
			MainMapFragment.this.location = location;
			
			// The fix is also stored in a static field of BaseActivity, where other screens can
			// read it.
			BaseActivity.location = location;
			
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			//更新定位数据
			myLocationOverlay.setData(locData);
			//更新图层数据执行刷新后生效
			if(mMapView != null){
			    mMapView.refresh(); 
			}
			
			//记录下最后的定位城市
			if(location.getLocType() == BDLocation.TypeNetWorkLocation){
				SharedPreferencesUtil.putString("location_city", location.getCity());
			}
			
			//是第一次定位
			if(isFristLoc){
				PlacePoi tempPt = new PlacePoi();
				tempPt.lat = locData.latitude;
				tempPt.lng = locData.longitude;
				tempPt.address = location.getAddrStr();
				tempPt.name = location.getAddrStr();
				tempPt.cityname = location.getCity();
				
				//记录上次最后的一次定位点
				SharedPreferencesUtil.putString("the_last_location_lat"
						, String.valueOf(locData.latitude));
				SharedPreferencesUtil.putString("the_last_location_lng"
						, String.valueOf(locData.longitude));
				
				GeoPoint tempGp = new GeoPoint(
						(int) (locData.latitude * 1e6), (int) (locData
								.longitude * 1e6));
				mMapController.animateTo(tempGp);
				
				// The confirm button appears only when the fix carries an address; otherwise a
				// failure message is shown.
				if(StringUtils.isNotBlank(location.getAddrStr())){//获取地址成功后才能点击"确认"
				   locationConfirmBtn.setVisibility(View.VISIBLE);
				   loadingImg.setVisibility(View.GONE);
				   loadAddressTv.setText(location.getAddrStr());
				   loadAddressTv.setTag(tempPt);
				   
				   // Random icons are requested 500 ms later, by then the map has begun animating
				   // to the fix.
				   handler.postDelayed(new Runnable() {
					   @Override
					   public void run() {
						   fillRandomIcon();
					   }
					}, 500);
				}else{
					locationConfirmBtn.setVisibility(View.GONE);
					loadingImg.setVisibility(View.GONE);
					loadAddressTv.setText("地址获取失败!");
				}
				
			}
			// Cleared after every non-null fix, which also lets the geocode handler start
			// accepting results.
			isFristLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation bdlocation) {
		}
	  }
   
   @Override
   public void onResume() {
       super.onResume();
   }

   public void onDestroy() {
       // Stops location updates so the listener no longer runs once the fragment is destroyed.
       if (mLocClient != null)
           mLocClient.stop(); 
       super.onDestroy();
   }
   
   /**
    * Records the map bounds and the pin tip: a pin with left 100, right 160 and bottom 300 gives x
    * 130 and y 296.
    */
   public void onWindowFocusChanged(boolean hasFocus) {
	   mapViewTop = mMapView.getTop();
	   mapViewBottom = mMapView.getBottom();
	   int left = iconCenter.getLeft();
	   int right = iconCenter.getRight();
	   int bottom = iconCenter.getBottom();
	   
	   x = (left + right) / 2;
	   y = bottom - 4;
   }
}
