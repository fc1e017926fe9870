/*
 * Shows one travel record in a screen that pairs text fields with a Baidu map, either fetched from
 * the server or taken from an ApplyInfo passed in the intent. onCreate reads the intent extras,
 * binds the views and attaches click handlers according to the title resource id passed in. It
 * then either runs LoadPlanTask or fills the screen straight from the ApplyInfo. The loaded
 * PlanResult and the ApplyInfo are shared fields that the map drawing, share text and click
 * handlers read later, so most handlers only show a toast until a load has finished. Network calls
 * run in AsyncTask subclasses: doInBackground stores the response's type and msg, and
 * onPostExecute reports them on the UI thread.
 */
package com.solvevan.pinche.activity.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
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
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.dialog.ConfirmDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.ApplyInfo;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.entity.TPlanConfirminfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.BMapUtil;
import com.solvevan.pinche.utils.DateUtils;
import com.solvevan.pinche.utils.DialogUtils;
import com.solvevan.pinche.utils.MapZoompan;
import com.solvevan.pinche.utils.MilesUtils;
import com.solvevan.pinche.utils.ShareSdkUtil;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.UserPlanPointUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 出行记录-详情
 *
 */
public class PlanDetailUI extends BaseMapActivity implements IActivity {

	public static final String FAILURE = "0";

	/**
	 * Value of a response's type field that every task here treats as success; any other value,
	 * including a type left null after a failed parse, falls through to the server's msg or a
	 * network-error toast.
	 */
	public static final String SUCCESS = "1";

	/**
	 * Request code for SelectConfirmUserUI; onActivityResult turns its returned selection into a
	 * confirm-success request, and StartplanTask also uses it as a result code.
	 */
	public static final int PLAN_SEL_USER = 11;
	
	/**
	 * Request code for the agreed fellow-traveller list; coming back from it reloads the record
	 * whatever the result code is.
	 */
	public static final int PLAN_USER = 12;

	/**
	 * Record passed in the intent; null when absent, and when present it takes precedence over
	 * planResult when the share text is built.
	 */
	private ApplyInfo applyinfo = null;
	
	/**
	 * Assigned only by LoadPlanTask on its background thread after a successful response, so it
	 * stays null until the first load succeeds.
	 */
	private PlanResult planResult = null;

	ScrollView scrollView;

	Button btn1;

	Button btn2;

	Button rightBtn;

	View buttomPanel;

	TextView switchMapTv;

	TextView planNumTv;

	TextView matchPlanNumTv;

	TextView startptTv;

	TextView endptTv;

	TextView starttimeTv;

	TextView waittimeTv;

	TextView seatNumTv;

	TextView neardistanceTv;

	TextView takemilesTv;

	/**
	 * Set after the map overlays are drawn once, so hiding and showing the map again does not
	 * stack duplicate overlays.
	 */
	boolean isLoad;
	
	boolean showShare = false;

	String planid;
	
	/**
	 * -1 when the intent carries no planpkid, which onCreate reads as "no primary key given".
	 */
	int planpkid;
	
	String queryType;

	TextView splitLineTv;
	
	ImageView hasMatchImg;
	
	TextView recordUserTv;
	
	TextView sitnumTv;

	/**
	 * -1 when absent; its value chooses the title, the visible panels, the bottom buttons, the
	 * share text and the share type code.
	 */
	int titleResId;

	View appraisePanel;
	
	boolean isapply;
	
