// Stand-in for the WeChat SDK (a share service): the WeChat app it returns supports timeline
// sharing and keeps every request sent to it in WXAPIFactory.sent.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class WXAPIFactory {
	public static final List<SendMessageToWX.Req> sent = Collections
			.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				return sent.add(req);
			}
		};
	}
}
