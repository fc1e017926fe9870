/*
 * Shows one month as a six-row, seven-column grid of day cells and lets the user toggle which days
 * are selected. The month comes from the Date passed to getInstance. setContent fills the 42-slot
 * days array with the tail of the previous month, the month itself and the head of the next month.
 * It greys out neighbouring and already-past days, and records the remaining cells in dayResidMap
 * with click handlers. The selection itself lives in the host PublishPincheStep1Activity as
 * yyyy-MM-dd strings: clicks and renderWeekSelect write to it through addSelectDate and
 * removeSelectDate, while renderSelectDate, run on resume, repaints the cells from its
 * selectDateMap.
 */
package com.solvevan.pinche.activity.query.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.publish.PublishPincheStep1Activity;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CalendarMonthFragment extends Fragment {

	/**
	 * Background drawable of a selected day cell, applied by setCheckTextView.
	 */
	public static final int SELECT_RESID = R.drawable.calendar_sel_bg;
	public static final int unable_color = R.color.ccc;

	/**
	 * Taken from the host activity in onCreate and used by setContent in place of the inflater
	 * passed to onCreateView.
	 */
	LayoutInflater layoutInflater = null;
	/**
	 * Last cell the user clicked, set at the end of onSelectDay.
	 */
	TextView curSelTv;
	/**
	 * Month of date as yyyy-MM; day numbers are appended as -dd to form the keys shared with the
	 * host activity.
	 */
	public String yearMonth;
	public Date date;
	
	/**
	 * Text cell ids for each grid row, Sunday column first, so index i of a row matches column i
	 * of days.
	 */
	int[] week1Days = new int[] {R.id.week1day1_tv, R.id.week1day2_tv, R.id.week1day3_tv, R.id.week1day4_tv, 
			R.id.week1day5_tv, R.id.week1day6_tv, R.id.week1day7_tv};
	int[] week2Days = new int[] { R.id.week2day1_tv, R.id.week2day2_tv, R.id.week2day3_tv, R.id.week2day4_tv, 
			R.id.week2day5_tv, R.id.week2day6_tv, R.id.week2day7_tv};
	int[] week3Days = new int[] {R.id.week3day1_tv, R.id.week3day2_tv, R.id.week3day3_tv, R.id.week3day4_tv, 
			R.id.week3day5_tv, R.id.week3day6_tv, R.id.week3day7_tv};
	int[] week4Days = new int[] {R.id.week4day1_tv, R.id.week4day2_tv, R.id.week4day3_tv, R.id.week4day4_tv, 
			R.id.week4day5_tv, R.id.week4day6_tv, R.id.week4day7_tv};
	int[] week5Days = new int[] {R.id.week5day1_tv, R.id.week5day2_tv, R.id.week5day3_tv, R.id.week5day4_tv, 
			R.id.week5day5_tv, R.id.week5day6_tv, R.id.week5day7_tv};
	int[] week6Days = new int[] {R.id.week6day1_tv, R.id.week6day2_tv, R.id.week6day3_tv, R.id.week6day4_tv, 
			R.id.week6day5_tv, R.id.week6day6_tv, R.id.week6day7_tv};
	
	/**
	 * Enclosing panel ids per row, in the same order; click listeners go on these, not on the text
	 * cells.
	 */
	int[] week1Panel = new int[] {R.id.week1day1_panel, R.id.week1day2_panel, R.id.week1day3_panel, R.id.week1day4_panel, 
			R.id.week1day5_panel, R.id.week1day6_panel, R.id.week1day7_panel};
	int[] week2Panel = new int[] { R.id.week2day1_panel, R.id.week2day2_panel, R.id.week2day3_panel, R.id.week2day4_panel, 
			R.id.week2day5_panel, R.id.week2day6_panel, R.id.week2day7_panel};
	int[] week3Panel = new int[] {R.id.week3day1_panel, R.id.week3day2_panel, R.id.week3day3_panel, R.id.week3day4_panel, 
			R.id.week3day5_panel, R.id.week3day6_panel, R.id.week3day7_panel};
	int[] week4Panel = new int[] {R.id.week4day1_panel, R.id.week4day2_panel, R.id.week4day3_panel, R.id.week4day4_panel, 
			R.id.week4day5_panel, R.id.week4day6_panel, R.id.week4day7_panel};
	int[] week5Panel = new int[] {R.id.week5day1_panel, R.id.week5day2_panel, R.id.week5day3_panel, R.id.week5day4_panel, 
			R.id.week5day5_panel, R.id.week5day6_panel, R.id.week5day7_panel};
	int[] week6Panel = new int[] {R.id.week6day1_panel, R.id.week6day2_panel, R.id.week6day3_panel, R.id.week6day4_panel, 
			R.id.week6day5_panel, R.id.week6day6_panel, R.id.week6day7_panel};
	
	LinearLayout view = null;
	/**
	 * Day numbers of all 42 grid cells, row by row; slot r*7+c is row r, column c, with column 0
	 * Sunday.
	 */
	int[] days = new int[42];
	/**
	 * Only cells of the shown month that are not already past get an entry, so each key is a
	 * distinct day of the month and a missing key means the day cannot be chosen.
	 */
	HashMap<Integer, Integer> dayResidMap = new HashMap<>();	//天数日期和对应的TextView布局的resid
	/**
	 * Half-open range [startIndex, endIndex) of days that belongs to the shown month; set by
	 * setContent.
	 */
	int startIndex = 0;
	int endIndex = 0;
	
	//日历初始化日期	
	public static CalendarMonthFragment getInstance(Date date) {
		// The date travels as an argument so onCreate can read it back into date and yearMonth.
		CalendarMonthFragment fragment = new CalendarMonthFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("date", date);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = LayoutInflater.from(getActivity());
		
		// setContent needs date, which only arrives here from the arguments written by
		// getInstance; without them date stays null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			date = (Date) bundle.getSerializable("date");
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM");
			yearMonth = formater.format(date);
		}
	}

	
	/**
	 * True when every bit of key is set in flag; with the single-bit masks used below it tests one
	 * bit, e.g. flag 0x5 has 0x1 and 0x4 but not 0x2.
	 */
	private boolean isSelect(int flag, int key) {
		return (flag & key) == key;
	}
	
	/**
	 * Looks up inside the inflated month view, so it must not be called before onCreateView has
	 * run; the render methods return early while view is null.
	 */
	public View findViewById(int id) {
		return view.findViewById(id);
	}
	
	/**
	 * 渲染已选择的日期
	 */
	public void renderSelectDate() {
		if (view == null) {
			return;
		}
		// The cast assumes the host is PublishPincheStep1Activity; onResume only calls this after
		// checking that.
		PublishPincheStep1Activity act = (PublishPincheStep1Activity)getActivity();
		Iterator<Map.Entry<Integer, Integer>> it = dayResidMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Integer> entry = it.next();
			int day = entry.getKey();
			int resId = entry.getValue();
			// Builds the shared key, e.g. day 5 becomes yearMonth followed by -05.
			String dateStr = yearMonth + String.format("-%02d", day);
			// Every mapped cell is set explicitly both ways, so selections removed elsewhere are
			// also cleared here.
			if (act.selectDateMap.containsKey(dateStr)) {
				TextView tv = (TextView)findViewById(resId);
				setCheckTextView(tv, true);
 			} else {
 				TextView tv = (TextView)findViewById(resId);
 				setCheckTextView(tv, false);
 			}
 			
		}
	}

	private void setCheckTextView(TextView tv, boolean check) {
		if (check) {
			// Setting a background resource can replace the view's padding with the drawable's, so
			// the padding is read first and restored afterwards.
			ViewPaddingUtils.Padding padding = ViewPaddingUtils.getViewPadding(tv);
			tv.setBackgroundResource(CalendarMonthFragment.SELECT_RESID);
			ViewPaddingUtils.setViewPadding(tv, padding);
			tv.setTextColor(getResources().getColor(R.color.white));
			// The sel tag is the cell's selected state; onSelectDay reads it to decide whether a
			// click selects or deselects.
			tv.setTag("sel");
		} else {
			tv.setBackgroundResource(R.drawable.transparent);
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setTag(null);
		}
	}
	
	/**
	 * Applies a repeat pattern from bit flags. 0x80 selects odd days, 0x100 even days, and any
	 * other flag first clears every mapped day. Bits 0x1 to 0x40 (Sunday to Saturday) then add the
	 * matching weekday columns. Each change is mirrored into the host through addSelectDate or
	 * removeSelectDate. For flag 0x2|0x20, all days are cleared, then every Monday and Friday
	 * still in dayResidMap is selected.
	 */
	public void renderWeekSelect(int flag) {
		if (view == null) {
			return;
		}
		// There is no type check on this path, so a host of any other activity type throws
		// ClassCastException here.
		PublishPincheStep1Activity act = (PublishPincheStep1Activity)getActivity();
		Iterator<Map.Entry<Integer, Integer>> it = dayResidMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Integer> entry = it.next();
			int day = entry.getKey();
			int resId = entry.getValue();
			String dateStr = yearMonth + String.format("-%02d", day);
			// When both 0x80 and 0x100 are set, only the odd-day branch runs.
			if (isSelect(flag, 0x80)) {
				TextView tv = (TextView)findViewById(resId);
				if (day % 2 == 1) {
					setCheckTextView(tv, true);
					act.addSelectDate(dateStr);
				} else {
					setCheckTextView(tv, false);
					act.removeSelectDate(dateStr);
				}
			} else if (isSelect(flag, 0x100)) {
				TextView tv = (TextView)findViewById(resId);
				if (day % 2 == 0) {
					setCheckTextView(tv, true);
					act.addSelectDate(dateStr);
				} else {
					setCheckTextView(tv, false);
					act.removeSelectDate(dateStr);
				}
			} else {
				TextView tv = (TextView)findViewById(resId);
				setCheckTextView(tv, false);
				act.removeSelectDate(dateStr);
			}
			
			
		}
		
		// Weekday passes only add selections on top of the first pass; they never clear a day.
		if (isSelect(flag, 0x1)) {	//周日
			// Scanning only [startIndex, endIndex) skips the greyed neighbouring-month cells, and
			// i % 7 gives the column, 0 being Sunday.
			for (int i = startIndex; i < endIndex; i++) {	//方便计算
				if (i % 7 == 0) {
					// Past days of the current month have no entry, so they are skipped.
					Integer resId = dayResidMap.get(days[i]);
					if (resId == null) {	//不在范围内
						continue;
					}
					TextView tv = (TextView)findViewById(resId);
					setCheckTextView(tv, true);
					String dateStr = yearMonth + String.format("-%02d", days[i]);
					act.addSelectDate(dateStr);
				}
			}
		}
		if (isSelect(flag, 0x2)) {	//周一
			for (int i = startIndex; i < endIndex; i++) {	//方便计算
				if (i % 7 == 1) {
					Integer resId = dayResidMap.get(days[i]);
					if (resId == null) {	//不在范围内
						continue;
					}
					TextView tv = (TextView)findViewById(resId);
					setCheckTextView(tv, true);
					String dateStr = yearMonth + String.format("-%02d", days[i]);
					act.addSelectDate(dateStr);
				}
			}
		}
		if (isSelect(flag, 0x4)) {	//周二
			for (int i = startIndex; i < endIndex; i++) {	//方便计算
				if (i % 7 == 2) {
					Integer resId = dayResidMap.get(days[i]);
					if (resId == null) {	//不在范围内
						continue;
					}
					TextView tv = (TextView)findViewById(resId);
					setCheckTextView(tv, true);
					String dateStr = yearMonth + String.format("-%02d", days[i]);
					act.addSelectDate(dateStr);
				}
			}
		}
		if (isSelect(flag, 0x8)) {	//周三
			for (int i = startIndex; i < endIndex; i++) {	//方便计算
				if (i % 7 == 3) {
					Integer resId = dayResidMap.get(days[i]);
					if (resId == null) {	//不在范围内
						continue;
					}
					TextView tv = (TextView)findViewById(resId);
					setCheckTextView(tv, true);
					String dateStr = yearMonth + String.format("-%02d", days[i]);
					act.addSelectDate(dateStr);
				}
			}
		}
		if (isSelect(flag, 0x10)) {	//周四
			for (int i = startIndex; i < endIndex; i++) {	//方便计算
				if (i % 7 == 4) {
					Integer resId = dayResidMap.get(days[i]);
					if (resId == null) {	//不在范围内
						continue;
					}
					TextView tv = (TextView)findViewById(resId);
					setCheckTextView(tv, true);
					String dateStr = yearMonth + String.format("-%02d", days[i]);
					act.addSelectDate(dateStr);
				}
			}
		}
		if (isSelect(flag, 0x20)) {	//周五
			for (int i = startIndex; i < endIndex; i++) {	//方便计算
				if (i % 7 == 5) {
					Integer resId = dayResidMap.get(days[i]);
					if (resId == null) {	//不在范围内
						continue;
					}
					TextView tv = (TextView)findViewById(resId);
					setCheckTextView(tv, true);
					String dateStr = yearMonth + String.format("-%02d", days[i]);
					act.addSelectDate(dateStr);
				}
			}
		}
		if (isSelect(flag, 0x40)) {	//周六
			for (int i = startIndex; i < endIndex; i++) {	//方便计算
				if (i % 7 == 6) {
					Integer resId = dayResidMap.get(days[i]);
					if (resId == null) {	//不在范围内
						continue;
					}
					TextView tv = (TextView)findViewById(resId);
					setCheckTextView(tv, true);
					String dateStr = yearMonth + String.format("-%02d", days[i]);
					act.addSelectDate(dateStr);
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Repaints from the host's selection each time the fragment resumes, but only when the
		// host is the publishing activity.
		Activity act = getActivity();
		if (act instanceof PublishPincheStep1Activity) {
			renderSelectDate();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContent();
		return view;
	}
	
	private void setContent() {
		// Inflated without a parent; onCreateView returns it for the container.
		view =(LinearLayout) layoutInflater.inflate(R.layout.activity_calendar_month, null);
		
		// Today's year, month and day are read before setTime replaces the calendar's time.
		Calendar cl = Calendar.getInstance();
		int curYear = cl.get(Calendar.YEAR);
		int curMon = cl.get(Calendar.MONTH);
		int curDay = cl.get(Calendar.DAY_OF_MONTH);
		// From here cl holds the shown month; it is compared with today's month and year to decide
		// whether past days are greyed.
		cl.setTime(date);
		int dateMon = cl.get(Calendar.MONTH);
		boolean isCurrentMon = false;	//当前的月份才有必要进行日期过滤
		if (dateMon == curMon && cl.get(Calendar.YEAR) == curYear) {
			isCurrentMon = true;
		}
		
		//上个月的天数
		cl.add(Calendar.MONTH, -1);
		// preDays is the length of the month before the shown one, used to number the leading grey
		// cells.
		int preDays = cl.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		cl.setTime(date);
		// Moving to the 1st gives the weekday the month starts on.
		cl.set(Calendar.DAY_OF_MONTH, 1);
		int indexOf = cl.get(Calendar.DAY_OF_WEEK) - 1;	//是星期几 Calendar(1-7) -> (0-6)
		int mDays = cl.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		// Example: a 31-day month starting on Wednesday gives indexOf 3 and endIndex 34. If the
		// previous month has 30 days, days becomes 28, 29, 30, then 1 to 31, then 1 to 8 in slots
		// 34 to 41.
		startIndex = indexOf;
		endIndex = indexOf + mDays;
		//上个月末尾的日期
		for (int i = 0; i < indexOf; i++) {
			// Fills backwards from the cell just before the 1st, so slot indexOf-1 gets the
			// previous month's last day.
			days[indexOf - i - 1] = preDays - i;
		}
		int  day = 1;
		for (int i = 0; i < mDays; i++) {
			days[indexOf + i] = i + 1;
		}
		//下个月
		int nextIndex = endIndex;	//开始填充下月初日期位置的天数
		// Next-month cells are numbered from 1 up to the end of the 42 slots.
		for (int i = nextIndex; i < days.length; i++) {
			days[i] = day;
			day++;
		}
		for (int i = 0; i < indexOf; i++) {	//前头的灰色部分
			TextView tv =(TextView)view.findViewById(week1Days[i]);
			tv.setTextColor(getResources().getColor(R.color.ccc));
		}
		day = 1;
		for (int i = 0; i < 7; i++) {
			final int val = days[i];
			final TextView tv =(TextView)view.findViewById(week1Days[i]);
			tv.setText(days[i] + "");
			// Leading cells of the first row hold previous-month numbers such as 30, so i >=
			// indexOf keeps them out of dayResidMap. Past days of the current month are greyed and
			// get no click listener either.
			if (isCurrentMon && val < curDay) {
				tv.setTextColor(getResources().getColor(R.color.ccc));
			} else if (i >= indexOf){
				dayResidMap.put(val, week1Days[i]);	//不存周日前的空格
				View panel = view.findViewById(week1Panel[i]);
				panel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CalendarMonthFragment.this.onSelectDay(tv, val);
					}
				});
			} //别的不会添加事件
			day++;
		}
		
		day = 1;
		// Rows two to four need no month-range check: endIndex is at least 28, so slots 7 to 27
		// always belong to the shown month.
		for (int i = 0; i < 7; i++) {
			final int val = days[i + 7];
			final TextView tv =(TextView)view.findViewById(week2Days[i]);
			tv.setText(days[i + 7] + "");
			if (isCurrentMon && val < curDay) {
				tv.setTextColor(getResources().getColor(R.color.ccc));
			} else {
				dayResidMap.put(val, week2Days[i]);
				View panel = view.findViewById(week2Panel[i]);
				panel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CalendarMonthFragment.this.onSelectDay(tv, val);
					}
				});
			}
			day++;
		}
		
		day = 1;
		for (int i = 0; i < 7; i++) {
			final int val = days[i + 14];
			final TextView tv =(TextView)view.findViewById(week3Days[i]);
			tv.setText(days[i + 14] + "");
			if (isCurrentMon && val < curDay) {
				tv.setTextColor(getResources().getColor(R.color.ccc));
			} else {
				dayResidMap.put(val, week3Days[i]);
				View panel = view.findViewById(week3Panel[i]);
				panel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CalendarMonthFragment.this.onSelectDay(tv, val);
					}
				});
			}
			day++;
		}
		
		day = 1;
		for (int i = 0; i < 7; i++) {
			final int val = days[i + 21];
			final TextView tv =(TextView)view.findViewById(week4Days[i]);
			tv.setText(days[i + 21] + "");
			if (isCurrentMon && val < curDay) {
				tv.setTextColor(getResources().getColor(R.color.ccc));
			} else {
				dayResidMap.put(val, week4Days[i]);
				View panel = view.findViewById(week4Panel[i]);
				panel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CalendarMonthFragment.this.onSelectDay(tv, val);
					}
				});
			}
			day++;
		}
		
		day = 1;
		for (int i = 0; i < 7; i++) {
			final int val = days[i + 28];
			final TextView tv =(TextView)view.findViewById(week5Days[i]);
			tv.setText(days[i + 28] + "");
			// Rows five and six can reach past endIndex; without this check next-month numbers
			// would be mapped over this month's early days in dayResidMap.
			if (i + 28 >= nextIndex) {	//下个月的日期
				tv.setTextColor(getResources().getColor(R.color.ccc));
			} else if (isCurrentMon && val < curDay) {
				tv.setTextColor(getResources().getColor(R.color.ccc));
			} else {
				dayResidMap.put(val, week5Days[i]);
				View panel = view.findViewById(week5Panel[i]);
				panel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CalendarMonthFragment.this.onSelectDay(tv, val);
					}
				});
			}
			day++;
		}
		
		day = 1;
		for (int i = 0; i < 7; i++) {
			final int val = days[i + 35];
			final TextView tv =(TextView)view.findViewById(week6Days[i]);
			tv.setText(days[i + 35] + "");
			day++;
			// In the example above, all of row six and the last cell of row five are next-month
			// cells.
			if (i + 35 >= nextIndex) {	//下个月的日期
				tv.setTextColor(getResources().getColor(R.color.ccc));
			} else if (isCurrentMon && val < curDay) {
				tv.setTextColor(getResources().getColor(R.color.ccc));
			} else {
				dayResidMap.put(val, week6Days[i]);
				View panel = view.findViewById(week6Panel[i]);
				panel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CalendarMonthFragment.this.onSelectDay(tv, val);
					}
				});
			}
		}
	}
	
	
	/**
	 * Toggles one clicked cell: the sel tag decides the direction and the cell is repainted. When
	 * the host is PublishPincheStep1Activity, the same yyyy-MM-dd key is added to or removed from
	 * its selection.
	 */
	public void onSelectDay(TextView tv, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		// Rebuilds the month prefix from date, giving the same text as yearMonth.
		String dateStr = sdf.format(date);
		dateStr = dateStr + String.format("-%02d", day);
		
		PublishPincheStep1Activity act = null;
		String flag = (String)tv.getTag();
		boolean isShow = false;
		if ("sel".equals(flag)) {
			isShow = true;
		}
		if (isShow) {
			setCheckTextView(tv, false);
		} else {
			setCheckTextView(tv, true);
		}
		// With any other host only the cell's look changes.
		Activity a = getActivity();
		if (a instanceof PublishPincheStep1Activity) {
			act = (PublishPincheStep1Activity)a;
			if (isShow) {	//取消选择
				act.removeSelectDate(dateStr);
			} else {
				act.addSelectDate(dateStr);
			}
		}

		curSelTv = tv;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
