/*
 * Schedules a repeating wake-up broadcast to NewsReceiver and saves downloaded news into the local
 * database. Each onStart cancels the alarm left by the previous start, tags a new broadcast Intent
 * with the current network state as its action, and sets an alarm that fires at once and then
 * every six hours. onDestroy cancels both the Timer and the alarm. For callback id 0, the HTTP
 * callback parses the JSON reply and passes its record list to NewsDBDao, which onCreate creates.
 */
package com.dorvalio.project.module.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.project.module.db.NewsDBDao;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.news.bean.NewsResponseResult;
import com.dorvalio.project.module.receiver.NewsReceiver;
import com.dorvalio.project.utils.GloableData;

import java.util.ArrayList;
import java.util.Timer;

public class DownLoadService extends Service {
	public static long lastDownloadTime = 0;

	NewsResponseResult newsResponseResult;
	ArrayList<NewsBean> listNews;
	NewsDBDao newsDao;

	/**
	 * Kept as fields so that the next onStart and onDestroy can cancel the alarm this one set;
	 * both stay null until the first onStart, which is why every cancel is guarded.
	 */
	AlarmManager alarmManager;// 闹钟管理器
	PendingIntent pendingIntent;
	Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created per service instance and cancelled in onDestroy.
		timer = new Timer();
		// The callback below writes through this dao, so it must be built before any reply is
		// handled.
		newsDao = new NewsDBDao(getBaseContext());
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		// 取消监听闹铃
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}

		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 网络状态变了 action 就不同，先取消上次的闹铃，免得两个闹铃同时在跑
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}

		// The network state string becomes the broadcast action, so NewsReceiver can tell which
		// state the alarm was set under.
		String state = GloableData.CheckNetworkState(getBaseContext());
		Intent intentNews = new Intent(DownLoadService.this, NewsReceiver.class);
		intentNews.setAction(state); // 切勿忘了setAction()
		pendingIntent = PendingIntent.getBroadcast(
				getBaseContext().getApplicationContext(), 0, intentNews, 0);

		// Scheduling again with a matching PendingIntent replaces the earlier alarm instead of
		// adding a second one; one with another action was cancelled above.
		alarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(Service.ALARM_SERVICE);
		// 立即开始，每隔6小时执行后续操作
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), 6 * 60 * 60 * 1000, pendingIntent);
		// AlarmManager的这个函数参数"RTC_WAKEUP"指定系统在发生事件时将设备唤醒，即使设备此时已经处于休眠状态。
	}

	HttpCallBack callBack = new HttpCallBack() {

		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
		}

		@Override
		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);

			switch (callBackID) {

			case 0:
				// Only callback id 0 is handled; the raw reply string is parsed with fastjson, and
				// the record list is taken from its result object.
				newsResponseResult = JSON.parseObject(result.getString(),
						NewsResponseResult.class);
				listNews = newsResponseResult.getResult().getRecord();
				// Every batch is stored with the same three fixed arguments shown, whatever the
				// reply contains.
				newsDao.addListNews(listNews, "shanghai", "1", "1");
				break;
			}
		}
	};

}
