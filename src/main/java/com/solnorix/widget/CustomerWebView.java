/*
 * Wraps a WebView with a centred loading indicator and hooks for taps, navigation, errors and file
 * choosing. init creates both children and configures the settings, the download listener, the
 * page and chrome clients and a JavaScript bridge. loadUrl, load or setData start a page and show
 * the indicator; onPageFinished hides it, makes the page visible and runs a script that reports
 * the page's head image and description back through the bridge into the share fields. loadedUrl
 * and currentUrl are shared between the loaders, the page client and canGoBack, and the host
 * forwards onPause, onResume and destroy.
 */
package com.solnorix.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solnorix.model.AdData;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

/**
 * 封装webview，加载时显示加载动画，并提供网页点击等事件回调
 */
public class CustomerWebView extends RelativeLayout {
    private WebView webView;
    private Context context;
    /**
     * Time of the last ACTION_DOWN on the WebView, which the touch listener uses to tell a tap
     * from a longer press.
     */
    private long lastTouchTime = 0;
    /**
     * URL started by loadUrl or setData(AdData); canGoBack treats it as the start of the history.
     */
    private String loadedUrl = "";
    /**
     * URL of the latest page: set by the explicit loaders and by each http, https or empty
     * navigation that shouldOverrideUrlLoading lets through; load reloads it.
     */
    private String currentUrl = "";
    /**
     * Share data from the finished page: head image and description come from HtmlOutBridge, the
     * title from onReceivedTitle; each stays empty until then.
     */
    private String shareHeadImg = "";
    private String shareTitle = "";
    private String shareDescription = "";
    private CircleImageView loadingView;
    private OnWebViewClickListener clickListener;
    private OnWebViewOverrideListener overrideListener;
    private OnWebViewChrome chromeListener;
    private OnReceivedErrorListener receivedErrorListener;


