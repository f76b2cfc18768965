/*
 * Shows an ad's landing page in a CustomerWebView under a navigation bar with back, close and
 * share buttons. onCreate inflates the layout by name, initViews finds the views and wires their
 * clicks, and initData reads the share listeners, ad data and display flags from the AdManager
 * singleton, picks the URL, loads it and registers the web view callbacks. When the page asks for
 * a file, the web view's callback is stored, a chooser with an image picker and a camera option is
 * started, and onActivityResult hands back the chosen Uri and clears the stored callback. Closing
 * clears the listeners on AdManager before the activity finishes.
 */
package com.solnorix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnAppShareListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import java.io.File;

/**
 * 广告对话框，广告显示的主界面
 */
public class AdDetailActivity extends Activity {

    private RelativeLayout mNavLayout;
    private TextView mBackTv;
    private TextView mCloseTv;
    private TextView mShareTv;
    private CustomerWebView mWebView;
    private LinearLayout mNetworkErrorLayout;
    /**
     * Both share listeners and mAdData are copied from AdManager in initData; the app-level
     * listener is preferred when the share button is tapped.
     */
    private OnShareListener mShareListener = null;
    private OnAppShareListener mAppShareListener = null;
    private AdData mAdData;
    private String mUrl;
    /**
     * 文件选择相关
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * At most one pending callback of each kind is held; while one is set, new chooser requests of
     * that kind are dropped until onActivityResult answers it and sets it back to null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Matched in onActivityResult to recognize the file chooser result.
     */
    private final int REQUEST_CODE = 1;
    private final int RESULT_CODE = 1;
    /**
     * Path the camera was asked to write its photo to, set in createCameraIntent and read back
     * when the chooser result carries no data.
     */
    private String mCameraFilePath;

