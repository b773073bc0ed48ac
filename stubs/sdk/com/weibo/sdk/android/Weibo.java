// Stand-in for the Sina Weibo SDK (a sign-in service): authorize() always grants at once, with a
// fresh access token that lasts one day.
package com.weibo.sdk.android;

import java.util.UUID;

import android.content.Context;
import android.os.Bundle;

public class Weibo {
	private static Weibo instance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null)
			instance = new Weibo();
		return instance;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