    public CustomerWebView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Runs once from each constructor; the other methods use the webView and loadingView created
     * here.
     */
    private void init() {
        webView = new WebView(context);
        webView.setVerticalScrollBarEnabled(false);//是否显示右侧滑动条
        webView.setHorizontalScrollBarEnabled(false);//是否显示下面滑动条
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new CircleImageView(context);
        loadingView.setResource(Utils.getDrawableId(context, "ad_icon_webview_loading"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(context, 30), Utils.dip2px(context, 30));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Hidden until a load starts; the loaders show and start it, and onPageFinished hides and
        // stops it.
        loadingView.setVisibility(View.GONE);
        addView(loadingView, params);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and later the WebView draws through a software layer instead of a hardware
            // one.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // From API 19 the page is laid out at its viewport width and zoomed out to fit; older
        // versions instead get the single-column layout with zoom support off.
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        } else {
            // 设置webview推荐使用的窗口，使html界面自适应屏幕
            settings.setSupportZoom(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        // The cache mode is picked once here: online uses normal HTTP caching, offline prefers
        // cached copies even when stale, and later connectivity changes do not switch it.
        if (NetworkUtils.isNetworkAvailable(context)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "/webcache");
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        //设置是否支持数据库
        settings.setDatabaseEnabled(true);
        //设置是否支持定位
        settings.setGeolocationEnabled(true);
        //设置定位的数据库路径
        settings.setGeolocationDatabasePath(context.getFilesDir().getPath());
        //设置是否支持DomStorage
        settings.setDomStorageEnabled(true);
        //设置与js交互的权限
        webView.addJavascriptInterface(new HtmlOutBridge(), "HTMLOUT");
        // Downloads are not handled inside the WebView: a non-empty URL is handed to whatever
        // activity views it, and an empty one is ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String arg1, String arg2, String arg3, long arg4) {
                // 当点击链接时,系统自动调用浏览器,直接下载文件
                if (!StringUtils.getInstance().isNullOrEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
            }
        });
        // Sorts navigations by scheme; returning true means the WebView does not load the URL
        // itself, and false lets it load normally.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer; a failure to start it is only printed, and the
                // method then reaches the final return true, so the WebView never loads the link.
                if (!StringUtils.getInstance().isNullOrEmpty(url) && url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!StringUtils.getInstance().isNullOrEmpty(url) && url.endsWith(".apk")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    context.startActivity(intent);
                    return true;
                } else if (!StringUtils.getInstance().isNullOrEmpty(url) && url.startsWith("market://")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    context.startActivity(intent);
                    return true;
                } else if (StringUtils.getInstance().isNullOrEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
                    currentUrl = url;
                    if (overrideListener != null) {
                        overrideListener.shouldOverrideUrlLoading(view, url);
                    }
                    return false;
                }
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Undoes the INVISIBLE set by load, so the page appears only once it has finished.
                view.setVisibility(View.VISIBLE);
                // Reads the content attributes of the elements with ids headImg and description
                // and passes them to HtmlOutBridge.processHtml, which fills the share fields.
                String javascript = "javascript:window:HTMLOUT.processHtml(document.getElementById('" + "headImg" + "').getAttribute('content'),document.getElementById('description').getAttribute('content'));";
                view.loadUrl(javascript);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    loadingView.stop();
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (receivedErrorListener != null) {
                    receivedErrorListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            // Resends the form data whenever a page reached by POST is loaded again, without
            // asking the user.
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                resend.sendToTarget();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (chromeListener != null) {
                    chromeListener.onShowFileChooser(filePathCallback, "*/*", null);
                    return true;
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // A dialog needs a live Activity, so without one the request is denied at once.
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    callback.invoke(origin, false, false);
                    return;
                }
                // Each way out of the dialog invokes the callback once: OK allows, while Cancel or
                // dismissing denies. Retain is false every time, so the answer is not remembered
                // and the next request asks again.
                new AlertDialog.Builder(context)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                shareTitle = title;
            }
        });

        // On API 11 and later, removes interfaces of these names, which some older platform
        // versions add to WebViews by themselves.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

    }

    /**
     * Called for a tap on the WebView, as detected by the touch listener that setListener
     * installs.
     */
    public interface OnWebViewClickListener {
        void onClick();
    }

    /**
     * Notified of each navigation that the page client lets the WebView load itself.
     */
    public interface OnWebViewOverrideListener {
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    public interface OnWebViewChrome {
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

        /**
         * Called from the chrome client's onShowFileChooser; the implementer has to deliver the
         * chosen files, or null, to filePathCallback so the page's file input can complete.
         */
        public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture);
    }

    public interface OnReceivedErrorListener {
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    public void setOverrideListener(OnWebViewOverrideListener overrideListener) {
        this.overrideListener = overrideListener;
    }

    /**
     * Installs the tap detector only for a non-null listener; passing null later clears the field,
     * so an attached detector stays but stops reporting.
     */
    public void setListener(OnWebViewClickListener clickListener) {
        this.clickListener = clickListener;
        if (clickListener != null) {
            webView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        lastTouchTime = System.currentTimeMillis();
                    } else if (action == MotionEvent.ACTION_UP) {
                        long currentTime = System.currentTimeMillis();
                        // A tap is an ACTION_UP within 500 ms of the last ACTION_DOWN: a down at
                        // 1000 and an up at 1300 reports a click, while an up at 1600 does not.
                        if ((currentTime - lastTouchTime) < 500) {
                            if (CustomerWebView.this.clickListener != null) {
                                CustomerWebView.this.clickListener.onClick();
                            }
                        }
                    }
                    // Returning false leaves the event to the WebView, so scrolling and link taps
                    // keep working.
                    return false;
                }
            });

        }
    }

    public void setReceivedErrorListener(OnReceivedErrorListener receivedErrorListener) {
        this.receivedErrorListener = receivedErrorListener;
    }

    public void setOnWebChromeClient(OnWebViewChrome chrome) {
        this.chromeListener = chrome;
    }

    /**
     * Reports false while currentUrl still equals the explicitly loaded URL, so callers treat that
     * page as having no history even if the WebView holds earlier entries. Otherwise it asks the
     * WebView, and it returns false once the WebView is removed.
     */
    public boolean canGoBack() {
        if (!StringUtils.getInstance().isNullOrEmpty(loadedUrl) && !StringUtils.getInstance().isNullOrEmpty(currentUrl) && loadedUrl.equals(currentUrl)) {
            return false;
        } else {
            return webView != null ? webView.canGoBack() : false;
        }
    }

    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Detaches the WebView from this layout before destroying it; exceptions are printed and
     * Errors are swallowed.
     */
    public void destroy() {
        try {
            if (webView != null) {
                this.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
        }

    }

    public String getShareDescription() {
        return shareDescription;
    }

    public String getShareHeadImg() {
        return shareHeadImg;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Reloads currentUrl with the indicator running and the WebView hidden until onPageFinished
     * shows it again.
     */
    public void load() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(currentUrl);
    }

    /**
     * Starts a fresh page: storing it as both loadedUrl and currentUrl makes canGoBack report
     * false until the user navigates elsewhere. Unlike load, the WebView stays visible while the
     * page loads.
     */
    public void loadUrl(String url) {
        if (webView != null) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
            }
            loadedUrl = url;
            currentUrl = url;
            webView.loadUrl(url);
        }
    }

    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public void reload() {
        if (webView != null) {
            try {
                webView.reload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeAllViews() {
        if (webView != null) {
            webView.removeAllViews();
        }
    }

    /**
     * Drops the WebView from the layout without destroying it; afterwards the null-checked methods
     * do nothing.
     */
    public void removeWebView() {
        if (webView != null) {
            removeView(webView);
            webView = null;
        }
    }

    /**
     * Loads an ad's content URL and makes it the start of history for canGoBack, as loadUrl does;
     * the indicator runs only for style_code H5. Ads without content or a URL are ignored.
     */
    public void setData(AdData data) {
        if (data != null && data.content != null && !StringUtils.getInstance().isNullOrEmpty(data.content.url)) {
            if (loadingView != null && !StringUtils.getInstance().isNullOrEmpty(data.style_code) && data.style_code.equals("H5")) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
            }
            webView.loadUrl(data.content.url);
            loadedUrl = data.content.url;
            currentUrl = data.content.url;
        }
    }

    /**
     * Sets the tap listener, then loads the string as HTML with no base URL, decoded as utf-8. An
     * empty string loads nothing but still sets the listener, and the URL fields keep their
     * values.
     */
    public void setData(String data, OnWebViewClickListener listener) {
        setListener(listener);
        if (!StringUtils.getInstance().isNullOrEmpty(data)) {
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
    }

    /**
     * Exposed to page scripts as HTMLOUT by init; the script that onPageFinished injects calls it.
     */
    final class HtmlOutBridge {
        /**
         * 页面加载完成后由网页脚本回调，取分享用的头图和描述
         */
        @JavascriptInterface
        public void processHtml(String headImg, String description) {
            // The WebView calls bridge methods on its own thread, not the UI thread; these values
            // are what the share getters return.
            shareHeadImg = StringUtils.getInstance().getRealOrEmpty(headImg);
            shareDescription = StringUtils.getInstance().getRealOrEmpty(description);
        }
    }
}
