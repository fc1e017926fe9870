/*
 * Builds one month's calendar as a grid of six weeks by seven columns and lets the user toggle
 * which of the offered days are chosen. The constructor formats month, then inflates and fills the
 * grid through onCreateView and setContent, then calls renderWeekSelect. Day keys have the form
 * yyyy-MM-dd. A day is clickable only when travelMap holds its key and it is not before today. A
 * click adds or removes that key in the host PinchePlanApplyNormalActivity's planIdMap, and
 * renderWeekSelect reads the same map to highlight days that are already chosen.
 */
package com.solvevan.pinche.activity.query.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.query.PinchePlanApplyNormalActivity;
import com.solvevan.pinche.activity.record.PlanuserDetailUI;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class CalendarMonthSelectPlandateV2View {

	public Date date;
	/**
	 * Month prefix in the form yyyy-MM, for example "2024-03". isMultPlandate and onSelectDay
	 * append "-dd" to it, and renderWeekSelect compares planIdMap key prefixes against it. It
	 * stays null when date is null.
	 */
	public String month;

	/**
	 * Days on offer, keyed yyyy-MM-dd. A day is clickable only if its key is in this map, and the
	 * matching value is copied into planIdMap when the day is selected.
	 */
	HashMap<String, JSONObject> travelMap;
	Activity activity;

	LayoutInflater layoutInflater = null;

	LinearLayout view = null;

	/**
	 * Forty-two cells, six rows of seven. They hold the day numbers of the trailing previous-month
	 * days, then every day of this month, then the leading next-month days.
	 */
	int[] days = new int[42];

	final public static int SELECT_RESID = R.drawable.calendar_sel_bg;

	/**
	 * Maps a day of the month to the TextView id of its cell. setContent fills it only for
	 * clickable days, so renderWeekSelect cannot highlight a chosen day that is past or not in
	 * travelMap.
	 */
	HashMap<Integer, Integer> dayResidMap = new HashMap<Integer, Integer>();

	public CalendarMonthSelectPlandateV2View(Date date,
			PinchePlanApplyNormalActivity activity,
			LayoutInflater layoutInflater,
			HashMap<String, JSONObject> travelMap) {
		this.travelMap = travelMap;
		this.date = date;
		this.layoutInflater = layoutInflater;
		this.activity = activity;
		if (date != null) {
			month = (new SimpleDateFormat("yyyy-MM")).format(date);
		}
		// onCreateView ignores its arguments, so nulls are fine. It must run before
		// renderWeekSelect because it creates view and fills dayResidMap.
		onCreateView(null, null, null);
		renderWeekSelect();
	}

	public CalendarMonthSelectPlandateV2View(Date date,
			PlanuserDetailUI activity, LayoutInflater layoutInflater,
			HashMap<String, JSONObject> travelMap) {
		this.travelMap = travelMap;
		this.date = date;
		this.layoutInflater = layoutInflater;
		this.activity = activity;
		if (date != null) {
			month = (new SimpleDateFormat("yyyy-MM")).format(date);
		}
		onCreateView(null, null, null);
		renderWeekSelect();
	}

	public View getView() {
		return view;
	}

	/* 标记本月中已选中的日期 */
	public void renderWeekSelect() {
		View _view = view;
		try {
			if (_view != null) {
				Iterator<Map.Entry<String, JSONObject>> iterator = null;

				if (activity instanceof PinchePlanApplyNormalActivity) {
					PinchePlanApplyNormalActivity _activity = (PinchePlanApplyNormalActivity) activity;
					iterator = _activity.planIdMap.entrySet().iterator();
				} else if (activity instanceof PlanuserDetailUI) {
					PlanuserDetailUI _activity = (PlanuserDetailUI) activity;
				}

				if (iterator != null) {
					Calendar calend = Calendar.getInstance();
					while (iterator.hasNext()) {
						Map.Entry<String, JSONObject> entry = iterator.next();
						String key = entry.getKey();
						// Cuts the "-dd" suffix so the key can be compared with month:
						// "2024-03-15" becomes "2024-03". The key must be at least three
						// characters long.
						String t = key.substring(0, key.length() - 3);
						if (t.equals(month)) {
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd");
							// The try block wraps the whole loop, so one unparsable key stops the
							// marking of every key after it.
							Date queryDate = df.parse(key);
							calend.setTime(queryDate);
							int day = calend.get(Calendar.DAY_OF_MONTH);
							Integer resid = dayResidMap.get(day);
							// resid is null for days that got no click listener in setContent.
							if (resid != null) {
								TextView tv = (TextView) view
										.findViewById(resid);
								if (tv != null) {
									setCheckTextView(tv, true);
								}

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
		if (check) {
			// Saves the padding first, because setBackgroundResource can replace a view's padding
			// with the drawable's own padding. It is restored right after.
			com.solvevan.pinche.utils.ViewPaddingUtils.Padding padding = ViewPaddingUtils
					.getViewPadding(tv);
			tv.setBackgroundResource(SELECT_RESID);
			ViewPaddingUtils.setViewPadding(tv, padding);
			tv.setTextColor(activity.getResources().getColor(R.color.white));
			// The "sel" tag marks a cell as selected, and the else branch clears it.
			tv.setTag("sel");
		} else {
			tv.setBackgroundResource(R.drawable.transparent);
			tv.setTextColor(activity.getResources().getColor(R.color.black));
			tv.setTag(null);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContent();
		return view;
	}

	private void setContent() {
		view = (LinearLayout) layoutInflater.inflate(
				R.layout.activity_calendar_month, null);

		Calendar calend = Calendar.getInstance();
		int currentMonth = calend.get(Calendar.MONTH);
		int currentYear = calend.get(Calendar.YEAR);
		int currentDay = calend.get(Calendar.DAY_OF_MONTH);

		boolean currentIsMonth = false;
		// date is used here without a null check. The constructor's check only protects month.
		calend.setTime(date);
		int _date_month = calend.get(Calendar.MONTH);

		if (_date_month == currentMonth && calend.get(Calendar.YEAR) == currentYear) {
			currentIsMonth = true;
		}

		// Moves to day 1 before stepping back a month, so a date such as March 31 does not become
		// "February 31" and roll forward into March. Stepping back from January this way lands on
		// December of the previous year.
		calend.set(Calendar.DAY_OF_MONTH, 1);
		calend.set(Calendar.MONTH, calend.get(Calendar.MONTH) - 1);
		int preDays = calend.getActualMaximum(Calendar.DAY_OF_MONTH);

		calend.setTime(date);
		calend.set(Calendar.DAY_OF_MONTH, 1);
		// Weeks start on Sunday. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so after
		// the decrement weekDays is the number of leading cells, from 0 to 6.
		int weekDays = calend.get(Calendar.DAY_OF_WEEK);
		weekDays--;
		int monthDays = calend.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Index of the first next-month cell. For March 2024, March 1 is a Friday, so weekDays is
		// 5 and monthDays is 31, giving t = 36. Cells 36 to 41 then hold 1 to 6.
		int t = weekDays + monthDays;

		// 42格依次为：上月末尾几天、本月各天、下月开头几天
		for (int i = 0; i < weekDays; i++) {
			// For March 2024, February has 29 days and weekDays is 5, so cells 0 to 4 hold 25 to
			// 29.
			days[i] = preDays - weekDays + 1 + i;
		}

		for (int i = 0; i < monthDays; i++) {
			days[weekDays + i] = i + 1;
		}

		for (int i = t; i < days.length; i++) {
			days[i] = i + 1 - t;
		}

		final int[] week1Days = new int[] { R.id.week1day1_tv,
				R.id.week1day2_tv, R.id.week1day3_tv, R.id.week1day4_tv,
				R.id.week1day5_tv, R.id.week1day6_tv, R.id.week1day7_tv };

		final int[] week2Days = new int[] { R.id.week2day1_tv,
				R.id.week2day2_tv, R.id.week2day3_tv, R.id.week2day4_tv,
				R.id.week2day5_tv, R.id.week2day6_tv, R.id.week2day7_tv };

		final int[] week3Days = new int[] { R.id.week3day1_tv,
				R.id.week3day2_tv, R.id.week3day3_tv, R.id.week3day4_tv,
				R.id.week3day5_tv, R.id.week3day6_tv, R.id.week3day7_tv };

		final int[] week4Days = new int[] { R.id.week4day1_tv,
				R.id.week4day2_tv, R.id.week4day3_tv, R.id.week4day4_tv,
				R.id.week4day5_tv, R.id.week4day6_tv, R.id.week4day7_tv };

		final int[] week5Days = new int[] { R.id.week5day1_tv,
				R.id.week5day2_tv, R.id.week5day3_tv, R.id.week5day4_tv,
				R.id.week5day5_tv, R.id.week5day6_tv, R.id.week5day7_tv };

		final int[] week6Days = new int[] { R.id.week6day1_tv,
				R.id.week6day2_tv, R.id.week6day3_tv, R.id.week6day4_tv,
				R.id.week6day5_tv, R.id.week6day6_tv, R.id.week6day7_tv };

		final int[] week1Panel = new int[] { R.id.week1day1_panel,
				R.id.week1day2_panel, R.id.week1day3_panel,
				R.id.week1day4_panel, R.id.week1day5_panel,
				R.id.week1day6_panel, R.id.week1day7_panel };

		final int[] week2Panel = new int[] { R.id.week2day1_panel,
				R.id.week2day2_panel, R.id.week2day3_panel,
				R.id.week2day4_panel, R.id.week2day5_panel,
				R.id.week2day6_panel, R.id.week2day7_panel };

		final int[] week3Panel = new int[] { R.id.week3day1_panel,
				R.id.week3day2_panel, R.id.week3day3_panel,
				R.id.week3day4_panel, R.id.week3day5_panel,
				R.id.week3day6_panel, R.id.week3day7_panel };

		final int[] week4Panel = new int[] { R.id.week4day1_panel,
				R.id.week4day2_panel, R.id.week4day3_panel,
				R.id.week4day4_panel, R.id.week4day5_panel,
				R.id.week4day6_panel, R.id.week4day7_panel };

		final int[] week5Panel = new int[] { R.id.week5day1_panel,
				R.id.week5day2_panel, R.id.week5day3_panel,
				R.id.week5day4_panel, R.id.week5day5_panel,
				R.id.week5day6_panel, R.id.week5day7_panel };

		final int[] week6Panel = new int[] { R.id.week6day1_panel,
				R.id.week6day2_panel, R.id.week6day3_panel,
				R.id.week6day4_panel, R.id.week6day5_panel,
				R.id.week6day6_panel, R.id.week6day7_panel };

		// Leading cells from the previous month are always greyed. They never get a click
		// listener, because the loop below only adds one when i >= weekDays.
		for (int i = 0; i < weekDays; i++) {
			TextView tv = (TextView) view.findViewById(week1Days[i]);
			tv.setTextColor(activity.getResources().getColor(R.color.ccc));
		}
		int day = 1;
		for (int i = 0; i < 7; i++) {
			final int dayValue = days[i];
			final TextView tv = (TextView) view.findViewById(week1Days[i]);
			tv.setText("" + days[i]);

			// In the current month, days before today are greyed and not clickable, while today
			// stays selectable. This check also runs on the leading previous-month cells.
			if (currentIsMonth && dayValue < currentDay) {
				tv.setTextColor(activity.getResources().getColor(R.color.ccc));
			} else if (i >= weekDays) {
				if (isMultPlandate(dayValue)) {
					dayResidMap.put(dayValue, week1Days[i]);
					View panel = view.findViewById(week1Panel[i]);
					panel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onSelectDay(tv, dayValue);
						}
					});
				} else {
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}
			}

			day++;
		}
		// Weeks two to four need no range check. Their indices, 7 to 27, always fall inside the
		// current month, because weekDays is at most 6 and monthDays is at least 28, so t is at
		// least 28.
		for (int i = 0; i < 7; i++) {
			final int dayValue = days[i + 7];
			final TextView tv = (TextView) view.findViewById(week2Days[i]);
			tv.setText(dayValue + "");
			if (currentIsMonth && dayValue < currentDay) {
				tv.setTextColor(activity.getResources().getColor(R.color.ccc));
			} else {
				if (isMultPlandate(dayValue)) {
					dayResidMap.put(dayValue, week2Days[i]);
					View panel = view.findViewById(week2Panel[i]);
					panel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onSelectDay(tv, dayValue);
						}
					});
				} else {
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}
			}
			day++;
		}
		for (int i = 0; i < 7; i++) {
			final int dayValue = days[i + 14];
			final TextView tv = (TextView) view.findViewById(week3Days[i]);
			tv.setText(dayValue + "");
			if (currentIsMonth && dayValue < currentDay) {
				tv.setTextColor(activity.getResources().getColor(R.color.ccc));
			} else {
				if (isMultPlandate(dayValue)) {
					dayResidMap.put(dayValue, week3Days[i]);

					View panel = view.findViewById(week3Panel[i]);
					panel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onSelectDay(tv, dayValue);
						}
					});
				} else {
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}
			}
			day++;
		}
		for (int i = 0; i < 7; i++) {
			final int dayValue = days[i + 21];
			final TextView tv = (TextView) view.findViewById(week4Days[i]);
			tv.setText(dayValue + "");
			if (currentIsMonth && dayValue < currentDay) {
				tv.setTextColor(activity.getResources().getColor(R.color.ccc));
			} else {
				if (isMultPlandate(dayValue)) {
					dayResidMap.put(dayValue, week4Days[i]);
					View panel = view.findViewById(week4Panel[i]);
					panel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onSelectDay(tv, dayValue);
						}
					});
				} else {
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}

			}
			day++;
		}
		for (int i = 0; i < 7; i++) {
			final int dayValue = days[i + 28];
			final TextView tv = (TextView) view.findViewById(week5Days[i]);
			tv.setText(dayValue + "");

			// Next-month cells are greyed first, so their small day numbers never reach the
			// travelMap lookup. Otherwise they could match this month's keys.
			if (i + 28 >= t) {
				tv.setTextColor(activity.getResources().getColor(R.color.ccc));
			} else if (currentIsMonth && dayValue < currentDay) {
				tv.setTextColor(activity.getResources().getColor(R.color.ccc));
			} else {
				if (isMultPlandate(dayValue)) {
					dayResidMap.put(dayValue, week5Days[i]);

					View panel = view.findViewById(week5Panel[i]);
					panel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onSelectDay(tv, dayValue);
						}
					});
				} else {
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}
			}

			day++;
		}
		for (int i = 0; i < 7; i++) {
			final int dayValue = days[i + 35];
			final TextView tv = (TextView) view.findViewById(week6Days[i]);
			tv.setText(days[i + 35] + "");

			day++;
			// Same range rule as week five. With t at most 37, cells 37 to 41 are always
			// next-month days.
			if (i + 35 >= t) {
				tv.setTextColor(activity.getResources().getColor(R.color.ccc));
			} else if (currentIsMonth && dayValue < currentDay) {
				tv.setTextColor(activity.getResources().getColor(R.color.ccc));
			} else {
				if (isMultPlandate(dayValue)) {
					dayResidMap.put(dayValue, week6Days[i]);
					View panel = view.findViewById(week6Panel[i]);
					panel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onSelectDay(tv, dayValue);
						}
					});
				} else {
					tv.setTextColor(activity.getResources().getColor(R.color.ccc));
				}
			}
		}
	}

	/**
	 * Builds the day's key from month and a two-digit day, for example month "2024-03" and day 5
	 * give "2024-03-05". It then reports whether travelMap offers that day.
	 */
	public boolean isMultPlandate(int day) {
		String key = month + String.format("-%02d", (day));
		if (travelMap.containsKey(key)) {
			return true;
		}
		return false;
	}

	/**
	 * Toggles the day in the host's planIdMap. A key that is present is removed and the cell is
	 * unstyled. Otherwise the travelMap entry for that key is stored and the cell is styled as
	 * selected.
	 */
	public void onSelectDay(TextView tv, int day) {
		String key = month + String.format("-%02d", (day));
		if (activity instanceof PinchePlanApplyNormalActivity) {
			PinchePlanApplyNormalActivity _activity = (PinchePlanApplyNormalActivity) activity;
			if (_activity.planIdMap.containsKey(key)) {
				_activity.planIdMap.remove(key);
				setCheckTextView(tv, false);
			} else {
				_activity.planIdMap.put(key, travelMap.get(key));
				setCheckTextView(tv, true);
			}
		} else if (activity instanceof PlanuserDetailUI) {
			PlanuserDetailUI _activity = (PlanuserDetailUI) activity;
		}
	}
}
