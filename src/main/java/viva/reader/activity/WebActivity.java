/*
 * Shows a URL passed in the intent in a WebView with back, forward and refresh buttons and an
 * optional title. When the host belongs to the domain in MEIWU_KEY, the top and bottom bars are
 * hidden. Saved cookies are pushed into the cookie manager before loading, and after each finished
 * page the manager's cookies are saved back. A static flag set through setIfAd makes the next
 * finished page count an advertisement task once. invoke clears that flag, so setIfAd must be
 * called after invoke to take effect.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

import viva.jcwb.R;
import viva.reader.util.CommonUtils;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;

/**
 * 网页界面：
 *
 */
public class WebActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Url如：http://www.sina.com.
	 */
	public static final String KEY_URL = "url";

	/**
	 * Only the host part matters, because isMeiwuUrl drops the trailing slash before comparing.
	 */
	private static final String MEIWU_KEY = "shop.reader-mall.example/";

	/**
	 * Being static, the flag is shared by every WebActivity instance and persists between launches
	 * until a finished page consumes it.
	 */
	private static boolean isAdLink = false;

	/**
	 * Invocation.
	 *
	 * @param context
	 * @param url
	 *            如：http://www.sina.com.
	 */
	public static void invoke(Context context, String url,String title) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("title",title);
		intent.putExtra(KEY_URL, url);
		WebActivity.isAdLink = false;
		context.startActivity(intent);

	}
	/**
	 * 设置是不是广告跳转，
	 * @param isAd
	 */
	public static void setIfAd(boolean isAd){
		WebActivity.isAdLink = isAd;
	}
	private TextView title;
	private WebView mWebView;
	private TextView btnLeft;
	private TextView btnRight;
	private TextView btnRefersh;

	private ViewGroup mProgressBarContainer;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		findViewById(R.id.back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.web_title);
		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBarContainer = (ViewGroup) findViewById(R.id.meiwu_progress_container);
		WebSettings settings = mWebView.getSettings();
		String titleText = getIntent().getStringExtra("title");
		// 允许js运行
		settings.setJavaScriptEnabled(true);
		// 允许缩放
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// 设置chrome
		mWebView.setWebChromeClient(new ChromeClient());
		// 设置client
		mWebView.setWebViewClient(new ViewClient(){
			// This anonymous class extends ViewClient, so its super call still hides the progress
			// container before the navigation buttons are updated.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (view.canGoBack()) {
					btnLeft.setEnabled(true);
				} else {
					btnLeft.setEnabled(false);
				}
				if (view.canGoForward()) {
					btnRight.setEnabled(true);
				} else {
					btnRight.setEnabled(false);
				}
				//如果是美屋的链接需要更新cookies
				if (isMeiwuUrl(url)) {
					updateCookies(WebActivity.this, url);
				}

				// The flag is cleared before counting, so only the first finished page after
				// setIfAd(true) counts the ad task, 300 ms later.
				if(WebActivity.isAdLink){
					isAdLink = false;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							CommonUtils.getCommonInstance().countTask(WebActivity.this, CommonUtils.TaskType.task_advertisment);
						}
					}, 300);
				}
			}
		});

		if (titleText != null && !"".equals(titleText)) {
			title.setVisibility(View.VISIBLE);
			title.setText(titleText);
		}

		// The buttons are looked up after the client is installed but before loadUrl, so they are
		// already set when onPageFinished first runs.
		btnLeft = (TextView) findViewById(R.id.browserBtnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setEnabled(false);
		btnRight = (TextView) findViewById(R.id.browserBtnRight);
		btnRight.setOnClickListener(this);
		btnRight.setEnabled(false);
		btnRefersh = (TextView) findViewById(R.id.browserBtnRefersh);
		btnRefersh.setOnClickListener(this);

		String url = getIntent().getStringExtra(KEY_URL);
		// Hiding the bars also hides the back, forward and refresh buttons on these pages.
		if (isMeiwuUrl(url)) {
			findViewById(R.id.browser_top).setVisibility(View.GONE);
			findViewById(R.id.browser_bootom).setVisibility(View.GONE);
			// 向url同步cookie
			synCookies(WebActivity.this, url);
		}
		// 加载url
		mWebView.loadUrl(url);
	}

	/**
	 * Compares the URL's host, lowercased, with the key's host: an exact match or any subdomain
	 * (host ending in a dot plus the key host) returns true. A host that only ends with the same
	 * letters without the dot returns false, and so does a null URL or one without a host.
	 */
	private static boolean isMeiwuUrl(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		String meiwuHost = MEIWU_KEY.substring(0, MEIWU_KEY.length() - 1);
		return host.equals(meiwuHost) || host.endsWith("." + meiwuHost);
	}

	private void synCookies(Context context, String url) {
		// Nothing is written when no cookies are saved, so the first visit loads without them.
		String cookies = SharedPreferencesUtil.getCookies(context);
		if (!StringUtil.isEmpty(cookies)) {
			// CookieSyncManager is created before its getInstance call, and sync flushes the newly
			// set cookie to the store.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(url, cookies);
			CookieSyncManager.getInstance().sync();
		}
	}
	private void updateCookies(Context context, String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		// Saves the cookies the WebView now holds for this URL, possibly null, replacing the
		// string that synCookies reads.
		String ookieStr = cookieManager.getCookie(url);
		SharedPreferencesUtil.setCookies(context, ookieStr);
	}

	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void finish() {
		// Stops loading and replaces the page with a blank one before the activity finishes.
		mWebView.clearMatches();
		mWebView.stopLoading();
		mWebView.loadUrl("about:blank");
		super.finish();
	}

	private class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	private class ViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true for APK links, which go to the system viewer, and for URLs containing
			// the close marker, which finish the activity; other URLs get the default handling.
			boolean rs = true;
			if (url.endsWith(".apk")) {
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
				view.getContext().startActivity(intent);
			} else if(url.contains("viva:action:close")) {
				WebActivity.this.finish();
			} else {
				rs = super.shouldOverrideUrlLoading(view, url);
			}
			return rs;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBarContainer.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mProgressBarContainer.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			WebActivity.this.finish();
			break;
		case R.id.browserBtnLeft:
			// The enabled state matches canGoBack or canGoForward as of the last finished page.
			if(btnLeft.isEnabled()){
				mWebView.goBack();
			}
			break;
		case R.id.browserBtnRight:
			if(btnRight.isEnabled()){
				mWebView.goForward();
			}
			break;
		case R.id.browserBtnRefersh:
			mWebView.reload();
			break;
		}

	}
}
