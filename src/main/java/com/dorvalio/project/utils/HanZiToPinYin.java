package com.dorvalio.project.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanZiToPinYin {
	public static  String  toPinYin(char c) {
		String[] strArr = null;
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

		// Only characters in U+4E00 to U+9FA5 are looked up; for characters with several readings,
		// the first is returned. Any other character is returned as it is.
		if (c >= 0x4E00 && c <= 0x9fa5) {
			try {
				strArr = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		System.out.println("............." + strArr);
		return strArr != null ? strArr[0] : String.valueOf(c);
	}
}
