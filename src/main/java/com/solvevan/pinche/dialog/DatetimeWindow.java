/*
 * Shows a dialog where the user pages through a month calendar and picks one of six time-of-day
 * ranges, writing the choice into the caller's PincheQueryCondition. onCreate inflates the layout,
 * then finds views, wires listeners, attaches the pager and finally highlights the saved time
 * range; each step relies on views found in the earlier ones. Time buttons set condition.timepart
 * and the range label, reset clears the time choice and the calendar highlight, and confirm sets
 * the static isSure flag, dismisses and notifies the listener. On dismissal, plandatestr is
 * emptied unless isSure is true.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.PRoleType;
import com.solvevan.pinche.activity.query.fragment.CalendarMonthWay2View;
import com.solvevan.pinche.entity.PincheQueryCondition;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期/时间选择窗口
 */
public class DatetimeWindow extends BaseDialog {
	/**
	 * Static, so shared by every instance; within this class only confirm sets it true and only
	 * reset sets it false, so after one confirmed dialog a later dialog dismissed without
	 * confirming still keeps plandatestr.
	 */
	public static boolean isSure = false;
	
	
	ViewPager calendarView = null;
	TextView calendarTv = null;
	Button time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn;
	
	PagerAdapter adapter;
	PincheQueryCondition condition;
	PRoleType searchType;
	IDialogListener listener;
	
	TextView calendarTimeTv;
	
	/**
	 * The condition is the caller's object and is changed in place; the page listener treats the
	 * adapter's page 0 as the current month.
	 */
	public DatetimeWindow(Context context, PagerAdapter adapter, PincheQueryCondition condition, PRoleType searchType, IDialogListener listener) {
		super(context);
		this.adapter = adapter;
		this.condition = condition;
		this.searchType = searchType;
		this.listener = listener;
	}
	/**
	 * Sets no adapter, condition, search type or listener.
	 */
	public DatetimeWindow(Context context, int style) {
		super(context, style);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pop_datetime);
		initView();
		initEvent();
		initCalendarView();
		fillContent();
	}
	public void initView() {
		calendarView = (ViewPager) findViewById(R.id.calendar_viewpager);
		calendarTv = (TextView) findViewById(R.id.calendar_month_tv);
		calendarTimeTv = (TextView) findViewById(R.id.calendar_time_tv);
		// Makes the range label visible; it stays blank until a time button is clicked, because
		// fillContent only restyles the buttons.
		calendarTimeTv.setVisibility(View.VISIBLE);
		
		time0Btn = (Button) findViewById(R.id.time0);
		time1Btn = (Button) findViewById(R.id.time1);
		time2Btn = (Button) findViewById(R.id.time2);
		time3Btn = (Button) findViewById(R.id.time3);
		time4Btn = (Button) findViewById(R.id.time4);
		time5Btn = (Button) findViewById(R.id.time5);
	}
	
	public void initEvent() {
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Cancelling or tapping outside discards any picked date.
				if (!isSure) {
					condition.plandatestr = "";
				}
			}
		});
		
		findViewById(R.id.pre_month_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int cur = calendarView.getCurrentItem();
				// Stops at the first page, which is the current month.
				if (cur > 0) {
					calendarView.setCurrentItem(cur - 1);
				}
			}
		});
		findViewById(R.id.next_month_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int size = adapter.getCount();
				int cur = calendarView.getCurrentItem();
				if (cur < size) {
					calendarView.setCurrentItem(cur + 1);
				}
			}
		});
		
		// Each time button passes itself first and then the button group to the styling helper,
		// stores its code in timepart and shows the matching hour range.
		time0Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(time0Btn, time1Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
				
				condition.timepart = "0";
				calendarTimeTv.setText("00:00-23:59");
			}
		});
		time1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(time1Btn, time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
				
				condition.timepart = "1";
				calendarTimeTv.setText("06:00-11:00");
			}
		});
		
		time2Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(time2Btn, time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
				
				condition.timepart = "2";
				calendarTimeTv.setText("11:00-14:00");
			}
		});
		time3Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(time3Btn, time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
				
				condition.timepart = "3";
				calendarTimeTv.setText("14:00-18:00");
			}
		});
		time4Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(time4Btn, time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
				
				condition.timepart = "4";
				calendarTimeTv.setText("18:00-23:00");
			}
		});
		time5Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(time5Btn, time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
				
				condition.timepart = "5";
				calendarTimeTv.setText("00:00-06:00");
			}
		});
		
		findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the time choice, then fillContent falls back to highlighting the all-day
				// button.
				condition.resetTime();
				isSure = false;
				fillContent();
				
				// The selected and today calendar cells are static fields of
				// CalendarMonthWay2View, so their styling is undone here directly: the selected
				// cell goes back to transparent and black, today's cell back to the hover colour.
				if(CalendarMonthWay2View.curSelTv!=null){
					CalendarMonthWay2View.curSelTv.setBackgroundResource(R.drawable.transparent);
					CalendarMonthWay2View.curSelTv.setTextColor(getContext().getResources().getColor(R.color.black));
				}
				
				if(CalendarMonthWay2View.curDayTv!=null){
					CalendarMonthWay2View.curDayTv.setTextColor(getContext().getResources().getColor(R.color.text_hover_color));
				}
			}
		});
		
		
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before dismiss() so that the dismiss listener keeps plandatestr.
				isSure = true;
				dismiss();
				
				if (listener != null) {
					// No selection data is passed; the listener reads the result from the shared
					// condition.
					listener.onSelect(getOwnerActivity(), IDialogEvent.SURE, null);
				}
				
			}
		});
	}
	public void fillContent() {
		// A null condition leaves every button unstyled.
		if (condition != null) {// 时间段类型
			if("1".equals(condition.timepart)){
				ViewPaddingUtils.setSelectViewStyle2(time1Btn, time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
			} else if("2".equals(condition.timepart)){
				ViewPaddingUtils.setSelectViewStyle2(time2Btn, time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
			} else if("3".equals(condition.timepart)){
				ViewPaddingUtils.setSelectViewStyle2(time3Btn, time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
			} else if("4".equals(condition.timepart)){
				ViewPaddingUtils.setSelectViewStyle2(time4Btn, time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
			} else if("5".equals(condition.timepart)){
				ViewPaddingUtils.setSelectViewStyle2(time5Btn, time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
			} else {
				ViewPaddingUtils.setSelectViewStyle2(time0Btn, time0Btn, time1Btn, time2Btn, time3Btn, time4Btn, time5Btn);
			}
		}
	}
	
	private void initCalendarView() {
    	
		// Month-header format: four-digit year and two-digit month, each followed by its Chinese
		// unit character; it starts at today's month, matching page 0.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		calendarTv.setText(sdf.format(new Date()));
		
		calendarView.setAdapter(adapter);
		calendarView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Calendar instance = Calendar.getInstance();
				int month = instance.get(Calendar.MONTH);
				// Day is set to 1 first so that adding months cannot overflow a short month, e.g.
				// from the 31st. The lenient Calendar rolls months past December into the next
				// year: in November (MONTH 10), position 3 sets MONTH to 13, which the header
				// shows as February of the following year.
				instance.set(Calendar.DAY_OF_MONTH, 1);
				instance.set(Calendar.MONTH, month + position);
				instance.get(Calendar.MONTH);
				
				calendarTv.setText(sdf.format(instance.getTime()));
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
    }
	
}
