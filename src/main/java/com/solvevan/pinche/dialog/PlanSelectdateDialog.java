/*
 * Shows a caller-supplied PagerAdapter as month pages, treating each page index as a number of
 * months ahead of the current month. The header text follows the visible page. onCreate binds the
 * views, wires the buttons and then attaches the adapter. The arrow buttons move the pager one
 * page, reset only dismisses, and confirm dismisses and reports SURE with no parameters.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solvevan.pinche.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @description 计划行程
 */
public class PlanSelectdateDialog extends BaseDialog {
	public PlanSelectdateDialog(Context ctx, PagerAdapter adapter, IDialogListener listener) {
		super(ctx);
		this.ctx = ctx;
		this.adapter = adapter;
		this.listener = listener;

	}

	public PlanSelectdateDialog(Context context, int theme) {
		super(context, theme);
	}

	Context ctx;
	ViewPager calendarView = null;
	TextView calendarTv = null;

	TextView calendarTimeTv;

	PagerAdapter adapter;
	IDialogListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pop_selectdate);
		initView();
		initEvent();
		initCalendarView();
	}

	public void initView() {
		calendarView = (ViewPager) findViewById(R.id.calendar_viewpager);
		calendarTv = (TextView) findViewById(R.id.calendar_month_tv);
		calendarTimeTv = (TextView) findViewById(R.id.calendar_time_tv);
		calendarTimeTv.setVisibility(View.VISIBLE);
	}

	public void initEvent() {
		findViewById(R.id.pre_month_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int cur = calendarView.getCurrentItem();
				// The guard keeps the pager from being asked for a page before the first.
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
		findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					// This passes getOwnerActivity, rather than getContext, as the listener's
					// context.
					listener.onSelect(getOwnerActivity(), IDialogEvent.SURE, null);
				}
			}
		});
	}

	private void initCalendarView() {

		// The header starts at the current year and month, which matches page 0 under the offset
		// rule in onPageSelected.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		calendarTv.setText(sdf.format(new Date()));
		calendarView.setAdapter(adapter);
		calendarView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Calendar instance = Calendar.getInstance();
				int month = instance.get(Calendar.MONTH);
				// Pinning the day to 1 first keeps a long month from spilling over: day 31 moved
				// into a 30-day month would roll into the month after. Month index 10 at position
				// 3 sets 13, which the default lenient Calendar carries into index 1 of the next
				// year.
				instance.set(Calendar.DAY_OF_MONTH, 1);
				int offset = position;
				instance.set(Calendar.MONTH, month + offset);
				calendarTv.setText(sdf.format(instance.getTime()));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
}
