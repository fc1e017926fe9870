/*
 * Lets the user pick one of three route planning modes, kept as the string "1", "2" or "3" in
 * routePlanWay, and reports the choice to an IDialogListener. onCreate inflates the layout, then
 * looks up the views, wires the clicks and paints the current choice. It must run in that order,
 * because the later steps use the view fields. Each click on a check image or its button rewrites
 * routePlanWay and repaints the three images, and the sure button passes the current value to the
 * listener.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solvevan.pinche.R;

public class RouteDialog extends BaseDialog{
	/**
	 * Text buttons for each mode; a click on one is forwarded to the matching check image.
	 */
	Button flagBtn1,flagBtn2,flagBtn3;
	ImageView flagImg1,flagImg2,flagImg3;
	/**
	 * Stays "1" when the theme constructor is used; the other constructor overwrites it.
	 */
	String routePlanWay = "1";//路线规划方式
	IDialogListener listener;
	public RouteDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * A null listener is allowed, and the sure button then does nothing. A routePlanWay outside
	 * "1" to "3" leaves no image marked until the user clicks one.
	 */
	public RouteDialog(Context context, String routePlanWay,IDialogListener listener) {
		super(context);
		this.routePlanWay = routePlanWay;
		this.listener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pop_route);
		initPopView();
		initPopEvents();
		fillContent();
	}
	
	/**
	 * Marks exactly one image as checked for "1", "2" or "3". For example, "2" checks flagImg2 and
	 * clears the other two. Any other value changes nothing.
	 */
	public void fillContent(){
		if("1".equals(routePlanWay)){
			flagImg1.setImageResource(R.drawable.sns_shoot_select_checked);
			flagImg2.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg3.setImageResource(R.drawable.sns_shoot_select_normal);
		}else if("2".equals(routePlanWay)){
			flagImg1.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg2.setImageResource(R.drawable.sns_shoot_select_checked);
			flagImg3.setImageResource(R.drawable.sns_shoot_select_normal);
		}else if("3".equals(routePlanWay)){
			flagImg1.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg2.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg3.setImageResource(R.drawable.sns_shoot_select_checked);
		}
	}
	
	public void initPopView(){
		flagImg1 = (ImageView)findViewById(R.id.flag1_checkimg);
		flagImg2 = (ImageView)findViewById(R.id.flag2_checkimg);
		flagImg3 = (ImageView)findViewById(R.id.flag3_checkimg);
		
		flagBtn1 = (Button)findViewById(R.id.via_flag1_btn);
		flagBtn2 = (Button)findViewById(R.id.via_flag2_btn);
		flagBtn3 = (Button)findViewById(R.id.via_flag3_btn);

	}
	
	/**
	 * Paints the images the same way as fillContent; the click handlers call it after routePlanWay
	 * changes.
	 */
	public void setRouteFlag(){
		if("1".equals(routePlanWay)){
			flagImg1.setImageResource(R.drawable.sns_shoot_select_checked);
			flagImg2.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg3.setImageResource(R.drawable.sns_shoot_select_normal);
		}else if("2".equals(routePlanWay)){
			flagImg1.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg2.setImageResource(R.drawable.sns_shoot_select_checked);
			flagImg3.setImageResource(R.drawable.sns_shoot_select_normal);
		}else if("3".equals(routePlanWay)){
			flagImg1.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg2.setImageResource(R.drawable.sns_shoot_select_normal);
			flagImg3.setImageResource(R.drawable.sns_shoot_select_checked);
		}
	}
	
	public void initPopEvents(){
		// Sends the mode chosen so far; clicks before this only change routePlanWay inside the
		// dialog.
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onSelect(getContext(), IDialogEvent.SURE, routePlanWay);
				}
			}
		});
		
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
		
		flagBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick runs flagImg1's handler, so the button and the image share one code
				// path.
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
	

}
