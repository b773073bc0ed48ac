package com.dorvalio.project.common;

/** 全局常量与状态 */
public class Constants {
	/** 当前页面：news, photo, video, vote, opinion, set, district；侧边菜单据此高亮 */
	public static String PAGE = "news";
	/** 新版本的下载地址，检查更新时写入 */
	public static String SETTING_VERSION_URL = "";
}
