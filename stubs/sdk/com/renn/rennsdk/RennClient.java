// Stand-in for the Renren SDK (a sign-in and share service): login() signs in at once; the
// service keeps every request in RennClient.sent and answers on the main thread. The login is
// kept in the settings file "renn_client".
package com.renn.rennsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.exception.RennException;

public class RennClient {
	/** Every request sent while logged in: a PutFeedParam or an UploadPhotoParam. */
	public static final List<Object> sent = Collections.synchronizedList(new ArrayList<Object>());
	private final SharedPreferences settings;
	private LoginListener loginListener;

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	public class RennService {
		public void sendAsynRequest(final Object param, final RennExecutor.CallBack callBack)
				throws RennException {
			final boolean login = isLogin();
			if (login)
				sent.add(param);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (login)
						callBack.onSuccess(new RennResponse());
					else
						callBack.onFailed("NOT_LOGIN", "not logged in");
				}
			});
		}
	}

	private RennClient(Context context) {
		settings = context.getSharedPreferences("renn_client", 0);
	}

	public static RennClient getInstance(Context context) {
		return new RennClient(context);
	}

	public void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}

	public boolean isLogin() {
		return settings.getBoolean("login", false);
	}

	public void login(Activity activity) {
		settings.edit().putBoolean("login", true).commit();
		if (loginListener != null)
			loginListener.onLoginSuccess();
	}

	public RennService getRennService() {
		return new RennService();
	}
}
