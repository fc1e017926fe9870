/*
 * Shows the details of one carpool trip and lets the user apply, chat, call or view the poster's
 * profile. The activity reads the trip, the search role and the searched start and end points from
 * its intent. It fills the static fields at once, then LoadPlanTask fetches extra plan data
 * (nearby distance, apply state, message, mutual acquaintances, car info) into planResult. The
 * route map stays hidden until the user opens it; the first opening starts LoadPointsTask to fetch
 * and draw the stored route. After a dial-out to a phone number not in the contacts, onResume
 * offers to save that number as a contact.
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
import com.solvevan.pinche.utils.DensityUtil;
import com.solvevan.pinche.utils.MapZoompan;
import com.solvevan.pinche.utils.MilesUtils;
import com.solvevan.pinche.utils.MobileUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ThreadBlockingTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 拼车行程详情界面
 *
 */
public class PinchePlanDetailActivity extends BaseMapActivity implements IActivity{
	/**
	 * Verification badges; fillContent switches each to the authenticated icon only when the
	 * matching verify flag equals 2.
	 */
	ImageView mobileAuthImg; //手机认证
	ImageView idcardAuthImg; //身份证认证
	ImageView driverAuthImg; //驾驶证认证
	TextView levelMsgTv; //留言
	ImageView switchMapImg;
	TextView switchMapTv;
	LinearLayout acrossptPanel;
	TextView  startptTv,
	endptTv,
	sameFriendNumTv,  //共同熟人数
	carinfoTv,starttimeTv,
	outtimeTv,userNameTv,
	userPhoneTv,
	acrossPtTv,nearByDistanceTv,
	waitTimeTv,seatnumLabTv,seatPriceTv,seatNumTv,takemilesTv;
	ImageView userHead,userLevel,petsFlagImg,smokeFlagImg,musicFlagImg;
	Button applyPincheBtn ;
	
	/**
	 * Trip passed in through the intent; fillContent, both tasks and most click handlers read it.
	 */
	TPlan tplan = null;
	/**
	 * Extra plan data set by LoadPlanTask on success; it stays null until then, so handlers that
	 * read it check for null first.
	 */
	PlanResult planResult;
	
	/**
	 * Start and end points the user searched with; they are drawn as markers and a straight line,
	 * and are passed on to the apply screen.
	 */
	private PlacePoi startPt;
	private PlacePoi endPt;
	
	
	/**
	 * Keeps sendCallPhoneRecord to one call per activity instance, however often the call button
	 * is pressed.
	 */
	boolean isSend = false;
	ScrollView scrollView = null;
	/**
	 * 查询条件
	 */
	private PincheQueryCondition condition;
	/**
	 * Role the search was made for; it picks the title, button text, seat label, price field and
	 * nearby-distance field.
	 */
	private PRoleType searchType;
	/**
	 * Applies a map fit: a message with what 1 carries a CenterGeoPointModel, whose lat/lng span
	 * sets the zoom before the map animates to its center and redraws.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CenterGeoPointModel cm = (CenterGeoPointModel) msg.obj;
				GeoPoint centerpt = cm.getCenterGeoPoint();
				mMapView.getController().zoomToSpan(cm.getSpanLatDelta(), cm.getSpanLngDelta());
				mMapView.getController().animateTo(centerpt);
				mMapView.refresh();

			}
		};
	};
	/**
	 * Set on the first map opening so the route is fetched only once; the delayed scroll in the
	 * map toggle also checks it.
	 */
	boolean isLoad = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initParams sets searchType and tplan, which initViews and fillContent
		// read, and LoadPlanTask reads tplan.internalid.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_plan_detail);
		initParams();
		initViews();
		initEvents();
		fillContent();
		
