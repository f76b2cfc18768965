/*
 * Hosts a shopping web page in a WebView whose start URL is fetched from the server for the
 * logged-in user. onCreate configures the WebView and its user agent, then startData queries the
 * server on a worker thread and posts the result to mHandler on the main thread. The handler loads
 * the returned URL on code 0, shows a blocking error dialog for other codes, and loads a bundled
 * fallback page for message -11234. VsWebViewClient starts a 30-second watchdog timer when a page
 * starts loading and sends the same fallback message if the page is not complete by then. The
 * static canStartTimer flag keeps only one watchdog active at a time. Link clicks are filtered by
 * shouldOverrideUrlByDuiba.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import viva.jcwb.R;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.VShoppingModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;

public class VShoppingActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public static final String VERSION = "1.0";
	protected static Boolean ifRefresh = false;

	private ViewGroup mProgressBarContainer;

	private ImageView mOrder;
	private int progress;

	private WebView mWebView;
	private WebSettings settings;
	/**
	 * Static, so the user-agent string is built once and reused by later instances.
	 */
	private static String ua;
	private String referencsUrl;
	private Timer timer;
	/**
	 * Static and shared by all instances. It is cleared when a watchdog starts and set again when
	 * the watchdog ends, a page finishes or finish runs.
	 */
	private static boolean canStartTimer = true;
	/**
	 * Start URL from the server, set on code 0. shouldOverrideUrlByDuiba compares against it.
	 */
	private String Surl;
	private UserInfoModel userInfoModel;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_vshopping);

		// The user record must exist, because startData dereferences userInfoModel on its worker
		// thread.
		this.userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));

		this.mProgressBarContainer = (ViewGroup) findViewById(R.id.vshopping_progress_container);
		this.mOrder = (ImageView) findViewById(R.id.vshopping_order_imageView);

		findViewById(R.id.vshopping_back_textView).setOnClickListener(this);
		this.mOrder.setOnClickListener(this);

		this.mWebView = (WebView) findViewById(R.id.vshopping_webview);

		this.settings = this.mWebView.getSettings();
		this.settings.setJavaScriptEnabled(true);
		this.settings.setLoadWithOverviewMode(false);
		this.settings.setUseWideViewPort(true);
		this.settings.setLoadsImagesAutomatically(true);
		this.settings.setSupportMultipleWindows(true);
		this.settings.setSaveFormData(true);
		this.settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		// Plugin state is only set on API levels above 8.
		if (Build.VERSION.SDK_INT > 8) {
			settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		}

		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setDrawingCacheEnabled(true);

		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);

		// Appends a fixed token and "1.0" to the WebView's default user agent on first use only.
		if (ua == null) {
			ua = new StringBuilder(String.valueOf(
					this.mWebView.getSettings().getUserAgentString())).append(
					" Duiba/").append("1.0").toString();
		}

		this.mWebView.getSettings().setUserAgentString(ua);
		this.mWebView.setWebViewClient(new VsWebViewClient());
		this.mWebView.setWebChromeClient(new WebChromeClient());

		startData();
	}

	/**
	 * Created on the main thread, so handleMessage can touch views even though messages come from
	 * the worker thread and the timer thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// -11234 is sent both by startData when no data arrives and by the watchdog. Either
			// way loading stops and the bundled asset page is shown.
			if (msg.what == -11234) {
				if (mWebView != null) {
					mWebView.stopLoading();
					mWebView.loadUrl("file:///android_asset/web_file.html");
				}
			} else {
				VShoppingModel vs = (VShoppingModel) msg.getData()
						.getSerializable("vshopping");
				// A message without a model hides the web view and progress and shows the
				// placeholder image instead.
				if (vs == null) {
					if (mWebView != null) {
						mWebView.setVisibility(View.GONE);
						findViewById(R.id.vs_gone_image).setVisibility(
								View.VISIBLE);
						mProgressBarContainer.setVisibility(View.GONE);
					}
				} else {
					int code = vs.getCode();
					String url = vs.getUrl();
					switch (code) {
					case 0:
						Surl = url;
						mWebView.loadUrl(url);
						break;
					default:
						mWebView.setVisibility(View.GONE);
						mProgressBarContainer.setVisibility(View.GONE);
						// Any non-zero code shows a non-cancelable dialog. Both its back key
						// handler and its button dismiss it and close the activity.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								VShoppingActivity.this);
						builder.setTitle("温馨提示");
						builder.setMessage(R.string.vshopping_fail);
						builder.setCancelable(false);
						builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									if (dialog != null)
										dialog.dismiss();
									finish();
									return true;
								}
								return false;
							}
						});
						builder.setPositiveButton("返回", // Text for the positive button
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (dialog != null)
											dialog.dismiss();
										finish();
									}
								});
						// The dialog is shown only while the activity is alive, and any failure to
						// show it is caught.
						try {
							if (!isFinishing())
								builder.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		}
	};

	class VsWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return shouldOverrideUrlByDuiba(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// Only one watchdog is armed at a time. Later page starts while the flag is false add
			// no timer.
			if (VShoppingActivity.canStartTimer == true) {
				VShoppingActivity.canStartTimer = false;
				timer = new Timer();
				TimerTask time = new TimerTask() {

					@Override
					public void run() {

						// If the page is still below 100 after 30 s, the fallback message is sent.
						// Either branch cancels the timer and re-arms the flag, so the task acts
						// once.
						if (progress < 100) {
							if (timer != null) {
								mHandler.sendEmptyMessage(-11234);
								timer.cancel();
								timer.purge();
								timer = null;
								VShoppingActivity.canStartTimer = true;
							}
						} else {
							if (timer != null) {
								timer.cancel();
								timer.purge();
								timer = null;
								VShoppingActivity.canStartTimer = true;
							}
						}
					}
				};
				if (timer != null && time != null) {
					// First run after 30000 ms. The 1 ms period has no effect, because the first
					// run cancels the timer.
					timer.schedule(time, 30000, 1);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A finished load hides the spinner and disarms the watchdog so it cannot replace a
			// loaded page.
			mProgressBarContainer.setVisibility(View.GONE);
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
				VShoppingActivity.canStartTimer = true;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			// Any load error cancels the watchdog and swaps in the bundled fallback page.
			mWebView.loadUrl("file:///android_asset/web_file.html");
			mProgressBarContainer.setVisibility(View.GONE);
		}
	}

	class VsWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Stores load progress (0 to 100) in the field the watchdog checks.
			progress = newProgress;
		}
	}

	/**
	 * The network call runs off the main thread. The model travels to mHandler in a Bundle under
	 * "vshopping", and a null result sends the fallback message instead.
	 */
	private void startData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Result<VShoppingModel> r = new HttpHelper().getVshopping(
						userInfoModel.getLoginToken(),
						new StringBuilder(String.valueOf(userInfoModel
								.getUser_type())).toString());
				if (r.getData() != null) {
					VShoppingModel vs = r.getData();
					Message mess = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("vshopping", vs);
					mess.setData(bundle);
					mHandler.sendMessage(mess);
				} else {
					mHandler.sendEmptyMessage(-11234);
				}
			}
		}.start();
	}

	protected boolean shouldOverrideUrlByDuiba(WebView view, String url) {
		// When offline the method returns true, so the WebView does not navigate at all.
		if (NetworkUtil.isNetConnected(this)) {
			// The start URL is reloaded in the same view.
			if (Surl.equals(url)) {
				view.loadUrl(url);
				return true;
			}
			// The marker words are replaced with "none" before loading, and longer markers must be
			// tested before shorter ones they contain. For example, "x?dbbackrootrefresh" becomes
			// "x?none", but checking "dbbackroot" first would yield "x?nonerefresh".
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if (url.contains("dbnewopen")) {
					view.loadUrl(url.replace("dbnewopen", "none"));
				} else if (url.contains("dbbackrefresh")) {
					view.loadUrl(url.replace("dbbackrefresh", "none"));
				} else if (url.contains("dbbackrootrefresh")) {
					view.loadUrl(url.replace("dbbackrootrefresh", "none"));
				} else if (url.contains("dbbackroot")) {
					view.loadUrl(url.replace("dbbackroot", "none"));
				} else if (url.contains("dbback")) {
					view.loadUrl(url.replace("dbback", "none"));
				} else if (url.endsWith(".apk") || url.contains(".apk?")) {
					Uri uri = Uri.parse(url);
					Intent viewIntent = new Intent("android.intent.action.VIEW",
							uri);
					startActivity(viewIntent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
			// Non-HTTP schemes return false, leaving the WebView's default handling.
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware back key closes the activity at once, without stepping back through web
		// history as onClick does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops loading and cancels any watchdog so it cannot post to the handler after
		// destruction.
		if (this.mWebView != null) {
			this.mWebView.stopLoading();
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vshopping_back_textView:
		case R.id.vshopping_order_imageView:
			// Both the back label and the order icon step back through web history first and close
			// only when there is none.
			if (this.mWebView.canGoBack()) {
				this.mWebView.goBack();
				return;
			}
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is suppressed to match onCreate, and the shared flag is re-armed so
		// the next instance can start a watchdog.
		overridePendingTransition(0, 0);
		canStartTimer = true;
	}

}
