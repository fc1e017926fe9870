/*
 * Builds one month of a six-week date-picker grid and keeps it in step with the activity's
 * planIdMap of chosen dates. The constructor inflates the layout and fills 42 cells, each a day
 * number, through setContent. It then calls renderWeekSelect to highlight days already in
 * planIdMap. Only in-month days whose "yyyy-MM-dd" key is in travelMap get a click listener and an
 * entry in dayResidMap; every other cell is greyed. A click toggles that date in planIdMap and
 * restyles its cell.
 */
package com.solvevan.pinche.activity.query.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.query.PinchePlanApplyActivity;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 日历月视图，用于选择计划日期
 */
@SuppressLint("UseSparseArrays")
public class CalendarMonthSelectPlandateView {

	public static final int SELECT_RESID = R.drawable.calendar_sel_bg;

	LayoutInflater layoutInflater = null;

	LinearLayout view = null;

	PinchePlanApplyActivity activity;

	public String month;

	public Date date;

	// 存放日历格中的42天日期
	int[] days = new int[42];

	/**
	 * Maps a day of the current month to the id of its TextView. Filled only for clickable days,
	 * so renderWeekSelect can find the cell for a selected date.
	 */
	HashMap<Integer, Integer> dayResidMap = new HashMap<Integer, Integer>();

	/**
	 * Keyed by "yyyy-MM-dd". A key marks a day as selectable, and its value is what gets stored in
	 * planIdMap when that day is picked.
	 */
	HashMap<String, String> travelMap;
	
	public CalendarMonthSelectPlandateView(Date date, PinchePlanApplyActivity activity, LayoutInflater layoutInflater, 
			HashMap<String, String> travelMap) {
		this.travelMap = travelMap;
		this.date = date;
		this.layoutInflater = layoutInflater;
		this.activity = activity;
		if(date != null){
			// Holds "yyyy-MM", which isMultPlandate and onSelectDay join with "-dd" to form map
			// keys.
			month = new SimpleDateFormat("yyyy-MM").format(date);
		}
		// The grid must exist before renderWeekSelect runs, because marking looks up TextViews
		// inside it.
		onCreateView(null, null, null);
		renderWeekSelect();
	}

	public View getView() {
		return view;
	}

