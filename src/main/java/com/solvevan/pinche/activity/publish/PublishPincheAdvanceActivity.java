/*
 * Shows an advanced-settings screen for publishing a carpool trip and hands the chosen settings
 * back to the screen that started it. onCreate reads the incoming intent in initParams, finds the
 * views in initViews, wires the click handlers in initEvents, and then reflects the incoming state
 * in fillContent. The selected search distance, the four on/off flags, the route plan mode and the
 * via-point list are all held in fields. Clicks on the screen change these fields, and the done
 * button sends them back with result code 11. The via-point editor is opened with request code 11
 * and updates routePlanWay and acrossPts when it returns.
 */
package com.solvevan.pinche.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.PincheApplication;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.dialog.BaseDialog;
import com.solvevan.pinche.dialog.ChooseWheelDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.utils.MilesUtils;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PublishPincheAdvanceActivity extends BaseActivity implements IActivity{
	Button buttonRight;
	ImageView img1, img2, img3, img4;
	Button flagBtn1,flagBtn2,flagBtn3,flagBtn4;
	TextView nearby500Tv1,nearby1000Tv1,nearby1500Tv1,nearby2000Tv1,nearbyOtherTv1;
	private PlacePoi startPt;
	private PlacePoi endPt;
	/**
	 * Via points passed through to and from the via-point editor; initParams turns an absent extra
	 * into an empty list.
	 */
	private ArrayList<PlacePoi> acrossPts = null;
	/**
	 * Passed through unchanged unless the via-point editor returns a non-blank value; it is null
	 * when the starting intent has no "routePlanWay" extra.
	 */
	public String routePlanWay = "1";
	String type;
	/**
	 * The currently selected radius; it is always one of the mileValues entries or the custom
	 * value kept in otherDistance.
	 */
	int distance = 0;
	/**
	 * Custom radius shown in the fifth "other" slot; it stays 0 until fillContent or the wheel
	 * dialog sets it.
	 */
	int otherDistance = 0;
	String[] mileStrs;
	int[] mileValues;
	String[] rolesDesc = PincheApplication.TRACK_FLAG_LAB;
	boolean[] flags = new boolean[4];
	int setType = 0;//为SET_PASSENGER时使用另一组距离选项，并隐藏途经点设置
	/**
	 * Threshold equal to the fourth preset; any wheel choice above it is shown in the "other" slot
	 * instead of a preset slot.
	 */
	int otherFlag=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_publish_advance);
		
		// The order matters: initViews reads setType, which initParams sets, and fillContent and
		// initEvents use the views that initViews finds.
		initParams();
		initViews();
		initEvents();
		fillContent();
	}
	
	public void initParams(){
		Intent intent = getIntent();
		this.startPt = (PlacePoi)intent.getSerializableExtra("startPt");
		this.endPt = (PlacePoi)intent.getSerializableExtra("endPt");
		// When no "type" extra is given the value is -1, so the non-passenger branch and its
		// option set are used.
		setType = intent.getIntExtra("type", -1);
		if(setType == PublishPincheStep2Activity.SET_PASSENGER){
			mileStrs = BaseDialog.MILES_DESC1;
			mileValues = BaseDialog.MILES_VALUES1;
			otherFlag = mileValues[3];
			// Passenger mode defaults to the first preset; the other branch defaults to a fixed
			// 1000 whether or not that value is in its table.
			distance = intent.getIntExtra("distance", mileValues[0]);
		}else{
			mileStrs = BaseDialog.MILES_DESC;
			mileValues = BaseDialog.MILES_VALUES;
			otherFlag = mileValues[3];
			distance = intent.getIntExtra("distance", 1000);
		}
		
		// The caller's array replaces the default one; when no array is passed, all four flags
		// start on.
		boolean[] flagsParams= intent.getBooleanArrayExtra("flags");
		if(flagsParams!= null){
			flags = flagsParams;
		}else{
			Arrays.fill(flags, true);
		}

		routePlanWay = intent.getStringExtra("routePlanWay");
		acrossPts = (ArrayList<PlacePoi>)intent.getSerializableExtra("acrossPts");
		if(acrossPts==null){
			acrossPts = new ArrayList<PlacePoi>();
		}
	}
	
	public void fillContent(){
		nearby500Tv1.setText(MilesUtils.getMilesUnit(mileValues[0]));
		nearby1000Tv1.setText(MilesUtils.getMilesUnit(mileValues[1]));
		nearby1500Tv1.setText(MilesUtils.getMilesUnit(mileValues[2]));
		nearby2000Tv1.setText(MilesUtils.getMilesUnit(mileValues[3]));
		// The radius is matched against the four presets in order; a value that matches none of
		// them is treated as a custom value and shown in the "other" slot.
		if(distance == mileValues[0]){
			ViewPaddingUtils.setSelectViewStyle2(nearby500Tv1,nearby500Tv1,nearby1000Tv1,nearby1500Tv1,nearby2000Tv1,nearbyOtherTv1);
		}else if(distance == mileValues[1]){
			ViewPaddingUtils.setSelectViewStyle2(nearby1000Tv1,nearby500Tv1,nearby1000Tv1,nearby1500Tv1,nearby2000Tv1,nearbyOtherTv1);
		}else if(distance == mileValues[2]){
			ViewPaddingUtils.setSelectViewStyle2(nearby1500Tv1,nearby500Tv1,nearby1000Tv1,nearby1500Tv1,nearby2000Tv1,nearbyOtherTv1);
		}else if(distance == mileValues[3]){
			ViewPaddingUtils.setSelectViewStyle2(nearby2000Tv1,nearby500Tv1,nearby1000Tv1,nearby1500Tv1,nearby2000Tv1,nearbyOtherTv1);
		}else{
			ViewPaddingUtils.setSelectViewStyle2(nearbyOtherTv1,nearby500Tv1,nearby1000Tv1,nearby1500Tv1,nearby2000Tv1,nearbyOtherTv1);
			otherDistance = distance;
			nearbyOtherTv1.setText(MilesUtils.getMilesUnit(distance));
			nearbyOtherTv1.setVisibility(View.VISIBLE);
		}
		
		// Only set flags are marked here; the layout's default image is assumed to be the
		// unchecked state, and the "sel" tag is what the toggle handlers read.
		if(flags[0]){
			img1.setTag("sel");
			img1.setImageResource(R.drawable.sns_shoot_select_checked);
		}
		if(flags[1]){
			img2.setTag("sel");
			img2.setImageResource(R.drawable.sns_shoot_select_checked);
		}
		if(flags[2]){
			img3.setTag("sel");
			img3.setImageResource(R.drawable.sns_shoot_select_checked);
		}
		if(flags[3]){
			img4.setTag("sel");
			img4.setImageResource(R.drawable.sns_shoot_select_checked);
		}
		
		if("2".equals(type)){//判断是乘客还是车主
			flagBtn1.setText(rolesDesc[0]);
			flagBtn2.setText(rolesDesc[1]);
			flagBtn3.setText(rolesDesc[2]);
			flagBtn4.setText(rolesDesc[3]);
		}
	}

	
	public void initViews() {
		setCustomTitle("高级设置");
		setBackbuttonVisible(true);
		buttonRight = (Button)findViewById(R.id.button_right);
		buttonRight.setText("完成");
		buttonRight.setVisibility(View.VISIBLE);
		img1=(ImageView)findViewById(R.id.flag1_checkimg);
		img2=(ImageView)findViewById(R.id.flag2_checkimg);
		img3=(ImageView)findViewById(R.id.flag3_checkimg);
		img4=(ImageView)findViewById(R.id.flag4_checkimg);
		flagBtn1=(Button)findViewById(R.id.flag1_btn);
		flagBtn2=(Button)findViewById(R.id.flag2_btn);
		flagBtn3=(Button)findViewById(R.id.flag3_btn);
		flagBtn4=(Button)findViewById(R.id.flag4_btn);
		
		nearby500Tv1=(TextView)findViewById(R.id.nearby_500m_tv);
		nearby1000Tv1=(TextView)findViewById(R.id.nearby_1000m_tv);
		nearby1500Tv1=(TextView)findViewById(R.id.nearby_1500m_tv);
		nearby2000Tv1=(TextView)findViewById(R.id.nearby_2000m_tv);
		nearbyOtherTv1=(TextView)findViewById(R.id.nearby_other_tv);
		// In passenger mode the via-point row is hidden, so its click handler cannot be reached.
		if(setType == PublishPincheStep2Activity.SET_PASSENGER){
			findViewById(R.id.setting_route_point_panel).setVisibility(View.GONE);
		}
	}
	
	public void initEvents() {
		 buttonRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent data = new Intent();
				// The two flags are sent as the strings "true" or "false"; the full boolean array
				// is also sent under "flags" for the next time this screen opens.
				data.putExtra("starttypeflag",flags[2]+"");
				data.putExtra("destinationtypeflag",flags[3]+"");
				data.putExtra("nearmiles", distance);
				data.putExtra("routePlanWay", routePlanWay);
				data.putExtra("acrossPts", acrossPts);
				data.putExtra("flags", flags);
				// Result code 11 is sent on the done path only; the back button finishes without
				// setting a result.
				PublishPincheAdvanceActivity.this.setResult(11, data);
				finish();
			}
		});
		img1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String tag = (String)img1.getTag();
				// The image tag holds the state. If the tag is "sel", a click clears the flag,
				// removes the tag and shows the normal icon; a null tag sets the flag and the
				// "sel" tag again.
				flags[0]= "sel".equals(tag)? false:true;
				if("sel".equals(tag)){
					img1.setTag(null);
					img1.setImageResource(R.drawable.sns_shoot_select_normal);
				}else{
					img1.setTag("sel");
					img1.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
		});
		img2.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String tag = (String)img2.getTag();
				flags[1]= "sel".equals(tag)? false:true;
				if("sel".equals(tag)){
					img2.setTag(null);
					img2.setImageResource(R.drawable.sns_shoot_select_normal);
				}else{
					img2.setTag("sel");
					img2.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
		});
		img3.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String tag = (String)img3.getTag();
				flags[2]= "sel".equals(tag)? false:true;
				if("sel".equals(tag)){
					img3.setTag(null);
					img3.setImageResource(R.drawable.sns_shoot_select_normal);
				}else{
					img3.setTag("sel");
					img3.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
		});
		img4.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String tag = (String)img4.getTag();
				flags[3]= "sel".equals(tag)? false:true;
				if("sel".equals(tag)){
					img4.setTag(null);
					img4.setImageResource(R.drawable.sns_shoot_select_normal);
				}else{
					img4.setTag("sel");
					img4.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
		});
		// Each label button forwards its click to the matching image, so both go through the same
		// toggle logic.
		findViewById(R.id.flag1_btn).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				img1.performClick();
			}
		});
		findViewById(R.id.flag2_btn).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				img2.performClick();
			}
		});
		findViewById(R.id.flag3_btn).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				img3.performClick();
			}
		});
		findViewById(R.id.flag4_btn).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				img4.performClick();
			}
		});
		// Request code 11 here is the value onActivityResult checks before it reads the route mode
		// and the via points.
		findViewById(R.id.setting_route_point_panel).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent it = new Intent(PublishPincheAdvanceActivity.this, PublishPincheAcrossActivity.class);
				it.putExtra("startPt", startPt);
				it.putExtra("endPt", endPt);
				it.putExtra("type", "driver");
				it.putExtra("acrossPts", acrossPts);
				it.putExtra("routePlanWay", routePlanWay);
				startActivityForResult(it, 11);
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
//		距离
		nearby500Tv1.setOnClickListener(new OnClickListener(){
			// Each preset slot highlights itself among all five slots and copies its table entry
			// into distance.
			public void onClick(View v){
				ViewPaddingUtils.setSelectViewStyle2(nearby500Tv1,nearby500Tv1,nearby1000Tv1,nearby1500Tv1,nearby2000Tv1,nearbyOtherTv1);
				distance = mileValues[0];
			}
		});
		nearby1000Tv1.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				ViewPaddingUtils.setSelectViewStyle2(nearby1000Tv1,nearby500Tv1,nearby1000Tv1,nearby1500Tv1,nearby2000Tv1,nearbyOtherTv1);
				distance = mileValues[1];
			}
		});
		nearby1500Tv1.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				ViewPaddingUtils.setSelectViewStyle2(nearby1500Tv1,nearby500Tv1,nearby1000Tv1,nearby1500Tv1,nearby2000Tv1,nearbyOtherTv1);
				distance = mileValues[2];
			}
		});
		nearby2000Tv1.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				ViewPaddingUtils.setSelectViewStyle2(nearby2000Tv1,nearby500Tv1,nearby1000Tv1,nearby1500Tv1,nearby2000Tv1,nearbyOtherTv1);
				distance = mileValues[3];
			}
		});
		nearbyOtherTv1.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				ViewPaddingUtils.setSelectViewStyle2(nearbyOtherTv1,nearby500Tv1,nearby1000Tv1,nearby1500Tv1,nearby2000Tv1,nearbyOtherTv1);
				// Picking the "other" slot restores the last custom value instead of reading a
				// table entry.
				distance = otherDistance;
			}
		});
		
		findViewById(R.id.diy_setting_tv).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Arrays.binarySearch expects mileValues in ascending order and returns a negative
				// insertion point when distance is not in the table, for example when the default
				// of 1000 is missing from it.
				int index = Arrays.binarySearch(mileValues, distance);
					new ChooseWheelDialog(PublishPincheAdvanceActivity.this,mileStrs , index, new IDialogListener() {
		
						@Override
						public void onSelect(Context ctx, IDialogEvent event, Object... params) {
							if (IDialogEvent.SURE == event) {
								// The listener reads the chosen index from params[1] and uses it
								// to index both mileValues and mileStrs, so the two tables must
								// line up.
								int index = (Integer)params[1];
								distance = mileValues[index];
								// A choice larger than the fourth preset becomes the custom value;
								// performClick then reapplies the highlight and sets distance from
								// otherDistance, which now holds the same value.
								if(distance >otherFlag){
									otherDistance = distance;
									nearbyOtherTv1.setVisibility(View.VISIBLE);
									nearbyOtherTv1.setText(mileStrs[index]);
									nearbyOtherTv1.performClick();
								}else{
									// A choice at or below the fourth preset hides the custom slot
									// and selects the matching preset. A value between presets
									// that matches none of them stays in distance but is not
									// highlighted.
									nearbyOtherTv1.setVisibility(View.GONE);
									if(distance == mileValues[0]){
										nearby500Tv1.performClick();
									}else if(distance ==mileValues[1]){
										nearby1000Tv1.performClick();
									}else if(distance ==mileValues[2]){
										nearby1500Tv1.performClick();
									}else if(distance ==mileValues[3]){
										nearby2000Tv1.performClick();
									}
								}
							}
						}
					}).show();
				}
		});
		
	}
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This handler ignores the result code and only checks for a request code of 11 and
		// non-null data.
		if(11 == requestCode &&data!= null){
			String tempWay = data.getStringExtra("routePlanWay");
			// A blank or missing route mode keeps the current value.
			if(StringUtils.isNotBlank(tempWay)){
				routePlanWay = tempWay;
			}
			// Unlike the route mode, the via-point list is replaced without a check; it becomes
			// null if the returned intent has no "acrossPts" extra.
			acrossPts = (ArrayList<PlacePoi>)data.getSerializableExtra("acrossPts");
		}
	}
}
