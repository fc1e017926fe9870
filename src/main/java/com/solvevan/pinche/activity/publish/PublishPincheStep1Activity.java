/*
 * Runs the first step of publishing a ride: the user picks a departure time window and a set of
 * departure dates, and the choices go to PublishPincheStep2Activity along with the start and end
 * points it was given. Selected dates live in selectDateMap as "yyyy-MM-dd" keys, seeded with one
 * default day by initParams and changed through addSelectDate and removeSelectDate. The calendar
 * is a ViewPager of six CalendarMonthFragment pages, one per month. The quick-select buttons write
 * a bitmask into weekflag and ask the pages to repaint. The "next" button drops today's date if
 * its start time has passed, then refuses to go on with no dates.
 */
package com.solvevan.pinche.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevan.pinche.BaseFragmentActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.query.fragment.CalendarMonthFragment;
import com.solvevan.pinche.dialog.CalendarPartTimepickerDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.utils.ViewPaddingUtils;
import com.solvevan.pinche.widget.VerticalPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PublishPincheStep1Activity extends BaseFragmentActivity implements IActivity {

	/**
	 * Points at the live activity while it exists; onDestroy clears it only if it still refers to
	 * this object, so a newer instance is not cleared by an older one being destroyed.
	 */
	public static PublishPincheStep1Activity instance = null;
	Button backBtn;
	Button buttonRight;
	TextView earioutdateTv;
	TextView lasterDateTv;
	TextView selectDaysTv;
	TextView calendarMonthTv;
	Button allBtn;
	Button workdayBtn;
	Button weekendBtn;
	Button odddayBtn;
	Button evendayBtn;
	LinearLayout sometimesPanel;
	TextView week1;
	TextView week2;
	TextView week3;
	TextView week4;
	TextView week5;
	TextView week6;
	TextView week7;
	ViewPager calendarView;

	PlacePoi startPt;
	PlacePoi endPt;
	/**
	 * Used as a set: key and value are the same date string, and its size is the day count shown
	 * in selectDaysTv.
	 */
	public HashMap<String, String> selectDateMap = null;

	Calendar targetCalendar = Calendar.getInstance();

	/**
	 * These four are two-digit strings; the next-step check parses earlisthour and earlistminute
	 * as integers. initParams replaces these defaults.
	 */
	private String earlisthour = "08";
	private String earlistminute = "00";
	private String lastesthour = "08";
	private String lastestminute = "30";
	List<Fragment> fragments = null;
	DayClickListener daylistener = new DayClickListener();
	/**
	 * Bitmask of the WEEK and DAY constants below, zero meaning no pattern. The buttons treat
	 * WEEK1 and WEEK7 as the weekend pair and WEEK2 to WEEK6 as workdays; DAY_ODD and DAY_EVEN sit
	 * above the seven weekday bits.
	 */
	public int weekflag = 0;
	public final static int ONCE = 0;
	public final static int MANY = 1;
	public final static int WEEK1 = 1;
	public final static int WEEK2 = 1 << 1;
	public final static int WEEK3 = 1 << 2;
	public final static int WEEK4 = 1 << 3;
	public final static int WEEK5 = 1 << 4;
	public final static int WEEK6 = 1 << 5;
	public final static int WEEK7 = 1 << 6;
	public final static int DAY_ODD = 1 << 7;
	public final static int DAY_EVEN = 1 << 8;

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_publish_step1);
		instance = this;
		// The map must exist before initParams, which puts the default day into it. Views are
		// found before events and content use them, and fragments are built last; the month
		// buttons read fragments only when clicked.
		selectDateMap = new HashMap<>();
		initParams();
		initViews();
		initEvents();
		fillContent();
		initCalendarView();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void initParams() {
		Intent intent = getIntent();
		startPt = (PlacePoi) intent.getSerializableExtra("startPt");
		endPt = (PlacePoi) intent.getSerializableExtra("endPt");
		Calendar today = Calendar.getInstance();
		// Round down to ten minutes, then default the start twenty minutes ahead
		int minite = today.get(Calendar.MINUTE);
		// Example: at 14:37 this gives 30, then 50, so the window is 14:50 to 15:20. At 23:55 it
		// gives 70; the lenient Calendar rolls to 00:10 the next day, so the default date becomes
		// tomorrow.
		minite = minite / 10 * 10;
		minite = 20 + minite;
		today.set(Calendar.MINUTE, minite);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());

		selectDateMap.put(day, day);
		earlisthour = String.format("%02d", today.get(Calendar.HOUR_OF_DAY));
		earlistminute = String.format("%02d", today.get(Calendar.MINUTE));
		// The latest time defaults to thirty minutes after the earliest, rolling over the hour or
		// day as needed.
		today.add(Calendar.MINUTE, 30);
		lastesthour = String.format("%02d", today.get(Calendar.HOUR_OF_DAY));
		lastestminute = String.format("%02d", today.get(Calendar.MINUTE));
	}

	@Override
	public void initViews() {
		setCustomTitle("设置出发日期和时间");
		backBtn = (Button) findViewById(R.id.button_back);
		backBtn.setVisibility(View.VISIBLE);
		buttonRight = (Button) findViewById(R.id.button_right);
		buttonRight.setText("下一步");
		buttonRight.setVisibility(View.VISIBLE);

		earioutdateTv = (TextView) findViewById(R.id.many_outdate_tv);
		lasterDateTv = (TextView) findViewById(R.id.many_delay_minutes_tv);
		selectDaysTv = (TextView) findViewById(R.id.days_tv);
		calendarMonthTv = (TextView) findViewById(R.id.calendar_month_tv);
		allBtn = (Button) findViewById(R.id.all_btn);
		workdayBtn = (Button) findViewById(R.id.workday_btn);
		weekendBtn = (Button) findViewById(R.id.weekend_btn);
		odddayBtn = (Button) findViewById(R.id.oddday_btn);
		evendayBtn = (Button) findViewById(R.id.evenday_btn);
		sometimesPanel = (LinearLayout) findViewById(R.id.publish_sometimes_panel);

		week1 = (TextView) findViewById(R.id.weektitle1_tv);
		week2 = (TextView) findViewById(R.id.weektitle2_tv);
		week3 = (TextView) findViewById(R.id.weektitle3_tv);
		week4 = (TextView) findViewById(R.id.weektitle4_tv);
		week5 = (TextView) findViewById(R.id.weektitle5_tv);
		week6 = (TextView) findViewById(R.id.weektitle6_tv);
		week7 = (TextView) findViewById(R.id.weektitle7_tv);

		calendarView = (ViewPager) findViewById(R.id.vertical_viewpager);
	}

	/**
	 * Also refreshes the day-count label; the null check covers calls made before initViews has
	 * run.
	 */
	public void addSelectDate(String day) {
		selectDateMap.put(day, day);
		if (selectDaysTv != null) {
			selectDaysTv.setText(selectDateMap.size() + "天");
		}
	}

	public void removeSelectDate(String day) {
		selectDateMap.remove(day);
		if (selectDaysTv != null) {
			selectDaysTv.setText(selectDateMap.size() + "天");
		}
	}

	@Override
	public void initEvents() {

		findViewById(R.id.pre_month_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int currentItem = calendarView.getCurrentItem();

						// Stops at the first page so the index never goes below zero.
						if (currentItem > 0) {
							calendarView.setCurrentItem(--currentItem);
						}
					}
				});

		findViewById(R.id.next_month_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int count = fragments.size();
						int currentItem = calendarView.getCurrentItem();
						if (currentItem < count) {
							calendarView.setCurrentItem(++currentItem);
						}
					}
				});
		allBtn.setOnClickListener(daylistener);
		workdayBtn.setOnClickListener(daylistener);
		weekendBtn.setOnClickListener(daylistener);
		odddayBtn.setOnClickListener(daylistener);
		evendayBtn.setOnClickListener(daylistener);

		findViewById(R.id.out_date_panel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						earioutdateTv.performClick();
					}
				});

		earioutdateTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Minute choices come in steps of ten, matching the rounding in initParams.
				String[] parts = new String[] { "00", "10", "20", "30", "40",
						"50" };
				CalendarPartTimepickerDialog dialog = new CalendarPartTimepickerDialog(
						PublishPincheStep1Activity.this, parts, earlisthour
								+ ":" + earlistminute, lastesthour + ":"
								+ lastestminute, new IDialogListener() {

							@Override
							public void onSelect(Context cxt, IDialogEvent evt,
									Object... params) {
								// The dialog returns, in order, start hour, start minute, end hour
								// and end minute. Both labels are redrawn from the stored fields.
								if (evt == IDialogEvent.SURE && params != null) {
									String startHour = (String) params[0];
									String startMinite = (String) params[1];
									String endHour = (String) params[2];
									String endMinite = (String) params[3];
									earlisthour = startHour;
									earlistminute = startMinite;
									lastesthour = endHour;
									lastestminute = endMinite;
									String etext = earlisthour + ":"
											+ earlistminute;
									earioutdateTv.setText(etext);

									String lText = lastesthour + ":"
											+ lastestminute;
									lasterDateTv.setText(lText);
								}
							}
						});
				dialog.show();
			}
		});

		findViewById(R.id.clear_btn).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// Clearing drops the pattern and every date, then repaints the current
						// page and both neighbours, since those may already be on screen.
						weekflag = 0;
						selectDateMap.clear();
						renderCalendarViews(true);
					}
				});

		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PublishPincheStep1Activity.this.finish();
			}
		});

		findViewById(R.id.button_right).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// Extras are filled before validation, but the intent is started only if
						// at least one date remains.
						Intent intent = new Intent(
								PublishPincheStep1Activity.this,
								PublishPincheStep2Activity.class);
						intent.putExtra("startPt", startPt);
						intent.putExtra("endPt", endPt);
						intent.putExtra("earlisthour", earlisthour);
						intent.putExtra("earlistminute", earlistminute);
						intent.putExtra("lastesthour", lastesthour);
						intent.putExtra("lastestminute", lastestminute);

						if (selectDateMap.isEmpty()) {
							showCustomToast("请选择日期!");
							return;
						}

						Calendar now = Calendar.getInstance();

						int currHour = now.get(Calendar.HOUR_OF_DAY);
						int currMinute = now.get(Calendar.MINUTE);
						// Times are compared as minutes since midnight. Example: now 09:15 is 555
						// and a start of 08:30 is 510, so today's date is removed from the
						// selection.
						int currentTime = currHour * 60 + currMinute;
						int startTime = Integer.parseInt(earlisthour) * 60
								+ Integer.parseInt(earlistminute);
						if (currentTime > startTime) {
							String school = new SimpleDateFormat("yyyy-MM-dd")
									.format(new Date());
							if (selectDateMap.containsKey(school)) {
								selectDateMap.remove(school);
								showCustomToast("" + school + " 出发时间已过, 系统自动移除!");
								// Only today's key is removed, and today belongs to the first
								// page, so only fragment 0 is repainted.
								renderSelectDate();
							}
						}
						if (selectDaysTv != null) {
							selectDaysTv.setText(selectDateMap.size() + "天");
						}
						// Checked again because today may have been the only date chosen.
						if (selectDateMap.isEmpty()) {
							showCustomToast("请选择日期!");
							return;
						}

						// HashMap key order is unspecified, so the list passed on is not sorted.
						ArrayList<String> array = new ArrayList<>(
								selectDateMap.keySet());
						intent.putExtra("selectDays", array);
						startActivity(intent);
					}
				});
	}

	public void fillContent() {
		// Moves targetCalendar one month ahead of now.
		targetCalendar.add(Calendar.MONTH, 1);
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so January is stored as 0.
		month = today.get(Calendar.MONTH);
		currentYear = today.get(Calendar.YEAR);
		dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
		String etext = earlisthour + ":" + earlistminute;
		earioutdateTv.setText(etext);

		String lText = lastesthour + ":" + lastestminute;
		lasterDateTv.setText(lText);
		selectDaysTv.setText(selectDateMap.size() + "天");
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
		// The header starts on the current month; onPageSelected keeps it in step as pages change.
		calendarMonthTv.setText(format.format(new Date()));
	}

	private void renderSelectDate() {
		// Index 0 is the current month because getFragmentList starts from today.
		Fragment fremnt = fragments.get(0);
		CalendarMonthFragment calfrgment = (CalendarMonthFragment) fremnt;
		calfrgment.renderSelectDate();
	}

	/**
	 * Always repaints the visible page with weekflag; with clear set, it also repaints the pages
	 * on either side when they exist. Quick-select buttons pass false and repaint only the visible
	 * month.
	 */
	private void renderCalendarViews(boolean clear) {

		int currentItem = calendarView.getCurrentItem();
		Fragment fremnt = fragments.get(currentItem);
		CalendarMonthFragment calfrgment = (CalendarMonthFragment) fremnt;
		calfrgment.renderWeekSelect(weekflag);
		if (clear) {
			if (currentItem > 0) {
				Fragment frmnt = fragments.get(currentItem - 1);
				CalendarMonthFragment f = (CalendarMonthFragment) frmnt;
				f.renderWeekSelect(weekflag);
			}

			if ((currentItem + 1) < fragments.size()) {
				Fragment fremnt1 = fragments.get(currentItem + 1);
				CalendarMonthFragment calfrgment1 = (CalendarMonthFragment) fremnt1;
				calfrgment1.renderWeekSelect(weekflag);
			}
		}
	}

	private void initCalendarView() {
		fragments = getFragmentList();

		final VerticalPagerAdapter fragmentAdapter = new VerticalPagerAdapter(
				getSupportFragmentManager(), fragments);
		calendarView.setAdapter(fragmentAdapter);
		calendarView
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageSelected(int position) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy年MM月");
						// Each page keeps the date it was built with, and the header is formatted
						// from that date.
						Date date = ((CalendarMonthFragment) fragments
								.get(position)).date;
						calendarMonthTv.setText(format.format(date));
					}

					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	/**
	 * The first page gets the current date and time; each later page gets the first day of the
	 * following month.
	 */
	private List<Fragment> getFragmentList() {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();
		Calendar aCal = Calendar.getInstance();

		for (int i = 0; i < 6; i++) {
			CalendarMonthFragment frag = CalendarMonthFragment
					.getInstance(aCal.getTime());
			listFragments.add(frag);
			int month = aCal.get(Calendar.MONTH);
			// Setting day 1 before adding a month avoids overflow: January 31 moved to "February
			// 31" would become early March. Month 11 plus one rolls leniently into January of the
			// next year.
			aCal.set(Calendar.DAY_OF_MONTH, 1);
			aCal.set(Calendar.MONTH, month + 1);
			month = aCal.get(Calendar.MONTH);
		}
		return listFragments;
	}

	int month;
	int currentYear;
	int dayOfMonth;
	/**
	 * Month lengths from January to December, with February fixed at 28.
	 */
	int[] days = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * Highlights the tapped button against all five, then replaces weekflag rather than adding to
	 * it, so only one pattern is active at a time.
	 */
	class DayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == allBtn) {
				ViewPaddingUtils.setSelectViewStyle2(allBtn, allBtn, workdayBtn,
						weekendBtn, odddayBtn, evendayBtn);
				// All seven weekday bits, 0x7F.
				int flag = (WEEK1 | WEEK2 | WEEK3 | WEEK4 | WEEK5 | WEEK6 | WEEK7);
				weekflag = flag;
				renderCalendarViews(false);
			} else if (v == workdayBtn) {
				ViewPaddingUtils.setSelectViewStyle2(workdayBtn, allBtn,
						workdayBtn, weekendBtn, odddayBtn, evendayBtn);

				int flag = (WEEK2 | WEEK3 | WEEK4 | WEEK5 | WEEK6);
				weekflag = flag;
				renderCalendarViews(false);
			} else if (v == weekendBtn) {
				ViewPaddingUtils.setSelectViewStyle2(weekendBtn, allBtn,
						workdayBtn, weekendBtn, odddayBtn, evendayBtn);
				int flag = (WEEK1 | WEEK7);
				weekflag = flag;
				renderCalendarViews(false);
			} else if (v == odddayBtn) {
				ViewPaddingUtils.setSelectViewStyle2(odddayBtn, allBtn,
						workdayBtn, weekendBtn, odddayBtn, evendayBtn);

				// Odd and even days use their own bits instead of weekday bits, so choosing one
				// clears any weekday pattern.
				int flag = (DAY_ODD);
				weekflag = flag;
				renderCalendarViews(false);
			} else if (v == evendayBtn) {
				ViewPaddingUtils.setSelectViewStyle2(evendayBtn, allBtn,
						workdayBtn, weekendBtn, odddayBtn, evendayBtn);
				int flag = (DAY_EVEN);
				weekflag = flag;
				renderCalendarViews(false);
			}
		}
	}
}
