/*
 * Broadcast receiver that, on a network-state action, requests content lists for several
 * categories and stores each non-empty result in the local news database. onReceive builds a fresh
 * NewsDBDao and starts one HttpPostJsonThread per category, each tagged with a callback id. Every
 * thread reports to the shared callBack field, whose success method maps the id back to a category
 * name. It then parses the reply with fastjson into a NewsResponseResult and hands its record list
 * to addListNews. The fields newsResponseResult, listNews and newsDao are shared by all responses
 * and overwritten by each.
 */
package com.dorvalio.project.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.db.NewsDBDao;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.news.bean.NewsResponseResult;

import java.util.ArrayList;

public class NewsReceiver extends BroadcastReceiver {

	NewsResponseResult newsResponseResult;// 结果集

	ArrayList<NewsBean> listNews;// 新闻集合
	NewsDBDao newsDao;

	@Override
	public void onReceive(Context context, Intent intent) {

		// A new dao is made per broadcast. Callbacks read this field when they run, so they use
		// whichever dao the latest broadcast set.
		newsDao = new NewsDBDao(context);
		listNews = new ArrayList<NewsBean>();
		// Only the actions "wifi" and "2G/3G" (GloableData.CheckNetworkState) start requests; a null or any other action does
		// nothing.
		if (intent.getAction() != null) {
			if (intent.getAction().equals("wifi")) {

				// Each request asks getContentList for one category with the same other arguments;
				// the last constructor argument is the id that success switches on.
				HttpThread thread_news_shouye = new HttpPostJsonThread(
						HttpInterface.getContentList("getContentList",
								"shouye", "1", 1, 10, false), callBack, 1);
				thread_news_shouye.start();

				HttpThread thread_news_shanghai = new HttpPostJsonThread(
						HttpInterface.getContentList("getContentList",
								"shanghai", "1", 1, 10, false), callBack, 2);
				thread_news_shanghai.start();

				HttpThread thread_news_shipin = new HttpPostJsonThread(
						HttpInterface.getContentList("getContentList",
								"shipin", "1", 1, 10, false), callBack, 3);
				thread_news_shipin.start();
				HttpThread thread_news_jiefang = new HttpPostJsonThread(
						HttpInterface.getContentList("getContentList",
								"jiefang", "1", 1, 10, false), callBack, 4);
				thread_news_jiefang.start();
			} else if (intent.getAction().equals("2G/3G")) {

				// On 2G/3G only shouye and shipin are fetched, under ids 5 and 6, and are stored the
				// same way as ids 1 and 3.
				HttpThread thread_news_shouye = new HttpPostJsonThread(
						HttpInterface.getContentList("getContentList",
								"shouye", "1", 1, 10, false), callBack, 5);
				thread_news_shouye.start();

				HttpThread thread_news_shipin = new HttpPostJsonThread(
						HttpInterface.getContentList("getContentList",
								"shipin", "1", 1, 10, false), callBack, 6);
				thread_news_shipin.start();

			}

		}
		System.out.println("re");
		System.out.println("re");
		System.out.println("re");
		System.out.println("re");
	}

	/**
	 * One callback instance serves every request this receiver starts, so the id passed back is
	 * the only way to tell responses apart.
	 */
	HttpCallBack callBack = new HttpCallBack() {

		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
		}

		@Override
		public void success(HttpResultBean result, int callBackID) {

			super.success(result, callBackID);

			// Ids 1 to 4 map to shouye, shanghai, shipin and jiefang, and 5 and 6 repeat shouye
			// and shipin; any other id is ignored.
			switch (callBackID) {
			case 1:

				newsResponseResult = JSON.parseObject(result.getString(),
						NewsResponseResult.class);

				listNews = newsResponseResult.getResult().getRecord();

				// A null or empty record list leaves the database untouched.
				if (listNews != null && listNews.size() > 0) {

					newsDao.addListNews(listNews, "shouye", "1", "1");

				}

				break;
			case 2:

				newsResponseResult = JSON.parseObject(result.getString(),
						NewsResponseResult.class);

				listNews = newsResponseResult.getResult().getRecord();

				if (listNews != null && listNews.size() > 0) {

					newsDao.addListNews(listNews, "shanghai", "1", "1");

				}

				break;
			case 3:

				newsResponseResult = JSON.parseObject(result.getString(),
						NewsResponseResult.class);

				listNews = newsResponseResult.getResult().getRecord();

				if (listNews != null && listNews.size() > 0) {

					newsDao.addListNews(listNews, "shipin", "1", "1");

				}

				break;
			case 4:

				newsResponseResult = JSON.parseObject(result.getString(),
						NewsResponseResult.class);

				listNews = newsResponseResult.getResult().getRecord();

				if (listNews != null && listNews.size() > 0) {

					newsDao.addListNews(listNews, "jiefang", "1", "1");

				}

				break;

			case 5:

				newsResponseResult = JSON.parseObject(result.getString(),
						NewsResponseResult.class);

				listNews = newsResponseResult.getResult().getRecord();

				if (listNews != null && listNews.size() > 0) {

					newsDao.addListNews(listNews, "shouye", "1", "1");

				}

				break;
			case 6:

				newsResponseResult = JSON.parseObject(result.getString(),
						NewsResponseResult.class);

				listNews = newsResponseResult.getResult().getRecord();

				if (listNews != null && listNews.size() > 0) {

					newsDao.addListNews(listNews, "shipin", "1", "1");

				}

				break;

			}

		}

	};
}
