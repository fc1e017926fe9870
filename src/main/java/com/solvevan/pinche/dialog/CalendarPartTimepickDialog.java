/*
 * An hour/minute wheel picker dialog. Hours are fixed at 00–23, and minutes come from a
 * caller-supplied array of allowed values. It preselects a given time or the current time, and the
 * sure button passes the hour and minute strings to IDialogListener. onCreate finds the wheels,
 * then fills the adapters, then binds the buttons, and initAdapter depends on the wheels already
 * being found.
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

public class CalendarPartTimepickDialog extends BaseDialog {

    public CalendarPartTimepickDialog(Context context, IDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    public CalendarPartTimepickDialog(Context context, String hour, String minute, IDialogListener listener) {
        super(context);
        this.hour = hour;
        this.minute = minute;
        this.listener = listener;
    }

    /**
     * time must be in HH:mm form. minuteParts is stored before parsing, so it is kept even if
     * parsing fails, and hour and minute then stay null and fall back to now.
     */
    public CalendarPartTimepickDialog(Context context, String[] minuteParts, String time, IDialogListener listener) {
        super(context);
        try {
            this.minuteParts = minuteParts;
            Date d = new SimpleDateFormat("HH:mm").parse(time);
            hour = new SimpleDateFormat("HH").format(d);
            minute = new SimpleDateFormat("mm").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.listener = listener;
    }

    private IDialogListener listener;

    public CalendarPartTimepickDialog(Context context, String[] minuteParts, IDialogListener listener) {
        super(context);
        this.minuteParts = minuteParts;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar_time);
        initViews();
        initAdapter();
        initEvents();
    }

    WheelView hourWheel, minuteWheel;

    public void initViews() {
        hourWheel = (WheelView) findViewById(R.id.hour_wheelview);

        hourWheel.setVisibleItems(3);

        hourWheel.setCyclic(true);

        minuteWheel = (WheelView) findViewById(R.id.minute_wheelview);

        minuteWheel.setVisibleItems(3);

        minuteWheel.setCyclic(true);
    }

    private String hour, minute;

    /**
     * For the binary searches in initAdapter, entries must be two-digit strings sorted in
     * ascending order.
     */
    public String[] minuteParts = null;
    public final int fontSize = 25;

    public void initAdapter() {
        Calendar calendar = Calendar.getInstance();
        int ihour = calendar.get(Calendar.HOUR_OF_DAY);
        int iminute = calendar.get(Calendar.MINUTE);

        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hourWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
        if (StringUtils.isNotBlank(hour)) {
            // The hour adapter starts at 0, so the hour value itself is the item index.
            hourWheel.setCurrentItem(Integer.parseInt(hour));
        } else {
            hourWheel.setCurrentItem(ihour);
        }

        ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(minuteParts);

        minuteWheel.setAdapter(arrayWheelAdapter);
        minuteWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
        // When the current minute is not one of the entries, binarySearch returns -(insertion
        // point) - 1, and -nowIndex - 2 then picks the entry just below it. For example, with
        // {"00","15","30","45"} and minute 20, the search returns -3, which selects index 1
        // ("15"). A minute before every entry gives -1, which is clamped to 0.
        int nowIndex = Arrays.binarySearch(minuteParts, String.format("%02d", iminute));
        if (nowIndex < 0) {
            nowIndex = Math.max(0, -nowIndex - 2);
        }
        minuteWheel.setCurrentItem(nowIndex);
        if (StringUtils.isNotBlank(minute)) {
            int index = Arrays.binarySearch(minuteParts, minute);
            // A preset minute that is not in minuteParts leaves the wheel on the entry nearest
            // below the current time.
            if (index > -1) {
                minuteWheel.setCurrentItem(index);
            }
        } else {
            minuteWheel.setCurrentItem(nowIndex);
        }
    }

    public void initEvents() {
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and the locals here shadow the hour and minute
                // fields, so the reported values always come from the wheels.
                dismiss();
                if (listener != null) {
                    String hour = hourWheel.getAdapter().getItem(hourWheel.getCurrentItem());
                    String minute = minuteWheel.getAdapter().getItem(minuteWheel.getCurrentItem());
                    listener.onSelect(getContext(), IDialogEvent.SURE, hour, minute);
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
}
