/*
 * Holds a URL and a request body. The three-argument setParam builds the JSON-RPC body that
 * HttpPostJsonThread writes out. setParam(String) stores a caller's body unchanged.
 */
package com.dorvalio.frame.http.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次请求：地址和 JSON-RPC 请求体 {"method":m,"params":[params],"id":id}
 */
public class HttpRequestBean {
	private String url;
	private String param;

	public HttpRequestBean() {
	}

	public HttpRequestBean(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setParam(String method, int id) {
		setParam(method, null, id);
	}

	public void setParam(String method, JSONObject params, int id) {
		// Example: setParam("getAqi", null, 3) gives a body such as
		// {"method":"getAqi","params":[],"id":"3"}.
		JSONObject obj = new JSONObject();
		try {
			obj.put("method", method);
			JSONArray jarr = new JSONArray();
			// With null params the array stays empty rather than holding a null entry.
			if (params != null) {
				jarr.put(params);
			}
			obj.put("params", jarr);
			// The id is sent as a string, so 7 becomes "7".
			obj.put("id", String.valueOf(id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after any JSONException too, so whatever was built so far becomes the body.
		this.param = obj.toString();
	}
}
