/*
 * Shows the gold task description page. When the network is connected, a remote page loads in one
 * WebView, with a loading dialog shown while it loads. When there is no connection, or the page
 * fails to load, a bundled asset page is shown in a second WebView instead. Opening the screen
 * sends a pingback event. Closing it dismisses the dialog and drops the WebView references.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import viva.jcwb.R;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.widget.UtilPopups;

/**
 * 金币任务说明页面
 *
 */
public class TaskInfomationActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * The top button works both as the title ("任务说明") and as the back control.
	 */
	private Button back_image;
	WebView webView;
	WebView webView_infomation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_helper);
		back_image = (Button) findViewById(R.id.any_easy_question_btn);
		back_image.setOnClickListener(this);
		back_image.setText("任务说明");
		overridePendingTransition(0, 0);
		//上传金币任务说明的界面
		PingBackBean pbb = new PingBackBean("011090018", "", "01109", "");
        // Sends a pingback event for this screen, built from the fixed IDs in pbb.
        PingBackUtil.JsonToString(pbb, this);
		webView = (WebView)findViewById(R.id.user_helper_wb);
		webView_infomation = (WebView)findViewById(R.id.task_infomation_wb);
		if(NetworkUtil.isNetConnected(this)){
			// The loading dialog is only created when online, so every use of dia checks for null.
			dia = LoadingDialogFragment.getLoadingDialogInstance();
			initWebView(webView_infomation);
			initWebView(webView);
			webView.setWebViewClient(new HelloWebViewClient());
			webView_infomation.setWebViewClient(new WebViewInfomationClient());
			webView.loadUrl("http://static.example/spider/do_not_delete/task_info/mission-android.html");
		}else{
			// When offline, only the fallback WebView gets a client before the local page is
			// loaded.
			webView_infomation.setWebViewClient(new WebViewInfomationClient());
			loadLocal404();
		}
	}

	/**
	 * 初始化WebView设置
	 */
	private void initWebView(WebView webView) {
		// Applied to both WebViews: JavaScript on, file access off, and the page fitted to the
		// view width.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.any_easy_question_btn:
			finish();
			break;
		}
	}
	
	public static void invoke (Context context){
		Intent intent = new Intent();
		intent.setClass(context, TaskInfomationActivity.class);
		context.startActivity(intent);
	}
	/**
	 * Posts to the UI thread, so it can be called from WebViewClient callbacks. It swaps from the
	 * remote view to the fallback view and closes the dialog.
	 */
	private void loadLocal404() {
		new Thread(){
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UtilPopups.instance().showTextToast(TaskInfomationActivity.this, R.string.guidance_network_error);
				if(webView_infomation != null){
					webView_infomation.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					webView_infomation.stopLoading();
					webView_infomation.loadUrl("file:///android_asset/web_file.html");
					dismiss();
				}
					}	
			});
		}
	}.start();
	}

	/**
	 * callback to browse a webpage
	 */
	private class WebViewInfomationClient extends WebViewClient {
		/**
		 * Returning true after loading the link in the same view keeps navigation inside the
		 * WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * 调用浏览器浏览网页的回调方法
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismiss();
		}

		/**
		 * The dialog opens on each page start and closes in onPageFinished or onReceivedError.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (dia != null)
				dia.show(getSupportFragmentManager(), "loadingdialog");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error closes the dialog and switches to the local fallback page.
			dismiss();
			loadLocal404();
		}
	}

	LoadingDialogFragment dia;

	/**
	 * Safe to call more than once. It does nothing when dia was never created (the offline case).
	 */
	public void dismiss() {
		if (dia != null)
			dia.dismissAllowingStateLoss1();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * After super.finish, this closes the dialog, clears each WebView's drawing cache and drops
	 * its reference, then turns off the exit transition.
	 */
	@Override
	public void finish() {
		super.finish();
		dismiss();
		if (webView != null) {
			webView.destroyDrawingCache();
			webView = null;
		}
		if(webView_infomation != null){
			webView_infomation.destroyDrawingCache();
			webView_infomation = null;
		}
		overridePendingTransition(0, 0);
	}
}
