/*
 * Runs one request on its own thread. Subclasses open the connection in connect; run reads a 200
 * reply as UTF-8 text and posts the outcome to the main looper, where the callback gets success or
 * nullResult. stopRun sets a volatile flag that the posted runnable checks, so a page can silence
 * its callback after starting the thread.
 */
package com.dorvalio.frame.http.thread;

import android.os.Handler;
import android.os.Looper;

import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpRequestBean;
import com.dorvalio.frame.http.bean.HttpResultBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程里发出请求，再在主线程上把应答交给回调；stopRun 之后不再回调。
 */
public abstract class HttpThread extends Thread {
	/**
	 * One handler shared by all request threads posts results onto the main thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	protected final HttpRequestBean request;
	private final HttpCallBack callBack;
	private final int callBackID;
	private volatile boolean stopped;

	public HttpThread(HttpRequestBean request, HttpCallBack callBack, int callBackID) {
		this.request = request;
		this.callBack = callBack;
		this.callBackID = callBackID;
	}

	/** 打开连接，需要时写出请求体 */
	protected abstract HttpURLConnection connect(URL url) throws IOException;

	@Override
	public void run() {
		String body = null;
		try {
			HttpURLConnection conn = connect(new URL(request.getUrl()));
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any other status, such as 404 or 204, leaves body null and ends in nullResult.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// Copies the stream in 4096-byte chunks until read returns -1, then decodes all of
				// it at once, so multi-byte characters are never split.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				body = out.toString("UTF-8");
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		final String result = body;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable runs on the main thread, so a stopRun made while the
				// request was in flight still suppresses the callback.
				if (stopped || callBack == null) {
					return;
				}
				// A body of only whitespace counts as empty.
				if (result == null || result.trim().length() == 0) {
					callBack.nullResult(callBackID);
				} else {
					callBack.success(new HttpResultBean(result), callBackID);
				}
			}
		});
	}

	public void stopRun() {
		stopped = true;
	}
}
