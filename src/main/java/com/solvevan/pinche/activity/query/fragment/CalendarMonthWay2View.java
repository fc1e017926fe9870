/*
 * Builds one month's six-week calendar grid from an inflated layout, lets the user pick a single
 * day, and shows a per-day count fetched from the server. The constructor derives year and month
 * strings from date, then setContent fills a 42-cell days array (previous-month tail, this month,
 * next-month head), wires click panels and records the label ids of each selectable day in
 * dayResidMap and cntResidMap. If the static selectDaysMap has no counts for this month,
 * ReqSearchDays posts the query condition, caches the returned array under the "yyyy-MM" key and
 * repaints the counts. The chosen day is stored in condition.plandatestr and mirrored in the
 * static curSelTv and curDayTv, which all instances share.
 */
package com.solvevan.pinche.activity.query.fragment;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.PRoleType;
import com.solvevan.pinche.activity.query.PincheListActivity;
import com.solvevan.pinche.entity.PincheQueryCondition;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarMonthWay2View {

	public PincheListActivity ctx;

	/**
	 * Shared by all instances: the count label last turned white by setCheckTextView, recoloured
	 * to the hover colour on deselect.
	 */
	public static TextView curDayTv;// 当前请求数值textview
	/**
	 * Shared by all instances: the day label last selected, so a click in any month view can
	 * unmark it.
	 */
	public static TextView curSelTv;
	/**
	 * Cache of per-day count arrays keyed "yyyy-MM"; a hit in onCreateView skips the request, and
	 * setContent reads it directly.
	 */
	public static HashMap<String, Object> selectDaysMap = new HashMap<String, Object>();

	public Date date;// 需要显示的当前时间
	public PincheQueryCondition condition = new PincheQueryCondition();

	public String year;// 年
	public String monthSigle;// 月
	/**
	 * Same "yyyy-MM" form as the selectDaysMap key built from year and monthSigle, so both lookups
	 * match.
	 */
	public String month;// 年和月

	LayoutInflater layoutInflater = null;
	LinearLayout view = null;

	public CalendarMonthWay2View(Date date, final PincheListActivity ctx,
			LayoutInflater layoutInflater, PincheQueryCondition condition) {
		// Replaces the default instance; onSelectDay writes the picked date into this same object,
		// so the caller sees the selection.
		this.condition = condition;
		this.date = date;
		this.layoutInflater = layoutInflater;
		this.ctx = ctx;

		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			year = sdf.format(date);
			sdf.applyPattern("MM");
			monthSigle = sdf.format(date);
			sdf.applyPattern("yyyy-MM");
			month = sdf.format(date);
		}

		// Must run before renderWeekSelect, which needs the view and the dayResidMap that
		// setContent fills.
		this.onCreateView();

		if (condition != null && StringUtils.isNotBlank(condition.plandatestr)) {
			renderWeekSelect(condition.plandatestr);
		}
	}

	public View getView() {
		return view;
	}

	// 根据日期字符串标记选中的日期
	public void renderWeekSelect(String datestr) {
		if (view != null && StringUtils.isNotBlank(datestr)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

				Date querydate = sdf1.parse(datestr);
				// Only a date in this view's own month is marked, e.g. "2024-03-05" on a March
				// 2024 view marks day 5.
				if (sdf.format(date).equals(sdf.format(querydate))) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(querydate);
					int day = calendar.get(Calendar.DAY_OF_MONTH);

					// Past days and days outside the month never enter dayResidMap, so nothing is
					// marked for them.
					Integer resid = dayResidMap.get(day);
					if (resid != null) {
						TextView tv = (TextView) view.findViewById(resid);
						if (tv != null) {
							curSelTv = tv;
							setCheckTextView(tv, true);
						}
					}
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public void setCheckTextView(TextView tv, boolean check) {
		// The day number is read back from the label text, which setContent writes as a plain
		// integer, to find its count label.
		String day = tv.getText().toString();
		Integer cntResid = cntResidMap.get(Integer.parseInt(day));

		if (check) {
			if (cntResid != null) {
				TextView cntDayTv = (TextView) view.findViewById(cntResid);
				if (cntDayTv != null) {
					curDayTv = cntDayTv;
					cntDayTv.setTextColor(ctx.getResources().getColor(
							R.color.white));
				}
			}

			// Padding is saved and reapplied because setting a background drawable can replace the
			// view's padding with the drawable's own.
			ViewPaddingUtils.Padding padding = ViewPaddingUtils.getViewPadding(tv);
			tv.setBackgroundResource(SELECT_RESID);
			ViewPaddingUtils.setViewPadding(tv, padding);

			tv.setTextColor(ctx.getResources().getColor(R.color.white));
		} else {

			// Deselect recolours the shared curDayTv rather than looking up the count label that
			// belongs to tv.
			if (curDayTv != null) {
				curDayTv.setTextColor(ctx.getResources().getColor(
						R.color.text_hover_color));
			}

			tv.setBackgroundResource(R.drawable.transparent);
			tv.setTextColor(ctx.getResources().getColor(R.color.black));

		}
	}

	public View onCreateView() {

		this.setContent();

		// Key is "yyyy" + "-" + "MM", matching this.month, e.g. "2024-03".
		if (!selectDaysMap.containsKey(year + "-" + monthSigle)) {
			new ReqSearchDays(year, monthSigle).execute();
		}

		return view;
	}

	public static final int SELECT_RESID = R.drawable.calendar_sel_bg;

	/**
	 * Six rows by seven columns of ids for count labels, day labels and click panels; column i of
	 * row r shows days[7*(r-1)+i].
	 */
	static int week1Cnts[] = { R.id.week1cnt1_tv, R.id.week1cnt2_tv,
			R.id.week1cnt3_tv, R.id.week1cnt4_tv, R.id.week1cnt5_tv,
			R.id.week1cnt6_tv, R.id.week1cnt7_tv };
	static int week2Cnts[] = { R.id.week2cnt1_tv, R.id.week2cnt2_tv,
			R.id.week2cnt3_tv, R.id.week2cnt4_tv, R.id.week2cnt5_tv,
			R.id.week2cnt6_tv, R.id.week2cnt7_tv };
	static int week3Cnts[] = { R.id.week3cnt1_tv, R.id.week3cnt2_tv,
			R.id.week3cnt3_tv, R.id.week3cnt4_tv, R.id.week3cnt5_tv,
			R.id.week3cnt6_tv, R.id.week3cnt7_tv };
	static int week4Cnts[] = { R.id.week4cnt1_tv, R.id.week4cnt2_tv,
			R.id.week4cnt3_tv, R.id.week4cnt4_tv, R.id.week4cnt5_tv,
			R.id.week4cnt6_tv, R.id.week4cnt7_tv };
	static int week5Cnts[] = { R.id.week5cnt1_tv, R.id.week5cnt2_tv,
			R.id.week5cnt3_tv, R.id.week5cnt4_tv, R.id.week5cnt5_tv,
			R.id.week5cnt6_tv, R.id.week5cnt7_tv };
	static int week6Cnts[] = { R.id.week6cnt1_tv, R.id.week6cnt2_tv,
			R.id.week6cnt3_tv, R.id.week6cnt4_tv, R.id.week6cnt5_tv,
			R.id.week6cnt6_tv, R.id.week6cnt7_tv };

	static int week1Days[] = { R.id.week1day1_tv, R.id.week1day2_tv,
			R.id.week1day3_tv, R.id.week1day4_tv, R.id.week1day5_tv,
			R.id.week1day6_tv, R.id.week1day7_tv };
	static int week2Days[] = { R.id.week2day1_tv, R.id.week2day2_tv,
			R.id.week2day3_tv, R.id.week2day4_tv, R.id.week2day5_tv,
			R.id.week2day6_tv, R.id.week2day7_tv };
	static int week3Days[] = { R.id.week3day1_tv, R.id.week3day2_tv,
			R.id.week3day3_tv, R.id.week3day4_tv, R.id.week3day5_tv,
			R.id.week3day6_tv, R.id.week3day7_tv };
	static int week4Days[] = { R.id.week4day1_tv, R.id.week4day2_tv,
			R.id.week4day3_tv, R.id.week4day4_tv, R.id.week4day5_tv,
			R.id.week4day6_tv, R.id.week4day7_tv };
	static int week5Days[] = { R.id.week5day1_tv, R.id.week5day2_tv,
			R.id.week5day3_tv, R.id.week5day4_tv, R.id.week5day5_tv,
			R.id.week5day6_tv, R.id.week5day7_tv };
	static int week6Days[] = { R.id.week6day1_tv, R.id.week6day2_tv,
			R.id.week6day3_tv, R.id.week6day4_tv, R.id.week6day5_tv,
			R.id.week6day6_tv, R.id.week6day7_tv };

	static int week1Panel[] = { R.id.week1day1_panel, R.id.week1day2_panel,
			R.id.week1day3_panel, R.id.week1day4_panel, R.id.week1day5_panel,
			R.id.week1day6_panel, R.id.week1day7_panel };
	static int week2Panel[] = { R.id.week2day1_panel, R.id.week2day2_panel,
			R.id.week2day3_panel, R.id.week2day4_panel, R.id.week2day5_panel,
			R.id.week2day6_panel, R.id.week2day7_panel };
	static int week3Panel[] = { R.id.week3day1_panel, R.id.week3day2_panel,
			R.id.week3day3_panel, R.id.week3day4_panel, R.id.week3day5_panel,
			R.id.week3day6_panel, R.id.week3day7_panel };
	static int week4Panel[] = { R.id.week4day1_panel, R.id.week4day2_panel,
			R.id.week4day3_panel, R.id.week4day4_panel, R.id.week4day5_panel,
			R.id.week4day6_panel, R.id.week4day7_panel };
	static int week5Panel[] = { R.id.week5day1_panel, R.id.week5day2_panel,
			R.id.week5day3_panel, R.id.week5day4_panel, R.id.week5day5_panel,
			R.id.week5day6_panel, R.id.week5day7_panel };
	static int week6Panel[] = { R.id.week6day1_panel, R.id.week6day2_panel,
			R.id.week6day3_panel, R.id.week6day4_panel, R.id.week6day5_panel,
			R.id.week6day6_panel, R.id.week6day7_panel };

	/**
	 * One cell per grid slot, Sunday first; holds plain day numbers, including those borrowed from
	 * the adjacent months.
	 */
	int[] days = new int[7 * 6];

	/**
	 * Day of month to day-label id and count-label id, filled only for selectable cells of this
	 * month.
	 */
	HashMap<Integer, Integer> dayResidMap = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> cntResidMap = new HashMap<Integer, Integer>();

	@SuppressWarnings("deprecation")
	private void setContent() {

		this.view = (LinearLayout) layoutInflater.inflate(
				R.layout.activity_calendar_month_v2, null);

		Calendar c = Calendar.getInstance();
		int curMonth = c.get(Calendar.MONTH);
		int curYear = c.get(Calendar.YEAR);
		final int curDay = c.get(Calendar.DAY_OF_MONTH);
		c.setTime(date);
		int month = c.get(Calendar.MONTH);

		// When the shown month is today's month, days before today are greyed and get no click
		// handler.
		boolean isCurrentMonth = (month == curMonth && c.get(Calendar.YEAR) == curYear) ? true : false;

		// Steps back one month to get its length for the leading cells, then resets to date.
		c.add(Calendar.MONTH, -1);
		int maxPreMonthDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		c.setTime(date);

		// 本月1号是星期几
		c.set(Calendar.DAY_OF_MONTH, 1);
		int protectDays = c.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives the number of leading
		// cells; a month starting on Wednesday gives 3.
		protectDays--;

		// 本月最大天数
		int maxDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int endDays = protectDays + maxDays;

		for (int i = 0; i < protectDays; i++) {
			// Example: a 30-day previous month with protectDays 3 gives 28, 29, 30 in cells 0 to
			// 2.
			days[i] = maxPreMonthDay - protectDays + i + 1;
		}

		for (int i = 0; i < maxDays; i++) {
			days[protectDays + i] = i + 1;
		}

		// Cells after the last day restart at 1 for the following month.
		for (int i = endDays, j = 1; i < days.length; i++, j++) {
			days[i] = j;
		}

		// Leading cells are greyed here; the first-row loop below skips binding them through the
		// protectDays check.
		for (int i = 0; i < protectDays; i++) {
			TextView weektv = (TextView) view.findViewById(week1Days[i]);
			weektv.setTextColor(ctx.getResources().getColor(R.color.ccc));
		}

		// Null until counts are cached; onSetnumber then leaves the count labels untouched until
		// reloadCntDay runs.
		JSONArray cntDays = (JSONArray) selectDaysMap.get(this.month);

		int count = 1;
		for (int i = 0; i < 7; i++, count++) {
			int val = days[i];
			final TextView tv = (TextView) view.findViewById(week1Days[i]);
			tv.setText(val + "");
			
			if (isCurrentMonth) {
				// Past days of the current month skip binding, so they get no click handler and no
				// map entries.
				if (val < curDay) {
					tv.setTextColor(ctx.getResources().getColor(R.color.ccc));
					continue;
				}
			}
			
			if (i >= protectDays) {
				onSetnumber(val, week1Cnts[i], cntDays);
				cntResidMap.put(val, week1Cnts[i]);
				dayResidMap.put(val, week1Days[i]);
				View panel = view.findViewById(week1Panel[i]);
				panel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onSelectDay(tv, val);
					}
				});
			}
		}

		// Rows two to four need no out-of-month check: cell 27 always lies inside the month, since
		// protectDays is at least 0 and every month has at least 28 days.
		for (int i = 0; i < 7; i++, count++) {

			int val = days[i + 7];
			final TextView tv = (TextView) view.findViewById(week2Days[i]);
			tv.setText(val + "");

			if (isCurrentMonth) {
				if (val < curDay) {
					tv.setTextColor(ctx.getResources().getColor(R.color.ccc));
					continue;
				}
			}

			onSetnumber(val, week2Cnts[i], cntDays);
			cntResidMap.put(val, week2Cnts[i]);
			dayResidMap.put(val, week2Days[i]);
			View panel = view.findViewById(week2Panel[i]);
			panel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSelectDay(tv, val);
				}
			});
		}

		for (int i = 0; i < 7; i++, count++) {

			int val = days[i + 14];
			final TextView tv = (TextView) view.findViewById(week3Days[i]);
			tv.setText(val + "");

			if (isCurrentMonth) {
				if (val < curDay) {
					tv.setTextColor(ctx.getResources().getColor(R.color.ccc));
					continue;
				}
			}

			onSetnumber(val, week3Cnts[i], cntDays);
			cntResidMap.put(val, week3Cnts[i]);
			dayResidMap.put(val, week3Days[i]);
			View panel = view.findViewById(week3Panel[i]);
			panel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSelectDay(tv, val);
				}
			});
		}

		for (int i = 0; i < 7; i++, count++) {

			int val = days[i + 21];
			final TextView tv = (TextView) view.findViewById(week4Days[i]);
			tv.setText(val + "");

			if (isCurrentMonth) {
				if (val < curDay) {
					tv.setTextColor(ctx.getResources().getColor(R.color.ccc));
					continue;
				}
			}

			onSetnumber(val, week4Cnts[i], cntDays);
			cntResidMap.put(val, week4Cnts[i]);
			dayResidMap.put(val, week4Days[i]);
			View panel = view.findViewById(week4Panel[i]);
			panel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSelectDay(tv, val);
				}
			});
		}

		for (int i = 0; i < 7; i++, count++) {

			int val = days[i + 28];
			final TextView tv = (TextView) view.findViewById(week5Days[i]);
			tv.setText(val + "");

			// Cells at or beyond endDays belong to the next month and are greyed without binding.
			if (i + 28 >= endDays) {
				tv.setTextColor(ctx.getResources().getColor(R.color.ccc));
				continue;
			}

			if (isCurrentMonth) {
				if (val < curDay) {
					tv.setTextColor(ctx.getResources().getColor(R.color.ccc));
					continue;
				}
			}

			onSetnumber(val, week5Cnts[i], cntDays);
			cntResidMap.put(val, week5Cnts[i]);
			dayResidMap.put(val, week5Days[i]);
			View panel = view.findViewById(week5Panel[i]);
			panel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSelectDay(tv, val);
				}
			});
		}

		for (int i = 0; i < 7; i++, count++) {

			int val = days[i + 35];
			final TextView tv = (TextView) view.findViewById(week6Days[i]);
			tv.setText(val + "");

			// Same trailing-cell check for the last row, which can hold only next-month days.
			if (i + 35 >= endDays) {
				tv.setTextColor(ctx.getResources().getColor(R.color.ccc));
				continue;
			}

			if (isCurrentMonth) {
				if (val < curDay) {
					tv.setTextColor(ctx.getResources().getColor(R.color.ccc));
					continue;
				}
			}

			onSetnumber(val, week6Cnts[i], cntDays);
			cntResidMap.put(val, week6Cnts[i]);
			dayResidMap.put(val, week6Days[i]);
			View panel = view.findViewById(week6Panel[i]);
			panel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSelectDay(tv, val);
				}
			});
		}

	}

	// 显示数值
	private void onSetnumber(int val, int cntResId, JSONArray cntDays) {

		TextView cntTv = (TextView) view.findViewById(cntResId);
		if (cntDays != null) {
			// Array index is day minus one; "0" leaves the label as it is, values over 99 show
			// "99+", and non-numeric entries fall into the empty catch.
			String cday = cntDays.getString(val - 1);
			if (!"0".equals(cday)) {
				try {
					if (Integer.parseInt(cday) > 99) {
						cntTv.setText("99+");
					} else {
						cntTv.setText(cday);
					}
				} catch (Exception e) {

				}
			}
		}

	}

	// 点击日期切换选中状态
	public void onSelectDay(TextView tv, int day) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		String dateStr = sdf.format(date);

		// Appends a zero-padded day, e.g. March 2024 with day 5 gives "2024-03-05", the form
		// renderWeekSelect parses.
		dateStr = dateStr + String.format("-%02d", day);

		// 添加日期选中条件
		if (StringUtils.isBlank(condition.plandatestr)) {

			setCheckTextView(tv, true);

			condition.plandatestr = dateStr;
			curSelTv = tv;
		} else if (dateStr.equals(condition.plandatestr)) {
			condition.plandatestr = "";
			if (curSelTv != null) {
				setCheckTextView(curSelTv, false);
			}
		} else {
			if (curSelTv != null) {
				setCheckTextView(curSelTv, false);
			}

			condition.plandatestr = dateStr;
			setCheckTextView(tv, true);
		}

		// Set even after a clear, so curSelTv can then refer to an unmarked label.
		curSelTv = tv;

	}

	// 请求每天的拼车数量
	class ReqSearchDays extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled on the background thread and read in onPostExecute; type "1" means success.
		 */
		String type;
		String msg;
		JSONArray days;

		/**
		 * Copied at construction so the cache key names the month that was requested.
		 */
		String year;
		String monthSigle;

		ReqSearchDays(String year, String monthSigle) {
			this.year = year;
			this.monthSigle = monthSigle;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// onPostExecute runs on the UI thread, so caching and repainting happen there.
			if ("1".equals(type)) {

				// Caching under the "yyyy-MM" key lets later views of the same month skip the
				// request.
				selectDaysMap.put(year + "-" + monthSigle, days);
				reloadCntDay(days);
			} else {
				if (StringUtils.isNotBlank(msg)) {
					ctx.showCustomToast(msg);
				} else {
					// Fallback when no message came back, including when the request returned
					// null.
					ctx.showCustomToast("网络异常!");
				}
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			String urlStr = Net.URL + "phoneapp/plan/countPlansByDay.do";

			String userid = SharedPreferencesUtil.getString("userid", "");

			// Request body: route endpoints, route points and the filter fields of condition, sent
			// as a JSON string in the data parameter.
			JSONObject json = new JSONObject();
			if (ctx.startPt != null) {
				json.put("startPoint", ctx.startPt.toJSON());
			}

			if (ctx.endPt != null) {
				json.put("endPoint", ctx.endPt.toJSON());
			}

			// The route is sent only with an end point; jsonRoutePoints is used when non-empty,
			// otherwise toRouteResultArray supplies the points.
			if (ctx.endPt != null) {
				JSONObject pathRoute = new JSONObject();
				if (ctx.jsonRoutePoints != null
						&& !ctx.jsonRoutePoints.isEmpty()) {
					pathRoute.put("points", ctx.jsonRoutePoints);
				} else {
					pathRoute.put("points", ctx.toRouteResultArray());
				}
				json.put("pathRoute", pathRoute);
			}

			// Role mapping: driver 1, passenger 2, PASSENGERSAME 3; any other role sends no
			// usertype.
			if (ctx.roleType == PRoleType.PASSENGER) {
				json.put("usertype", 2);
			} else if (ctx.roleType == PRoleType.DRIVER) {
				json.put("usertype", 1);
			} else if (ctx.roleType == PRoleType.PASSENGERSAME) {
				json.put("usertype", 3);
			}

			if (condition != null) {
				json.put("driverstarttypeflag", condition.driverstarttypeflag);
				json.put("driverdestinationtypeflag",
						condition.driverdestinationtypeflag);
				json.put("drivernearmiles", condition.drivernearmiles);
				json.put("driversetminsamemile",
						condition.driversetminsamemile);
				json.put("passengerstarttypeflag",
						condition.passengerstarttypeflag);
				json.put("passengerdestinationtypeflag",
						condition.passengerdestinationtypeflag);
				json.put("passengernearmiles", condition.passengernearmiles);
				json.put("passengersetminsamemile",
						condition.passengersetminsamemile);
				json.put("samewaypsngrnearmiles",
						condition.samewaypsngrnearmiles);
				json.put("samewaypsngrsetminsamemile",
						condition.samewaypsngrsetminsamemile);
				json.put("setmaxneedseatnum", condition.setmaxneedseatnum);
				json.put("sex", condition.sex);
				json.put("plantype", condition.plantype);
				// Carries the currently selected date, or an empty or null value when none is
				// chosen.
				json.put("plandatestr", condition.plandatestr);
				json.put("timepart", condition.timepart);
				json.put("leavemember", condition.leavemember);
				json.put("offerseatnum", condition.offerseatnum);
			}

			// Parameter names and values pair by position: userid, year, month and data.
			JSONObject obj = HttpPostClient.sendReqJson(urlStr, new String[] {
					"userid", "year", "month", "data" }, userid, year,
					monthSigle, json.toJSONString());

			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");

				if ("1".equals(type)) {
					// On success the counts sit at data.days, indexed by day minus one as
					// onSetnumber reads them.
					days = obj.getJSONObject("data").getJSONArray("days");
				}

			}

			return null;
		}
	}

	/**
	 * Repaints counts after the asynchronous load; entry i goes to day i+1, and only days
	 * registered in cntResidMap, the selectable ones, are updated.
	 */
	public void reloadCntDay(JSONArray days) {

		if (days != null) {
			for (int i = 0; i < days.size(); i++) {
				Integer resId = cntResidMap.get(i + 1);
				if (resId != null) {
					onSetnumber(i + 1, resId, days);
				}
			}
		}
	}
}