	   new LoadPlanTask().execute();
	}

	public void initParams() {
		Intent intent = getIntent();
		// Any of these extras may be absent and come back null; fillContent checks each one before
		// using it.
		searchType =(PRoleType) intent.getSerializableExtra("roleType");
		tplan = (TPlan)intent.getSerializableExtra("tplan");
		startPt=(PlacePoi) intent.getSerializableExtra("startPt");
		endPt=(PlacePoi) intent.getSerializableExtra("endPt");
		condition = (PincheQueryCondition) intent.getSerializableExtra("condition");
	}

	@Override
	public void initViews() {
		applyPincheBtn = (Button)findViewById(R.id.apply_pinche_tv);
		// Only DRIVER and PASSENGER set a custom title; PASSENGERSAME keeps the default title and
		// only changes the button text.
		if(searchType == PRoleType.DRIVER){
			setCustomTitle(getString(R.string.pinche_query_title1));
			applyPincheBtn.setText(getString(R.string.invite_pinche));
		}else if(searchType == PRoleType.PASSENGER){
			setCustomTitle(getString(R.string.pinche_query_title2));
			applyPincheBtn.setText(getString(R.string.apply_pinche));
		}else if(searchType==PRoleType.PASSENGERSAME){
			applyPincheBtn.setText(getString(R.string.apply_pinche));
		}
		setBackbuttonVisible(true);
		mobileAuthImg = (ImageView) findViewById(R.id.mobile_auth_img);
		idcardAuthImg = (ImageView) findViewById(R.id.identcard_auth_img);
		driverAuthImg = (ImageView) findViewById(R.id.driver_auth_img);
		levelMsgTv = (TextView) findViewById(R.id.levelmsg_tv);
		
		switchMapImg = (ImageView) findViewById(R.id.switchmap_img);
		sameFriendNumTv = (TextView) findViewById(R.id.p_number_tv);
		petsFlagImg = (ImageView) findViewById(R.id.pets_flag_img);
		smokeFlagImg = (ImageView) findViewById(R.id.smoke_flag_img);
		musicFlagImg = (ImageView) findViewById(R.id.muisc_flag_img);
		mMapView=(MapView)findViewById(R.id.map_view);
		mMapController=mMapView.getController();
		// Tilt gestures are turned off, and the zoom starts at 14 until a route or fit resets it.
		mMapController.setOverlookingGesturesEnabled(false);
		//去地图自带放大缩小按钮
 		mMapView.setBuiltInZoomControls(false);
 		mMapController.enableClick(true);
		mMapController.setZoom(14);
		
		scrollView = (ScrollView)findViewById(R.id.scroll_view);
		 
		// The map sits inside a ScrollView, which would otherwise take vertical drags and stop the
		// map from panning.
		mMapView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if(event.getAction() == MotionEvent.ACTION_UP){
			        //记得当手指离开的时候，让外层的ScrollView重新拿到当前事件的控制权
			        scrollView.requestDisallowInterceptTouchEvent(false);
				}else{
					 // While the finger is down, the ScrollView may not intercept, so moves reach
					 // the map.
					 scrollView.requestDisallowInterceptTouchEvent(true);
				}
				// Returning false lets the MapView handle the event normally after the intercept
				// flag is set.
				return false;
			}
		});
		
		acrossptPanel = (LinearLayout)findViewById(R.id.acrosspt_panel);
		switchMapTv = (TextView) findViewById(R.id.switchmap_tv);
		startptTv = (TextView)findViewById(R.id.startptaddress_tv);
		endptTv = (TextView)findViewById(R.id.endptaddress_tv);
		carinfoTv = (TextView)findViewById(R.id.carinfo_tv);
		starttimeTv = (TextView)findViewById(R.id.starttime_tv);
		outtimeTv = (TextView)findViewById(R.id.out_time_tv);
		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		userPhoneTv = (TextView) findViewById(R.id.user_phone_tv);
		acrossPtTv =(TextView)findViewById(R.id.across_points_tv);
		nearByDistanceTv = (TextView)findViewById(R.id.neardistance_tv);
		waitTimeTv = (TextView)findViewById(R.id.wait_time_tv);
		seatnumLabTv =(TextView)findViewById(R.id.seatnumlab_tv);
		userHead = (ImageView) findViewById(R.id.user_head_img);
		userLevel = (ImageView) findViewById(R.id.user_level_img);
		seatPriceTv = (TextView) findViewById(R.id.plan_price_tv);
		seatNumTv = (TextView)findViewById(R.id.seatnum_tv);
		takemilesTv = (TextView) findViewById(R.id.takemiles_tv);
		
		// A driver search looks at passengers' trips, so car info is hidden; LoadPlanTask shows it
		// again only for passenger searches.
		if(searchType ==PRoleType.DRIVER){
			findViewById(R.id.carinfo_panel).setVisibility(View.GONE);
			findViewById(R.id.carinfo_line).setVisibility(View.GONE);
		}
	}
     /**
      * Fills every field that can be derived from the intent alone, without network data; it does
      * nothing if no trip was passed.
      */
     public void fillContent(){
    	 if(tplan!=null){
    		 if(tplan.planuser!=null){
    			 if(tplan.planuser.islikemusic){
    				 musicFlagImg.setImageResource(R.drawable.icon_note_music);
    			 }else{
    				 musicFlagImg.setImageResource(R.drawable.icon_note_nomuisc);
    			 } 
    			 if(tplan.planuser.islikepet){
    				 petsFlagImg.setImageResource(R.drawable.icon_note_pets);
    			 }else{
    				 petsFlagImg.setImageResource(R.drawable.icon_note_nopets);
    			 } 
    			 
    			 if(tplan.planuser.issmoke){
    				 smokeFlagImg.setImageResource(R.drawable.icon_note_somke);
    			 }else{
    				 smokeFlagImg.setImageResource(R.drawable.icon_note_nosomke);
    			 }
    			 
    			 //设置认证的
    			 if(tplan.planuser.drivercodeverifyflag ==2){
    				 driverAuthImg.setImageResource(R.drawable.icon_authentication);
    			 }
    			 
    			 if(tplan.planuser.cellphoneverifyflag ==2){
    				 mobileAuthImg.setImageResource(R.drawable.icon_authentication);
    			 }
    			 
    			 if(tplan.planuser.cardnumverifyflag ==2){
    				 idcardAuthImg.setImageResource(R.drawable.icon_authentication);
    			 }
    		 }
    		// One marker overlay is shared by both points and is created only when at least one
    		// point exists, so a lone end point still gets a marker.
    		MyRouteOverlay overlay  = null;
    		if(startPt!=null){
 				 overlay = new MyRouteOverlay(getResources().getDrawable(R.drawable.icon_start_middle_pt), mMapView);
    			GeoPoint startp= startPt.toGeoPoint();
 		         OverlayItem start = new OverlayItem(startp,"","");
 		         start.setMarker(getResources().getDrawable(R.drawable.icon_start_middle_pt));
 		         overlay.addItem(start);
 		     }
    		
    		if(endPt!=null){
    			 if(overlay==null){
     				 overlay = new MyRouteOverlay(getResources().getDrawable(R.drawable.icon_start_middle_pt), mMapView);
     			 }
    			GeoPoint endp= endPt.toGeoPoint();
 	  		     OverlayItem end = new OverlayItem(endp,"","");
 	  		     end.setMarker(getResources().getDrawable(R.drawable.icon_end_middle_pt));
 		         overlay.addItem(end);
    		 }
    		if(overlay!=null){
    			 mMapView.getOverlays().add(overlay);
    			 mMapView.refresh();
    		 }
    		// A straight line is drawn only when both points are known; the real route is drawn
    		// later by LoadPointsTask.
    		if(startPt!=null && endPt!=null){
    			GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
		 		GeoPoint [] pts = new GeoPoint[2];
		 		pts[0]=	startPt.toGeoPoint();
		 		pts[1]=	endPt.toGeoPoint();
				Graphic lineGraphic=BMapUtil.drawLine(pts, 1);
				graphicsOverlay.setData(lineGraphic);
				mMapView.getOverlays().add(graphicsOverlay);
				mMapView.refresh();
    		 }
    		User user = tplan.planuser;
    		if(user!=null){
    			loadHttpImage(user);
    			userNameTv.setText(user.nickname+", "+user.sexname);
    			userPhoneTv.setText(user.phone);
    			userLevel.setImageResource(user.getLevelStarRes());
    		}
    		
    		
    		
    		// DRIVER and PASSENGERSAME searches show seats needed; any other role shows seats
    		// offered.
    		if(searchType == PRoleType.DRIVER){
    			seatnumLabTv.setText("需要座位数:");
    		}else if(searchType == PRoleType.PASSENGERSAME){
    			seatnumLabTv.setText("需要座位数:");
    		}else{
    			seatnumLabTv.setText("提供座位数:");
    		}
    		// The date is passed through DateUtils only when it is not blank; otherwise the raw
    		// value is shown as is.
    		String startdatestr = tplan.plandatestr;
    		if(StringUtils.isNotBlank(startdatestr)){
    			startdatestr = DateUtils.getDateWeek(startdatestr);
    		}
    		
    		// The time is shown only when both parts are present, and they are joined without
    		// padding, e.g. "7" and "5" give "7:5".
    		if(StringUtils.isNotBlank(tplan.earlisthour) &&StringUtils.isNotBlank(tplan.earlistminute)){
    			outtimeTv.setText(tplan.earlisthour+":"+tplan.earlistminute);
    		}
    		
    		starttimeTv.setText(startdatestr);
    		startptTv.setText(tplan.startaddr);
    		endptTv.setText(tplan.destinationaddr);
    		if(tplan.takemiles!=null){
	    		String des = MilesUtils.getMilesShort(tplan.takemiles);
	    		takemilesTv.setText(des);
    		}else{
    			takemilesTv.setText("");
    		}
    		
    		// Seat count and price come from the field that matches the search role.
    		seatNumTv.setText(tplan.getSeatNum(searchType));
    		String price = tplan.getPrice(searchType);
    		// A non-blank price other than "0" is shown after the currency unit; otherwise the
    		// role's price method decides between "电联" (for "-1") and "免费".
    		if(StringUtils.isNotBlank(price) && !"0".equals(price)){
    			String rmbunit = this.getResources().getString(R.string.comm_rmb_unit);
    			seatPriceTv.setText(rmbunit+""+price);
    		}else{
    			if(searchType == PRoleType.DRIVER){
    				if("-1".equals(tplan.passengerpricemethod)){
    					seatPriceTv.setText("电联");
    				}else{
    					seatPriceTv.setText("免费");
    				}
    			}else 	if(searchType == PRoleType.PASSENGER){
    				if("-1".equals(tplan.driverpricemethod)){
    					seatPriceTv.setText("电联");
    				}else{
    					seatPriceTv.setText("免费");
    				}
    			}else 	if(searchType == PRoleType.PASSENGERSAME){
    				if("-1".equals(tplan.samewaypsngrpricemethod)){
    					seatPriceTv.setText("电联");
    				}else{
    					seatPriceTv.setText("免费");
    				}
    			}
    		}
    		// Waypoint names are joined by "@"; they are shown joined by "--" with blank entries
    		// skipped, e.g. "A@@B" gives "A--B" and "A@B@" gives "A--B", because split drops
    		// trailing empty strings.
    		if(StringUtils.isNotBlank(tplan.necessaryroadname)){
    			String necessaryroadname = tplan.necessaryroadname;
    			String []nears = necessaryroadname.split("@");
    			String points = "";
    			for(int i=0;i<nears.length;i++){
    				String point = nears[i];
    				if(StringUtils.isNotBlank(point)){
	    				if((i+1)<nears.length){
	    					points =points+point+"--";
	    				}else{
	    					points =points+point;
	    				}
    				}
    			}
    			
    			acrossPtTv.setText(points);
    			acrossptPanel.setVisibility(View.VISIBLE);
    			this.findViewById(R.id.acrosspt_line).setVisibility(View.VISIBLE);
    		}else{
    			// With no waypoints, the panel and its divider are both hidden so no empty row is
    			// left.
    			acrossptPanel.setVisibility(View.GONE);
    			this.findViewById(R.id.acrosspt_line).setVisibility(View.GONE);
    		}
    	 }
     }
	/**
	 * Sets a default head by sex first as a placeholder, then passes the photo URL to
	 * FillImageFactory to fill the same view.
	 */
	private void loadHttpImage(User user){
		String url = user.userphotopath;
		if(user.isMale()){
    	   userHead.setImageResource(R.drawable.icon_default_head_male);
    	  }else if(user.isFemale()){
    		  userHead.setImageResource(R.drawable.icon_default_head_female);
    	  }
    	
    	FillImageFactory.fillImageView(userHead,url,null);
	}

	@Override
	public void initEvents() {
		// Toggles the map; only showing the map can start the route download, while hiding it just
		// changes visibility.
		this.findViewById(R.id.switchmap_panel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int visFlag = mMapView.getVisibility();
				if(visFlag==View.GONE){
					switchMapImg.setImageResource(R.drawable.icon_way_down);
					switchMapTv.setText("隐藏地图");
					mMapView.setVisibility(View.VISIBLE);
					// The scroll target is the parent's measured height plus 300dp, which goes
					// past the bottom of the content, so the ScrollView ends up scrolled to its
					// end.
					int y = ((View)scrollView.getParent()).getMeasuredHeight()+DensityUtil.dip2px(getApplicationContext(), 300);
					// Delayed by 300 ms so the map can be laid out first; isLoad is read when the
					// runnable runs, and by then the code below has set it whenever a trip exists.
					handler.postDelayed(new Runnable() {
						public void run() {
							if(isLoad){
								scrollView.scrollTo(0, y);
							}
						}
					},300);
					
					// The route is fetched on the first opening only; later openings reuse the
					// overlays already on the map.
					if(tplan!=null&& !isLoad){
						new LoadPointsTask(tplan.regularid).execute();
						isLoad = true;
					}
					
				}else {
					switchMapImg.setImageResource(R.drawable.icon_way_up);
					switchMapTv.setText("显示地图");
					mMapView.setVisibility(View.GONE);
				}
			}
		});
		this.findViewById(R.id.samefriends_panel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens until LoadPlanTask has filled mutualFriendInfo; after that, zero
				// acquaintances gives a toast instead of the list screen.
				if(planResult!=null && planResult.mutualFriendInfo!=null){
					if(planResult.mutualFriendInfo.totalfriendnum>0){
		    			Intent intent = new Intent(PinchePlanDetailActivity.this, PinchePlanSameUserActivity.class);
		    			User user = tplan.planuser;
		    			if(user!=null){ 
		    				intent.putExtra("touserid", user.id);
		    				intent.putExtra("user", user.nickname);
		    			}
		    			startActivity(intent);
		    		}else{
		    			showCustomToast("没有共同熟人!");
		    		}
		    	}
			}
		});
		
		 userHead.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	Intent intent = new Intent(PinchePlanDetailActivity.this, UserDetailUI.class);
	   	        	intent.putExtra("touserid", tplan.userid);
	   	        	intent.putExtra("photourl", tplan.planuser.userphotopath);
	   	        	intent.putExtra("nickname", tplan.planuser.nickname);
	   	        	intent.putExtra("usertype", tplan.usertype);
	   	        	startActivity(intent);
	            }
	        });
		 
		 backBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		 
		 // A trip already applied for only gives a toast; otherwise the apply screen gets the
		 // trip, the plan data and the search context, with request code 11.
		 this.findViewById(R.id.apply_pinche_panel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(planResult!=null){
					if(planResult.ihaveApply){
						showCustomToast("已发送邀请!");
						return ;
					}
				}
				Intent intent = new Intent(PinchePlanDetailActivity.this,PinchePlanApplyActivity.class);
				intent.putExtra("tplan", tplan);
				intent.putExtra("planResult", planResult);
				//申请行为之前的查询类型
				intent.putExtra("searchType", searchType);
				// The same role is sent under both keys, "searchType" and "roleType".
				intent.putExtra("roleType", searchType);
				intent.putExtra("startPt", startPt);
				intent.putExtra("endPt", endPt);
				intent.putExtra("condition", condition);
				startActivityForResult(intent,11);
			}
		});	
		 this.findViewById(R.id.sendmessage_panel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// callUser is also set here, so onResume's contact prompt refers to the last user
				// who was chatted with or called.
				callUser = tplan.planuser;
				Intent intent = new Intent(PinchePlanDetailActivity.this, UserChatUI.class);
		        intent.putExtra("user", callUser);
		        intent.putExtra("fromPlan", true);
		        if(planResult!=null){
		        	intent.putExtra("planid", planResult.id);
		        	intent.putExtra("planname", planResult.planname);
		        }
		     	startActivity(intent);
			}
		});	 
		 
		 this.findViewById(R.id.call_phone_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				callUser = tplan.planuser;
				// A phone value of "******" means the number is hidden from non-friends, so no
				// call is offered.
				if(callUser!=null && !"******".equals(callUser.phone)){
				    	String phoneNo = callUser.phone;
						if(MobileUtils.isPhone(phoneNo)){
							// The call record is sent once per screen, however many times the user
							// dials.
							if(!isSend){
								sendCallPhoneRecord(callUser.id,tplan.id);
								isSend = true;
							} 
							HashMap<String,String> contact = ContactHelper.getContactByPhone(PinchePlanDetailActivity.this, phoneNo);
							// Remembers to offer saving the number as a contact; onResume shows
							// the prompt when the user comes back from the dialer.
							if(contact ==null){
								saveContactTips = true;
							}
							
							// ACTION_DIAL opens the dialer with the number filled in but does not
							// place the call.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNo));
							startActivity(intent);
						}else{
							showCustomToast("手机号码格式不正确!");
						}
				}else{
				      showCustomToast("您还不是对方的好友!不能拨打电话");
				  }
			}
		});
	}
	
	/**
	 * Only request 11 with "success" true marks the plan as applied, so later taps on apply just
	 * show the toast.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(11 == requestCode && data!=null){
			boolean flag = data.getBooleanExtra("success", false);
			if(flag){
				if(planResult!=null){
					planResult.ihaveApply = true;
				}
				applyPincheBtn.setText("已邀请拼车");
			}
		}
	}
	
	
	
	
	
	/**
	 * User last used for chat or call; onResume reads its nickname and phone to build the contact.
	 */
	User callUser ;
	boolean saveContactTips = false;
	/**
	 * The flag is cleared before the dialog is shown, so each unknown-number call prompts at most
	 * once.
	 */
	protected void onResume() {
		super.onResume();
		 if(saveContactTips){
			 //保存联系人
			if(callUser!=null){
					saveContactTips = false;
					final String contactName = "拼友_"+callUser.nickname;
					final String phoneNo = callUser.phone;
	    			SaveContactDialog dlg = new SaveContactDialog(this, contactName,  new IDialogListener(){
		    			 public void onSelect(Context ctx, IDialogEvent event, Object... params) {
		    					// Only a confirm saves; the dialog passes back the possibly edited
		    					// name as params[0].
		    					if(IDialogEvent.SURE == event){
		    						String contactName = (String)params[0];
		    						try{
		    							// Reuses the "拼友" contact group if it exists, or creates
		    							// it, then adds the phone as a raw contact and puts it
		    							// into that group.
		    							String groupIdStr = ContactHelper.getGroupId(PinchePlanDetailActivity.this, "拼友");
		    							long groupId ;
		    							if(StringUtils.isNotBlank(groupIdStr)){
		    								groupId = Long.parseLong(groupIdStr);
		    							}else{
		    								groupId = ContactHelper.addGroup(PinchePlanDetailActivity.this, "拼友");
		    							}
		    							long rawContactId = ContactHelper.addPhone(PinchePlanDetailActivity.this,null, phoneNo, "12",contactName);
		    							ContactHelper.addGroupLxr(PinchePlanDetailActivity.this, rawContactId+"", groupId+"");
		    							showCustomToast("联系人保存成功!");
		    						}catch(Exception e){
		    							showCustomToast("联系人保存失败!");
		    						}
				 					
		    					}
		    	 	        	
		    	 } });
	        	 dlg.show();
			}
		 }
	}
	
	
	/**
	 * 行程详情界面加载任务
	 */
	class LoadPlanTask extends ThreadBlockingTask<Void, Void, Void> {
			/**
			 * type "1" from the server means success; msg holds the server text to show on
			 * failure.
			 */
			String msg = null,type;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("数据请求中....");
			}

			@Override
			protected Void doInBackground(Void... params) {
				
				String url = Net.URL+"phoneapp/myplan/viewPlanDetail.do";
				String userid = SharedPreferencesUtil.getString("userid", "");
				
				String content =HttpPostClient.
							sendReq(url, new String[]{"userid","planpkid"}, userid,tplan.internalid+"");
				if(StringUtils.isNotBlank(content)){
					try{
						JSONObject obj = JSONObject.parseObject(content); 
						if(obj!=null){
							msg = obj.getString("msg");
							type =obj.getString("type");
							if("1".equals(type)){
								JSONObject data = obj.getJSONObject("data");
								if(data!=null){
									PinchePlanDetailActivity.this.planResult = JSONParseFactory.parsePlanResultJSONObject(data);
								}
							}
						}
					}catch(Exception e){}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if("1".equals(type) ){
					if(planResult!=null){
						
						//设置附近距离
						if(searchType ==PRoleType.DRIVER){
							if(planResult.passengernearmiles!=null){
								nearByDistanceTv.setText(MilesUtils.getMilesShort(planResult.passengernearmiles.intValue()));
							}else{
								nearByDistanceTv.setText("");
							}
						}else if(searchType == PRoleType.PASSENGER)	{
							if(planResult.drivernearmiles!=null){
								nearByDistanceTv.setText(MilesUtils.getMilesShort(planResult.drivernearmiles.intValue()));
							}else{
								nearByDistanceTv.setText("");
							}
						}else if(searchType == PRoleType.PASSENGERSAME)	{
							if(planResult.samewaypsngrnearmiles!=null){
								nearByDistanceTv.setText(MilesUtils.getMilesShort(planResult.samewaypsngrnearmiles.intValue()));
							}else{
								nearByDistanceTv.setText("");
							}
						}
						
						
						//设置合乘标记
						if(planResult!=null && planResult.ihaveApply){
							if(searchType ==PRoleType.DRIVER){
								applyPincheBtn.setText(getString(R.string.invite_pinche_complete));
								
							}else if(searchType == PRoleType.PASSENGER){
								applyPincheBtn.setText(getString(R.string.apply_pinche_complete));
							}else if(searchType == PRoleType.PASSENGERSAME){
								applyPincheBtn.setText(getString(R.string.apply_pinche_complete));
							}
						}
						
						//设置留言信息
						if(planResult.rule!=null){
							if(StringUtils.isNotBlank(planResult.rule.leavemsg)){
								String leavemsg = "留言:"+planResult.rule.leavemsg;
								levelMsgTv.setText(Html.fromHtml(leavemsg));
								
							}else{
								levelMsgTv.setText("留言:  无");
							}
							 findViewById(R.id.levelmsg_line).setVisibility(View.VISIBLE);
							 findViewById(R.id.levelmsg_panel).setVisibility(View.VISIBLE);
							 findViewById(R.id.levelmsg_panel).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									 Intent intent = new Intent(PinchePlanDetailActivity.this, ShowTextUI.class);
						        	 intent.putExtra("title", "留言信息");
						        	 if(StringUtils.isNotBlank(planResult.rule.leavemsg)){
						        		 intent.putExtra("content", planResult.rule.leavemsg);
						        	 }else{
						        		 intent.putExtra("content", "无");
						        	 }
						        	 startActivity(intent);
								}
							});
						}
						
						//设置共同熟人
						if(planResult.mutualFriendInfo!=null){
							sameFriendNumTv.setText(planResult.mutualFriendInfo.totalfriendnum+"人");
						}
						
						//设置车辆信息
						if(planResult.planCarInfo!=null){
							if(searchType ==PRoleType.PASSENGER){
								findViewById(R.id.carinfo_panel).setVisibility(View.VISIBLE);
								findViewById(R.id.carinfo_line).setVisibility(View.VISIBLE);
								carinfoTv.setText(planResult.planCarInfo.carnumberfullname+"   "+planResult.planCarInfo.carcolor+"  "+planResult.planCarInfo.carbrand);
							}
						}
						
					}
				}else{
					// On failure the server's message is preferred, with a generic network error
					// as the fallback.
					if(StringUtils.isNotBlank(msg)){
						showCustomToast(msg);
					}else{
						showCustomToast("网络异常!");
					}
				}
			}
	}
	
	/**
	 * 行程详情界面加载路线图任务
	 */
	class LoadPointsTask extends ThreadBlockingTask<Void, Void, Void> {
			/**
			 * Filled in the background; it stays empty on any failure, and then no line is drawn.
			 */
			ArrayList<Points> points = new ArrayList<Points>();
			String msg = null,type;
			String regularid = null;
			public LoadPointsTask(String regularid){
				this.regularid = regularid;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("数据请求中....");
			}

			@Override
			protected Void doInBackground(Void... params) {
				String url = Net.URL+"phoneapp/myplan/loadRoute.do";
				String userid = SharedPreferencesUtil.getString("userid", "");
				
				String content =HttpPostClient.
							sendReq(url, new String[]{"userid","regularid"}, userid,regularid);
				if(StringUtils.isNotBlank(content)){
					try{
						JSONObject obj = JSONObject.parseObject(content);
						if(obj!=null){
							type = obj.getString("type");
							msg =obj.getString("msg");
							
							if("1".equals(type)){
							 JSONObject data = obj.getJSONObject("data");
							 if(data!=null){
								 JSONArray pointsJson =data.getJSONArray("points");
								 for(int i=0;i<pointsJson.size();i++){
									 Points p = JSONParseFactory.parsePointsJSONObject(pointsJson.getJSONObject(i));
									 points.add(p);
								 }
							 }
						    }
						}
					}catch(Exception e){}
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				//滚动到底部：滚动距离取内容总高度与当前ScrollView高度之差
				int y = scrollView.getChildAt(0).getMeasuredHeight()-scrollView.getHeight();
				scrollView.scrollTo(0, y);
				
				
				if("1".equals(type) ){
					MyRouteOverlay overlay = new MyRouteOverlay(getResources().getDrawable(R.drawable.icon_start_pt), mMapView);
					
					// These markers use the trip's own start and end with the full icons, unlike
					// the searched points drawn in fillContent.
					GeoPoint startPt= tplan.getStartPoint();
	  		        OverlayItem start = new OverlayItem(startPt,"","");
	  		        start.setMarker(getResources().getDrawable(R.drawable.icon_start_pt));
	  		        overlay.addItem(start);
	  		      
	  		         GeoPoint endPt= tplan.getEndPoint();
	  		         OverlayItem end = new OverlayItem(endPt,"","");
	  		         end.setMarker(getResources().getDrawable(R.drawable.icon_end_pt));
	  		         overlay.addItem(end);
	  		         mMapView.getOverlays().add(overlay);
	  		        
	  		        // The route line is drawn only when points came back; the markers are drawn
	  		        // either way.
	  		        if(!points.isEmpty()){
	  		        	 GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
	  	  		 		 Graphic lineGraphic=BMapUtil.drawLine(points);
	  	  				 graphicsOverlay.setData(lineGraphic);
	  	  				 mMapView.getOverlays().add(graphicsOverlay);
	  		        }
	  		         mMapView.refresh();
	  		         // A rough zoom from the straight-line distance: d = 100000 gives 8 - 2 = 6.
	  		         double d = DistanceUtil.getDistance(startPt, endPt);
	  		         mMapController.setZoom((float) (8.0f-d/50000.0));
	  		         
	                  GeoPoint []pts = new GeoPoint[2];
	                  pts[0]=startPt;
	                  pts[1]=endPt;
                  // The two endpoints are handed to MapZoompan with the handler, whose what-1
                  // branch applies a computed span and center to the map.
                  MapZoompan.fitPoints(pts,handler);
					 
				}else {
					if(StringUtils.isNotBlank(msg)){
						showCustomToast(msg);
					}else{
						showCustomToast("网络异常!");
					}
				}
			}
	}
	/**
	 * Exposes the ItemizedOverlay constructor; each item still sets its own marker, so the default
	 * marker is only a fallback.
	 */
	class MyRouteOverlay extends ItemizedOverlay{

		public MyRouteOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
	}

}