	boolean isshowCandidate;
	
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread even for messages posted
	 * by the mileage thread or by MapZoompan.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A message with what 1 carries a CenterGeoPointModel; the span is applied before
			// animating to the centre so that both route ends fit on screen.
			if (msg.what == 1) {
				CenterGeoPointModel cm = (CenterGeoPointModel) msg.obj;
				GeoPoint centerpt = cm.getCenterGeoPoint();
				mMapView.getController().zoomToSpan(cm.getSpanLatDelta(),
						cm.getSpanLngDelta());
				mMapView.getController().animateTo(centerpt);
				mMapView.refresh();
			}else if (msg.what == 11) {
				// A message with what 11 carries a boxed Integer mileage posted by
				// fillAnimationTakeMiles, and each one is formatted and shown as it arrives.
				int takeMiles = (Integer) msg.obj;
				String milestr = MilesUtils.getMilesShort(takeMiles);
				takemilesTv.setText(milestr);
			}
			
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initParams fills titleResId and showShare, which initViews reads, and
		// initViews binds the views that initEvents and fillContent use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		initParams();
		initViews();
		initEvents();
		fillContent();
		// A plan id (or the plan's planpkid, as the trip reminder gives) means the details come from
		// the server. Otherwise the activity relies on the ApplyInfo passed in the intent.
		if (StringUtils.isNotBlank(planid) || planpkid != -1) {
			new LoadPlanTask().execute();
		}else if (applyinfo != null) {
			fillApplyInfo();
		}
		
	}
	
	public void fillContent(){
		// Only queryType "1" relabels the applicant panel; any other value, or null, keeps the
		// layout's label.
		if ("1".equals(queryType)) {
			recordUserTv.setText("已申请");
		}
	}
	
	public void initParams(){
		Intent intent = getIntent();
		planid = intent.getStringExtra("planid");
		planpkid = intent.getIntExtra("planpkid", -1);
		titleResId = intent.getIntExtra("titleresid", -1);
		isapply = intent.getBooleanExtra("isapply", false);
		int[] ids = {R.string.mytrack_item2,R.string.mytrack_item3,R.string.mytrack_item5};
		// binarySearch returns a non-negative index only when titleResId matches one of the listed
		// ids, so sharing is offered only for those three record kinds.
		showShare = Arrays.binarySearch(ids, titleResId) > -1;
		
		queryType = intent.getStringExtra("queryType");  
		applyinfo = (ApplyInfo) intent.getSerializableExtra("applyinfo");
	}

	/**
	 * A non-null PlanResult wins over the ApplyInfo, so the map shows the loaded plan whenever
	 * there is one. The start marker and end marker share one overlay, and a connecting line is
	 * drawn only when both points exist.
	 */
	public void fillContentMap(PlanResult pr, ApplyInfo applyInfo) {
		MyRouteOverlay overlay = null; 
		GeoPoint startp = null;
		GeoPoint endp = null;
		if (pr != null) {
			startp = pr.getStartPoint();
			endp = pr.getEndPoint();
		}else if (applyInfo != null) {
			startp = applyInfo.getStartPoint();
			endp = applyInfo.getEndPoint();
		}
		
		if (startp!= null) {
			overlay = new MyRouteOverlay(getResources().getDrawable(
					R.drawable.icon_start_middle_pt), mMapView);
			OverlayItem start = new OverlayItem(startp, "", "");
			start.setMarker(getResources().getDrawable(
					R.drawable.icon_start_middle_pt));
			overlay.addItem(start);
		}
		
		if (endp != null) {
			if (overlay == null) {
				overlay = new MyRouteOverlay(getResources().getDrawable(
						R.drawable.icon_start_middle_pt), mMapView);
			}
			OverlayItem end = new OverlayItem(endp, "", "");
			end.setMarker(getResources().getDrawable(
					R.drawable.icon_end_middle_pt));

			overlay.addItem(end);
			mMapView.getOverlays().add(overlay);
		}
		
		if (startp != null && endp != null) {
			GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
			GeoPoint[] pts = { startp, endp };
			Graphic lineGraphic = BMapUtil.drawLine(pts, 1);
			graphicsOverlay.setData(lineGraphic);
			mMapView.getOverlays().add(graphicsOverlay);
			mMapView.refresh();
			double d = DistanceUtil.getDistance(startp, endp);
			// A rough zoom from the straight-line distance in metres, before fitPoints refines it:
			// 100,000 m gives 8.0 - 2 = 6.0, and 0 m gives 8.0.
			mMapController.setZoom((float) (8.0 - d / 50000)); 
			// fitPoints is handed this activity's handler, and its what-1 message sets the final
			// span and centre.
			MapZoompan.fitPoints(pts, handler);

		}
	}

	public void fillApplyInfo(){
		if (applyinfo != null) {
			if (applyinfo.applyNum != null) {
				// A null applyNum shows "*" rather than an empty field.
				planNumTv.setText(String.valueOf(applyinfo.applyNum));
			}else {
				planNumTv.setText("*");
			}
			boolean driver = "1".equals(applyinfo.plantype);
			startptTv.setText(applyinfo.startaddr);
			endptTv.setText(applyinfo.destinationaddr);
			String startdate = DateUtils.getDateWeekWay1(applyinfo.startplandatestr);  
			starttimeTv.setText(startdate);
			// usertype "1" shows offered seats, while "2" and "3" show the remaining member count;
			// any other usertype leaves the seat field as it was.
			if ("1".equals(applyinfo.usertype)) {
				seatNumTv.setText(applyinfo.offerseatnum + ""); 
			} else if ("2".equals(applyinfo.usertype)) {
				seatNumTv.setText(applyinfo.leavemember + ""); 
			} else if ("3".equals(applyinfo.usertype)) {
				seatNumTv.setText(applyinfo.leavemember + ""); 
			}

			// Role icons are set by looking up views from the whole decor view.
			GlobalViewHolder holder = new GlobalViewHolder(getWindow()
					.getDecorView());
			holder.setRoleImageFlag(applyinfo);
			
			// A null takemiles clears the field instead of animating.
			if (applyinfo.takemiles != null) {
				fillAnimationTakeMiles(applyinfo.takemiles);
			}else {
				takemilesTv.setText("");
			}
		}
	}
	
	
	/**
	 * A worker thread counts up from 100 in steps of 400 every 30 ms and posts each value through
	 * the handler, then posts the exact total. For 1000 it posts 100, 500, 900 and then 1000; for
	 * a total of 100 or less it posts only the total.
	 */
	public void fillAnimationTakeMiles(final int takeMiles){
		new Thread(new Runnable() {

			@Override
			public void run() {
				int miles = 100;
				while (miles < takeMiles) {
					Message msg = handler.obtainMessage(11, miles);
					msg.sendToTarget();
					miles +=400;
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Message msg = handler.obtainMessage(11, takeMiles);
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Does nothing until planResult exists. The publish flag it sets here is what the publish
	 * switch later reads to choose between stopping and resuming.
	 */
	public void fillPlanDetail() {
		if (planResult != null) {
			planResult.publish = titleResId == R.string.mytrack_item2;
			if (planResult.planList != null && !planResult.planList.isEmpty()) {
				// The count shown is the number of entries in planList; a null or empty list shows
				// blank.
				planNumTv.setText(planResult.planList.size() + "");
			} else {
				planNumTv.setText("");
			}

			if (planResult.matchPlanNum != null) {
				// The match icon is only ever made visible here, so a later reload with no matches
				// leaves it showing.
				if (planResult.matchPlanNum > 0) {
					matchPlanNumTv.setText(planResult.matchPlanNum + "");
					hasMatchImg.setVisibility(View.VISIBLE);
				} else {
					matchPlanNumTv.setText("");
				}
			} else {
				matchPlanNumTv.setText("");
			}

			String startdate = "";
			startptTv.setText(planResult.startaddr);
			endptTv.setText(planResult.destinationaddr);
			startdate = DateUtils.getDateWeekWay1(planResult.plandatestr);
			// Appends the time window as given: with hours "7" and "9" and minutes "30" and "00"
			// the text ends " 7:30>9:00".
			startdate += " " + planResult.earlisthour + ":"
					+ planResult.earlistminute + ">" + planResult.lastesthour
					+ ":" + planResult.lastestminute;
			starttimeTv.setText(startdate);
			// The nearby distance comes from the driver field for usertype "1" and from the
			// passenger field for "2" or "3", and is shown with a metre suffix.
			if ("1".equals(planResult.usertype)) {
				seatNumTv.setText(planResult.leaveseatnum + "");
				neardistanceTv.setText(planResult.drivernearmiles + "米");
			} else if ("2".equals(planResult.usertype)) {
				seatNumTv.setText(planResult.leavemember + "");
				neardistanceTv.setText(planResult.passengernearmiles + "米");
			} else if ("3".equals(planResult.usertype)) {
				seatNumTv.setText(planResult.leavemember + "");
				neardistanceTv.setText(planResult.passengernearmiles + "米");
			}

			GlobalViewHolder holder = new GlobalViewHolder(getWindow()
					.getDecorView());
			holder.setRoleImageFlag(planResult);
			
			if (planResult.takemiles != null) {
				fillAnimationTakeMiles(planResult.takemiles);
			}else {
				takemilesTv.setText("");
			}
		}
	}

	@Override
	public void initViews() {
		// Falls back to a fixed title when no title resource id was passed.
		if (titleResId != -1) {
			setCustomTitle(getResources().getString(titleResId)); 
		}else {
			setCustomTitle("出行记录");
		}
		setBackbuttonVisible(true);
		rightBtn = (Button) findViewById(R.id.button_right);
		if (showShare) {
			rightBtn.setText("分享");
			rightBtn.setVisibility(View.VISIBLE);
		}
		
		appraisePanel = findViewById(R.id.appraise_panel);
		if (R.string.mytrack_item5 == titleResId) {
			appraisePanel.setVisibility(View.VISIBLE);
			findViewById(R.id.appraise_line).setVisibility(View.VISIBLE);
		}
		
		hasMatchImg = (ImageView) findViewById(R.id.hasmatchplan_img);
		switchMapTv = (TextView) findViewById(R.id.switch_map_tv);
		sitnumTv = (TextView) findViewById(R.id.seatnumlab_tv);
		recordUserTv = (TextView) findViewById(R.id.record_user_lab);
		mMapView = (MapView) findViewById(R.id.map_view);
		mMapController = mMapView.getController();
		// Tilt gestures and the built-in zoom buttons are turned off, and the map starts at zoom
		// 14 until a route is drawn.
		mMapController.setOverlookingGesturesEnabled(false);
		mMapView.setBuiltInZoomControls(false);
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		
		
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		mMapView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is on the map the ScrollView is told not to intercept, so
				// dragging pans the map instead of scrolling the page; lifting the finger gives
				// scrolling back.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 回复ScrollView活动
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				// Returning false lets the MapView still handle the touch itself.
				return false;
			}

		});
		

		planNumTv = (TextView) findViewById(R.id.plan_num_tv);
		matchPlanNumTv = (TextView) findViewById(R.id.matchplan_num_tv);
		
		buttomPanel = findViewById(R.id.buttom_panel);
		splitLineTv = (TextView) findViewById(R.id.split_line_tv);
		btn1 = (Button) findViewById(R.id.plan_button1);
		btn2 = (Button) findViewById(R.id.plan_button2);

		startptTv = (TextView) findViewById(R.id.startptaddress_tv);
		endptTv = (TextView) findViewById(R.id.endptaddress_tv);
		starttimeTv = (TextView) findViewById(R.id.starttime_tv);
		waittimeTv = (TextView) findViewById(R.id.wait_time_tv);
		seatNumTv = (TextView) findViewById(R.id.seatnum_tv);
		neardistanceTv = (TextView) findViewById(R.id.neardistance_tv);

		takemilesTv = (TextView) findViewById(R.id.takemiles_tv);

		// The publish switch appears for both publish record kinds, and mytrack_item21 starts with
		// the closed icon.
		if (titleResId == R.string.mytrack_item2
				|| titleResId == R.string.mytrack_item21) {
			findViewById(R.id.publish_line).setVisibility(View.VISIBLE);
			findViewById(R.id.publish_panel).setVisibility(View.VISIBLE);
			final ImageView switchImg = (ImageView) findViewById(R.id.switch_img);
			if (titleResId == R.string.mytrack_item21) {
				switchImg.setImageResource(R.drawable.icon_switch_close);
			}
			
			findViewById(R.id.switch_panel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (planResult != null) {
								// Stopping the public listing asks for confirmation first, while
								// resuming runs at once; each task flips planResult.publish only
								// on success.
								if (planResult.publish) {
									new ConfirmDialog(PlanDetailUI.this, "停止公示", "确定停止公示?", new IDialogListener() {

										@Override
										public void onSelect(
												Context ctx,
												IDialogEvent event,
												Object... params) {
											if (IDialogEvent.SURE == event) {
												new ClosePublishTask(switchImg, planResult).execute();
											}
										}
									}).show();
								}else {
									new ResumePublishTask(switchImg, planResult).execute();
								}
							}else {
								showCustomToast("数据未加载完成!");	
							}							
						}
					});

		} else if (titleResId == R.string.mytrack_item3) {
			splitLineTv.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			buttomPanel.setVisibility(View.GONE);
			btn1.setText("我已上路");
		} else if (titleResId == R.string.mytrack_item4) {
			// This record kind gets two buttons: success goes through the traveller-selection
			// screen, and failure is sent straight after a confirm dialog.
			buttomPanel.setVisibility(View.VISIBLE);
			btn1.setText("拼车成功");
			btn2.setText("拼车失败");

			btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PlanDetailUI.this, SelectConfirmUserUI.class);
					intent.putExtra("pr", planResult);
					intent.putExtra("planpkid", planResult.internalid);
					startActivityForResult(intent, PLAN_SEL_USER);
				}
			});

			btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					

					DialogUtils.createAlertDialog(PlanDetailUI.this, "确认拼车失败?",
							new Runnable() {

								@Override
								public void run() {
									String userid = SharedPreferencesUtil.getString("userid", "");
									// Operation "0" confirms failure and sends no data, so only
									// userid and planid are posted.
									new PlanOperationTask("0", userid, planResult, null).execute();
								}
							});
				}
			});
		}
		
	}

	@Override
	public void initEvents() {
		// Opens the appraisal screen with the loaded plan's ids and user type, so it waits for
		// planResult.
		appraisePanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (planResult == null) {
					showCustomToast("数据未加载完成!");
					return;
				}
				Intent intent  = new Intent(PlanDetailUI.this, AppraisePlanActivity.class);
				intent.putExtra("planid", planResult.id);
				intent.putExtra("planpkid", planResult.internalid);
				intent.putExtra("usertype", planResult.usertype);
				startActivity(intent);
			}
		});
		
		
		switchMapTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Toggles the map. The first time it is shown, the overlays are drawn from
				// whatever planResult or applyinfo exists at that moment.
				int isVisibile = mMapView.getVisibility();
				if (View.GONE == isVisibile) {
					mMapView.setVisibility(View.VISIBLE);
					switchMapTv.setText("隐藏地图");
					if (!isLoad) {
						fillContentMap(planResult, applyinfo);
						isLoad = true;
					}
				}else {
					mMapView.setVisibility(View.GONE);
					switchMapTv.setText("显示地图");
				}
			}
		});

		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = "";
				String startpt = "";
				String endpt = "";
				String takeMiles = "";
				String starttime = "";
				
				// ApplyInfo is checked before PlanResult, so a record opened from an application
				// shares the application's times and places.
				if (applyinfo != null) {
					starttime = applyinfo.startplandatestr + "  "+ applyinfo.earlisthour + ":"+applyinfo.earlistminute+"->"+applyinfo.lastesthour+":"+applyinfo.lastestminute;
					startpt = applyinfo.startaddr;
					endpt = applyinfo.destinationaddr;
					takeMiles = MilesUtils.getMilesShort(applyinfo.takemiles);
				}else if (planResult!=null) {
					String startdate = planResult.plandatestr;
					if (StringUtils.isNotBlank(planResult.earlisthour) && StringUtils.isNotBlank(planResult.earlistminute)) {
						 startdate += " " + planResult.earlisthour + ":" + planResult.earlistminute;
					}
					starttime = startdate;
					startpt = planResult.startaddr;
					endpt = planResult.destinationaddr;
					takeMiles = MilesUtils.getMilesShort(planResult.takemiles);
				}
				
				if (titleResId == R.string.mytrack_item2) {
					String msg = "我用【拼一拼车】，发布了一条出行， 从{startpt}到{endpt}，时间{time}, 总行程{takemiles}公里。推荐给大家使用，看看是否可以跟我同路，共同为减少雾霾、拥堵、污染、能源消耗……而“拼一拼车”。环保，其实也可以用省钱的方式去做，于公于私两不误。注册时记得填写邀请码，邀请码就是我的手机号，这样我们可以自动互加好友、同路时相互优先推荐给对方了";
					// Fills the template's {startpt}, {endpt}, {takemiles} and {time} placeholders
					// with replaceAll, which treats each pattern as a regular expression, hence
					// the escaped braces.
					msg = msg.replaceAll("\\{startpt\\}", startpt).replaceAll("\\{endpt\\}", endpt).replaceAll("\\{takemiles\\}", takeMiles).replaceAll("\\{time\\}", starttime);
					content = msg;
				}else if (titleResId == R.string.mytrack_item3) {
					int co2 = 0;
					// The headcount starts at 1 for the sharer and adds one for each planList
					// entry; with three entries it is 4, and that count is passed to the CO2
					// calculation.
					int userSize = 1;
					String users = "";
					if (planResult != null && planResult.takemiles != null) {
						if (planResult.planList != null) {
							userSize += planResult.planList.size();
							for (PlanResult pr : planResult.planList) {
								if (pr.tuser != null && StringUtils.isNotBlank(pr.tuser.nickname)) {
									users += pr.tuser.nickname + ",";
								}
							}
						}
						co2 = UserPlanPointUtil.countSaveTakemilesPoint(planResult.takemiles, userSize);
					}
					String msg = "我用【拼一拼车】，与"+users+"达成了一个拼车约定，总行程"+takeMiles+"。我与"+userSize+"个同路人，将为这个星球减少"+co2+"克的碳排放。这次约定，系统已为我们备案。如果碰巧有哪位朋友认识他们，也可以告诉我和他们，为我们的环保努力而共同见证！推荐大家都来使用，注册时记得填写邀请码，邀请码就是我的手机号，这样我们可以自动互加好友、同路时相互优先推荐给对方了!";
					content = msg;
				}else if (titleResId == R.string.mytrack_item5) {
					int co2 = 0;
					int userSize = 1;
					if (planResult != null && planResult.takemiles != null) {
						if (planResult.planList != null) {
							userSize += planResult.planList.size();
						}
						co2 = UserPlanPointUtil.countSaveTakemilesPoint(planResult.takemiles, userSize);
					}
					String msg = "我用【拼一拼车】完成了一次拼车，总行程"+takeMiles+"。我与"+userSize+"个同路人一起，为这个星球减少了"+co2+"克碳排放。 推荐给大家使用，共同为减少雾霾、拥堵、污染、能耗……而“拼一拼车”。环保，其实也可以用省钱的方式去做，于公于私两不误。注册时记得填写邀请码，邀请码就是我的手机号，这样我们可以自动互加好友、同路时相互优先推荐给对方了！";
					content = msg;
				}else {
					{
						content += "时间:" + starttime + ",";
						content += "起点: " + startpt + ",";
						content += "终点: " + endpt + ",  一起出发吧！";
					}
					
				}
				String userid = SharedPreferencesUtil.getString("userid", "");
				String type = "";
				// Share type code: "0" for mytrack_item1 and mytrack_item2, "2" for mytrack_item3,
				// "3" for mytrack_item4, "4" for mytrack_item5, and empty for anything else.
				if (titleResId == R.string.mytrack_item1) {
					type = "0";
				}else if (titleResId == R.string.mytrack_item2) {
					type = "0";
				}else if (titleResId == R.string.mytrack_item3) {
					type = "2";
				}else if (titleResId == R.string.mytrack_item4) {
					type = "3";
				}else if (titleResId == R.string.mytrack_item5) {
					type = "4";
				}
				new ShareSdkUtil(PlanDetailUI.this).showShare("分享出行信息", content, planResult,userid,type);

			}
		});
		
		findViewById(R.id.apply_user_panel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// For an application the next screen is keyed by the ApplyInfo id, or an
						// empty id when there is none; otherwise it needs a non-empty planList and
						// opens for a result, so coming back reloads the record.
						if (isapply) {
							Intent intent = new Intent(PlanDetailUI.this, PlanuserDetailUI.class);
							intent.putExtra("isapply", isapply);
							intent.putExtra("titleresid", titleResId);
							String applyid = "";
							if (applyinfo != null) {
								applyid = applyinfo.id;
							}
							intent.putExtra("applyid", applyid);
							intent.putExtra("queryType", queryType);
							startActivity(intent);
						} else {
							if (planResult != null && planResult.planList != null && !planResult.planList.isEmpty()) {
								Intent intent = new Intent(PlanDetailUI.this, PlanuserDetailUI.class);
								intent.putExtra("titleresid", titleResId);
								intent.putExtra("planid", planid);
								intent.putExtra("planList", planResult.planList);
								intent.putExtra("match", false);
								intent.putExtra("title", "约定同路人");  
								startActivityForResult(intent, PLAN_USER);
							}else {
								showCustomToast("没有约定同路人");
							}
						}

					}
				});

		findViewById(R.id.uncheck_panel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Candidates can be listed only when the loaded plan reports a positive
						// match count.
						if (planResult!= null 
								&& planResult.matchPlanNum != null
								&& planResult.matchPlanNum > 0) {
							Intent intent = new Intent(PlanDetailUI.this, PlanuserDetailUI.class);
							intent.putExtra("parentPlanId", planResult.id);
							intent.putExtra("parentRegularid", planResult.regularid);
							intent.putExtra("usertype", planResult.usertype);
							intent.putExtra("plantype", planResult.plantype);
							intent.putExtra("match", true);
							intent.putExtra("title", "侯选同路人");
							startActivity(intent);
						}else {
							showCustomToast("没有侯选同路人");
						}
					}
				});

		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Finishing and the possible return to the main screen are left to closeActivity.
		super.onBackPressed();
		closeActivity();
	}

	public void closeActivity(){
		// When the main navigation activity is not alive, it is started again with CLEAR_TOP after
		// finishing, so leaving this screen does not close the app.
		if (NavMainActivity.instance != null
				&& !NavMainActivity.instance.isFinishing()) {
			finish();
		} else {
			finish();
			Intent intent = new Intent(this, NavMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PLAN_USER) { 
			// Reloads by planid, which LoadPlanTask sets from the loaded plan, so a record first
			// fetched by planpkid can also be reloaded here.
			if (StringUtils.isNotBlank(planid)) {
				new LoadPlanTask().execute();
			}else if (applyinfo != null) {
				fillApplyInfo();
			}
		}
		else if (requestCode == PLAN_SEL_USER && data != null) {
			
			// A null selection still produces an empty JSON array, whose text "[]" is not blank,
			// so PlanOperationTask always sends the data field for this path.
			ArrayList<TPlanConfirminfo> confirmInfo = (ArrayList<TPlanConfirminfo>) data.getSerializableExtra("confirmInfo");
			JSONArray dataArray = new JSONArray();
			if (confirmInfo != null) {
				for (TPlanConfirminfo info : confirmInfo) {
					dataArray.add(info.toJSON());
				}
			}
			
			final String postdata = dataArray.toJSONString();
			// The PlanResult returned by the selection screen, not the field, is the one sent with
			// the confirm-success request.
			final PlanResult pr = (PlanResult) data.getSerializableExtra("pr"); 
			
			DialogUtils.createAlertDialog(PlanDetailUI.this, "确认拼车成功?",
					new Runnable() {

						@Override
						public void run() {
							String userid = SharedPreferencesUtil.getString(
									"userid", "");
							new PlanOperationTask("1",userid,pr,postdata).execute();
						}
					});
		}
	}
	
	/**
	 * Fetches the plan detail, stores it in planResult, and on success refreshes the fields
	 * through fillPlanDetail on the UI thread.
	 */
	class LoadPlanTask extends AsyncTask<Void, Void, Void> {
		String type;
		
		String msg;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if (PlanDetailUI.SUCCESS.equals(type)) {
				planid = planResult.id;
				fillPlanDetail();
			} else if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			} else {
				showCustomToast("网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL;
			url = url + "phoneapp/myplan/viewMyPlanDetail.do";
			String content = "";
			String userid = SharedPreferencesUtil.getString("userid", "");
			// Without a planid the plan is asked for by its planpkid.
			String key = StringUtils.isNotBlank(planid) ? "planid" : "planpkid";
			String id = StringUtils.isNotBlank(planid) ? planid : String.valueOf(planpkid);
			// Both publish record kinds also ask the server for candidate travellers through
			// showCandidate set to "1".
			if (titleResId == R.string.mytrack_item2 || titleResId == R.string.mytrack_item3) {
				if (StringUtils.isNotBlank(id)) {
					content = HttpPostClient.sendReq(url, new String[] {  
						"userid", key, "showCandidate" }, userid,
						id, "1");
				}
			}else {
				if (StringUtils.isNotBlank(id)) {
					content = HttpPostClient.sendReq(url, new String[] {  
							"userid", key }, userid, id);
				} 
			}
			
			if (StringUtils.isNotBlank(content)) {
				try {
					// A parse error is swallowed, which leaves type null, so onPostExecute falls
					// through to the msg or network-error toast.
					JSONObject json = JSONObject.parseObject(content);
					if (json != null) {
						type = json.getString("type");
						msg = json.getString("msg");
						if (PlanDetailUI.SUCCESS.equals(type)) {
							JSONObject data = json.getJSONObject("data");
							if (data != null) {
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
	 * Stops the plan's public listing. On success it switches the icon to closed and clears
	 * publish on the same PlanResult that the switch handler reads, so the next tap offers to
	 * resume.
	 */
	class ClosePublishTask extends AsyncTask<Void, Void, Void> {
		String type;
		
		String msg;
		String planId;
		PlanResult pr;
		ImageView image;
		public ClosePublishTask(ImageView image,PlanResult pr) {
			this.image = image;
			this.pr = pr;
			if (pr != null) {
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
			if (PlanDetailUI.SUCCESS.equals(type)) {
				showCustomToast("停止成功!");
				image.setImageResource(R.drawable.icon_switch_close);
				pr.publish = false;
			} else if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			} else {
				showCustomToast("网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL;
				// The plan id comes from the PlanResult given to the constructor, and it is null
				// when that PlanResult was null.
				url = url + "phoneapp/myplan/stopPlanToPublic.do";
			
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[] {  
					"userid", "planid" }, userid, planId);
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if (obj != null) {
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
	 * Mirrors ClosePublishTask, except it resumes the public listing and on success sets the open
	 * icon and publish to true.
	 */
	class ResumePublishTask extends AsyncTask<Void, Void, Void> {
		String type;
		
		String msg;
		String planId;
		PlanResult pr;
		ImageView image;
		public ResumePublishTask(ImageView image,PlanResult pr) {
			this.image = image;
			this.pr = pr;
			if (pr != null) {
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
			if (PlanDetailUI.SUCCESS.equals(type)) {
				showCustomToast("恢复成功!");
				image.setImageResource(R.drawable.icon_switch_open);
				pr.publish = true;
			} else if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			} else {
				showCustomToast("网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL;
				url = url + "phoneapp/myplan/continuePlanToPublic.do";
			
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[] {  
					"userid", "planid" }, userid, planId);
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if (obj != null) {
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
	 * 拼车操作
	 *
	 */
	class PlanOperationTask extends AsyncTask<Void, Void, Void> {
		
		String type;
		
		String msg;
		/**
		 * "1" confirms the shared ride as completed and "0" confirms it as failed; the value picks
		 * both the endpoint and the wording of the success dialog.
		 */
		String operation;
		String userid;
		PlanResult pr;
		String data;
		String planid;
		String confirmCompleteUrl = "/phoneapp/myplan/comfirmCompleteMyPlan.do";
		String comfirmFailMyPlanUrl = "/phoneapp/myplan/comfirmFailMyPlan.do";
		
		public PlanOperationTask(String operation, String userid,
				PlanResult pr, String data) {
			super();
			this.operation = operation;
			this.userid = userid;
			this.pr = pr;
			this.data = data;
			if (pr != null) {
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
			// On success the user is asked whether to appraise, and AppraiseActivity gets the same
			// PlanResult that was sent.
			if (SUCCESS.equals(type)) {  
				String s = "1".equals(operation)?"拼车成功!":"拼车失败!";
				new ConfirmDialog(PlanDetailUI.this, s, "是否进行评价?", new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if(IDialogEvent.SURE == event){
							Intent intent = new Intent(PlanDetailUI.this,
									AppraiseActivity.class);
							intent.putExtra("planpkid", pr.internalid);
							intent.putExtra("usertype", pr.usertype);
							intent.putExtra("planResult", pr);
							startActivity(intent);
						}
					}
				}).show();
			} else if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			} else {
				showCustomToast("网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL;
			if ("1".equals(operation)) {
				url = url + confirmCompleteUrl;
			}else if ("0".equals(operation)) {
				url = url + comfirmFailMyPlanUrl;
			}
			
			String content = "";
			
			// With blank data only userid and planid are sent.
			if (StringUtils.isNotBlank(data)) {
				content = HttpPostClient.sendReq(url, new String[] {
					"userid", "planid", "data" }, userid, planid, data);
			}else {
				content = HttpPostClient.sendReq(url, new String[] {"userid", "planid" }, userid, planid);
			}
			
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if (obj != null) {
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
	 * Marks the plan as under way. On success it sets PLAN_SEL_USER as this activity's result code
	 * and finishes, and the server's msg is shown when the call fails.
	 */
	class StartplanTask extends AsyncTask<Void, Void, Void> {

		String type;
		String msg;
		PlanResult pr;
		String planid;
		public StartplanTask(PlanResult pr){
			this.pr = pr;
			if (pr != null) {
				planid = pr.id;
			}
		
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 获取当前的登录信息
			// 构造出入参数

			String url = Net.URL;
			url = url + "phoneapp/myplan/planOnMyWay.do";
			String content = "";
			String userid = SharedPreferencesUtil.getString("userid", "");
			content = HttpPostClient.sendReq(url, new String[] {
					"userid", "planid" }, userid, planid);
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					type = obj.getString("type");
					msg = obj.getString("msg");
				} catch (Exception e) {
				}
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if (PlanDetailUI.SUCCESS.equals(type)) {
				showCustomToast("操作成功!");
				Intent data = new Intent();
				setResult(PLAN_SEL_USER , data);
				finish(); 
			}else if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			} else {
				showCustomToast("网络异常!");
			}
		}

	}

	/**
	 * Concrete ItemizedOverlay for the start and end markers; the drawable given here is the
	 * marker for any item without its own marker.
	 */
	class MyRouteOverlay extends ItemizedOverlay {

		public MyRouteOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);

		}

	}

}
