/*
 * Holds channel identifiers and base addresses for resized photos. Each address ends with a
 * width-by-height segment (300x180, 375x266, 350x210 or 210x150) followed by a slash, so more path
 * text can be appended directly.
 */
package com.dorvalio.project.utils;

public class StringUtils {
	public final static String CHANNEL_HOT = "shouye";

	public final static String CHANNEL_LOCAL = "shanghai";
	public final static String CHANNEL_JIEFANG = "jiefang";

	public final static String CHANNEL_PIC = "tupian";
	public final static String CHANNEL_PINGLUN = "pinglun";
	public final static String CHANNEL_VIDEO = "shipin";
	public final static String CHANNEL_WANGPING = "wangping";
	public final static String MAXURL = "http://api.newsportal.example/news/service/photo/"
			+ "resize/300x180/";
	public final static String MAXPHOTOURL= "http://api.newsportal.example/news/service/photo/"
			+ "resize/375x266/";
	
	public final static String MAXVIDEOURL= "http://api.newsportal.example/news/service/photo/"
			+ "resize/350x210/";
			
	public final static String MINURL = "http://api.newsportal.example/news/service/photo/"
			+ "resize/210x150/";
}
