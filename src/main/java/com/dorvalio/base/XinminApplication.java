/*
 * Application object holding process-wide flags. On creation it reads screen density through
 * DensityUtil and starts DownLoadService. AppManager raises and lowers startedActivities from each
 * page's onStart and onStop.
 */
package com.dorvalio.base;

import android.app.Application;
import android.content.Intent;

import com.dorvalio.project.module.services.DownLoadService;
import com.dorvalio.project.utils.DensityUtil;

/** 应用：启动时取得屏幕尺寸、启动后台更新服务，保存全局标志 */
public class XinminApplication extends Application {
	/** 本进程里频道缓存还没有预取过 */
	public static boolean init = true;
	public static boolean channelLocalType, channelHotType, channelNewsType, channelJieFangType,
			channelWangPing, channelGenTie;
	/** 已启动而尚未停止的页面数 */
	int startedActivities;

	@Override
	public void onCreate() {
		super.onCreate();
		DensityUtil.getDensity(this);
		startService(new Intent(this, DownLoadService.class));
	}
}
