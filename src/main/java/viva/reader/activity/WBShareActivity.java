/*
 * Shares a ShareModel to Weibo, either through the installed Weibo client or, when the client is
 * missing, through an HTTP post that uses the token saved by the auth screen. invoke passes the
 * model as a serializable extra. onCreate reads it, registers the app, loads the token and calls
 * share, which chooses an image, multi-message or single-message request by share type and client
 * API level. The client's answer comes back through onNewIntent, or through a recreated onCreate,
 * into onResponse, which shows a toast, reports the share and finishes.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboShareException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import viva.jcwb.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.share.AccessTokenKeeper;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.widget.ToastUtils;

/**
 * 分享页：
 * 成功：finish.</p>
 * 失败：finish.</p>
 *
 */
public class WBShareActivity extends Activity implements IWeiboHandler.Response {

    private static final String TAG = WBShareActivity.class.getSimpleName();

    /**
     * Share
     *
     * @param context
     * @param shareModel
     */
    public static void invoke(Context context, ShareModel shareModel) {
        Intent i = new Intent(context, WBShareActivity.class);
        i.putExtra("shareModel", shareModel);
        context.startActivity(i);
    }

    private ShareModel mShareModel;
    private Oauth2AccessToken mToken;

    /**
     * 微博微博分享接口实例
     */
    private IWeiboShareAPI mWeiboShareAPI = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every share path reads this model, so the activity must be started with the shareModel
        // extra, as invoke does.
        mShareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");

        // 创建分享实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConfig.SINA_APP_KEY);

        // 注册应用
        mWeiboShareAPI.registerApp();
        // A non-null saved state means the activity was recreated, so the current intent is passed
        // to onResponse handling; share still runs again afterwards.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }

        // 获取token
        mToken = AccessTokenKeeper.readAccessToken(this);


