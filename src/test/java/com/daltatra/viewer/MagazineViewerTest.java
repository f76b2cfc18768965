/*
 * Runs the magazine viewer under Robolectric, starting it from the same intent the download list
 * sends, then drives it only through touches, keys, direct page moves and lifecycle calls. It
 * checks the pages, page elements, saved reading position and error paths. open() copies the
 * sample zip into the app's external files folder once and starts the viewer on it. openMade()
 * instead writes a one-page zip whose page holds the given action XML. Each setup step clears the
 * unpacked copy and records every media player built, so a test can pick a player by its data
 * source. View lookups walk the window's tree depth first, so the indexes passed to onPage count
 * elements in that order.
 */
package com.daltatra.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.spsviewer.ViewerActivity;
import com.telsazo.support.container.ContentInfoManager;
import com.telsazo.theme.DToolbar;
import com.telsazo.theme.standard.ThemeDefaultNaviView;
import com.telsazo.utils.DialogPopupManager;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.action_component.ActionBufferingTracking;
import com.telsazo.viewer.action_component.ActionButton;
import com.telsazo.viewer.action_component.ActionHorizontalScroll;
import com.telsazo.viewer.action_component.ActionImage;
import com.telsazo.viewer.action_component.ActionTracking;
import com.telsazo.viewer.action_component.ActionWeb;
import com.telsazo.viewer.action_hotspot.HotspotChild;
import com.telsazo.viewer.action_media.ActionAudioButton;
import com.telsazo.viewer.action_media.FullScreenMovie;
import com.telsazo.viewer.action_popup.PopupChild;
import com.telsazo.viewer.bookmarks.ThumbVerticalList;

import code.samsung.drm.SDRMManagerUtils;

import viva.reader.start.Drive;
import viva.reader.util.FileUtil;

