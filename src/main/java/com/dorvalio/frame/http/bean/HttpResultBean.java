/*
 * Immutable wrapper around a response body. getJSONObject parses the text again on every call.
 */
package com.dorvalio.frame.http.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求的应答：原文（JSON 或 XML）及其 JSON 对象
 */
public class HttpResultBean {
	private final String string;

	public HttpResultBean(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}

	/** 应答不是 JSON 对象时返回 null */
	public JSONObject getJSONObject() {
		try {
			// A body that is XML or a JSON array throws here and so yields null.
			return new JSONObject(string);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return string;
	}
}
