/*
 * Wires a time-slot picker inside an existing view. Each of six buttons highlights itself through
 * ViewPaddingUtils, writes a slot code into the caller's PincheQueryCondition and shows the
 * matching hour range. Because the condition is changed in place, the caller sees the choice
 * without any return value. The constructor's order matters: initView must fill the button and
 * label fields before initEvent attaches listeners to them and initCalendarView writes the month
 * label.
 */
package com.solvevan.pinche.activity.query;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.entity.PincheQueryCondition;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 日期选择框
 * 
 */
public class DatetimePopWindow {

	/**
	 * Root view given by the caller; every lookup goes through findViewById below, so the ids must
	 * exist under this view.
	 */
	View view;
	Button time0Btn;
	Button time1Btn;
	Button time2Btn;
	Button time3Btn;
	Button time4Btn;
	Button time5Btn;
	
	/**
	 * The caller's condition object, which the slot buttons change directly.
	 */
	PincheQueryCondition condition = null;
	
	TextView calendarTimeTv;
	
	TextView calendarTv = null;
	
	
	List<Fragment> fragments = null;

	/**
	 * Package-private, so it is created from within the query package; it runs setup in the
	 * required order.
	 */
	DatetimePopWindow(View view,PincheQueryCondition condition) {
		this.view = view;
		this.condition = condition;
		
		initView();
		initEvent();
		initCalendarView();
	}

	/**
	 * 初始化View
	 */
	public void initView()
	{
		calendarTv = (TextView) findViewById(R.id.calendar_month_tv);
		calendarTimeTv = (TextView) findViewById(R.id.calendar_time_tv);
		// The time-range label is forced visible, since each slot click writes its range here.
		calendarTimeTv.setVisibility(View.VISIBLE);
		
		time0Btn = (Button) findViewById(R.id.time0);
		time1Btn = (Button) findViewById(R.id.time1);
		time2Btn = (Button) findViewById(R.id.time2);
		time3Btn = (Button) findViewById(R.id.time3);
		time4Btn = (Button) findViewById(R.id.time4);
		time5Btn = (Button) findViewById(R.id.time5);
	}

	/**
	 * 初始化Event
	 */
	public void initEvent() {

		findViewById(R.id.pre_month_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		
		
		/**
		 * 时间
		 */
		time0Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first argument is the button being selected, followed by the slot buttons it
				// is styled against.
				ViewPaddingUtils.setSelectViewStyle2(time0Btn, time1Btn,time1Btn,time2Btn,time3Btn,time4Btn,time5Btn);
				// Slot codes: "0" is the whole day, "1" to "4" are back-to-back ranges from 06:00
				// to 23:00, and "5" is 00:00-06:00.
				condition.timepart = "0";
				calendarTimeTv.setText("00:00-23:59");
			}
		});
		
		time1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(time1Btn, time0Btn ,time1Btn,time2Btn,time3Btn,time4Btn,time5Btn);
				condition.timepart = "1";
				calendarTimeTv.setText("06:00-11:00");
			}
		});
		
		time2Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(time2Btn, time0Btn ,time1Btn,time2Btn,time3Btn,time4Btn,time5Btn);
				condition.timepart = "2";
				calendarTimeTv.setText("11:00-14:00");
			}
		});
		
		time3Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(time3Btn, time0Btn ,time1Btn,time2Btn,time3Btn,time4Btn,time5Btn);
				condition.timepart = "3";
				calendarTimeTv.setText("14:00-18:00");
			}
		});
		
		time4Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(time4Btn, time0Btn ,time1Btn,time2Btn,time3Btn,time4Btn,time5Btn);
				condition.timepart = "4";
				calendarTimeTv.setText("18:00-23:00");
			}
		});
		
		time5Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ViewPaddingUtils.setSelectViewStyle2(time5Btn, time0Btn ,time1Btn,time2Btn,time3Btn,time4Btn,time5Btn);
				condition.timepart = "5";
				calendarTimeTv.setText("00:00-06:00");
			}
		});
		
	}

	/**
	 * 初始化日历
	 */
	private void initCalendarView() {
		// Shows the current year and two-digit month at construction, e.g. a March date gives
		// "03".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		calendarTv.setText(sdf.format(new Date()));
	}

	/**
	 * Looks up ids in the wrapped view instead of an activity; like View.findViewById, it returns
	 * null when the id is absent.
	 */
	public View findViewById(int id) {
		return this.view.findViewById(id);
	}
}
