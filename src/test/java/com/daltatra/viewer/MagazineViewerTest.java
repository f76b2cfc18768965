package com.daltatra.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.spsviewer.ViewerActivity;
import com.telsazo.theme.DToolbar;

import android.widget.Button;

import com.telsazo.theme.standard.ThemeDefaultNaviView;
import com.telsazo.viewer.action_component.ActionButton;
import com.telsazo.viewer.action_component.ActionImage;
import com.telsazo.viewer.bookmarks.ThumbVerticalList;

import viva.reader.start.Drive;
import viva.reader.util.FileUtil;

/**
 * The interactive-magazine jobs, from the intent My downloads sends to DaltaTraActivity with the sample
 * magazine the stand-in server serves (stubs/server/data/files/interactive/mediastory.zip).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineViewerTest {

	private final Drive drive = new Drive();

	/** What DownloadListAdapter does for a downloaded item of vmagtype 3: DaltaTraActivity.invoke(ctx, zip). */
	private ViewerActivity open() throws Exception {
		File zip = new File(Drive.app().getExternalFilesDir(null), "mediastory.zip");
		if (!zip.exists()) {
			Files.copy(new File("stubs/server/data/files/interactive/mediastory.zip").toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Intent intent = new Intent(Drive.app(), DaltaTraActivity.class).putExtra("zipPath", zip.getAbsolutePath());
		Drive.app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		drive.settle();
		drive.idle(0);
		assertTrue("viewer in front: " + drive.front(), drive.front() instanceof ViewerActivity);
		return (ViewerActivity) drive.front();
	}

	private static <T extends View> List<T> all(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), cls, out);
			}
		}
		return out;
	}

	private static <T extends View> List<T> all(View v, Class<T> cls) {
		return all(v, cls, new ArrayList<T>());
	}

	private static DToolbar toolbar(Activity a) {
		return all(a.getWindow().getDecorView(), DToolbar.class).get(0);
	}

	private static PageViewer pages(Activity a) {
		return toolbar(a).getPageViewer();
	}

	/** A finger tap on the view, sent through the window like a user's. */
	private void tap(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = a.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		drive.settle();
		drive.idle(0);
	}

	/** A quick finger swipe from right to left across the view. */
	private void swipe(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float y = at[1] + v.getHeight() / 2f, x0 = at[0] + v.getWidth() * 0.9f, x1 = at[0] + v.getWidth() * 0.1f;
		long t = SystemClock.uptimeMillis();
		View root = a.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
		drive.settle();
		drive.idle(0);
	}

	@Test
	public void opensTheDownloadedMagazineAtItsFirstPage() throws Exception {
		ViewerActivity a = open();
		File root = new File(FileUtil.instance().getDaltaTra(), "mediastory");
		assertTrue(new File(root, "main.xml").isFile());
		assertEquals(0, pages(a).getSelectedItemPosition());
		View page = pages(a).getCurrentView();
		assertEquals(1, all(page, ActionImage.class).size());
		assertEquals(2, all(page, ActionButton.class).size());
		drive.shot("viewer_page1");
	}

	@Test
	public void explore2() throws Exception {
		ViewerActivity a = open();
		PageViewer pv = pages(a);
		List<ActionButton> btns = all(pv.getCurrentView(), ActionButton.class);
		tap(a, btns.get(1));
		View web = (View) toolbar(a).getChildAt(1);
		System.out.println("after link: pos=" + pv.getSelectedItemPosition() + " weblayout=" + all(toolbar(a), android.webkit.WebView.class).get(0).isShown() + " url=" + shadowOf(all(toolbar(a), android.webkit.WebView.class).get(0)).getLastLoadedUrl());
		drive.shot("viewer_link");
		a.onBackPressed(); drive.settle();
		System.out.println("after back: front=" + drive.front() + " webshown=" + all(toolbar(a), android.webkit.WebView.class).get(0).isShown());
		tap(a, btns.get(0));
		System.out.println("after page3 btn: pos=" + pv.getSelectedItemPosition() + " front=" + drive.front());
		if (drive.front() != a) { System.out.println("movie extra=" + drive.front().getIntent().getStringExtra("VIDEO_PLAY_FILE")); drive.shot("viewer_movie"); drive.back(); }
		System.out.println("back: front=" + drive.front() + " pos=" + pv.getSelectedItemPosition());
		// page 2
		pv.movePage(1); drive.idle(1);
		View page = pv.getCurrentView();
		com.telsazo.viewer.action_component.ActionHorizontalScroll slide = all(page, com.telsazo.viewer.action_component.ActionHorizontalScroll.class).get(0);
		System.out.println("slide sel=" + slide.getSelectedItemPosition() + " count=" + slide.getCount());
		swipe(a, slide); drive.idle(1);
		System.out.println("slide sel=" + slide.getSelectedItemPosition() + " page=" + pv.getSelectedItemPosition());
		dump(pv, "");
		drive.shot("viewer_p2");
		for (ActionButton b : all(pv.getCurrentView(), ActionButton.class)) System.out.println("btn " + b.isShown() + " " + b.getLeft()+","+b.getTop());
		// page 4
		pv.movePage(3); drive.idle(1);
		dump(pv.getCurrentView(), "");
		drive.shot("viewer_p4");
		pv.movePage(4); drive.idle(1);
		System.out.println("p5 pos=" + pv.getSelectedItemPosition());
		drive.idle(6);
		System.out.println("after timer pos=" + pv.getSelectedItemPosition());
	}

	static void dump(View v, String indent) {
		System.out.println(indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " shown=" + v.isShown() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
		}
	}
}
