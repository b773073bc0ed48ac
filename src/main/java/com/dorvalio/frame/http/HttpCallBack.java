/*
 * Base callback whose two methods only log the request id. Callers subclass it and override what
 * they need. For each request, HttpThread calls at most one of them, and none after stopRun.
 */
package com.dorvalio.frame.http;

import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.project.utils.LogUtil;

/**
 * 网络请求回调。HttpThread 在主线程上调用它：success 带回应答，nullResult 表示网络出错或应答为空。
 */
public class HttpCallBack {

	public void success(HttpResultBean result, int callBackID) {
		LogUtil.i("HttpCallBack", callBackID + " success");
	}

	public void nullResult(int callBackID) {
		LogUtil.i("HttpCallBack", callBackID + " nullResult");
	}
}
