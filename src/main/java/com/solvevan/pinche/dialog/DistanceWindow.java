/*
 * Drives a popup where the user picks a search radius and four match checkboxes, reading and
 * writing a shared PincheQueryCondition. onCreate picks the passenger or non-passenger mile
 * tables, then must call initView, initEvent and fillContent in that order, because fillContent
 * selects the radius by calling performClick on views whose listeners initEvent installs. Every
 * radius click sets distance, and each checkbox click flips its image tag and condition.flags
 * together. The sure button copies distance and the third and fourth tags into the current role's
 * fields before notifying the listener.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevan.pinche.PincheApplication;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.PRoleType;
import com.solvevan.pinche.entity.PincheQueryCondition;
import com.solvevan.pinche.utils.MilesUtils;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.util.Arrays;

public class DistanceWindow extends BaseDialog{

	/**
	 * Button captions used only for the passenger role, read by index 0 to 3 in fillContent.
	 */
	String[] rolesDesc = PincheApplication.TRACK_FLAG_LAB;
	/**
	 * mileStrs and mileValues are parallel tables chosen in onCreate; entry i of mileStrs labels
	 * entry i of mileValues.
	 */
	String[] mileStrs = null;
	int[] mileValues = null;
	/**
	 * Threshold above which a distance is shown in the other slot instead of one of the fixed
	 * radius views.
	 */
	int otherFlag = 0;
	
	/**
	 * Working radius, changed by each radius click and by reset, and written to the condition only
	 * on sure; the 1000 default holds unless onCreate or fillContent replace it.
	 */
	int distance = 1000;
	/**
	 * Value the other view assigns to distance when clicked; it is refreshed whenever the other
	 * slot is filled.
	 */
	int otherDistance = 0;
	
	PRoleType searchType;
	PincheQueryCondition condition;
	private IDialogListener listener;
	
	/**
	 * The tag "sel" on each image is its checked state; sure reads the img3 and img4 tags, not
	 * condition.flags.
	 */
	ImageView img1,img2,img3,img4;
	Button flagBtn1,flagBtn2,flagBtn3,flagBtn4;
	TextView distance500Tv,distance1000Tv,distance1500Tv,distanceOtherTv;
	
	public DistanceWindow(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * condition is held by reference, so checkbox toggles change the caller's flags array even if
	 * sure is never pressed.
	 */
	public DistanceWindow(Context context,PincheQueryCondition condition,PRoleType searchType,IDialogListener listener) {
		super(context);
		this.condition = condition;
		this.searchType = searchType;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pop_distance);
		
		// Passenger role has four fixed options, so only values above mileValues[3] count as other
		// and the start radius is mileValues[0]; other roles treat anything above mileValues[2] as
		// other and keep the 1000 default.
		if(searchType == PRoleType.PASSENGER){
			mileStrs = MILES_DESC1;
			mileValues = MILES_VALUES1;
			otherFlag = mileValues[3];
			distance = mileValues[0];
		}
		else{
			mileStrs = MILES_DESC;
			mileValues = MILES_VALUES;
			otherFlag = mileValues[2];
		}
		
		initView();
		initEvent();
		fillContent();
	}
	
	public void initView(){
		img1 = (ImageView)findViewById(R.id.flag1_checkimg);
		img2 = (ImageView)findViewById(R.id.flag2_checkimg);
		img3 = (ImageView)findViewById(R.id.flag3_checkimg);
		img4 = (ImageView)findViewById(R.id.flag4_checkimg);
		
		flagBtn1 = (Button)findViewById(R.id.flag1_btn);
		flagBtn2 = (Button)findViewById(R.id.flag2_btn);
		flagBtn3 = (Button)findViewById(R.id.flag3_btn);
		flagBtn4 = (Button)findViewById(R.id.flag4_btn);
		
		distance500Tv = (TextView)findViewById(R.id.nearby_500m_tv);
		distance1000Tv = (TextView)findViewById(R.id.nearby_1000m_tv);
		distance1500Tv = (TextView)findViewById(R.id.nearby_1500m_tv);
		distanceOtherTv = (TextView)findViewById(R.id.nearby_other_tv);
		
		// Same-way passenger search hides the third and fourth checkbox rows, though their tags
		// are still set by fillContent and saved on sure.
		if(searchType == PRoleType.PASSENGERSAME){
			findViewById(R.id.condition_panel3).setVisibility(View.GONE);
			findViewById(R.id.condition_panel4).setVisibility(View.GONE);
			
			findViewById(R.id.condition_line3).setVisibility(View.GONE);
			findViewById(R.id.condition_line4).setVisibility(View.GONE);
		}
	}
	
	public void fillContent(){
		
		// Load the stored radius for the role; a null field keeps the default from onCreate.
		if(searchType==PRoleType.DRIVER){
			if(condition.drivernearmiles!=null) distance = condition.drivernearmiles;
		}
		else if(searchType==PRoleType.PASSENGER){
			if(condition.passengernearmiles!=null) distance = condition.passengernearmiles;
			// Passenger labels come from the value table and the other slot is fixed to
			// mileValues[3]; the custom wheel entry is hidden, so passengers choose only among
			// these four values.
			distance500Tv.setText(MilesUtils.getMilesUnit(mileValues[0]));
			distance1000Tv.setText(MilesUtils.getMilesUnit(mileValues[1]));
			distance1500Tv.setText(MilesUtils.getMilesUnit(mileValues[2]));
			distanceOtherTv.setText(MilesUtils.getMilesUnit(mileValues[3]));
			
			otherDistance = mileValues[3];
			distanceOtherTv.setVisibility(View.VISIBLE);
			findViewById(R.id.diy_setting_tv).setVisibility(View.GONE);
			
		}
		else{
			if(condition.samewaypsngrnearmiles!=null) distance = condition.samewaypsngrnearmiles;
		}
		
		// The first two checkboxes come from condition.flags and the last two from role-specific
		// fields; PASSENGERSAME uses the passenger fields.
		boolean startypeFlag = false;
		boolean endTypeFlag = false;
		
		if(searchType == PRoleType.DRIVER){
			if(condition.driverstarttypeflag!=null) startypeFlag = condition.driverstarttypeflag;
			if(condition.driverdestinationtypeflag!=null) endTypeFlag = condition.driverdestinationtypeflag;
			
		}
		else if(searchType == PRoleType.PASSENGER){
			if(condition.passengerstarttypeflag!=null) startypeFlag = condition.passengerstarttypeflag;
			if(condition.passengerdestinationtypeflag!=null) endTypeFlag = condition.passengerdestinationtypeflag;
		}else{
			if(condition.passengerstarttypeflag!=null) startypeFlag = condition.passengerstarttypeflag;
			if(condition.passengerdestinationtypeflag!=null) endTypeFlag = condition.passengerdestinationtypeflag;
		}
		
		if(condition.flags[0]){
			img1.setTag("sel");
			img1.setImageResource(R.drawable.sns_shoot_select_checked);
		}
		else{
			img1.setTag(null);
			img1.setImageResource(R.drawable.sns_shoot_select_normal);
		}
		
		if(condition.flags[1]){
			img2.setTag("sel");
			img2.setImageResource(R.drawable.sns_shoot_select_checked);
		}
		else{
			img2.setTag(null);
			img2.setImageResource(R.drawable.sns_shoot_select_normal);
		}
		
		if(startypeFlag){
			img3.setTag("sel");
			img3.setImageResource(R.drawable.sns_shoot_select_checked);
		}
		else{
			img3.setTag(null);
			img3.setImageResource(R.drawable.sns_shoot_select_normal);
		}
		
		if(endTypeFlag){
			img4.setTag("sel");
			img4.setImageResource(R.drawable.sns_shoot_select_checked);
		}
		else{
			img4.setTag(null);
			img4.setImageResource(R.drawable.sns_shoot_select_normal);
		}
		
		if(searchType == PRoleType.PASSENGER){
			flagBtn1.setText(rolesDesc[0]);
			flagBtn2.setText(rolesDesc[1]);
			flagBtn3.setText(rolesDesc[2]);
			flagBtn4.setText(rolesDesc[3]);
		}
		
		// Select the radius by clicking its view, which also restyles it and rewrites distance to
		// the same value. With ascending values, a non-passenger's stored distance equal to
		// mileValues[4] exceeds otherFlag = mileValues[2], so the other view shows mileStrs[4] and
		// is selected. binarySearch needs mileValues ascending and distance present in it for
		// index to be a valid position.
		if(distance > otherFlag){
			otherDistance = distance;
			distanceOtherTv.setVisibility(View.VISIBLE);
			int index = Arrays.binarySearch(mileValues,distance);
			distanceOtherTv.setText(mileStrs[index]);
			distanceOtherTv.performClick();
		}
		else if(distance == mileValues[0]){
			distance500Tv.performClick();
		}else if(distance == mileValues[1]){
			distance1000Tv.performClick();
		}else if(distance == mileValues[2]){
			distance1500Tv.performClick();
		}else if(distance == mileValues[3]){
			otherDistance = mileValues[3];
			distanceOtherTv.setVisibility(View.VISIBLE);
			int index = Arrays.binarySearch(mileValues,distance);
			distanceOtherTv.setText(mileStrs[index]);
			distanceOtherTv.performClick();
		}
	}
	
	public void initEvent(){
		
		findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The 800 and 1000 assignments are replaced at once by the distance1000Tv handler,
				// so both roles end with distance equal to mileValues[1].
				if(searchType == PRoleType.PASSENGER){
					DistanceWindow.this.distance = 800;
					DistanceWindow.this.distance1000Tv.performClick();
				}
				else{
					DistanceWindow.this.distance = 1000;
					DistanceWindow.this.distance1000Tv.performClick();
				}
				
				// Checks all four boxes and sets every flag true; the role-specific start and
				// destination fields change only on sure.
				DistanceWindow.this.condition.resetDistance();
				Arrays.fill(DistanceWindow.this.condition.flags, true);
				
				img1.setTag("sel");
				img1.setImageResource(R.drawable.sns_shoot_select_checked);
				
				img2.setTag("sel");
				img2.setImageResource(R.drawable.sns_shoot_select_checked);
				
				img3.setTag("sel");
				img3.setImageResource(R.drawable.sns_shoot_select_checked);
				
				img4.setTag("sel");
				img4.setImageResource(R.drawable.sns_shoot_select_checked);
			}
			
		});
		
		DistanceWindow.this.distance500Tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Hands the clicked view and all four radius views to the style helper, then
				// stores the matching table value.
				ViewPaddingUtils.setSelectViewStyle2(DistanceWindow.this.distance500Tv, 
						DistanceWindow.this.distance500Tv, 
						DistanceWindow.this.distance1000Tv, 
						DistanceWindow.this.distance1500Tv, 
						DistanceWindow.this.distanceOtherTv);
				DistanceWindow.this.distance = DistanceWindow.this.mileValues[0];
			}
			
		});
		
		DistanceWindow.this.distance1000Tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				ViewPaddingUtils.setSelectViewStyle2(DistanceWindow.this.distance1000Tv, 
						DistanceWindow.this.distance500Tv, 
						DistanceWindow.this.distance1000Tv, 
						DistanceWindow.this.distance1500Tv, 
						DistanceWindow.this.distanceOtherTv);
				DistanceWindow.this.distance = DistanceWindow.this.mileValues[1];
			}
			
		});
		
		DistanceWindow.this.distance1500Tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				ViewPaddingUtils.setSelectViewStyle2(DistanceWindow.this.distance1500Tv, 
						DistanceWindow.this.distance500Tv, 
						DistanceWindow.this.distance1000Tv, 
						DistanceWindow.this.distance1500Tv, 
						DistanceWindow.this.distanceOtherTv);
				DistanceWindow.this.distance = DistanceWindow.this.mileValues[2];
			}
			
		});
		
		DistanceWindow.this.distanceOtherTv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				ViewPaddingUtils.setSelectViewStyle2(DistanceWindow.this.distanceOtherTv, 
						DistanceWindow.this.distance500Tv, 
						DistanceWindow.this.distance1000Tv, 
						DistanceWindow.this.distance1500Tv, 
						DistanceWindow.this.distanceOtherTv);
				// The other slot yields whatever otherDistance was last set to rather than a fixed
				// table entry.
				DistanceWindow.this.distance = DistanceWindow.this.otherDistance;
			}
			
		});
		
		img1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Toggle: a tagged image becomes untagged with its flag false, and the reverse; a
				// null tag counts as unchecked.
				String tag = (String)DistanceWindow.this.img1.getTag();
				DistanceWindow.this.condition.flags[0] = !"sel".equals(tag);
				if("sel".equals(tag)){
					DistanceWindow.this.img1.setTag(null);
					DistanceWindow.this.img1.setImageResource(R.drawable.sns_shoot_select_normal);
				}
				else{
					DistanceWindow.this.img1.setTag("sel");
					DistanceWindow.this.img1.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
			
		});
		
		img2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				String tag = (String)DistanceWindow.this.img2.getTag();
				DistanceWindow.this.condition.flags[1] = !"sel".equals(tag);
				if("sel".equals(tag)){
					DistanceWindow.this.img2.setTag(null);
					DistanceWindow.this.img2.setImageResource(R.drawable.sns_shoot_select_normal);
				}
				else{
					DistanceWindow.this.img2.setTag("sel");
					DistanceWindow.this.img2.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
			
		});
		
		img3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				String tag = (String)DistanceWindow.this.img3.getTag();
				// flags[2] and flags[3] are kept in step here, but sure writes the role fields
				// from the tags.
				DistanceWindow.this.condition.flags[2] = !"sel".equals(tag);
				if("sel".equals(tag)){
					DistanceWindow.this.img3.setTag(null);
					DistanceWindow.this.img3.setImageResource(R.drawable.sns_shoot_select_normal);
				}
				else{
					DistanceWindow.this.img3.setTag("sel");
					DistanceWindow.this.img3.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
			
		});
		
		img4.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				String tag = (String)DistanceWindow.this.img4.getTag();
				DistanceWindow.this.condition.flags[3] = !"sel".equals(tag);
				if("sel".equals(tag)){
					DistanceWindow.this.img4.setTag(null);
					DistanceWindow.this.img4.setImageResource(R.drawable.sns_shoot_select_normal);
				}
				else{
					DistanceWindow.this.img4.setTag("sel");
					DistanceWindow.this.img4.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
			
		});
		
		// Each caption button forwards to its image so both share one toggle.
		findViewById(R.id.flag1_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				img1.performClick();
			}
			
		});
		
		findViewById(R.id.flag2_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				img2.performClick();
			}
			
		});
		
		findViewById(R.id.flag3_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				img3.performClick();
			}
			
		});
		
		findViewById(R.id.flag4_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				img4.performClick();
			}
			
		});
		
		findViewById(R.id.diy_setting_tv).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Starts the wheel at the current radius; binarySearch needs ascending values and
				// a distance present in the table.
				int index = Arrays.binarySearch(mileValues, DistanceWindow.this.distance);
				new ChooseWheelDialog(DistanceWindow.this.getContext(), DistanceWindow.this.mileStrs, index, new IDialogListener(){

					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						
						if(IDialogEvent.SURE == event){
							// params[1] carries the picked table index as an Integer.
							int index = (Integer)params[1];
							DistanceWindow.this.distance = DistanceWindow.this.mileValues[index];
							// With ascending values for a non-passenger, index 1 gives
							// mileValues[1], not above mileValues[2], so the other slot is hidden
							// and distance1000Tv is clicked; index 4 fills the other slot with
							// mileStrs[4].
							if(DistanceWindow.this.distance > DistanceWindow.this.otherFlag){
								DistanceWindow.this.otherDistance = DistanceWindow.this.distance;
								DistanceWindow.this.distanceOtherTv.setVisibility(View.VISIBLE);
								DistanceWindow.this.distanceOtherTv.setText(DistanceWindow.this.mileStrs[index]);
								DistanceWindow.this.distanceOtherTv.performClick();
							}
							else{
								DistanceWindow.this.distanceOtherTv.setVisibility(View.GONE);
								int choose = Arrays.binarySearch(DistanceWindow.this.mileValues,DistanceWindow.this.distance);
								if(choose == 0){
									DistanceWindow.this.distance500Tv.performClick();
								}
								else if(choose == 1){
									DistanceWindow.this.distance1000Tv.performClick();
								}
								else if(choose == 2){
									DistanceWindow.this.distance1500Tv.performClick();
								}
							}
						}
					}
					
				}).show();
				
			}
			
		});
		
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				
				// With no listener the button does nothing and the dialog stays open.
				if(listener!=null){
					
					DistanceWindow.this.dismiss();
					
					// Writes the radius and the third and fourth checkbox states to the current role's fields.
					// flags[0] and flags[1] are already in the condition from the toggles.
					if(searchType==PRoleType.DRIVER){
						DistanceWindow.this.condition.drivernearmiles = DistanceWindow.this.distance;
					}
					else if(searchType==PRoleType.PASSENGER){
						DistanceWindow.this.condition.passengernearmiles = DistanceWindow.this.distance;
					}else{
						DistanceWindow.this.condition.samewaypsngrnearmiles = DistanceWindow.this.distance;
					}
					
					if(searchType == PRoleType.DRIVER){
						DistanceWindow.this.condition.driverstarttypeflag = "sel".equals(DistanceWindow.this.img3.getTag());
						DistanceWindow.this.condition.driverdestinationtypeflag = "sel".equals(DistanceWindow.this.img4.getTag());
					}
					else if(searchType == PRoleType.PASSENGER){
						DistanceWindow.this.condition.passengerstarttypeflag = "sel".equals(DistanceWindow.this.img3.getTag());
						DistanceWindow.this.condition.passengerdestinationtypeflag = "sel".equals(DistanceWindow.this.img4.getTag());
					}else{
						DistanceWindow.this.condition.passengerstarttypeflag = "sel".equals(DistanceWindow.this.img3.getTag());
						DistanceWindow.this.condition.passengerdestinationtypeflag = "sel".equals(DistanceWindow.this.img4.getTag());
					}
					
					// A bare null as the varargs argument makes params itself null rather than a
					// one-element array, so listeners must not index it. getOwnerActivity returns
					// null unless an owner activity was set on this dialog.
					listener.onSelect(DistanceWindow.this.getOwnerActivity(), IDialogEvent.SURE,null);
				}
				
			}
			
		});
	}
}
