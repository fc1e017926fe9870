/*
 * A year/month/day wheel picker dialog. It preselects a given date or today and returns the chosen
 * parts as strings through IDialogListener. onCreate records the current year and month, finds the
 * wheels, and then builds the adapters in one of two modes. When isMinDate is set, the year, month
 * and day wheels cannot go earlier than today. Otherwise years run from 1900 to next year. Scroll
 * listeners rebuild the month and day ranges as the wheels change. daysOf reads the year wheel, so
 * the year adapter and its current item must be set before any day range is built.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.DensityUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.NumericWheelAdapter;
import com.solvevan.pinche.widget.OnWheelScrollListener;
import com.solvevan.pinche.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarDatepickDialog extends BaseDialog {

    public final int visiableNum = 3;
    public String curYear;
    public String curMonth;

    /**
     * Day counts for a common year, indexed from zero (0 is January). daysOf swaps in 29 for
     * February in leap years.
     */
    int[] days = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private IDialogListener listener;

    /**
     * 为 true 时只能选择今天及以后的日期
     */
    public boolean isMinDate;
    private int minYear;
    private int minMonth;
    private int minDay;

    public CalendarDatepickDialog(Context context, IDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * curDate must be in yyyy-MM-dd form. If parsing fails, year, month and day stay null and the
     * wheels fall back to today.
     */
    public CalendarDatepickDialog(Context context, String curDate, IDialogListener listener) {
        super(context);
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(curDate);
            year = new SimpleDateFormat("yyyy").format(d);
            month = new SimpleDateFormat("MM").format(d);
            day = new SimpleDateFormat("dd").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.listener = listener;
    }

    public CalendarDatepickDialog(Context context, String year, String month, String day, IDialogListener listener) {
        super(context);
        this.year = year;
        this.month = month;
        this.day = day;
        this.listener = listener;
    }

    /**
     * isMinDate is assigned before parsing, so the minimum-date mode still applies when curDate
     * cannot be parsed.
     */
    public CalendarDatepickDialog(Context context, String curDate, boolean isMinDate, IDialogListener listener) {
        super(context);
        try {
            this.isMinDate = isMinDate;
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(curDate);
            year = new SimpleDateFormat("yyyy").format(d);
            month = new SimpleDateFormat("MM").format(d);
            day = new SimpleDateFormat("dd").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar_date);
        // These are set before the adapters are built because isCurrentYear and isCurrentMonth
        // compare against them during setup. "MM" gives a two-digit month, which matches the
        // "%02d" month items.
        curYear = new SimpleDateFormat("yyyy").format(new Date());
        curMonth = new SimpleDateFormat("MM").format(new Date());

        initViews();
        if (isMinDate) {
            initMindateAdapter();
        } else {
            initAdapter();
        }
        initEvents();
    }

    WheelView yearWheel;
    WheelView monthWheel;
    WheelView dayWheel;

    public void initViews() {
        yearWheel = (WheelView) findViewById(R.id.year_wheelview);
        // visiableNum is 3. The month and day wheels wrap around, but the year wheel does not.
        yearWheel.setVisibleItems(visiableNum);

        monthWheel = (WheelView) findViewById(R.id.month_wheelview);
        monthWheel.setVisibleItems(visiableNum);
        monthWheel.setCyclic(true);

        dayWheel = (WheelView) findViewById(R.id.day_wheelview);
        dayWheel.setVisibleItems(visiableNum);
        dayWheel.setCyclic(true);

    }

    /**
     * These hold the preselected parts while the dialog is set up, and the scroll listeners then
     * overwrite them with what the user picks.
     */
    private String year, month, day;

    /**
     * In minimum-date mode only today and later can be chosen. Years cover the current one and the
     * next two, and the month and day wheels are floored only while the current year, or the
     * current month within it, is selected.
     */
    public void initMindateAdapter() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so minMonth + 1 is the first allowed one-based month.
        minMonth = calendar.get(Calendar.MONTH); //月份不小于当前月份
        minYear = calendar.get(Calendar.YEAR); // 年份不小于当前年份
        minDay = calendar.get(Calendar.DAY_OF_MONTH);//日期不小于当前日期

        yearWheel.setAdapter(new NumericWheelAdapter(minYear, minYear + 2));
        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                year = wheel.getAdapter().getItem(wheel.getCurrentItem());
                if (isCurrentYear()) {
                    // A month wheel built from minMonth + 1 has item i showing month minMonth + 1
                    // + i, which makes minMonth + i its zero-based index into days.
                    monthWheel.setAdapter(new NumericWheelAdapter(minMonth + 1, 12, "%02d"));
                    dayWheel.setAdapter(new NumericWheelAdapter(isCurrentMonth() ? minDay : 1, daysOf(minMonth + monthWheel.getCurrentItem()), "%02d"));
                } else {
                    monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
                    // Here the month adapter starts at 1, so the current item is already the
                    // zero-based month index.
                    dayWheel.setAdapter(new NumericWheelAdapter(1, daysOf(monthWheel.getCurrentItem()), "%02d"));
                }
            }
        });
        yearWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
        // The item index is the offset from minYear. For example, year "2026" with minYear 2025
        // selects item 1.
        yearWheel.setCurrentItem(StringUtils.isNotBlank(year) ? Integer.parseInt(year) - minYear : 0);

        // The month floor holds only in the current year, as in the year wheel's listener.
        int firstMonth = isCurrentYear() ? minMonth + 1 : 1;
        monthWheel.setAdapter(new NumericWheelAdapter(firstMonth, 12, "%02d"));
        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                month = wheel.getAdapter().getItem(wheel.getCurrentItem());

                if (isCurrentMonth()) {
                    int _month = Integer.parseInt(month);
                    dayWheel.setAdapter(new NumericWheelAdapter(minDay, daysOf(_month - 1), "%02d"));
                } else {
                    int _month = Integer.parseInt(month);
                    dayWheel.setAdapter(new NumericWheelAdapter(1, daysOf(_month - 1), "%02d"));
                }
            }
        });
        monthWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
        // The offset from firstMonth is clamped at 0, so a stored month before the floor selects
        // the first allowed month. For example, with firstMonth 3, month "05" gives item 2.
        monthWheel.setCurrentItem(StringUtils.isNotBlank(month) ? Math.max(0, Integer.parseInt(month) - firstMonth) : 0);

        // firstMonth is one-based, so firstMonth - 1 plus the month wheel's item gives the days index
        int firstDay = isCurrentMonth() ? minDay : 1;
        // For example, firstMonth 3 with item 2 gives index 4 (May), which has 31 days.
        dayWheel.setAdapter(new NumericWheelAdapter(firstDay, daysOf(firstMonth - 1 + monthWheel.getCurrentItem()), "%02d"));
        dayWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                day = wheel.getAdapter().getItem(wheel.getCurrentItem());
            }
        });
        dayWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);

        if (StringUtils.isNotBlank(day)) {
            // The same offset rule as for months applies. With firstDay 10, day "15" gives item 5,
            // and a day before the floor is clamped to item 0.
            dayWheel.setCurrentItem(Math.max(0, Integer.parseInt(day) - firstDay));
        } else {
            dayWheel.setCurrentItem(0);
        }

    }

    public final int fontSize = 25;

    /**
     * The year shown on the year wheel decides leap years. 2024 and 2000 give 29 days for index 1,
     * while 1900 gives 28, since century years must divide by 400.
     */
    private int daysOf(int monthIndex) {
        int y = Integer.parseInt(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem()));
        return monthIndex == 1 && y % 4 == 0 && (y % 100 != 0 || y % 400 == 0) ? 29 : days[monthIndex];
    }

    /**
     * Free mode covers 1900 to next year with full month and day ranges. Each wheel's item is the
     * value minus its first value.
     */
    public void initAdapter() {
        Calendar calendar = Calendar.getInstance();
        int imonth = calendar.get(Calendar.MONTH);
        int iyear = calendar.get(Calendar.YEAR);
        int iday = calendar.get(Calendar.DAY_OF_MONTH);

        // Item i is year 1900 + i, which is why the year offsets below subtract 1900.
        yearWheel.setAdapter(new NumericWheelAdapter(1900, iyear + 1));
        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                year = wheel.getAdapter().getItem(wheel.getCurrentItem());
                // A change of year only matters for February, so the day range is rebuilt for the
                // month still shown.
                dayWheel.setAdapter(new NumericWheelAdapter(1, daysOf(monthWheel.getCurrentItem()), "%02d"));
            }
        });
        yearWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
        if (StringUtils.isNotBlank(year)) {
            yearWheel.setCurrentItem(Integer.parseInt(year) - 1900);
        } else {
            yearWheel.setCurrentItem(iyear - 1900);
        }

        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                month = wheel.getAdapter().getItem(wheel.getCurrentItem());
                int _month = Integer.parseInt(month);
                dayWheel.setAdapter(new NumericWheelAdapter(1, daysOf(_month - 1), "%02d"));
            }
        });
        monthWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
        if (StringUtils.isNotBlank(month)) {
            monthWheel.setCurrentItem(Integer.parseInt(month) - 1);
        } else {
            // imonth is zero-based and so already matches the item of a wheel that starts at 1.
            monthWheel.setCurrentItem(imonth);
        }

        // The initial day range comes from the month the wheel shows.
        dayWheel.setAdapter(new NumericWheelAdapter(1, daysOf(monthWheel.getCurrentItem()), "%02d"));
        dayWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                day = wheel.getAdapter().getItem(wheel.getCurrentItem());
            }
        });
        dayWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
        // iday - 1 turns the one-based day of the month into the item of a wheel that starts at 1.
        dayWheel.setCurrentItem(iday - 1);
        if (StringUtils.isNotBlank(day)) {
            dayWheel.setCurrentItem(Integer.parseInt(day) - 1);
        } else {
            dayWheel.setCurrentItem(iday - 1);
        }

    }

    /**
     * The sure button reads all three wheels directly rather than relying on the scroll listeners.
     * The year comes back unpadded, and the month and day come back as two digits. Cancel only
     * dismisses the dialog, and nothing is reported.
     */
    public void initEvents() {
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    year = yearWheel.getAdapter().getItem(yearWheel.getCurrentItem());
                    month = monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
                    day = dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
                    listener.onSelect(getContext(), IDialogEvent.SURE, year, month, day);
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

    /**
     * Both values are compared as strings. The year adapter uses no format, so its items match the
     * plain "yyyy" text.
     */
    public boolean isCurrentYear() {
        String _year = yearWheel.getAdapter().getItem(yearWheel.getCurrentItem());
        return curYear.equals(_year);
    }

    /**
     * A month number alone repeats every year, so the current year is checked first.
     */
    public boolean isCurrentMonth() {
        boolean variable = isCurrentYear();
        if (!variable)
            return false;
        String _month = monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
        return curMonth.equals(_month);
    }

}
