/*
 * Binds two NumberPicker views from the given layout. The month wheel shows 1 to 12, while callers
 * pass a Calendar month that starts at 0. getYear and getMonth return the selected values as
 * strings.
 */
package com.dorvalio.project.clander;

import android.view.View;
import android.widget.NumberPicker;

import com.dorvalio.project.module.R;

/** 年、月两个滚轮（timepicker 里的 year、month）组成的时间选择器 */
public class WheelMain {
	private static final int START_YEAR = 1990, END_YEAR = 2100;
	public int screenheight;
	private NumberPicker wv_year;
	private NumberPicker wv_month;

	public WheelMain(View view) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
	}

	/** month 从 0 开始（Calendar.MONTH） */
	public void initDateTimePicker(int year, int month, int day) {
		// The year wheel covers 1990 to 2100 inclusive.
		wv_year.setMinValue(START_YEAR);
		wv_year.setMaxValue(END_YEAR);
		wv_year.setValue(year);
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		// Example: Calendar.MONTH 11 (December) shows 12 on the wheel, and getMonth then returns
		// "12".
		wv_month.setValue(month + 1);
	}

	public String getYear() {
		return String.valueOf(wv_year.getValue());
	}

	/** 选中的月份，从 1 开始 */
	public String getMonth() {
		return String.valueOf(wv_month.getValue());
	}
}
