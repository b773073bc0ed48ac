// Stand-in for the Renren SDK: the callback of an asynchronous request, called on the main thread.
package com.renn.rennsdk;

public class RennExecutor {
	public interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}
}
