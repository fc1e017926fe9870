/*
 * Edits a shared PincheQueryCondition in place: a sex filter and a seat count, which is offered
 * seats for a driver or needed seats otherwise. fillContent copies the condition into the views,
 * and each button click writes straight back into the same object. Sure only dismisses and
 * notifies the listener with no data, so the caller reads the result from the condition it passed
 * in. onCreate must look up the views before wiring and filling them.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.PRoleType;
import com.solvevan.pinche.entity.PincheQueryCondition;
import com.solvevan.pinche.utils.ViewPaddingUtils;

public class SeatnumWindow extends BaseDialog{
	Button sex0Btn,sex1Btn,sex2Btn;
	TextView sitNumLabTv,sitsNumTv;
	/**
	 * Working seat count, kept between 1 and 20 by the plus and minus handlers.
	 */
	int sitNums = 1;
	PincheQueryCondition condition;
	PRoleType searchType;
	IDialogListener listener;
	public SeatnumWindow(Context context,PincheQueryCondition condition,PRoleType searchType,IDialogListener listener) {
		super(context);
		this.condition = condition;
		this.searchType = searchType;
		this.listener = listener;
	}

	public SeatnumWindow(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pop_seatnum);
		
		initView();
		initEvent();
		fillContent();
	}
	
	public void initView(){
		sex0Btn = (Button)findViewById(R.id.sex0_flag_tv);
		sex1Btn = (Button)findViewById(R.id.sex1_flag_tv);
		sex2Btn = (Button)findViewById(R.id.sex2_flag_tv);
		
		sitNumLabTv = (TextView)findViewById(R.id.sitlab_num_tv);
		sitsNumTv = (TextView)findViewById(R.id.sitsnum_tv);
		
	}
	
	public void fillContent(){
		// Hides the seat row for PASSENGERSAME; nothing here shows it again.
		if(searchType == PRoleType.PASSENGERSAME){
			findViewById(R.id.sitnum_line).setVisibility(View.GONE);
			findViewById(R.id.sitnum_panel).setVisibility(View.GONE);
		}
		if(condition!=null){
			if("1".equals(condition.sex)){//男
				ViewPaddingUtils.setSelectViewStyle2(sex1Btn, sex0Btn, sex1Btn, sex2Btn);
			}else if("2".equals(condition.sex)){//女
				ViewPaddingUtils.setSelectViewStyle2(sex2Btn, sex0Btn, sex1Btn, sex2Btn);
			}else{//不限
				ViewPaddingUtils.setSelectViewStyle2(sex0Btn, sex0Btn, sex1Btn, sex2Btn);
			}
			
			if(searchType == PRoleType.DRIVER){
				// A null count shows a default without writing it to condition. For example, a
				// driver with no offerseatnum sees 4, while the field stays null until plus or
				// minus is clicked.
				if(condition.offerseatnum!=null){
					sitNums = condition.offerseatnum;
				}else{
					sitNums = 4;
				}
				sitNumLabTv.setText("我提供的座位数");
			}else{
				if(condition.leavemember!=null){
					sitNums = condition.leavemember;
				}else{
					sitNums = 1;
				}
				sitNumLabTv.setText("我需要的座位数");
			}
			sitsNumTv.setText(String.valueOf(sitNums));
		}
	}
	
	public void initEvent(){
		//增加按钮
		findViewById(R.id.increase_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 20 the click is ignored. From 19 it goes to 20, which is stored in
				// offerseatnum for a driver and in leavemember for any other role.
				if(sitNums<20){
					sitNums = sitNums+1;
					sitsNumTv.setText(String.valueOf(sitNums));
					if(searchType == PRoleType.DRIVER){
						condition.offerseatnum = sitNums;
					}else{
						condition.leavemember = sitNums;
					}
				}
			}
		});
		//减少按钮
		findViewById(R.id.decrease_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 1 the click is ignored, so the count never drops below one seat.
				if(sitNums>1){
					sitNums = sitNums-1;
					sitsNumTv.setText(String.valueOf(sitNums));
					if(searchType == PRoleType.DRIVER){
						condition.offerseatnum = sitNums;
					}else{
						condition.leavemember = sitNums;
					}
				}
			}
		});
		//不限按钮
		sex0Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(sex0Btn, sex0Btn, sex1Btn, sex2Btn);
				condition.sex="";
			}
		});
		//男
		sex1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(sex1Btn, sex0Btn, sex1Btn, sex2Btn);
				condition.sex="1";
			}
		});
		//女
		sex2Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(sex2Btn, sex0Btn, sex1Btn, sex2Btn);
				condition.sex="2";
			}
		});
		
		//重置按钮
		findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// fillContent then rereads the condition, so the views show whatever values
				// resetSeatnum left in it.
				condition.resetSeatnum();
				fillContent();
			}
		});
		//确定按钮
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener!=null){
					listener.onSelect(getOwnerActivity(), IDialogEvent.SURE, null);
				}
			}
		});
	}

}