        share();
    }

    /**
     * do share.
     */
    private void share() {
        // 判断微博是否安装
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {

            // Without the client, the post runs in the background and the ad window closes right
            // away, before that post completes.
            shareWithInterface();
            GetAd.instance().closeAdWindow();
        } else {
            try {
                // 环境是否OK
                if (mWeiboShareAPI.checkEnvironment(true)) {

                    mWeiboShareAPI.registerApp();

                    if (mWeiboShareAPI.isWeiboAppSupportAPI()) {

                        // Share type 2 sends the local picture alone; any other type sends text,
                        // and only the multi-message path adds an image.
                        if (mShareModel.getShareType() == 2) {
                            //分享图片
                            sendImage();
                        } else {

                            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                            // Fixed message 1 is sent to ShareMenuFragment's static handler both
                            // here and after the HTTP post completes.
                            ShareMenuFragment.mHandler.sendEmptyMessage(1);
                            // For example, a reported level of 10351 builds a WeiboMultiMessage,
                            // while 10350 falls back to a text-only WeiboMessage.
                            if (supportApi >= 10351) {
                                sendMultiMessage();
                            } else {
                                sendSingleMessage();
                            }

                        }
                    } else {
                        ToastUtils.instance().showTextToast(R.string.weibo_not_support_api_hint);
                    }


                }
            } catch (WeiboShareException e) {
                e.printStackTrace();
            }
            // Runs after the request is issued, whether the environment check passed, failed or
            // threw.
            GetAd.instance().closeAdWindow();
        }

    }

    /**
     * 未安装微博客户端时，通过网页接口分享
     */
    private void shareWithInterface() {

        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // A null title or link becomes an empty string, so the status is never the word
                // null; title and link are joined by one space.
                String title = mShareModel.title == null ? "" : mShareModel.title;
                String link = mShareModel.link == null ? "" : mShareModel.link;
                // params[0] is the local picture path passed to startTask below and may be null or
                // empty; the returned flag chooses the success or failure toast.
                return new HttpHelper().commitSinaWbShare(mToken.getToken(), title + " " + link, params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                ShareMenuFragment.mHandler.sendEmptyMessage(1);
                if (result) {
                    ToastUtils.instance().shareSuccess();
                } else {
                    ToastUtils.instance().shareFail();
                }
            }

        };

        AppUtil.startTask(task, mShareModel.picPath);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * <p/>
     * 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
     * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
     */
    private void sendMultiMessage() {
        // 1. 初始化微博的分享消息
        if (!TextUtils.isEmpty(mShareModel.picPath)) {
            // The text is the title, a space and the link; Java concatenation writes a null field
            // as the word null.
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = mShareModel.title + " " + mShareModel.link;
            weiboMessage.mediaObject = textObject;
            // 2. 初始化从第三方到微博的消息请求
            ImageObject imgObject = new ImageObject();
            imgObject.description = mShareModel.content;
            // The local file is tried first: a decodable file is scaled to a 90 by 90 thumbnail,
            // and the original bitmap is recycled right after scaling.
            Bitmap tmp = BitmapFactory.decodeFile(mShareModel.picPath);
            if (tmp != null) {
                Bitmap bitmap = Bitmap.createScaledBitmap(tmp, 90, 90, true);
                tmp.recycle();
                if (bitmap != null) {
                    imgObject.setImageObject(bitmap);
                    weiboMessage.imageObject = imgObject;
                    sendSina(weiboMessage);
                }
            } else {
                // The file could not be decoded, so a remote image URL is tried next; with no URL,
                // the text-only message is sent.
                if (!TextUtils.isEmpty(mShareModel.imageUrl)) {
                    Log.d("WX-INFO", "xxxxxxxx==2");
                    shareUrl();
                } else {
                    sendSina(weiboMessage);
                }
            }
        } else {
            // With no local path, a remote image takes priority; otherwise the bundled default
            // icon becomes the thumbnail.
            if (!TextUtils.isEmpty(mShareModel.imageUrl)) {
                shareUrl();
            } else {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                TextObject textObject = new TextObject();
                textObject.text = mShareModel.title + " " + mShareModel.link;
                weiboMessage.mediaObject = textObject;
                // 2. 初始化从第三方到微博的消息请求
                ImageObject imgObject = new ImageObject();
                imgObject.description = mShareModel.content;
                // 设置缩略图。 注意：最终压缩过的缩略图大小不得超过16k。
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_default_icon);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 90, true);
                bmp.recycle();
                if (thumbBmp != null) {
                    imgObject.setImageObject(thumbBmp);
                    weiboMessage.imageObject = imgObject;
                }
                // Sent even when no thumbnail was made, in which case the message holds only text.
                sendSina(weiboMessage);
            }
        }
    }

    /**
     * Downloads imageUrl on a background thread, scales it to 90 by 90 and sends a multi-message
     * with the text and the thumbnail. The task returns null on every path and has no
     * onPostExecute, so a failed download or an undecodable stream sends nothing and shows no
     * message.
     */
    private void shareUrl() {
        AsyncTask<Void, Void, Result<ShareModel>> mSharePicTask = new AsyncTask<Void, Void, Result<ShareModel>>() {
            @Override
            protected Result<ShareModel> doInBackground(Void... params) {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                TextObject textObject = new TextObject();
                textObject.text = mShareModel.title + " " + mShareModel.link;
                weiboMessage.mediaObject = textObject;
                URL url = null;
                try {
                    url = new URL(mShareModel.imageUrl);
                    Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                    if (bmp == null) {
                        return null;
                    }
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 90, true);
                    bmp.recycle();
                    // 2. 初始化从第三方到微博的消息请求
                    ImageObject imgObject = new ImageObject();
                    // 设置缩略图。 注意：最终压缩过的缩略图大小不得超过16k。
                    if (thumbBmp != null) {
                        imgObject.setImageObject(thumbBmp);
                        weiboMessage.imageObject = imgObject;
                        sendSina(weiboMessage);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        AppUtil.startTask(mSharePicTask);
    }

    /**
     * Final step for both multi-message paths: wraps the message in a request, tags it with the
     * current time in milliseconds as the transaction id, and hands it to the Weibo client.
     */
    private void sendSina(WeiboMultiMessage weiboMessage) {
        // 3. 发送请求消息到微博，唤起微博分享界面
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(request);
    }

    /**
     * Sends the full decoded picture, unscaled, as the only media object with a fixed description.
     * An empty path shows an error toast, and an undecodable file sends nothing.
     */
    private void sendImage() {
        if (!TextUtils.isEmpty(mShareModel.picPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(mShareModel.picPath);
            if (bitmap != null) {
                WeiboMessage weiboMessage = new WeiboMessage();
                ImageObject imgObject = new ImageObject();
                imgObject.description = "VIVA图片分享";
                imgObject.setImageObject(bitmap);
                weiboMessage.mediaObject = imgObject;
                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
                mWeiboShareAPI.sendRequest(request);
            }
        } else {
            ToastUtils.instance().showTextToast("picture path error");
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     *
     * @see {@link #sendMultiMessage()}
     */
    private void sendSingleMessage() {
        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // A text-only request for clients below the multi-message API level.
        TextObject textObject = new TextObject();
        textObject.text = mShareModel.title + " " + mShareModel.link;
        weiboMessage.mediaObject = textObject;
        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns to this activity with a new intent, and passing it to the API
        // routes the result to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Code 0 shows a success toast, reports the share only when both id and type are
        // non-empty, and finishes. Codes 1 and 2 show a cancel or failure toast and finish. Any
        // other code leaves the activity open.
        switch (baseResp.errCode) {
            case 0:
                ToastUtils.instance().showTextToast(R.string.share_sina_weibo_success);
                String id = mShareModel.getId();
                String type = mShareModel.getType();
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
                    new HttpHelper().reportShare(id, type);
                }
                finish();
                break;
            case 1:
                ToastUtils.instance().shareCancel();
                finish();
                break;
            case 2:
                ToastUtils.instance().shareFail();
                finish();
                break;
        }
    }

}
