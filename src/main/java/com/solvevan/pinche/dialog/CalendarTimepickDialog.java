/*
 * Shows a dialog with one hour wheel (0–23) and one minute wheel (0–59) for picking a single time
 * of day. A preset can come as an "HH:mm" string or as separate hour and minute strings. Any
 * missing preset falls back to the current time. On confirm, the listener gets the two zero-padded
 * labels with no further checks.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.DensityUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.NumericWheelAdapter;
import com.solvevan.pinche.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarTimepickDialog extends BaseDialog {

	private IDialogListener listener;
	WheelView hourWheel;
	WheelView minuteWheel;
	public final int fontSize = 25;

	private String hour;
	private String minute;// 默认24小时制

	public CalendarTimepickDialog(Context context, IDialogListener listener) {
		super(context);

		this.listener = listener;
	}

	/**
	 * Splits a time such as "07:05" into hour "07" and minute "05".
	 */
	public CalendarTimepickDialog(Context context, String time,
			IDialogListener listener) {
		super(context);
		try {
			Date d = new SimpleDateFormat("HH:mm").parse(time);
			this.hour = new SimpleDateFormat("HH").format(d);
			this.minute = new SimpleDateFormat("mm").format(d);
		} catch (ParseException e) {
			// When parsing fails, `hour` and `minute` stay null, and `initAdapter` shows the
			// current time.
			e.printStackTrace();
		}
		this.listener = listener;
	}

	public CalendarTimepickDialog(Context context, String hour, String minute,
			IDialogListener listener) {
		super(context);
		this.hour = hour;
		this.minute = minute;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_calendar_time);
		initViews();
		initAdapter();
		initEvents();
	}

	public void initViews() {

		hourWheel = (WheelView) findViewById(R.id.hour_wheelview);
		hourWheel.setVisibleItems(3);
		hourWheel.setCyclic(true);

		minuteWheel = (WheelView) findViewById(R.id.minute_wheelview);
		minuteWheel.setVisibleItems(3);
		minuteWheel.setCyclic(true);
	}

	public void initAdapter() {
		Calendar calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		// Because the items run from 0 to 23, an item's index equals its hour, so the preset can
		// be used as the index directly.
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hourWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
		if (StringUtils.isNotBlank(hour)) {
			hourWheel.setCurrentItem(Integer.parseInt(hour));
		} else {
			hourWheel.setCurrentItem(hourOfDay);
		}
		// Likewise, index equals minute for the 0..59 items.
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minuteWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
		// The current minute is set first as a default, then replaced if a preset exists.
		minuteWheel.setCurrentItem(mMinute);
		if (StringUtils.isNotBlank(minute)) {
			// A preset outside 0–59, or one that is not numeric, is passed to the wheel or parser
			// unchecked.
			minuteWheel.setCurrentItem(Integer.parseInt(minute));
		} else {
			minuteWheel.setCurrentItem(mMinute);
		}
	}

	public void initEvents() {
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener check, so confirm always closes it,
				// even when no listener is set.
				dismiss();
				if (listener != null) {
					String hour = hourWheel.getAdapter().getItem(
							hourWheel.getCurrentItem());
					String minute = minuteWheel.getAdapter().getItem(
							minuteWheel.getCurrentItem());
					// For example, 7:05 is passed as "07" and "05".
					listener.onSelect(getContext(), IDialogEvent.SURE, hour,
							minute);
				}
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}
}
