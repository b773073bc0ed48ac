// Stand-in for the Sina Weibo SDK (a share service): each post is kept in StatusesAPI.posted and
// answered on a worker thread with the post as JSON.
package com.weibo.sdk.android.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
	/** Every post, in order: id, token, text, pic (a file or URL, when sent), lat, long. */
	public static final List<Map<String, String>> posted = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, lat, lon, listener);
	}

	/** file is the path of the picture on this device. */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post(content, file, lat, lon, listener);
	}

	public void uploadUrlText(String status, String imageUrl, String lat, String lon,
			RequestListener listener) {
		post(status, imageUrl, lat, lon, listener);
	}

	private void post(String text, String pic, String lat, String lon, final RequestListener listener) {
		final Map<String, String> status = new LinkedHashMap<String, String>();
		synchronized (posted) {
			status.put("id", String.valueOf(posted.size() + 1));
			status.put("token", token.getToken());
			status.put("text", text);
			if (pic != null)
				status.put("pic", pic);
			status.put("lat", lat);
			status.put("long", lon);
			posted.add(status);
		}
		new Thread(new Runnable() {
			public void run() {
				listener.onComplete(new JSONObject(status).toString());
			}
		}).start();
	}
}
