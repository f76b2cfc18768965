/*
 * Bridges JavaScript calls from an article page to native screens. A video address opens the video
 * player. A URL opens either a system view intent, for an http link ending in .apk, or the in-app
 * web screen. The id and source setters only store values on the handler.
 */
package viva.reader.article;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import viva.reader.activity.VideoActivity;
import viva.reader.activity.WebActivity;

public class ArticleJsHandler {
	private Activity mActivity;
	private String mArticleId;
	private String source;

	public ArticleJsHandler(Activity activity) {
		mActivity = activity;
	}

	public void setmArticleId(String id) {
		this.mArticleId = id;
	}

	public void setSource(String source) {
		this.source = source;
	}

	//JS端传过来的视频地址
	@JavascriptInterface
	public void v5_video(String value, String keyWord, String adId) {
		VideoActivity.invoke(mActivity, value);
	}

	@JavascriptInterface
	public void open_url(String url) {
		// Both checks must pass. An https link ending in .apk fails isHttpUrl, so it goes to
		// WebActivity like any other page.
		if(url.endsWith(".apk") && (URLUtil.isHttpUrl(url))){
			Intent mintent = new Intent(android.content.Intent.ACTION_VIEW);      

			mintent.setData(Uri.parse(url));       
			 
			mActivity.startActivity(mintent);     
		 
		} else {
			WebActivity.invoke(mActivity, url, null);
		}
	}

}
