// Stand-in for the Sina Weibo SDK: the error a Weibo call reports.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
