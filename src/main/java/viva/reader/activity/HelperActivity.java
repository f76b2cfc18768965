/*
 * Shows the help page in a WebView: the remote help page loads when the network is up, and the
 * bundled asset page is shown when it is down or a load fails. Links open inside the same WebView,
 * the back button finishes the activity, and other screens start it through invoke.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import viva.jcwb.R;
import viva.reader.network.NetworkUtil;

/**
 * 常见问题页面
 *
 */
public class HelperActivity extends BaseFragmentActivity implements View.OnClickListener {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_helper);
		Button back = (Button) findViewById(R.id.any_easy_question_btn);
		back.setOnClickListener(this);
		back.setText(R.string.me_common_question);
		// The layout also holds the view task_infomation_wb, which this page hides; only
		// user_helper_wb shows content.
		findViewById(R.id.task_infomation_wb).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.user_helper_wb);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps navigation inside the
				// page instead of handing the URL to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error, including one on a page reached through a link, replaces the
				// content with the local asset page.
				view.loadUrl("file:///android_asset/web_file.html");
			}
		});
		if (NetworkUtil.isNetConnected(this)) {
			webView.loadUrl(URL_HELPER);
		} else {
			webView.loadUrl("file:///android_asset/web_file.html");
		}
	}

	public static final String URL_HELPER = "http://static.example/spider/do_not_delete/task_info/help-android.html";

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.any_easy_question_btn) {
			finish();
		}
	}

	public static void invoke(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HelperActivity.class);
		// No FLAG_ACTIVITY_NEW_TASK is added here, so the caller's context must be able to start
		// an activity as it is.
		context.startActivity(intent);
	}
}
