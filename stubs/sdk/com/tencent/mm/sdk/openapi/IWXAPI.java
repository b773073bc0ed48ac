// Stand-in for the WeChat SDK: the handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** The API level of the installed WeChat app; 0x21020001 and up can share to the timeline. */
	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
