/*
 * A web view page element that is set up from named string attributes and loads its content when
 * the page is selected. On selection it places itself inside its RelativeLayout parent using the
 * stored x, y, width and height. It then either reads a local file whose path is built from the
 * viewer root folder, mUrl and a fixed tail, and shows its text as HTML, or loads mUrl directly as
 * an address. Attributes must be set through addAttribute or setSize before onSelect runs, since
 * onSelect reads them then.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class ActionWeb extends WebView implements ActionGroup {
	private static final String TAG = "ActionWeb";

	/**
	 * Each field starts at -1 until addAttribute or setSize sets it.
	 */
	private String mUrl = null;
	private float mX = -1;
	private float mY = -1;
	private int mWidth = -1;
	private int mHeight = -1;
	private String mLoadingIcon = "LOADING_ICON_WHITE";
	private boolean mScalesPageToFit = false;
	private boolean mLocal = false;
	private boolean mAlpha = false;	
	
	public ActionWeb(Context context) {
		super(context);
		this.clearHistory();
		this.removeAllViews();
		WebSettings webSetting = getSettings();
		webSetting.setJavaScriptEnabled(true);
		// The client below keeps links that are followed inside this view rather than handing them
		// off.
		setWebViewClient(new DraptWebViewClient());
	}

	@Override
	public void onReady() {

	}

	@Override
	public void onSelect() {
		// The cast assumes the view was added to a RelativeLayout; any other parent throws
		// ClassCastException here, outside the try.
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) this.getLayoutParams();
		try {
			// An unset width or height stays -1, which equals MATCH_PARENT, so that side fills the
			// parent; an unset x or y gives a margin of -1.
			layoutParam.width = getActionWidth();
			layoutParam.height = getActionHeight();
			layoutParam.leftMargin = (int) getActionX();
			layoutParam.topMargin = (int) getActionY();
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		this.setLayoutParams(layoutParam);

		if (isLocal()) {
			String ROOT_FOLDER = ViewerInfo.ROOT_FOLDER;
			String FILE_TAIL = ViewerInfo.FILE_TAIL;
			// In local mode mUrl is a name placed between the root folder and the file tail, not a
			// full address.
			String path = ROOT_FOLDER + mUrl + FILE_TAIL;
			File file = new File(path);
			if (file.exists()) {
				BufferedInputStream bos = null;
				try {
					FileInputStream fis = new FileInputStream(file);
					bos = new BufferedInputStream(fis);
					// For a file stream, available() gives the bytes left in the file, so the
					// buffer holds the whole file.
					int len = bos.available();
					byte[] datas = new byte[len];
					int pos = 0;
					while (true) {
						// Once pos reaches len, a read of length 0 returns 0 and ends the loop;
						// end of file returns -1 and also ends it.
						int rc = bos.read(datas, pos, len - pos);
						if (rc > 0)
							pos += rc;
						else
							break;
					}
					// The bytes are decoded with the platform default charset, while loadData is
					// told the text is UTF-8.
					String con = new String(datas);
					loadData(con, "text/html", "UTF-8");

				} catch (Exception e) {
					MSLog.e(TAG, e);
				} finally {
					// Closing the buffered stream also closes the FileInputStream it wraps.
					if (bos != null) {
						try {
							bos.close();
						} catch (Exception e) {
							MSLog.e(TAG, e);
						}
					}
				}
			}
		} else {
			loadUrl(mUrl);
		}
	}

	@Override
	public void onDestroy() {
		this.clearHistory();
		this.clearView();
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void addAttribute(String name, String value) {

		if (name.equalsIgnoreCase("url")) {
			mUrl = value;
		} else if (name.equalsIgnoreCase("x")) {
			// The value is cut to a whole number, so "12.7" is stored as 12.0.
			mX = (int) Utils.parseFloat(value);
		} else if (name.equalsIgnoreCase("y")) {
			mY = (int) Utils.parseFloat(value);
		} else if (name.equalsIgnoreCase("width")) {
			mWidth = (int) Utils.parseFloat(value);
		} else if (name.equalsIgnoreCase("height")) {
			mHeight = (int) Utils.parseFloat(value);
		} else if (name.equalsIgnoreCase("loadingIcon")) {
			mLoadingIcon = value;
		} else if (name.equalsIgnoreCase("scalesPageToFit")) {
			mScalesPageToFit = TagUtils.getBooleanTag(name, value);
		} else if (name.equalsIgnoreCase("local")) {
			mLocal = TagUtils.getBooleanTag(name, value);
		} else if (name.equalsIgnoreCase("alpha")) {
			mAlpha = TagUtils.getBooleanTag(name, value);
		}
	}

	public boolean isLocal() {
		return mLocal;
	}

	@Override
	public void setActionAnimation(ActionAnimation animation) {

	}
	
	@Override
	public void setHideAnimation(ActionAnimation animation) {
	}

	@Override
	public int getActionWidth() {
		return mWidth;
	}

	@Override
	public int getActionHeight() {
		return mHeight;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public float getActionX() {
		return mX;
	}

	@Override
	public float getActionY() {

		return mY;
	}
	
	@Override
	public int getValue(int type) {
		return 0;
	}

	@Override
    public void setSize(Size size) {
		// These values replace any width and height set by attributes, and onSelect will use them.
		mWidth = size.Width ;
		mHeight = size.Height;
    }

	private class DraptWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView does not handle the address itself, so every
			// followed link loads here through loadUrl.
			view.loadUrl(url);
			return true;
		}
	}
}
