/*
 * Checks text against a SimpleDateFormat pattern with lenient parsing turned off.
 */
package com.dorvalio.project.clander;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/** 判断文字是否是按 pattern 写的有效日期 */
public class JudgeDate {

	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Example: "2013-02-30" with yyyy-MM-dd returns false instead of rolling over to March 2.
		// parse(String) reads from the start, so text after a valid date is not checked.
		format.setLenient(false);
		try {
			format.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
