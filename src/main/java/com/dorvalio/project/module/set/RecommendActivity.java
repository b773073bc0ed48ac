/*
 * An activity that shares the text typed into one field to four destinations: a backend blog post
 * sent over HTTP, a Weibo status with an image and coordinates, a WeChat Moments webpage card, and
 * a Renren photo upload. onCreate starts location tracking, registers the Renren login listener
 * and writes the app icon to external storage so that its path can serve as the shared image.
 * Network and SDK callbacks end in toasts, either directly or through two Handlers: mHandler turns
 * Weibo upload outcomes into messages, and handler closes the progress dialog and reports empty
 * HTTP results. Coordinates come from the first location fix only, and until that fix arrives a
 * Weibo upload sends the default 0.0 values.
 */
package com.dorvalio.project.module.set;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dorvalio.frame.base.Base1Activity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.set.sina.AccessTokenKeeper;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.dorvalio.project.utils.ReadImgToBinary2;
import com.dorvalio.project.utils.Utils;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.http.HttpRequest;
import com.renn.rennsdk.param.UploadPhotoParam;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 * 推荐
 */
public class RecommendActivity extends Base1Activity {
    private Button axure_base_top_leftbtn;
    private TextView shtwb_iv, xnwb_iv, wxhy_iv, rrw_iv, axure_base_top_title;
    private EditText tuijian_ed;
    /**
     * Used only by the Renren share; it is set to null after each request ends, so the next share
     * builds a fresh dialog.
     */
    private ProgressDialog mProgressDialog; 
    /**
     * Both stay null when external storage is not mounted in onCreate, and every share path reads
     * them as they are.
     */
    private File picFile;
    private String path;
    /**
     * Stays true until the first non-null location arrives, so later fixes never overwrite Lat and
     * Lon.
     */
    private boolean isZhiXin = true;
    /**
     * Doubles default to 0.0, so a Weibo upload made before any fix sends "0.0" for both
     * coordinates.
     */
    private double Lat, Lon; 
    /**
     * Rebuilt from AccessTokenKeeper on each Weibo click and again after a successful
     * authorization, so the API always uses the token most recently saved.
     */
    public Oauth2AccessToken mytoken;
    public StatusesAPI siApi;
    /**
     * Holds the last error passed to MyRequestListener.onError.
     */
    public WeiboException wex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recom);
        MobclickAgent.openActivityDurationTrack(false);
        // The listener is registered before start so the first fix, which is the only one
        // recorded, is not missed.
        mLocationClient.registerLocationListener(new MyLocationListenner());
        // 开始定位
        mLocationClient.start();
        // 发起定位请求
        if (mLocationClient != null && mLocationClient.isStarted())
            mLocationClient.requestLocation();
        // A successful login goes straight into renrenShare, so a user who had to log in does not
        // need to tap the Renren button again.
        rennClient.setLoginListener(new RennClient.LoginListener() {
            @Override
            public void onLoginSuccess() {
                Toast.makeText(RecommendActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                renrenShare();
            }

            @Override
            public void onLoginCanceled() {
                // 取消授权
                Toast.makeText(RecommendActivity.this, "失败", Toast.LENGTH_SHORT).show();
            }
        });
        // The icon is saved only when external storage is mounted; the path built below is the png
        // file for the name passed to saveMyBitmap.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            Bitmap bitName = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon);
            Utils.saveMyBitmap("xinminicon", bitName);
            path = Environment.getExternalStorageDirectory() + "/xinminicon.png";
            picFile = new File(path);
        } else {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the title, input field, the four share buttons and the back button into the fields
     * that setListener and onClick use.
     */
    @Override
    protected void findViews() {
        axure_base_top_title = (TextView) findViewById(R.id.axure_base_top_title);
        tuijian_ed = (EditText) findViewById(R.id.tuijian_ed);
        shtwb_iv = (TextView) findViewById(R.id.shtwb_iv);
        xnwb_iv = (TextView) findViewById(R.id.xnwb_iv);
        wxhy_iv = (TextView) findViewById(R.id.wxhy_iv);
        rrw_iv = (TextView) findViewById(R.id.rrw_iv);
        axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
    }

    /**
     * Sets the page title and routes every click to onClick on this activity.
     */
    @Override
    protected void setListener() {
        axure_base_top_title.setText("推荐");
        shtwb_iv.setOnClickListener(this);
        axure_base_top_leftbtn.setOnClickListener(this);
        xnwb_iv.setOnClickListener(this);
        wxhy_iv.setOnClickListener(this);
        rrw_iv.setOnClickListener(this);
    }

    /**
     * Posts the text, the stored uid and nickname, and the icon image Base64-encoded from path to
     * the backend; the result comes back through callBack with ID 0.
     */
    private void shangHai() {
        System.out.println("Base64.encode(path):"
                + HttpRequest.Base64.encode(path));
        // The dialog opened here is closed by either branch of callBack, through handler on an
        // empty result or directly on success.
        ProgressDialogUtil.showProgressDialog(this);
        HttpThread thread = new HttpPostJsonThread(HttpInterface.postBlog(
                "postBlog", tuijian_ed.getText().toString(),
                share.getString("uid", ""),
                share.getString("nickname", ""), ReadImgToBinary2
                        .imgToBase64(path,
                                BitmapFactory.decodeFile(path), null), 16), callBack,
                0);
        // The request runs on its own thread, so this method returns before any response arrives.
        thread.start();
    }

    /**
     * Dispatches on the callback ID given to the thread; only ID 0, from shangHai, is handled, so
     * any other ID passes through with only the base class behaviour.
     */
    HttpCallBack callBack = new HttpCallBack() {

        public void nullResult(int callBackID) {
            super.nullResult(callBackID);
            switch (callBackID) {
            case 0:
                // Sent through handler, which closes the progress dialog before showing the retry
                // toast.
                handler.sendEmptyMessage(-1);
                break;
            }
        }

        // Shows the "result" string from the response JSON; a missing key throws JSONException,
        // which skips the toast, and the dialog is still closed afterwards.
        public void success(HttpResultBean result, int callBackID) {
            super.success(result, callBackID);
            System.out.println(result);
            switch (callBackID) {
            case 0:
                System.out.println(result.getJSONObject());
                try {
                    Toast.makeText(RecommendActivity.this,
                            result.getJSONObject().getString("result"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProgressDialogUtil.closeProgressDialog();
                break;
            }

        }

    };
    /**
     * Maps the Weibo upload outcome codes sent by MyRequestListener to toasts: 1 on completion, 2
     * on a Weibo error, 3 on an I/O error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                Toast.makeText(RecommendActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(RecommendActivity.this, "请勿在短时间内发布重复内容",
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(RecommendActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
                break;
            }
        }

    };

    /**
     * Each share button checks its own login or input state first and starts the login or
     * authorization flow when that check fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.shtwb_iv: {
            // An empty or missing "username" in the shared preferences counts as logged out and
            // opens LogInActivity instead of posting.
            if (share.getString("username", "").equals("")) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                Intent loginIntent = new Intent(this, LogInActivity.class);
                startActivity(loginIntent);
            } else {
                shangHai();

            }

        }
            break;
        case R.id.xnwb_iv: {
            // An empty token string means no authorization has been saved; authorization then ends
            // in AuthDialogListener, which saves the token and performs the same upload.
            mytoken = AccessTokenKeeper.readAccessToken(this);
            siApi = new StatusesAPI(mytoken);
            if (!mytoken.getToken().equals("")) {
                siApi.upload(tuijian_ed.getText().toString(), path,
                        String.valueOf(Lat), String.valueOf(Lon),
                        new MyRequestListener());
            } else {
                mWeibo.authorize(this, new AuthDialogListener());
            }
        }
            break;
        case R.id.wxhy_iv: {
            String remen = tuijian_ed.getText().toString();
            // Only the WeChat share rejects empty text; the other destinations send whatever the
            // field holds.
            if (remen == null || remen.length() == 0) {
                Toast.makeText(this, "推荐内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // 微信支持朋友圈的最低版本
                if (api.getWXAppSupportAPI() >= 0x21020001) {
                    // The message, including its bitmap work, is built on a background thread, and
                    // any exception there is only printed.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = "http://www.newsapp.example/mobileapp/";
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = tuijian_ed.getText()
                                        .toString();
                                msg.description = tuijian_ed
                                        .getText().toString();
                                // The thumbnail is the app icon scaled to 150 by 150; the
                                // full-size bitmap is recycled right after scaling because only
                                // the scaled copy is sent.
                                Bitmap thumb = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.icon);
                                Bitmap thumbBmp = Bitmap
                                        .createScaledBitmap(thumb, 150, 150,
                                                true);
                                thumb.recycle();
                                msg.thumbData = Util.bmpToByteArray(thumbBmp,
                                        true);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The transaction is "webpage" plus the current time in
                                // milliseconds, which gives each request its own ID.
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                // Sends to the Moments timeline instead of a single chat, which is
                                // why the version check above is needed.
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                api.sendReq(req);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(this, "您的微信版本不支持分享到朋友圈",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
            break;
        case R.id.rrw_iv: {
            // When not logged in, login opens the Renren flow and the listener set in onCreate
            // calls renrenShare after it succeeds.
            if (rennClient.isLogin()) {
                renrenShare();
            } else {
                rennClient.login(this);
            }
        }
            break;
        case R.id.axure_base_top_leftbtn: {
            finish();
        }
            break;
        }
    }

    /**
     * Uploads the text as the photo description with picFile as the photo, and shows a progress
     * dialog until the asynchronous request reports success or failure.
     */
    private void renrenShare() {
        // 发送请求参数
        UploadPhotoParam param = new UploadPhotoParam();
        param.setDescription(tuijian_ed.getText().toString());
        try {
            // The file is created only if it is missing, so the upload always points at an
            // existing file. An exception here is swallowed, and the request below is still sent
            // with the description.
            if (!picFile.exists()) {
                boolean success = picFile.createNewFile(); // 创建文件
                if (success)
                    System.out.println("文件创建成功");
                else
                    System.out.println("文件创建失败");
            }

            param.setFile(picFile);
        } catch (Exception e) {
        }
        // A dialog is shown only when none is pending, so a second tap during a request shows no
        // second dialog; since it is cancelable, the user can hide it while the request keeps
        // running.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setTitle("请等待");
            mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
            mProgressDialog.setMessage("正在发布新鲜事");
            mProgressDialog.show();
        }
        // Only a RennException thrown while sending is caught here, and in that case the dialog is
        // never dismissed by a callback.
        try {
            // 发送请求
            rennClient.getRennService().sendAsynRequest(param,
                    new RennExecutor.CallBack() {
                        @Override
                        public void onSuccess(RennResponse response) {
                            Toast.makeText(RecommendActivity.this, "发布成功", Toast.LENGTH_SHORT)
                                    .show();
                            // Both callbacks dismiss the dialog and clear the field, which lets
                            // the next share create and show a new one.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                        }

                        @Override
                        public void onFailed(String errorCode,
                                String errorMessage) {
                            System.out.println(errorCode + ":" + errorMessage);
                            Toast.makeText(RecommendActivity.this, "发布失败", Toast.LENGTH_SHORT)
                                    .show();
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                        }
                    });
        } catch (RennException e) {
            e.printStackTrace();
        }
    }

    /**
     * Yields the type followed by the current milliseconds, so with a clock reading of 12345,
     * "webpage" gives "webpage12345"; a null type gives only "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Page tracking is reported by hand here and in onPause, since onCreate turns off the
     * analytics library's automatic activity duration tracking.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RecommendActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        // Clears the shared static page marker whenever this screen comes to the front.
        Constants.PAGE = "";

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecommendActivity");
        MobclickAgent.onPause(this);

    }

    /**
     * Handles the result of the Weibo authorization dialog that the Weibo button opens when no
     * token is stored.
     */
    public class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // A response carrying an authorization code only shows the code and returns, so no
            // token is saved and no upload happens.
            String code = values.getString("code");
            if (code != null) {
                Toast.makeText(RecommendActivity.this, "code:" + code,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String uid = values.getString("uid");
            System.out.println("expires_in:" + expires_in
                    + "  uid:" + uid);
            // The token is built from the access_token and expires_in strings; if the session is
            // not valid the method ends silently without saving or uploading.
            accessToken = new Oauth2AccessToken(token, expires_in);
            if (accessToken.isSessionValid()) {
                String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new Date(accessToken.getExpiresTime()));
                Toast.makeText(RecommendActivity.this,
                        "认证成功: \r\n access_token: "
                                + token
                                + "\r\n"
                                + "expires_in: "
                                + expires_in
                                + "\r\n"
                                + "有效期："
                                + date, Toast.LENGTH_SHORT).show();
                Toast.makeText(RecommendActivity.this, "uid" + uid,
                        Toast.LENGTH_SHORT).show();
                // The token is saved first and then read back, so mytoken and the click handler's
                // later reads see the same stored value.
                AccessTokenKeeper.keepAccessToken(RecommendActivity.this, accessToken);
                Toast.makeText(RecommendActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
                mytoken = AccessTokenKeeper.readAccessToken(RecommendActivity.this);
                siApi = new StatusesAPI(mytoken);
                // Repeats the upload the user asked for before authorization, with the same text,
                // image path and coordinates.
                siApi.upload(tuijian_ed.getText().toString(), path,
                        String.valueOf(Lat), String.valueOf(Lon),
                        new MyRequestListener());
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            Toast.makeText(getApplicationContext(),
                    "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(),
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reacts to the -1 message from callBack.nullResult; the dialog is closed for every message,
     * and only -1 also shows a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closing first means the dialog goes away even for message codes the switch does not
            // handle.
            ProgressDialogUtil.closeProgressDialog();
            switch (msg.what) {
            case -1:
                Toast.makeText(RecommendActivity.this, "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    // 新浪代码
    public class MyRequestListener implements RequestListener {

        /**
         * Each outcome is turned into a Message for mHandler, so the toast is shown by that
         * Handler on the thread that created it rather than by this callback.
         */
        @Override
        public void onIOException(IOException arg0) {
            System.out.println("onIOException:" + arg0.getLocalizedMessage());
            Message msg = new Message();
            msg.what = 3;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError(WeiboException arg0) {
            System.out.println("onError:" + arg0.getLocalizedMessage());
            wex = arg0;
            Message msg = new Message();
            msg.what = 2;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onComplete(String arg0) {
            System.out.println("onComplete:" + arg0);
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Receives location fixes from the client started in onCreate and keeps only the first
     * non-null one.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location returns without clearing isZhiXin, so the next real fix is still
            // taken.
            if (location == null)
                return;
            // 只取第一次定位结果
            if (isZhiXin) {
                // Each coordinate is kept with its decimals.
                Lat = location.getLatitude();
                Lon = location.getLongitude();
                // Clearing the flag here freezes Lat and Lon for the rest of the activity's life.
                isZhiXin = false;
            }

        }

        /**
         * POI results are ignored; only onReceiveLocation affects the coordinates.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
