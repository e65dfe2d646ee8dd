/*
 * Shows a dialog with two sets of year, month, day, hour and minute pickers, both starting at the
 * current time, and passes the chosen range to MainActivity. The pickers are kept in fields so the
 * OK listener and the change listeners that refresh installs can read them. refresh runs only
 * after every picker's range and value are set. OK joins the two times into one string and passes
 * it to dateSelectDialog_to_history on the context, so the context has to be a MainActivity for
 * the cast to succeed.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class ShowDateSelectDialog {
   private NumberPicker yearPickerLeft;
   private NumberPicker monthPickerLeft;
   private NumberPicker dayPickerLeft;
   private NumberPicker hourPickerLeft;
   private NumberPicker minutePickerLeft;
   private NumberPicker yearPickerRight;
   private NumberPicker monthPickerRight;
   private NumberPicker dayPickerRight;
   private NumberPicker hourPickerRight;
   private NumberPicker minutePickerRight;
   /**
    * Each calendar starts at the current time and gives its side's initial picker values, and the
    * year and month listeners later write into it.
    */
   private Calendar calendarLeft;
   private Calendar calendarRight;

    public void showDateSelectDialog(final Context context){
        // get layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DateSelectDialog dialog = new DateSelectDialog(context);
        View view = inflater.inflate(R.layout.dialog_fragment_date_time_picker, null);
        // bind the custom layout to the dialog
        dialog.addContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        // get ui elements of the custom layout
        yearPickerLeft = view.findViewById(R.id.number_picker_year_left);
        monthPickerLeft = view.findViewById(R.id.number_picker_month_left);
        dayPickerLeft = view.findViewById(R.id.number_picker_day_left);
        hourPickerLeft = view.findViewById(R.id.number_picker_hour_left);
        minutePickerLeft = view.findViewById(R.id.number_picker_minute_left);
        yearPickerRight = view.findViewById(R.id.number_picker_year_right);
        monthPickerRight = view.findViewById(R.id.number_picker_month_right);
        dayPickerRight = view.findViewById(R.id.number_picker_day_right);
        hourPickerRight = view.findViewById(R.id.number_picker_hour_right);
        minutePickerRight = view.findViewById(R.id.number_picker_minute_right);
        Button okButton = view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year_left = yearPickerLeft.getValue();
                int month_left = monthPickerLeft.getValue();
                int day_left = dayPickerLeft.getValue();
                int hour_left = hourPickerLeft.getValue();
                int minute_left = minutePickerLeft.getValue();
                int year_right = yearPickerRight.getValue();
                int month_right = monthPickerRight.getValue();
                int day_right = dayPickerRight.getValue();
                int hour_right = hourPickerRight.getValue();
                int minute_right = minutePickerRight.getValue();

                // Numbers are joined without zero padding: year 2024, month 3, day 5, hour 9 and
                // minute 7 give "2024-3-5 9:7". The two times are then sent as left&&right.
                String query_left = String.valueOf(year_left)+"-"+String.valueOf(month_left)+"-"+String.valueOf(day_left)+" "+
                        String.valueOf(hour_left)+":"+String.valueOf(minute_left);
                String query_right = String.valueOf(year_right)+"-"+String.valueOf(month_right)+"-"+String.valueOf(day_right)+" "+
                        String.valueOf(hour_right)+":"+String.valueOf(minute_right);
                ((MainActivity)context).dateSelectDialog_to_history(query_left+"&&"+query_right);
                dialog.cancel();
            }
        });
        calendarLeft = Calendar.getInstance();
        calendarRight = Calendar.getInstance();

        // The year is limited to 1970 through 2037 and does not wrap, so scrolling stops at either
        // end.
        yearPickerLeft.setMinValue(1970);
        yearPickerLeft.setMaxValue(2037);
        yearPickerLeft.setValue(calendarLeft.get(Calendar.YEAR));
        yearPickerLeft.setWrapSelectorWheel(false);

        yearPickerRight.setMinValue(1970);
        yearPickerRight.setMaxValue(2037);
        yearPickerRight.setValue(calendarRight.get(Calendar.YEAR));
        yearPickerRight.setWrapSelectorWheel(false);

        // Months show as 1 to 12, so Calendar's zero-based month is shifted up by one for the
        // initial value.
        monthPickerLeft.setMinValue(1);
        monthPickerLeft.setMaxValue(12);
        monthPickerLeft.setValue(calendarLeft.get(Calendar.MONTH)+1);
        monthPickerLeft.setWrapSelectorWheel(true);

        monthPickerRight.setMinValue(1);
        monthPickerRight.setMaxValue(12);
        monthPickerRight.setValue(calendarRight.get(Calendar.MONTH)+1);
        monthPickerRight.setWrapSelectorWheel(true);

        dayPickerLeft.setMinValue(1);
        // The day maximum starts as the length of the current month, for example 30 in April, and
        // refresh later adjusts it when the year or month changes.
        dayPickerLeft.setMaxValue(calendarLeft.getActualMaximum(Calendar.DATE));
        dayPickerLeft.setValue(calendarLeft.get(Calendar.DATE));
        dayPickerLeft.setWrapSelectorWheel(true);

        dayPickerRight.setMinValue(1);
        dayPickerRight.setMaxValue(calendarRight.getActualMaximum(Calendar.DATE));
        dayPickerRight.setValue(calendarRight.get(Calendar.DATE));
        dayPickerRight.setWrapSelectorWheel(true);

        hourPickerLeft.setMinValue(0);
        hourPickerLeft.setMaxValue(23);
        hourPickerLeft.setValue(calendarLeft.get(Calendar.HOUR_OF_DAY));
        hourPickerLeft.setWrapSelectorWheel(true);

        hourPickerRight.setMinValue(0);
        hourPickerRight.setMaxValue(23);
        hourPickerRight.setValue(calendarRight.get(Calendar.HOUR_OF_DAY));
        hourPickerRight.setWrapSelectorWheel(true);

        minutePickerLeft.setMinValue(0);
        minutePickerLeft.setMaxValue(59);
        minutePickerLeft.setValue(calendarLeft.get(Calendar.MINUTE));
        minutePickerLeft.setWrapSelectorWheel(true);

        minutePickerRight.setMinValue(0);
        minutePickerRight.setMaxValue(59);
        minutePickerRight.setValue(calendarRight.get(Calendar.MINUTE));
        minutePickerRight.setWrapSelectorWheel(true);

        // Installs the listeners that keep each side's day range in step with its year and month.
        refresh();
        dialog.setContentView(view);
        dialog.show();
    }

    // 提供一个查询指定年份和月份包含的天数
    public int queryEndDayOfMonth(Integer year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Registers one change listener on each year picker and each month picker, from a new thread.
     * Each listener stores its new value in its side's calendar and recomputes that side's day
     * maximum through queryEndDayOfMonth.
     */
    public void refresh() {
        // 一个新的线程
        new Thread() {
            @Override
            public void run() {
                // 更改年份对日期的影响
                yearPickerLeft.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // 当年份改变时，更改最大的日期
                        calendarLeft.set(Calendar.YEAR, newVal);
                        // The new year is combined with the month picker's current value. Example:
                        // changing the left year to 2023 while the month shows 2 sets the day
                        // maximum to 28.
                        dayPickerLeft.setMaxValue(queryEndDayOfMonth(newVal, monthPickerLeft.getValue()));
                    }
                });
                yearPickerRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // 当年份改变时，更改最大的日期
                        calendarRight.set(Calendar.YEAR, newVal);
                        dayPickerRight.setMaxValue(queryEndDayOfMonth(newVal, monthPickerRight.getValue()));
                    }
                });
                // 更改月份对日期的影响
                monthPickerLeft.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // 当月份改变时，更改最大的日期
                        calendarLeft.set(Calendar.MONTH, newVal);
                        // The new month is combined with the year picker's current value. Example:
                        // month 4 in year 2024 gives a day maximum of 30.
                        dayPickerLeft.setMaxValue(queryEndDayOfMonth(yearPickerLeft.getValue(), newVal));
                    }
                });
                monthPickerRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // 当月份改变时，更改最大的日期
                        calendarRight.set(Calendar.MONTH, newVal);
                        dayPickerRight.setMaxValue(queryEndDayOfMonth(yearPickerRight.getValue(), newVal));
                    }
                });
            }
        }.start();
    }
}