	public void renderWeekSelect() {

		LinearLayout view = this.view;

		// 标记本月中已选中的日期
		try {
			
			if (view != null) {
				
				Set<Map.Entry<String, String>> entrySet = activity.planIdMap.entrySet();
				
				Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
				
				Calendar calendar = Calendar.getInstance();
				
				while(iter.hasNext()){
					Map.Entry<String, String> entry = iter.next();
					String dateStr = entry.getKey();
					// Removes the trailing "-dd", so "2020-03-07" gives "2020-03" to compare with
					// month.
					String yyyymm = dateStr.substring(0, dateStr.length() - 3);
					if(yyyymm.equals(month)){
						Date querydate = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
						
						calendar.setTime(querydate);
						
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						
						Integer resid = dayResidMap.get(day);
						
						// Resid is null for days that have no travelMap entry, or that lie before
						// today in the current month. Such dates are never highlighted.
						if(resid != null){
							TextView tv = (TextView) this.view.findViewById(resid);
							if(tv != null){
								setCheckTextView(tv, true);
							}
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private void setCheckTextView(TextView tv, boolean check) {
		if(check){
			// Padding is read before the background is set and put back afterwards, because
			// setting a background drawable can replace the view's padding with the drawable's
			// own.
			ViewPaddingUtils.Padding padding = ViewPaddingUtils
					.getViewPadding(tv);
			tv.setBackgroundResource(SELECT_RESID);
			ViewPaddingUtils.setViewPadding(tv, padding);
			tv.setTextColor(activity.getResources().getColor(R.color.white));
			// The "sel" tag, cleared to null in the other branch, records the cell's selected
			// state on the view itself.
			tv.setTag("sel");
		}else{
			tv.setBackgroundResource(R.drawable.transparent);
			tv.setTextColor(activity.getResources().getColor(R.color.black));
			tv.setTag(null);
		}
	}

	/**
	 * The arguments are ignored; the constructor passes nulls.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContent();
		return view;
	}

	private void setContent() {
		view = (LinearLayout) layoutInflater.inflate(R.layout.activity_calendar_month,
				null);

		// 当前日期
		Calendar calendar = Calendar.getInstance();

		// Today's year, month and day are read before the same Calendar is moved to date.
		int tYear = calendar.get(Calendar.YEAR), 
			tMonth = calendar.get(Calendar.MONTH), 
			tDay = calendar.get(Calendar.DATE);

		calendar.setTime(date);

		// 当前月
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);

		boolean currentMonth = false;
		
		if(month == tMonth && year == tYear){
			currentMonth = true;
		}
		
		calendar.setTime(date);
		// Day 1 is set before stepping back a month, so a date such as March 31 lands in February
		// instead of rolling past its end.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// For January this gives month -1, which the lenient Calendar treats as December of the
		// year before.
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);

		int preDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		calendar.setTime(date);
		// 1、设置为当月1号

		calendar.set(Calendar.DAY_OF_MONTH, 1);

		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// 换算星期
		dayOfWeek--;

		// 一个月有多少天
		int mDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Index of the first next-month cell. For example, 3 leading cells plus 30 days gives 33,
		// so cells 33 to 41 hold 1 to 9.
		int cnt = dayOfWeek + mDays;

		// 上月末尾的日期
		for (int i = 0; i < dayOfWeek; i++) {
			// Fills the tail of the previous month. With preDays 31 and dayOfWeek 3, cells 0 to 2
			// get 29, 30 and 31.
			days[i] = preDays - dayOfWeek + 1 + i;
		}

		for (int i = 0; i < mDays; i++) {
			days[dayOfWeek + i] = (i + 1);
		}

		// 下月开头的日期
		for (int i = cnt, j = 1; i < days.length; j++, i++) {
			days[i] = j;
		}

		int[] week1Days = { R.id.week1day1_tv, R.id.week1day2_tv,
				R.id.week1day3_tv, R.id.week1day4_tv, R.id.week1day5_tv,
				R.id.week1day6_tv, R.id.week1day7_tv };

		int[] week2Days = { R.id.week2day1_tv, R.id.week2day2_tv,
				R.id.week2day3_tv, R.id.week2day4_tv, R.id.week2day5_tv,
				R.id.week2day6_tv, R.id.week2day7_tv };

		int[] week3Days = { R.id.week3day1_tv, R.id.week3day2_tv,
				R.id.week3day3_tv, R.id.week3day4_tv, R.id.week3day5_tv,
				R.id.week3day6_tv, R.id.week3day7_tv };

		int[] week4Days = { R.id.week4day1_tv, R.id.week4day2_tv,
				R.id.week4day3_tv, R.id.week4day4_tv, R.id.week4day5_tv,
				R.id.week4day6_tv, R.id.week4day7_tv };

		int[] week5Days = { R.id.week5day1_tv, R.id.week5day2_tv,
				R.id.week5day3_tv, R.id.week5day4_tv, R.id.week5day5_tv,
				R.id.week5day6_tv, R.id.week5day7_tv };

		int[] week6Days = { R.id.week6day1_tv, R.id.week6day2_tv,
				R.id.week6day3_tv, R.id.week6day4_tv, R.id.week6day5_tv,
				R.id.week6day6_tv, R.id.week6day7_tv };

		// panel

		int[] week1Panel = { R.id.week1day1_panel, R.id.week1day2_panel,
				R.id.week1day3_panel, R.id.week1day4_panel,
				R.id.week1day5_panel, R.id.week1day6_panel,
				R.id.week1day7_panel };

		int[] week2Panel = { R.id.week2day1_panel, R.id.week2day2_panel,
				R.id.week2day3_panel, R.id.week2day4_panel,
				R.id.week2day5_panel, R.id.week2day6_panel,
				R.id.week2day7_panel };

		int[] week3Panel = { R.id.week3day1_panel, R.id.week3day2_panel,
				R.id.week3day3_panel, R.id.week3day4_panel,
				R.id.week3day5_panel, R.id.week3day6_panel,
				R.id.week3day7_panel };

		int[] week4Panel = { R.id.week4day1_panel, R.id.week4day2_panel,
				R.id.week4day3_panel, R.id.week4day4_panel,
				R.id.week4day5_panel, R.id.week4day6_panel,
				R.id.week4day7_panel };

		int[] week5Panel = { R.id.week5day1_panel, R.id.week5day2_panel,
				R.id.week5day3_panel, R.id.week5day4_panel,
				R.id.week5day5_panel, R.id.week5day6_panel,
				R.id.week5day7_panel };

		int[] week6Panel = { R.id.week6day1_panel, R.id.week6day2_panel,
				R.id.week6day3_panel, R.id.week6day4_panel,
				R.id.week6day5_panel, R.id.week6day6_panel,
				R.id.week6day7_panel };

		// 上月日期置灰
		for (int s = 0; s < dayOfWeek; s++) {
			TextView tv = (TextView) view.findViewById(week1Days[s]);
			tv.setTextColor(activity.getResources().getColor(R.color.ccc));
		}

		for (int i = 0, day = 1; i < days.length; i++, day++) {

			final int val = days[i];

			// Cell 0 is handled the same way as the rest of row one.
			if (i == 0) {
				final TextView tv = (TextView) view.findViewById(week1Days[i]);
				tv.setText(days[i] + "");
				// In the current month, days before today are greyed and left without a listener.
				if(currentMonth && val < tDay){
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}else{
					if (i >= dayOfWeek) {
						if (isMultPlandate(val)) {
							dayResidMap.put(val, week1Days[i]);
							View panel = view.findViewById(week1Panel[i]);
							// The listener is set on the surrounding panel, but it restyles tv.
							// Both tv and val are captured as finals.
							panel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onSelectDay(tv, val);
								}
							});
						} else {
							tv.setTextColor(activity.getResources().getColor(R.color.ccc));
						}
					}
				}
			}else if (i < 7) {
				// 第一行
				final TextView tv = (TextView) view.findViewById(week1Days[i]);
				tv.setText(days[i] + "");
				if(currentMonth && val < tDay){
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}
				else{
					if (i >= dayOfWeek) {
						if (isMultPlandate(val)) {
							dayResidMap.put(val, week1Days[i]);
							View panel = view.findViewById(week1Panel[i]);
							panel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onSelectDay(tv, val);
								}
							});
						} else {
							tv.setTextColor(activity.getResources().getColor(R.color.ccc));
						}
					}
				}
			} else if (7 <= i && i < 14) {
				// 第二行
				final TextView tv = (TextView) view.findViewById(week2Days[i - 7]);
				
				tv.setText(days[i] + "");
				
				if(currentMonth && val < tDay){
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}
				else{
					if (isMultPlandate(val)) {
						dayResidMap.put(val, week2Days[i - 7]);
						View panel = view.findViewById(week2Panel[i - 7]);
						panel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onSelectDay(tv, val);
							}
						});
					} else {
						tv.setTextColor(activity.getResources().getColor(R.color.ccc));
					}
				}
			} else if (14 <= i && i < 21) {
				// 第三行
				final TextView tv = (TextView) view.findViewById(week3Days[i - 14]);
				tv.setText(days[i] + "");
				if(currentMonth && val < tDay){
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}else{
					if (isMultPlandate(val)) {
						dayResidMap.put(val, week3Days[i - 14]);
						View panel = view.findViewById(week3Panel[i - 14]);
						panel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onSelectDay(tv, val);
							}
						});
					} else {
						tv.setTextColor(activity.getResources().getColor(R.color.ccc));
					}
				}

			} else if (21 <= i && i < 28) {
				// 第四行
				final TextView tv = (TextView) view.findViewById(week4Days[i - 21]);
				tv.setText(days[i] + "");
				if(currentMonth && val < tDay){
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}else{
					if (isMultPlandate(val)) {
						dayResidMap.put(val, week4Days[i - 21]);
						View panel = view.findViewById(week4Panel[i - 21]);
						panel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onSelectDay(tv, val);
							}
						});
					} else {
						tv.setTextColor(activity.getResources().getColor(R.color.ccc));
					}
				}

			} else if (28 <= i && i < 35) {
				// 第五行
				final TextView tv = (TextView) view.findViewById(week5Days[i - 28]);
				tv.setText(days[i] + "");
				if(currentMonth && val < tDay){
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}else{
					
					// Cells from cnt on belong to the next month and are only greyed. Without this
					// check, their small day numbers would map onto this month's keys.
					if (i >= cnt) {

						tv.setTextColor(activity.getResources().getColor(R.color.ccc));
						
					} else {
						
						if (isMultPlandate(val)) {

							dayResidMap.put(val, week5Days[i - 28]);

							View panel = view.findViewById(week5Panel[i - 28]);

							panel.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									onSelectDay(tv, val);
								}
							});

						} else {
							tv.setTextColor(activity.getResources().getColor(R.color.ccc));
						}
					}
				}
			} else if (35 <= i && i < 42) {
				// 第六行
				final TextView tv = (TextView) view.findViewById(week6Days[i - 35]);
				tv.setText(days[i] + "");
				if(currentMonth && val < tDay){
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}else{
					
					// Same next-month cutoff as in row five.
					if (i >= cnt) {
						
						tv.setTextColor(activity.getResources().getColor(R.color.ccc));
						
					} else {
						
						if (isMultPlandate(val)) {
							
							dayResidMap.put(val, week6Days[i - 35]);

							View panel = view.findViewById(week6Panel[i - 35]);

							panel.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									onSelectDay(tv, val);
								}
							});

						} else {
							tv.setTextColor(activity.getResources().getColor(R.color.ccc));
						}
					}
				}
			}
		}
	}

	/**
	 * Tells whether this month's day has a travelMap entry, which decides whether its cell becomes
	 * clickable.
	 */
	public boolean isMultPlandate(int day) {
		// Day 7 in month "2020-03" gives the key "2020-03-07".
		String dateStr = month + String.format("-%02d", day);
		return this.travelMap.containsKey(dateStr);
	}

	/**
	 * Toggles the date in the activity's shared planIdMap. This state lives in the activity rather
	 * than in this view.
	 */
	public void onSelectDay(TextView tv, int day) {
		
		String dateStr = month + String.format("-%02d", day);
		
		if(activity.planIdMap.containsKey(dateStr)){
			activity.planIdMap.remove(dateStr);
			setCheckTextView(tv, false);
		}else{
			// The stored value comes from travelMap. Only days that passed isMultPlandate have
			// listeners, so the key is present there.
			activity.planIdMap.put(dateStr, this.travelMap.get(dateStr));
			setCheckTextView(tv, true);
		}
		
	}
}
