// Stand-in for the Sina Weibo SDK: the error the sign-in dialog reports.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
	public WeiboDialogError(String message) {
		super(message);
	}
}
