/*
 * HttpThread variant whose connect opens the URL with default settings. HttpURLConnection then
 * sends a GET with no body, and the base run sets timeouts and reads the reply.
 */
package com.dorvalio.frame.http.thread;

import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpRequestBean;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** 以 GET 取地址的内容 */
public class HttpGetMethodThread extends HttpThread {

	public HttpGetMethodThread(HttpRequestBean request, HttpCallBack callBack, int callBackID) {
		super(request, callBack, callBackID);
	}

	@Override
	protected HttpURLConnection connect(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}
}
