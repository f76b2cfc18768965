/*
 * Shows a topic page in a WebView and opens its web links in WebActivity. invoke starts the
 * activity with the type and id in the intent extras, and onCreate reads them back in initParam.
 * onCreate then configures the WebView, exposes TopicListJsHandler to page scripts and loads the
 * address built by DataRequest. When the page finishes loading, the client injects a script
 * function that forwards to that handler. It also applies the current day or night style and font
 * size through page scripts, then hides the progress view.
 */
package viva.reader.home.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import viva.jcwb.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;

public class TopicWebViewActivity extends BaseFragmentActivity implements View.OnClickListener{

	private WebView mWebView;
	private View mProgressview;
	public static String cachePath = "";
	private int mtype;
	private String mId;
	private String mstyle;
	private View mBackView;
	public final static String TAG = "TopicWebViewFragment";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_webview);
		// This must run before the load at the end of onCreate, because mtype and mId go into the
		// address; it expects the extras set by invoke.
		initParam();
		mWebView = (WebView) findViewById(R.id.topic_webview);
		mProgressview = findViewById(R.id.progressview_id);
		mBackView = findViewById(R.id.back);
		mBackView.setOnClickListener(this);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Cached content is used whenever it exists, even if it has expired, and the network is
		// used only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(FileUtil.getWebViewCachePath());
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		// Page scripts reach the handler through the global name "Android", which the function
		// injected in onPageFinished calls.
		mWebView.addJavascriptInterface(new TopicListJsHandler(this), "Android");
		boolean isNight = VivaApplication.config.isNightMode();
		mWebView.loadUrl(DataRequest.getTopicUrl(this,mtype, mId,isNight));
	}
		public void initParam(){
			Bundle b = getIntent().getExtras();
			mtype = b.getInt("requesttype");
			mId = b.getString("requestid");
		}
	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every address means the WebView never navigates by itself: http
			// and https links open in WebActivity, and any other scheme is ignored.
			if(url.startsWith("http://") || url.startsWith("https://")){
				WebActivity.invoke(view.getContext(), url, null);
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView webview, String url) {
			Log.d(TAG, "ongPageFinished ==0");
			// Defines a page-global v5_specialDoSkip that passes all eight arguments straight to
			// the Android bridge.
			webview.loadUrl("javascript:function v5_specialDoSkip(id,type,title,url,desc,blockId,action,blockOffset){" +
					"  Android.v5_specialDoSkip(id,type,title,url,desc,blockId,action,blockOffset);" +
					"}");
				boolean isnight = VivaApplication.config.isNightMode();
				String night = "";
				if (isnight) {
					night = "javascript:changeBlack()";
				} else {
					night = "javascript:changeWhite()";
				}
				mWebView.loadUrl(night);
				int offset = VivaApplication.config.getDefaultFontSize(TopicWebViewActivity.this);
				// The configured default font size is passed as a number to the page's
				// changeFontSize.
				mWebView.loadUrl("javascript:changeFontSize(" + offset + ")");
			Log.d(TAG, "ongPageFinished ==1");
			mProgressview.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
		/**
		 * Stores the id and type under the keys initParam reads, plus an "isfromodp" flag.
		 */
		public static void invoke(Context context, int type, String id,boolean isodp) {
		Intent intent = new Intent();
		intent.setClass(context, TopicWebViewActivity.class);
		Bundle b = new Bundle();
		b.putString("requestid",id);
		b.putInt("requesttype",type);
		b.putBoolean("isfromodp", isodp);
		intent.putExtras(b);
		context.startActivity(intent);
	}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// The back view closes this activity.
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
}
