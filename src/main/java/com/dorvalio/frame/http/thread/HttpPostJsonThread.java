/*
 * HttpThread variant that, inside connect, sends the request's param as a UTF-8 JSON POST body
 * before the base run reads the response.
 */
package com.dorvalio.frame.http.thread;

import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpRequestBean;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 以 POST 发出 JSON 请求体 */
public class HttpPostJsonThread extends HttpThread {

	public HttpPostJsonThread(HttpRequestBean request, HttpCallBack callBack, int callBackID) {
		super(request, callBack, callBackID);
	}

	@Override
	protected HttpURLConnection connect(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		// setDoOutput must come before getOutputStream, or no request body can be written.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		// The body is written and closed here, so it is fully sent before run asks for the
		// response code.
		OutputStream out = conn.getOutputStream();
		// String.valueOf turns a null param into the text "null" instead of failing.
		out.write(String.valueOf(request.getParam()).getBytes("UTF-8"));
		out.close();
		return conn;
	}
}
