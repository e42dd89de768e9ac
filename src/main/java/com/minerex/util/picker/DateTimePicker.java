/*
 * Opens a DatePickerDialog preset from a TextView's yyyy-MM-dd text and writes the chosen day back
 * in the same format. One SimpleDateFormat both parses the initial text and formats the result.
 */
package com.minerex.util.picker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择：选中的日期以 yyyy-MM-dd 写入 TextView
 */
public class DateTimePicker {
    private Activity activity;

    public DateTimePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * 弹出日期选择框，初始为 TextView 中已有的日期（没有则为今天）
     */
    public void showDialog(final TextView textView) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        try {
            // parse reads from the start of the text, so characters after a valid date are
            // ignored.
            calendar.setTime(format.parse(textView.getText().toString().trim()));
        } catch (ParseException e) {
            // 不是日期（如“请选择”），从今天开始选
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear drops the current time of day, so only the picked year, month and day are
                // set. The picker's month is zero-based like Calendar's, so month 2 is written as
                // 03.
                picked.clear();
                picked.set(year, month, dayOfMonth);
                textView.setText(format.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