    /**
     * Clears the share listeners on the AdManager singleton, so a later AdDetailActivity reading
     * them in initData does not pick up this ad's listeners, then finishes and destroys the web
     * view.
     */
    private void close() {
        AdManager.getInstance(this).mCurrentShareListener = null;
        AdManager.getInstance(this).mCurrentAppShareListener = null;
        AdDetailActivity.this.finish();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * Resolves each view id from its resource name via Utils.getId; must run after setContentView
     * and before initData, which uses these fields.
     */
    private void initViews() {
        mNavLayout = (RelativeLayout) findViewById(Utils.getId(AdDetailActivity.this, "layout_nav"));
        mBackTv = (TextView) findViewById(Utils.getId(AdDetailActivity.this, "tv_back"));
        mCloseTv = (TextView) findViewById(Utils.getId(AdDetailActivity.this, "tv_close"));
        mShareTv = (TextView) findViewById(Utils.getId(AdDetailActivity.this, "tv_share"));
        mWebView = (CustomerWebView) findViewById(Utils.getId(AdDetailActivity.this, "webview"));
        mNetworkErrorLayout = (LinearLayout) findViewById(Utils.getId(AdDetailActivity.this, "layout_error"));
        final AdDetailActivity activity = AdDetailActivity.this;
        mNetworkErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads only when a network is available: the web view is shown again, the
                // error layout hidden and CustomerWebView.load called; otherwise a toast asks the
                // user to try later.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    mWebView.setVisibility(View.VISIBLE);
                    mNetworkErrorLayout.setVisibility(View.GONE);
                    mWebView.load();
                } else {
                    Toast.makeText(activity, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through web history when possible and reveals the close button,
                // giving a one-tap exit from a deeper page; with no history it closes the activity
                // like the close button.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                    mCloseTv.setVisibility(View.VISIBLE);
                } else {
                    close();
                }
            }
        });
        mCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mShareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app-level listener gets the title, head image and description supplied by
                // the web view; otherwise the ad-level listener gets the whole AdData, and only
                // when AdData is present.
                if (mAppShareListener != null) {
                    String title = mWebView.getShareTitle();
                    String headImg = mWebView.getShareHeadImg();
                    String desc = mWebView.getShareDescription();
                    mAppShareListener.onShare(title, headImg, desc);
                } else if (mShareListener != null && mAdData != null) {
                    mShareListener.onShare(mAdData);
                }
            }
        });
        // The navigation bar's visibility follows the AdManager mIsHiddenNav flag.
        if (AdManager.getInstance(this).mIsHiddenNav) {
            mNavLayout.setVisibility(View.GONE);
        } else {
            mNavLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after initViews, since it sets visibility on and configures the views found there.
     */
    private void initData() {
        mAppShareListener = AdManager.getInstance(this).mCurrentAppShareListener;
        mShareListener = AdManager.getInstance(this).mCurrentShareListener;
        mAdData = AdManager.getInstance(this).mCurrentAdData;
        // Share is shown when either listener exists, but the mIsHiddenShare check below overrides
        // that and hides it regardless.
        if (mShareListener == null && mAppShareListener == null) {
            mShareTv.setVisibility(View.GONE);
        } else {
            mShareTv.setVisibility(View.VISIBLE);
        }
        if (AdManager.getInstance(this).mIsHiddenShare) {
            mShareTv.setVisibility(View.GONE);
        }
        if (mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.target)) {
            mUrl = mAdData.target;
        }
        // Assigned after target, so android_info wins when both are non-empty; with neither, mUrl
        // stays null and nothing is loaded.
        if (mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.android_info)) {
            mUrl = mAdData.android_info;
        }
        if (!StringUtils.getInstance().isNullOrEmpty(mUrl)) {
            if (!mUrl.startsWith("http") && !mUrl.startsWith("https")) {
                mUrl = "http://" + mUrl;
            }
            mWebView.loadUrl(mUrl);
        }
        mWebView.setOverrideListener(new CustomerWebView.OnWebViewOverrideListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!StringUtils.getInstance().isNullOrEmpty(url) && !StringUtils.getInstance().isNullOrEmpty(mUrl) && !url.equals(mUrl)) {
                    // 跳转到新的url时显示关闭按钮
                    mCloseTv.setVisibility(View.VISIBLE);
                }
                // Returning false lets the web view load the URL itself; the callback only toggles
                // the close button.
                return false;
            }
        });
        mWebView.setOnWebChromeClient(new CustomerWebView.OnWebViewChrome() {
            @Override
            public void onShowFileChooser(ValueCallback<Uri[]> callback, String acceptType, String capture) {
                // Array-callback request; the chooser is started only if no earlier request of
                // this kind is still waiting.
                if (mFilePathCallback == null) {
                    mFilePathCallback = callback;
                    startActivityForResult(createDefaultOpenableIntent(), REQUEST_CODE);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                if (mUploadMessage == null) {
                    mUploadMessage = callback;
                    startActivityForResult(createDefaultOpenableIntent(), REQUEST_CODE);
                }
            }
        });
        mWebView.setReceivedErrorListener(new CustomerWebView.OnReceivedErrorListener() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Swaps the page for the error layout, which doubles as the retry button wired in
                // initViews.
                mWebView.setVisibility(View.GONE);
                mNetworkErrorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds an image capture intent that writes to DCIM/browser-photos/<currentTimeMillis>.jpg,
     * creating the folder when needed, and records that path in mCameraFilePath for
     * onActivityResult.
     */
    private Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return intent;
    }

    /**
     * Intents passed here are listed in the chooser as extra options beside its main intent.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera where available.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        Intent chooser;
        // The camera option is offered only when external storage is mounted, since the photo is
        // written there; otherwise the chooser holds only the image picker.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            chooser = createChooserIntent(createCameraIntent());
        } else {
            chooser = new Intent(Intent.ACTION_CHOOSER);
        }
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
        // The image GET_CONTENT intent is the chooser's main target, with the camera intent as an
        // extra choice.
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        return chooser;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The single-Uri callback is checked first, so only one of the two pending callbacks is
        // answered per result.
        if (requestCode == REQUEST_CODE) {
            if (mUploadMessage != null) {
                Uri uri = null;
                // A picked image comes back as data's Uri; a camera capture told where to write
                // via EXTRA_OUTPUT returns null data, so the saved file path is used when the
                // result is OK and the file exists.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    uri = data.getData();
                }
                if (uri == null && data == null && resultCode == Activity.RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        uri = Uri.fromFile(cameraFile);
                        // 通知图库更新
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                }
                // On cancel or failure uri is still null and the page receives null.
                mUploadMessage.onReceiveValue(uri);
                // Clearing the callback lets the next chooser request through.
                mUploadMessage = null;
            } else if (mFilePathCallback != null) {
                Uri uri = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    uri = data.getData();
                }
                if (uri == null && data == null && resultCode == Activity.RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        uri = Uri.fromFile(cameraFile);
                        // 通知图库更新
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                }
                // On cancel this passes a null array rather than an array holding a null.
                Uri[] uris = uri == null ? null : new Uri[]{uri};
                mFilePathCallback.onReceiveValue(uris);
                // Cleared after answering, for the same reason as mUploadMessage.
                mFilePathCallback = null;
            }
        }
    }
    @Override
    public void onBackPressed() {
        // The hardware back key behaves like the navigation bar's back button.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            mCloseTv.setVisibility(View.VISIBLE);
        } else {
            close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is looked up by name at runtime through Utils.getLayoutId.
        setContentView(Utils.getLayoutId(this, "ad_dialog_webview"));
        initViews();
        initData();
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's super call and resumed after it.
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }


}
