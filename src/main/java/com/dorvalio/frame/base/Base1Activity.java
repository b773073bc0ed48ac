/*
 * Base activity wired into AppManager: onCreate registers the page, onStart and onStop feed the
 * background tracking, and onDestroy stops location and unregisters. The findViewById override
 * decides whether onPostCreate still needs to call findViews. AuthDialogListener keeps a valid
 * Weibo token and builds a StatusesAPI from it for the page.
 */
package com.dorvalio.frame.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.dorvalio.base.AppManager;
import com.dorvalio.project.common.CustomProgressDialog;
import com.dorvalio.project.module.set.sina.AccessTokenKeeper;
import com.renn.rennsdk.RennClient;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;

/**
 * 页面的基类：保存设置 share（"config"）、定位和分享用的客户端、提示和加载对话框。
 * 子类在 onCreate 里设置好内容后，findViews() 与 setListener() 在 onPostCreate 中各调用一次；
 * 已经自己调用过 findViews() 的页面不再调用。
 */
public abstract class Base1Activity extends FragmentActivity implements View.OnClickListener {
	private static final String WEIBO_APP_KEY = "weibo_app_key";
	private static final String WEIBO_REDIRECT_URL = "http://t.newsportal.example/callback";
	private static final String WX_APP_ID = "wx_app_id";

	public SharedPreferences share;
	/**
	 * The activity itself, kept in a field for code in inner classes and subclasses.
	 */
	public Context curContext = this;
	public LocationClient mLocationClient;
	public RennClient rennClient;
	public Weibo mWeibo;
	public IWXAPI api;
	public Oauth2AccessToken accessToken;
	public StatusesAPI siApi;
	private CustomProgressDialog progressDialog;
	/**
	 * Set by findViewById when it is reached from a findViews call. onPostCreate reads it.
	 */
	private boolean viewsFound;

	protected abstract void findViews();

	protected abstract void setListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the stack holds only pages that are not yet
		// destroyed.
		AppManager.getAppManager().addActivity(this);
		share = getSharedPreferences("config", 0);
		mLocationClient = new LocationClient(this);
		rennClient = RennClient.getInstance(this);
		mWeibo = Weibo.getInstance(WEIBO_APP_KEY, WEIBO_REDIRECT_URL);
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// If a subclass's onCreate already called findViews, and that call looked up a view, the
		// flag is true and findViews is not run a second time. setListener always runs.
		if (!viewsFound) {
			findViews();
		}
		setListener();
	}

	/** 记下子类的 findViews() 已经运行过 */
	@Override
	public <T extends View> T findViewById(int id) {
		if (!viewsFound) {
			// Walks the current call stack. Any frame named findViews counts, in any class, so a
			// lookup from a helper that findViews calls also sets the flag. The walk stops once
			// the flag is true.
			for (StackTraceElement e : new Throwable().getStackTrace()) {
				if ("findViews".equals(e.getMethodName())) {
					viewsFound = true;
					break;
				}
			}
		}
		return super.findViewById(id);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppManager.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppManager.onActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		// The client is stopped only if it was started, and before the page is unregistered.
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public boolean isNull(String text) {
		return TextUtils.isEmpty(text);
	}

	public void DialogShow() {
		// Created once per activity and reused for every later show.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	public void DialogCancle() {
		// Safe to call before any show or twice in a row: it does nothing unless the dialog exists
		// and is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 新浪微博授权：保存取得的 token */
	public class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Builds the token from the access_token and expires_in values returned by the
			// authorization dialog.
			accessToken = new Oauth2AccessToken(values.getString("access_token"),
					values.getString("expires_in"));
			// An invalid token is neither saved nor used, and no toast is shown.
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(Base1Activity.this, accessToken);
				// Each successful authorization replaces siApi with a client bound to the new
				// token.
				siApi = new StatusesAPI(accessToken);
				showToast("认证成功");
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			showToast("认证失败：" + e.getMessage());
		}

		@Override
		public void onCancel() {
			showToast("取消认证");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast("认证异常：" + e.getMessage());
		}
	}
}
