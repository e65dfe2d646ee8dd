/*
 * Lets the user pick a date and time on five number pickers and set the system clock to it.
 * onCreateView fills the pickers from the current time. The Entry button passes their values to
 * setTime, and the Clear button resets them to the current time. refresh attaches year and month
 * listeners that use queryEndDayOfMonth to keep the day picker's maximum equal to the length of
 * the chosen month.
 */
package com.velvivan.at.myapplication;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SettingPage3 extends Fragment {
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    /**
     * Shared with the year and month listeners, which write into it. setTime and the Clear button
     * build their own Calendar instead.
     */
    private Calendar calendar;

    private SuperTestImageButton page3_btn_entry;
    private SuperTestImageButton page3_btn_clear;

    private Map<EditText, TextWatcher> mEdtWatcherMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_page3, container, false);
        yearPicker = view.findViewById(R.id.number_picker_year);
        monthPicker = view.findViewById(R.id.number_picker_month);
        dayPicker = view.findViewById(R.id.number_picker_day);

        hourPicker = view.findViewById(R.id.number_picker_hour);
        minutePicker = view.findViewById(R.id.number_picker_minute);

        calendar = Calendar.getInstance();

        yearPicker.setMinValue(2023);
        yearPicker.setMaxValue(2050);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(false);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH is zero-based, so the shown month is one higher; for example, January, 0,
        // shows as 1.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        monthPicker.setWrapSelectorWheel(true);

        dayPicker.setMinValue(1);
        // The day range is set before the value so today's day fits inside it, for example 31
        // needs a maximum of at least 31. getActualMaximum gives the length of the current month.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        dayPicker.setWrapSelectorWheel(true);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        hourPicker.setWrapSelectorWheel(true);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        minutePicker.setWrapSelectorWheel(true);

        page3_btn_entry = view.findViewById(R.id.page3_btn_entry);
        page3_btn_entry.setText(getContext().getResources().getString(R.string.page3_btn_entry));
        page3_btn_entry.setSize(24);
        page3_btn_entry.setColor(Color.BLACK);

        page3_btn_clear = view.findViewById(R.id.page3_btn_clear);
        page3_btn_clear.setText(getContext().getResources().getString(R.string.page3_btn_clear));
        page3_btn_clear.setSize(24);
        page3_btn_clear.setColor(Color.BLACK);

        page3_btn_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker shows months from 1, so one is subtracted to give setTime the
                // zero-based Calendar month; for example, March, 3, becomes 2.
                setTime(getContext(), yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(), hourPicker.getValue(), minutePicker.getValue());
            }
        });

        page3_btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Calendar reads the time at the moment of the tap, not the time when the
                // view was built.
                Calendar calendar = Calendar.getInstance();
                yearPicker.setValue(calendar.get(Calendar.YEAR));
                monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
                // setValue calls no listener, so the day range is set here for today's month.
                dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
                hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
                minutePicker.setValue(calendar.get(Calendar.MINUTE));
            }
        });

        refresh();

        return view;
    }

    //Get the number of days in the selected month
    public int queryEndDayOfMonth(Integer year, int month) {
        // clear() drops the current time and leaves day-of-month at 1, so getActualMaximum depends
        // only on the year and month set here. month is one-based; for example, year 2024 with
        // month 2 sets MONTH to 1 and returns 29.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Only registers the listeners, on the calling UI thread. They run later, on each picker
     * change, and set the day range for the chosen year and month.
     */
    public void refresh() {
        new Runnable() {
            @Override
            public void run() {
                yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        calendar.set(Calendar.YEAR, newVal);
                        // Combines the new year with the month picker's one-based value. Lowering
                        // the maximum also lowers a chosen day above it; for example, with
                        // February shown, day 29 becomes 28 when the year moves from 2024 to 2023.
                        dayPicker.setMaxValue(queryEndDayOfMonth(newVal, monthPicker.getValue()));
                    }
                });
                monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        calendar.set(Calendar.MONTH, newVal);
                        // queryEndDayOfMonth gets the one-based newVal; for example, switching to
                        // April, 4, sets a maximum of 30.
                        dayPicker.setMaxValue(queryEndDayOfMonth(yearPicker.getValue(), newVal));
                    }
                });
            }
        }.run();
    }

    public void setTime(Context context, int year, int month, int day, int hour, int minute) {
        // Starts from now and overwrites every field down to the minute. Seconds and milliseconds
        // are zeroed so the clock lands on the start of the chosen minute.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Milliseconds since the epoch, which is the unit AlarmManager.setTime takes.
        long when = c.getTimeInMillis();
        // only set times that fit in a 32-bit seconds value
        if (when / 1000 < Integer.MAX_VALUE) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setTime(when);
        }
    }
}