/**
 * The interactive-magazine jobs, from the intent My downloads sends to DaltaTraActivity for a
 * downloaded item of vmagtype 3, with the sample magazine the stand-in server serves
 * (stubs/server/data/files/interactive/mediastory.zip, sources in stubs/magazine). The viewer needs nothing of
 * the app's Application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineViewerTest {

	/**
	 * Shared by every helper. Each action below is followed by its settle and idle calls before
	 * any assert reads the views or the front activity.
	 */
	private final Drive drive = new Drive();
	/**
	 * Shadows of every MediaPlayer built during the test, filled by the create listener set in
	 * media(). JUnit builds a new test instance per test, so players from other tests never appear
	 * here.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void media() {
		// FileUtil keeps its folders for the whole run: start each test without an unpacked copy
		deleteAll(new File(FileUtil.instance().getDaltaTra(), "mediastory"));
		// Robolectric's players decode nothing: each file plays for two seconds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Keeps each player's shadow as it is built, so the audio test can find the one loaded
		// with the page's sound file.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/**
	 * Deletes a file or folder tree depth first, children before their parent, because File.delete
	 * fails on a folder that is not empty. For a missing path, listFiles gives null and delete
	 * returns false, which is ignored, so calling it on nothing does nothing.
	 */
	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	/**
	 * Copies the packaged sample only when it is absent, so repeated opens in one test reuse the
	 * same zip. The source path is relative to the working directory the tests run from.
	 */
	private File download() throws Exception {
		File zip = new File(Drive.app().getExternalFilesDir(null), "mediastory.zip");
		if (!zip.exists()) {
			Files.copy(new File("stubs/server/data/files/interactive/mediastory.zip").toPath(), zip.toPath());
		}
		return zip;
	}

	/** What the download list does for an interactive magazine: DaltaTraActivity.invoke(context, zip). */
	private Activity open(String zipPath) {
		// The new-task flag is needed because the start comes from the application context, not
		// from an activity.
		Intent intent = new Intent(Drive.app(), DaltaTraActivity.class).putExtra("zipPath", zipPath);
		Drive.app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// Settling and idling let the activity unpack the zip and bring up whatever comes next
		// before front() is read. The result is the viewer on success, or DaltaTraActivity when
		// nothing opened.
		drive.settle();
		drive.idle(0);
		return drive.front();
	}

	/**
	 * Fails the test at once unless the viewer came to the front, so callers get a ViewerActivity
	 * without casting.
	 */
	private ViewerActivity open() throws Exception {
		Activity a = open(download().getAbsolutePath());
		assertTrue("viewer in front: " + a, a instanceof ViewerActivity);
		return (ViewerActivity) a;
	}

	/**
	 * Collects every view of the class in the tree under v, v included, in depth-first pre-order:
	 * a parent before its children, and children in index order.
	 */
	private static <T extends View> List<T> all(View v, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		collect(v, cls, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), cls, out);
			}
		}
	}

	/**
	 * Takes the first match in the whole window. When nothing matches, get(0) throws
	 * IndexOutOfBoundsException, which fails the test.
	 */
	private static <T extends View> T one(Activity a, Class<T> cls) {
		return all(a.getWindow().getDecorView(), cls).get(0);
	}

	/**
	 * The page viewer is reached through the DToolbar found in the window, not by id.
	 */
	private static PageViewer pages(Activity a) {
		return one(a, DToolbar.class).getPageViewer();
	}

	private static <T extends View> T onPage(Activity a, Class<T> cls, int index) {
		// Searches only the page shown now, so index 0 means the first such element of that page
		// in tree order.
		return all(pages(a).getCurrentView(), cls).get(index);
	}

	/** A finger tap on the view, sent through the window. */
	private void tap(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The tap lands on the view's centre in window coordinates and enters at the decor view,
		// so it takes the same dispatch path a finger would.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = a.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event keeps down time t and comes 50 ms later, well under the long-press timeout,
		// so it reads as a short tap.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		drive.settle();
		drive.idle(0);
	}

	/** A finger put down in the middle of the view, moved right by dx in 50 ms and lifted, through the window. */
	private void drag(Activity a, View v, float dx) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = a.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Each of the four moves, 10 ms apart, adds a quarter of dx. With dx 120 the finger passes
		// x+30, x+60, x+90 and x+120, then lifts at x+120 at 50 ms.
		for (int i = 1; i <= 4; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
		drive.settle();
		drive.idle(0);
	}

	/** A one-page magazine of the sample's files whose page holds the given actions, opened from its zip. */
	private ViewerActivity openMade(String name, String actions) throws Exception {
		// Removes an earlier unpacked copy under the same name, so the zip written below is the
		// one the viewer reads.
		deleteAll(new File(FileUtil.instance().getDaltaTra(), name));
		File zip = new File(Drive.app().getExternalFilesDir(null), name + ".zip");
		// The %d in page/p%d.png and thumb/t%d.png is filled with the page number. With beginIndex
		// 1 and one page, the viewer wants page/p1.png and thumb/t1.png, which are among the files
		// copied below.
		String main = "<book><version>4.04</version><info type=\"TYPE_IMAGE\" path=\"page/p%d.png\" numOfPage=\"1\" beginIndex=\"1\" useZoom=\"NO\""
				+ " curl_type=\"CURL_SLIDE\" rotateOrientation=\"NO\" orientation=\"ORIENTATION_PORTRAIT\" width=\"768\" height=\"1024\"/>"
				+ "<action_group idx=\"1\" numOfSwipe=\"0\" slideBlock=\"NO\">" + actions + "</action_group></book>";
		String content = "<content><version>4.041</version><content_info path=\"thumb/t%d.png\" title=\"Made\" year=\"2026\" month=\"12\"/>"
				+ "<chapter_list mode=\"IMAGE\" type=\"PAGE\"><chapter page=\"1\" desc=\"Cover\" show_thumb=\"ALL\" block=\"NO\"/>"
				+ "<page page=\"1\" title=\"One\" desc=\"\"/></chapter_list></content>";
		// Each putNextEntry closes the entry before it, and try-with-resources finishes the
		// archive, so the zip is complete before open() reads it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("main.xml"));
			out.write(main.getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("main_content.xml"));
			out.write(content.getBytes(StandardCharsets.UTF_8));
			// Only these five images are copied from the sample's sources. Actions passed in can
			// point only at them, as the tracking test does with img/slide1.png to img/slide3.png.
			for (String f : new String[] { "page/p1.png", "thumb/t1.png", "img/slide1.png", "img/slide2.png", "img/slide3.png" }) {
				out.putNextEntry(new ZipEntry(f));
				out.write(Files.readAllBytes(new File("stubs/magazine/mediastory", f).toPath()));
			}
		}
		Activity a = open(zip.getAbsolutePath());
		assertTrue("viewer in front: " + a, a instanceof ViewerActivity);
		return (ViewerActivity) a;
	}

	/**
	 * Moves by index rather than by gesture, then idles so the work a page starts on entry has
	 * run: the movie on index 2 or the timer on index 4.
	 */
	private void movePage(Activity a, int index) {
		pages(a).movePage(index);
		drive.idle(1);
	}

	@Test
	public void opensTheDownloadedMagazineAtItsFirstPage() throws Exception {
		ViewerActivity a = open();

		// The unpacked main.xml shows that the zip was extracted under FileUtil's folder. Index 0
		// of the sample holds one image and two buttons.
		assertTrue(new File(FileUtil.instance().getDaltaTra(), "mediastory/main.xml").isFile());
		assertEquals(0, pages(a).getSelectedItemPosition());
		assertTrue(onPage(a, ActionImage.class, 0).isShown());
		assertEquals(2, all(pages(a).getCurrentView(), ActionButton.class).size());
	}

	@Test
	public void pagesThroughAndJumpsFromTheNavigatorStrip() throws Exception {
		ViewerActivity a = open();
		PageViewer pv = pages(a);

		// The key goes straight to the PageViewer rather than through the window, so no focus is
		// needed.
		pv.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		drive.idle(1);
		assertEquals(1, pv.getSelectedItemPosition());

		// a tap on the page shows the navigator, its list button the thumbnail strip
		tap(a, pv.getCurrentView());
		ThemeDefaultNaviView navigator = one(a, ThemeDefaultNaviView.class);
		assertTrue(navigator.isShown());
		// The exact class check skips Button subclasses in the navigator, so only plain Buttons
		// are tapped, and the list button is among them.
		for (Button b : all(navigator, Button.class)) {
			if (b.getClass() == Button.class) {
				tap(a, b);
			}
		}
		ThumbVerticalList strip = one(a, ThumbVerticalList.class);
		assertTrue(strip.isShown());
		// Five thumbnails, one per page of the sample.
		assertEquals(5, strip.getCount());

		// The last visible row is clicked through the list's own item-click path. Its Integer tag
		// is the page index the viewer must then select, and the navigator must hide.
		View last = strip.getChildAt(strip.getChildCount() - 1);
		strip.performItemClick(last, strip.getPositionForView(last), 0);
		drive.idle(0);
		assertEquals(((Integer) last.getTag()).intValue(), pv.getSelectedItemPosition());
		assertFalse(navigator.isShown());
	}

	@Test
	public void pageElementsActOnTheirTaps() throws Exception {
		ViewerActivity a = open();
		PageViewer pv = pages(a);

		// button to a link: the in-viewer web layer, closed by back
		tap(a, onPage(a, ActionButton.class, 1));
		// The web layer sits inside the DToolbar, and the first WebView found there is the one the
		// link button loaded.
		WebView web = all(one(a, DToolbar.class), WebView.class).get(0);
		assertTrue(web.isShown());
		assertEquals("http://203.0.113.10/x1-interface-v5/files/interactive/link.html", shadowOf(web).getLastLoadedUrl());
		// Back closes the web layer first and keeps the viewer in front instead of finishing it.
		a.onBackPressed();
		assertFalse(web.isShown());
		assertSame(a, drive.front());

		// button to page 3 (index 2)
		tap(a, onPage(a, ActionButton.class, 0));
		drive.idle(1);
		assertEquals(2, pv.getSelectedItemPosition());
		drive.back();

		// page 2: the slide holds its three images, the pop-up opens, the hot spot shows its image
		movePage(a, 1);
		ActionHorizontalScroll slide = onPage(a, ActionHorizontalScroll.class, 0);
		assertEquals(3, slide.getCount());
		// Selecting index 2 picks the third slide. Settling lets the list lay out its selected
		// view, whose background must then be set.
		slide.setSelection(2);
		drive.settle();
		// Items are paths under the unpacked copy, so the third one ends in img/slide3.png.
		assertTrue(String.valueOf(slide.getItemAtPosition(2)).endsWith("/mediastory/img/slide3.png"));
		assertNotNull(slide.getSelectedView().getBackground());

		// The pop-up is found before the button tap. The same instance is then checked to be shown
		// and, after a tap on itself, hidden.
		PopupChild popup = onPage(a, PopupChild.class, 0);
		tap(a, onPage(a, ActionButton.class, 0));
		assertTrue(popup.isShown());
		tap(a, popup);
		assertFalse(popup.isShown());

		// The hot spot child starts hidden and is shown by the page's second button.
		HotspotChild spot = onPage(a, HotspotChild.class, 0);
		assertFalse(spot.isShown());
		tap(a, onPage(a, ActionButton.class, 1));
		assertTrue(spot.isShown());

		// page 5: its timer goes back to the first page after five seconds
		movePage(a, 4);
		// The two idles split the page's five-second timer, 2 then 3. After the first the page
		// must still be index 4; after the second the viewer is back at index 0.
		drive.idle(2);
		assertEquals(4, pv.getSelectedItemPosition());
		drive.idle(3);
		assertEquals(0, pv.getSelectedItemPosition());
	}

	@Test
	public void playsTheVideoFullScreenTheAudioAndShowsTheWebElement() throws Exception {
		ViewerActivity a = open();

		movePage(a, 2);
		// Entering index 2 starts the full-screen movie activity by itself, with no tap, and its
		// VideoView must be started on the unpacked movie file.
		assertTrue(drive.front() instanceof FullScreenMovie);
		ShadowVideoView video = shadowOf(one(drive.front(), VideoView.class));
		assertTrue(video.getVideoPath().endsWith("/mediastory/media/movie.mp4"));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Back from the movie returns to the viewer, still on the movie's page.
		drive.back();
		assertSame(a, drive.front());
		assertEquals(2, pages(a).getSelectedItemPosition());

		movePage(a, 3);
		tap(a, onPage(a, ActionAudioButton.class, 0));
		// A DataSource made from the unpacked path equals the one the player was given, so the
		// loop keeps the last recorded player loaded with the sound.
		DataSource sound = DataSource.toDataSource(new File(FileUtil.instance().getDaltaTra(), "mediastory/media/sound.mp3").getPath());
		ShadowMediaPlayer player = null;
		for (ShadowMediaPlayer p : players) {
			if (sound.equals(p.getDataSource())) {
				player = p;
			}
		}
		assertNotNull("the page's audio was loaded", player);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		ActionWeb web = onPage(a, ActionWeb.class, 0);
		// The web element is filled through loadData, not from a URL, so its HTML is read from the
		// shadow's last load data.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<h1>Web element</h1>"));
	}

	@Test
	public void leftAndReturnedToItStartsThePageAgain() throws Exception {
		ViewerActivity a = open();
		movePage(a, 4);
		// as on a device, the viewer is the task in front when it comes back
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = a.getComponentName();
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		// the user leaves the viewer on page 5 and comes back: its timer runs again
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(a);
		instrumentation.callActivityOnResume(a);
		drive.idle(6);
		assertEquals(0, pages(a).getSelectedItemPosition());
	}

	@Test
	public void reopenedItContinuesWhereReadingStopped() throws Exception {
		ViewerActivity a = open();
		movePage(a, 3);
		// Back from index 3 finishes the viewer, which must have written continue.xml in the
		// unpacked folder with page="3", the index it was on.
		drive.back();
		assertTrue(a.isFinishing());
		String saved = new String(Files.readAllBytes(new File(FileUtil.instance().getDaltaTra(), "mediastory/continue.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("page=\"3\""));

		// The second open() reuses the copied zip and the unpacked folder, because deleteAll runs
		// only before each test. The saved position is therefore found, and the new viewer starts
		// at index 3.
		ViewerActivity again = open();
		assertNotSame(a, again);
		assertEquals(3, pages(again).getSelectedItemPosition());
	}

	@Test
	public void aMissingDownloadDoesNotStartTheViewer() throws Exception {
		// The path names a file never written. DaltaTraActivity stays in front and its progress
		// view ends GONE, so no viewer was started.
		Activity a = open(new File(Drive.app().getExternalFilesDir(null), "gone.zip").getAbsolutePath());
		assertTrue(a instanceof DaltaTraActivity);
		assertEquals(View.GONE, a.findViewById(viva.jcwb.R.id.daltatra_progress).getVisibility());
	}

	@Test
	public void aPackageWithoutItsContentShowsTheErrorAndOpensNoPage() throws Exception {
		File zip = new File(Drive.app().getExternalFilesDir(null), "broken.zip");
		// A zip holding only a page image and no main.xml. The viewer still starts but must show
		// the ERROR_NOT_MAIN dialog and build no PageViewer.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("page/p1.png"));
			out.write(new byte[] { 1, 2, 3 });
			out.closeEntry();
		}
		Activity a = open(zip.getAbsolutePath());
		drive.idle(0);
		assertTrue(a instanceof ViewerActivity);
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("ERROR " + DialogPopupManager.ERROR_NOT_MAIN, shadowOf(error).getTitle().toString());
		assertTrue(all(a.getWindow().getDecorView(), PageViewer.class).isEmpty());

		// The dialog's positive button is what finishes the viewer.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		drive.settle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aTrackingWithoutADirectionStepsThroughItsFramesOnADrag() throws Exception {
		// No dir attribute is given, yet a 120 px drag must change the drawable. assertNotSame
		// compares objects, so any new drawable passes, and the drag must not take the viewer out
		// of front.
		ViewerActivity a = openMade("tracking", "<action type=\"ACTION_PRESET\" sub_type=\"PRESET_TRACKING\">"
				+ "<tracking x=\"84\" y=\"200\" width=\"600\" height=\"300\" path=\"img/slide%d.png\" beginIndex=\"1\" numOfImage=\"3\" speed=\"20\" name=\"tracking\"/></action>");
		ActionTracking tracking = onPage(a, ActionTracking.class, 0);
		Object first = tracking.getDrawable();
		assertNotNull(first);

		drag(a, tracking, 120);
		assertNotSame(first, tracking.getDrawable());
		assertSame(a, drive.front());
	}

	/** A buffering tracking of the sample's three slide images, built on the first page and selected. */
	private ActionBufferingTracking buffering(ViewerActivity a, String dir) {
		// Builds the tracking in code: addAttribute sets the keys a tracking element carries, and
		// dir is passed as given, null included. The view is added to the current page before
		// onSelect, so it is in the window when selected.
		ActionBufferingTracking t = new ActionBufferingTracking(a);
		for (String[] kv : new String[][] { { "path", "img/slide%d.png" }, { "beginIndex", "1" }, { "numOfImage", "3" },
				{ "speed", "20" }, { "width", "600" }, { "height", "300" }, { "dir", dir } }) {
			t.addAttribute(kv[0], kv[1]);
		}
		((ViewGroup) pages(a).getCurrentView()).addView(t);
		t.onSelect();
		return t;
	}

	/** One step of a drag straight on the view: the finger put down, moved by dx, dy and lifted. */
	private static void step(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Events go straight to onTouchEvent, bypassing the window and any parent interception.
		// Each step is its own down at (200, 200), one move and an up.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
	}

	/** The frame the tracking shows after each of the steps, as slide numbers (0: none of them). */
	private String frames(ActionBufferingTracking t, int steps, float dx, float dy) {
		// Each step's frame is compared with slide 3, then 2, then 1 using Bitmap.sameAs, so each
		// digit is the highest slide whose pixels equal the drawable's, or 0 when none do. The
		// result has one digit per step, for example "23123" for five steps.
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < steps; i++) {
			step(t, dx, dy);
			drive.idle(0);
			// The drawable must be a BitmapDrawable; any other type fails the test with
			// ClassCastException.
			Bitmap b = ((BitmapDrawable) t.getDrawable()).getBitmap();
			int n = 3;
			while (n > 0 && !b.sameAs(BitmapFactory.decodeFile(String.format(t.getPath(), n)))) {
				n--;
			}
			shown.append(n);
		}
		return shown.toString();
	}

	@Test
	public void aBufferingTrackingWithoutADirectionStepsOnADrag() throws Exception {
		ActionBufferingTracking t = buffering(open(), null);
		drive.idle(0);
		// With no direction, a single 40 px step right must move to slide 2.
		assertEquals("2", frames(t, 1, 40, 0));
	}

	@Test
	public void aBufferingTrackingDraggedRightShowsItsFramesInTurn() throws Exception {
		ActionBufferingTracking t = buffering(open(), "DIR_LR");
		drive.idle(0);
		// Each 40 px step right advances one frame and wraps after the last: 2, 3, then back to 1,
		// 2, 3.
		assertEquals("23123", frames(t, 5, 40, 0));
	}

	@Test
	public void aBufferingTrackingDraggedUpShowsItsFramesInTurn() throws Exception {
		ActionBufferingTracking t = buffering(open(), "DIR_UD");
		drive.idle(0);
		// An upward drag (negative dy) under DIR_UD gives the same order as a right drag under
		// DIR_LR.
		assertEquals("23123", frames(t, 5, 0, -40));
	}

	@Test
	public void aBufferingTrackingDraggedBeforeItsFramesLoadDoesNotCrash() throws Exception {
		ActionBufferingTracking t = buffering(open(), "DIR_LR");
		// The step comes before any idle, while frames may not have loaded. After idling, the
		// tracking must still hold a drawable.
		step(t, 40, 0);
		drive.idle(0);
		assertNotNull(t.getDrawable());
	}

	@Test
	public void aBufferingTrackingNumberedFromZeroShowsItsFramesInTurn() throws Exception {
		ViewerActivity a = open();
		File img = new File(FileUtil.instance().getDaltaTra(), "mediastory/img");
		// frame 0 is a copy of slide 3, so it reads as 3 below
		Files.copy(new File(img, "slide3.png").toPath(), new File(img, "slide0.png").toPath());
		ActionBufferingTracking t = buffering(a, "DIR_LR");
		// Setting beginIndex 0 and calling onSelect again makes the frames slide0, slide1 and
		// slide2. Since slide0 reads as 3, five steps give slide1, slide2, slide0, slide1, slide2,
		// which is "12312".
		t.addAttribute("beginIndex", "0");
		t.onSelect();
		drive.idle(0);
		assertEquals("12312", frames(t, 5, 40, 0));
	}

	@Test
	public void aKeyframeTrackInHalfSecondsKeepsItsTimes() throws Exception {
		ActionAnimation animation = new ActionAnimation(Drive.app());
		// Frame times are in seconds: frames at 0.5 and 2 give a translation that starts at 500 ms
		// and lasts 2000 - 500 = 1500 ms.
		animation.makeKeyframe("transform.translation.y", false, 0, 0);
		animation.makeFrame(0.5f, 0);
		animation.makeFrame(2f, 100);
		Animation move = ((AnimationSet) animation.getAnimation(new View(Drive.app()), 100, 100)).getAnimations().get(0);
		assertEquals(500, move.getStartOffset());
		assertEquals(1500, move.getDuration());
	}

	@Test
	public void aContentListThatCannotBeFetchedReportsTheError() throws Exception {
		final List<String> told = new ArrayList<String>();
		ContentInfoManager manager = new ContentInfoManager(Drive.app());
		// nothing listens on port 1: the connection is refused
		manager.downloadFile(new ContentInfoManager.OnDownListener() {
			public void onError(int errorMessage) { told.add("error " + errorMessage); }
			public void onEnd(ContentInfoManager m) { told.add("end"); }
			public void onStart() { }
		}, "http://127.0.0.1:1/contents.txt");
		drive.idle(0);
		// Exactly one callback must arrive, onError with -1 and no onEnd, and the manager's
		// mErrorCode must hold the same code.
		assertEquals(Collections.singletonList("error -1"), told);
		assertEquals(-1, manager.mErrorCode);
	}

	@Test
	public void anEncodedUrlKeepsItsSchemePortAndQuery() {
		// A URL with nothing to encode comes back unchanged. In the second URL only the space in
		// the path becomes %20, while the scheme, port and the query's ?, & and = are kept.
		assertEquals("http://203.0.113.10/files/a.zip", SDRMManagerUtils.safeUrlEncoder("http://203.0.113.10/files/a.zip"));
		assertEquals("https://203.0.113.10:8443/files/new%20issue.zip?id=7&v=2",
				SDRMManagerUtils.safeUrlEncoder("https://203.0.113.10:8443/files/new issue.zip?id=7&v=2"));
	}
}
