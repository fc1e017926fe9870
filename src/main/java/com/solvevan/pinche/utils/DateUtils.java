/*
 * Turns minute counts, date strings and timestamps into short Chinese display text: durations,
 * dates tagged with a weekday, and relative ages such as minutes or hours ago. The weekday helpers
 * parse "yyyy-MM-dd" and index WEEKS by Calendar.DAY_OF_WEEK. Each string method returns its input
 * unchanged on a parse failure.
 */
package com.solvevan.pinche.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * Index 0 is blank because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
	 * WEEKS[week] needs no offset.
	 */
	public static String[] WEEKS = { "", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	public final static long WEEK = 604800000; // 7天 7 * 24 * 60 * 60 * 1000 毫秒
	public final static long DAY = 86400000; // 一天 的毫秒数

	/***
	 * 分钟转换成小时
	 * 
	 * @param minute
	 * @return
	 */
	public static String minuteToHours(int minute) {
		String hourstr = "";
		// Example: 125 gives hour 2 and minute 5, so "2时5分钟"; 120 gives "2时"; 45 gives "45分钟".
		// Zero minutes is checked first, so an input of 0 yields "0时".
		int hour = minute / 60;
		minute = minute % 60;

		if (minute == 0) {
			hourstr = hour + "时";
		} else if (hour == 0) {
			hourstr = "" + minute + "分钟";
		} else {
			hourstr = hour + "时" + minute + "分钟";
		}
		return hourstr;
	}

	/**
	 * 根据日期字符串获取周日
	 * 
	 * @param startdatestr
	 * @return
	 */
	public static String getDateWeek(String startdatestr) {
		if (StringUtils.isNotBlank(startdatestr)) {
			Calendar calendar = Calendar.getInstance();
			try {
				Date date = new SimpleDateFormat("yyyy-MM-dd").parse(startdatestr);
				calendar.setTime(date);
				int week = calendar.get(Calendar.DAY_OF_WEEK);

				String weekstr = WEEKS[week];
				startdatestr += "  (" + weekstr + ")";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return startdatestr;
	}

	public static String getDateWeekWay1(String startdatestr) {
		String dateStr = startdatestr;
		if (StringUtils.isNotBlank(dateStr)) {
			Calendar calendar = Calendar.getInstance();
			try {
				Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
				calendar.setTime(date);
				int week = calendar.get(Calendar.DAY_OF_WEEK);

				String weekstr = WEEKS[week];
				// substring(5) drops the four-digit year and its dash, so a "yyyy-MM-dd" input
				// becomes "MM-dd  (weekday)".
				dateStr = dateStr.substring(5) + "  (" + weekstr + ")";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return dateStr;
	}

	static SimpleDateFormat sdfMonth = new SimpleDateFormat("MM-dd");
	static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
	static SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm");

	public static String getTimeDescript(Date time) {
		Calendar targetTime = Calendar.getInstance();
		targetTime.setTime(time);
		long ntime = System.currentTimeMillis();
		long different = ntime - time.getTime();

		String desc;

		// Same day is decided by comparing the "yy-MM-dd" text of target and now, not elapsed
		// time. sdfTime is a 12-hour clock, hence the 上午/下午 prefix: 14:30 today gives "下午02:30".
		if (sdf.format(time).equals(sdf.format(new Date()))) {
			desc = (targetTime.get(Calendar.AM_PM) == 0 ? "上午" : "下午") + sdfTime.format(time);
		} else {
			int week = targetTime.get(Calendar.DAY_OF_WEEK);
			// Moving the target forward one day and matching today's text detects yesterday; the
			// weekday was read before this shift.
			targetTime.add(Calendar.DAY_OF_YEAR, 1);
			if (sdf.format(targetTime.getTime()).equals(sdf.format(new Date()))) {
				desc = (targetTime.get(Calendar.AM_PM) == 0 ? "昨天 上午" : "昨天 下午") + sdfTime.format(time);
			} else if (different < WEEK) {
				desc = WEEKS[week] + (targetTime.get(Calendar.AM_PM) == 0 ? " 上午" : " 下午") + sdfTime.format(time);
			} else {
				targetTime.set(Calendar.DAY_OF_YEAR, targetTime.get(Calendar.DAY_OF_YEAR) - 1);// 因为少加了一天，所以要减回来再格式化
				desc = sdfMonth.format(targetTime.getTime()) + (targetTime.get(Calendar.AM_PM) == 0 ? " 上午" : " 下午") + sdfTime.format(time);
			}
		}
		return desc;
	}

	public static String getTimesDescript1(Date time, Date now) {
		long between = (now.getTime() - time.getTime()) / 1000;// 除以1000是为了转换成秒

		return getTimesDescript1(time, between);
	}

	public static String getTimesDescript1(Date time, Long between) {
		String desc = "";
		// A null between yields an empty string.
		if (between != null) {
			// between is in seconds. Example: 7500 gives day 0, hour 2, minute 5, so "2小时前"; 200
			// gives "刚刚"; 100000 gives "1天前". A negative value, meaning a future time, also gives
			// "刚刚".
			long day = between / (24 * 3600);
			long hour = between % (24 * 3600) / 3600;
			long minute = between % 3600 / 60;
			if (day < 2) {
				if (day < 1) {
					if (hour < 1) {
						if (minute < 5) {
							desc = "刚刚";
						} else {
							desc = minute + "分钟前";
						}
					} else {
						desc = hour + "小时前";
					}
				} else {
					desc = "1天前";
				}
			} else {
				desc = new SimpleDateFormat("yy-MM-dd HH:mm").format(time);
			}
		}
		return desc;
	}

	public static String getDiffDescriptDate(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String desc = date;

		if (StringUtils.isNotBlank(date)) {
			try {
				Date time = sdf.parse(date);
				Date now = new Date();

				long between = (now.getTime() - time.getTime()) / 1000;// 除以1000是为了转换成秒

				long day = between / (24 * 3600);
				long hour = between % (24 * 3600) / 3600;
				long minute = between % 3600 / 60;
				if (day < 2) {
					if (day < 1) {
						if (hour < 1) {
							if (minute < 5) {
								desc = "刚刚";
							} else {
								desc = minute + "分钟前";
							}
						} else {
							desc = hour + "小时前";
						}
					} else {
						desc = "1天前";
					}
				} else {
					// Two days or older, and on a parse failure, the original string is returned
					// as given.
					desc = date;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return desc;
	}

}
