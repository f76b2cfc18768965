/*
 * Builds an article ShareModel, shows ShareMenuFragment on a BaseFragmentActivity host, taps one
 * target view by name and waits until the back end's share counts grow. Each SDK class keeps the
 * requests it was given in a SENT list, and last() reads the newest. The targets checked are
 * WeChat session and timeline, Sina Weibo, QQ, QZone, Tencent Weibo, email and the clipboard.
 */
package viva.reader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.Tencent;

import standin.Store;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.start.Drive;

/**
 * Job: share an article from the app's share menu to every target; each share is reported done by the SDK
 * stand-in and reported to the back end (reportshare.json on the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
	/**
	 * The link every target must receive unchanged.
	 */
	private static final String LINK = "http://203.0.113.10/x1-interface-v5/vhtml/share.vhtml?id=42";
	private Drive drive;
	private FragmentActivity host;
	/**
	 * Set only by the thumbnail test before share(); share() copies it into each model.
	 */
	private String picPath = "";

	@Before
	public void start() {
		Drive.startServer();
		drive = new Drive();
		drive.launch(null);
		drive.idle(0);
		// The host's fragment manager shows the menu and its clipboard service is read after
		// copy_line.
		host = (FragmentActivity) drive.launch(BaseFragmentActivity.class.getName());
	}

	@Test
	public void shareToEachTargetIsDoneAndReported() {
		share("wx");
		SendMessageToWX.Req wx = (SendMessageToWX.Req) last(WXAPIFactory.SENT);
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		assertEquals(LINK, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		share("wx_friend");
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) last(WXAPIFactory.SENT)).scene);
		share("sina_weibo");
		assertTrue(last(WeiboShareSDK.SENT).toString().contains(LINK));
		assertTrue(last(WeiboShareSDK.SENT) instanceof SendMultiMessageToWeiboRequest);
		share("qq_friend");
		assertTrue(last(Tencent.SENT).startsWith("qq ") && last(Tencent.SENT).contains(LINK));
		share("qq_zone");
		assertTrue(last(Tencent.SENT).startsWith("qzone ") && last(Tencent.SENT).contains(LINK));
		share("tencent_weibo");
		assertTrue(last(Weibo.SENT).contains(LINK));
		// Email is checked only through the back-end report that share() waits for.
		share("email");
		share("copy_line");
		ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(LINK, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** A local picture already of the thumbnail's size (150x150) goes to WeChat as the thumbnail. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wxShareOfAPictureOfThumbnailSizeSendsIt() throws Exception {
		// With native graphics mode the 150x150 PNG is encoded and read back by Robolectric's
		// native graphics, so its bytes are real.
		java.io.File pic = new java.io.File(host.getFilesDir(), "pic150.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
			Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		picPath = pic.getPath();
		share("wx");
		assertNotNull(((SendMessageToWX.Req) last(WXAPIFactory.SENT)).message.thumbData);
	}

	/** Opens the share menu for the article as the article screen does, taps the target, waits for the report. */
	private void share(String target) {
		ShareModel model = new ShareModel(ShareModel.SHARE_TYPE_ARTICLE);
		model.title = "分享的文章";
		model.content = "文章摘要";
		model.link = LINK;
		model.picPath = picPath;
		model.setId("42");
		model.setType("1");
		ShareMenuFragment.newInstance(model, ArticleActivity.TAG).show(host.getSupportFragmentManager());
		drive.settle();
		// Counted after the menu has settled, so only the report caused by this tap can raise the
		// total.
		int before = shares();
		drive.tap(target);
		drive.idle(0);
		// Waits up to 5000 ms, idling the main looper so the report's callback can run; the loop
		// ends as soon as the total rises.
		long until = System.currentTimeMillis() + 5000;
		while (shares() <= before && System.currentTimeMillis() < until) {
			drive.idle(0);
		}
		assertTrue(target + " reported to the back end", shares() > before);
	}

	private static int shares() {
		int n = 0;
		// Sums every counter in the "shares" map: entries 2 and 1 give 3, so a rise of one under
		// any key raises the total.
		for (JsonElement e : Store.get().map("shares").values()) {
			n += e.getAsInt();
		}
		return n;
	}

	private static <T> T last(java.util.List<T> list) {
		// Reads size and element under the list's own lock so an append under that lock can't slip
		// between them; an empty list throws IndexOutOfBoundsException.
		synchronized (list) {
			return list.get(list.size() - 1);
		}
	}
}
