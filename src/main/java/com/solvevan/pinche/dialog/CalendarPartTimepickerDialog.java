/*
 * Shows a dialog with four wheels for choosing a start time and an end time of day. The hour
 * wheels run from 0 to 23, and both minute wheels show the labels in `minuteParts`. The
 * constructors only store the listener and any preset times. `onCreate` then runs `initViews`,
 * `initAdapter` and `initEvents` in that order, because each step uses the wheels the step before
 * it set up. On confirm, the four chosen labels go to the listener, but only when the end time is
 * strictly later than the start time. Otherwise a toast is shown and the dialog stays open.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.DensityUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.ArrayWheelAdapter;
import com.solvevan.pinche.widget.NumericWheelAdapter;
import com.solvevan.pinche.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class CalendarPartTimepickerDialog extends BaseDialog {

	/**
	 * Minute labels shared by both minute wheels. Each label must parse as an int, since
	 * `minuteIndex` and the confirm handler both parse them. The preset lookup uses
	 * `Arrays.binarySearch`, so the labels must be sorted ascending in string order.
	 */
	public String[] minuteParts = null;
	private IDialogListener listener;
	WheelView starthourWheel;
	WheelView startminuteWheel;
	WheelView endhourWheel;
	WheelView endminuteWheel;
	/**
	 * Size in sp, turned into pixels for each wheel through `DensityUtil.sp2px`.
	 */
	public final int fontSize = 25;
	
	/**
	 * Preset hour and minute strings. If one is null or blank, `initAdapter` uses the current time
	 * for that wheel instead.
	 */
	private String starthour;
	private String startminute;
	private String endhour;
	private String endminute;
	public CalendarPartTimepickerDialog(Context context,
			IDialogListener listener) {
		super(context);

		this.listener = listener;
	}

	public CalendarPartTimepickerDialog(Context context, String hour, String minute, IDialogListener listener) {
		super(context);
		this.starthour = hour;
		this.startminute = minute;
		this.listener = listener;
	}

	public CalendarPartTimepickerDialog(Context context,  String[] minuteParts,
			IDialogListener listener) {
		super(context);
		this.minuteParts = minuteParts;
		this.listener = listener;
	}

	public CalendarPartTimepickerDialog(Context context,  String[] minuteParts, String starttime, String endtime,
			IDialogListener listener) {
		super(context);
		try {
			this.minuteParts = minuteParts;
			// If `starttime` is blank, the start fields stay null and the start wheels default to
			// now.
			if(StringUtils.isNotBlank(starttime)){
				// For example, "08:30" splits into hour "08" and minute "30", both zero-padded by
				// the formatters.
				Date d =  new SimpleDateFormat("HH:mm").parse(starttime);
				this.starthour =  new SimpleDateFormat("HH").format(d);
				this.startminute = new SimpleDateFormat("mm").format(d);
			}
			if(StringUtils.isNotBlank(endtime)){
				Date d =  new SimpleDateFormat("HH:mm").parse(endtime);
				this.endhour =  new SimpleDateFormat("HH").format(d);
				this.endminute = new SimpleDateFormat("mm").format(d);
			}
		} catch (ParseException e) {
			// A parse failure is only printed. If `starttime` fails, `endtime` is never parsed, so
			// the end wheels also fall back to the current time.
			e.printStackTrace();
		}
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_calendar_picker_time);
		initViews();
		initAdapter();
		initEvents();
	}

	public void initViews() {
		starthourWheel = (WheelView) findViewById(R.id.start_hour_wheelview);
		starthourWheel.setVisibleItems(3);
		starthourWheel.setCyclic(true);

		startminuteWheel = (WheelView) findViewById(R.id.start_minute_wheelview);
		startminuteWheel.setVisibleItems(3);
		startminuteWheel.setCyclic(true);

		endhourWheel = (WheelView) findViewById(R.id.end_hour_wheelview);
		endhourWheel.setVisibleItems(3);
		endhourWheel.setCyclic(true);

		endminuteWheel = (WheelView) findViewById(R.id.end_minute_wheelview);
		endminuteWheel.setVisibleItems(3);
		endminuteWheel.setCyclic(true);
	}

	public void initAdapter() {
		// The clock is read once, so the start and end defaults come from the same moment.
		Calendar calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		// The items are 0..23, padded to two digits, so an item's index equals its hour. That is
		// why the parsed preset hour can be passed straight to `setCurrentItem`.
		starthourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		starthourWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
		if(StringUtils.isNotBlank(starthour)){
			starthourWheel.setCurrentItem(Integer
					.parseInt(starthour));
		}else{
			starthourWheel.setCurrentItem(hourOfDay);
		}
		
		// One adapter instance backs both minute wheels.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				minuteParts);
		startminuteWheel.setAdapter(adapter);
		startminuteWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
		// The current-time position is set first, so it stays in place when a preset minute is not
		// found among the labels.
		startminuteWheel.setCurrentItem(minuteIndex(mMinute));
		if(StringUtils.isNotBlank(startminute)){
			// A negative result means there is no exact string match. For example, a preset of
			// "05" will not match a label "5", and the wheel keeps its current-time position.
			int index = Arrays.binarySearch(minuteParts, startminute);
			if(index > -1){
				startminuteWheel.setCurrentItem(index);
			}
		}else{
			// For example, with labels {"00","15","30","45"} and the time 10:37, `minuteIndex`
			// returns 2, so "30" is selected.
			startminuteWheel.setCurrentItem(minuteIndex(mMinute));
		}
		endhourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		endhourWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
		if(StringUtils.isNotBlank(endhour)){
			endhourWheel.setCurrentItem(Integer
					.parseInt(endhour));
		}else{
			endhourWheel.setCurrentItem(hourOfDay);
		}
		endminuteWheel.setAdapter(adapter);
		endminuteWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
		endminuteWheel.setCurrentItem(minuteIndex(mMinute));
		if(StringUtils.isNotBlank(endminute)){
			int index = Arrays.binarySearch(minuteParts, endminute);
			if(index > -1){
				endminuteWheel.setCurrentItem(index);
			}
		}else{
			endminuteWheel.setCurrentItem(minuteIndex(mMinute));
		}
	}

	public void initEvents() {
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener, the click does nothing and the dialog stays open.
				if (listener != null) {
					String starthour = starthourWheel.getAdapter().getItem(starthourWheel.getCurrentItem());
					String startminute = startminuteWheel.getAdapter().getItem(startminuteWheel.getCurrentItem());
					String endhour = endhourWheel.getAdapter().getItem(endhourWheel.getCurrentItem());
					String endminute = endminuteWheel.getAdapter().getItem(endminuteWheel.getCurrentItem());
					// Each time is converted to minutes since midnight so the two can be compared.
					int istartHour = Integer.parseInt(starthour);
					int istartMinute = Integer.parseInt(startminute);
					int iendHour = Integer.parseInt(endhour);
					int iendMinute = Integer.parseInt(endminute);
					// For example, a start of 08:30 gives 510 and an end of 08:15 gives 495. Since
					// 510 >= 495, the warning is shown. Equal times are rejected too, and a range
					// that runs past midnight cannot be chosen.
					if((istartHour*60 + istartMinute) >= (iendHour*60 + iendMinute)){
						showCustomToast("最迟时间应大于最早时间!");
					}else{
						dismiss();
						// The dialog is dismissed first, then the raw label strings are passed on
						// in the order start hour, start minute, end hour, end minute.
						listener.onSelect(getContext(), IDialogEvent.SURE, starthour, startminute, endhour, endminute);
					}
				}
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	// Index of the largest minute label not above the given minute; 0 if none.
	private int minuteIndex(int minute) {
		// If no label is at or below `minute`, index 0 is kept.
		int index = 0;
		int best = -1;
		for (int i = 0; i < minuteParts.length; i++) {
			int value = Integer.parseInt(minuteParts[i]);
			// The strict `>` keeps the first of any equal labels. Because the comparison is on
			// values, the array's order does not matter here.
			if (value <= minute && value > best) {
				best = value;
				index = i;
			}
		}
		return index;
	}
}
