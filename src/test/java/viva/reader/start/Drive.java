/*
 * Keeps its own back stack of activity controllers and a map of service controllers by class name,
 * and ends every user action in settle(), which drains the main looper, turns the intents the app
 * started into controllers, and pops finished activities so that the one below gets the result and
 * resumes. Views are looked up across all shown window roots read from WindowManagerGlobal, the
 * top window first, by id name and then by visible text. idle() repeats settle() until both thread
 * pools and the looper have been quiet for 400 ms. frames() draws every window frame by frame so
 * that animations end before touch(), which refuses any view that fault() reports. startServer()
 * has to run before anything makes a TLS default, because it installs the trust store and proxy
 * properties for the whole JVM.
 */
package viva.reader.start;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import viva.reader.activity.TabHome;

/**
 * Drives the app under Robolectric as a user would: starts the stand-in server (when its class is on the
 * classpath) behind the JVM proxy settings, launches the launcher activity, follows the activities and services
 * that the app starts, and taps, types, goes back, waits and takes screenshots. The start runner and the job
 * tests both go through it.
 */
public class Drive {

	/**
	 * The activities in start order, the last one in front: start() pushes, close() removes, and
	 * front() reads the top.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * One controller per service class name, so a second start of the same service gets
	 * onStartCommand again without a new onCreate.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * The toast count at the last report(), so that only a toast shown after it gets printed.
	 */
	private int toasts;

	/**
	 * Starts the stand-in server in this JVM and points http(s).proxyHost/http(s).proxyPort at it, trusting its
	 * HTTPS certificate; -1 without one.
	 */
	public static int startServer() {
		try {
			// Loaded by name, so without the class on the classpath the ClassNotFoundException
			// gives -1 before any property is set.
			Class<?> server = Class.forName("standin.StandInServer");
			// the client trusts the stand-in's certificate, set before any TLS default is made: the default context
			// (HttpsURLConnection) and javax.net.ssl.trustStore for code that makes its own context with the
			// default trust managers (NetHelper.getHttpsConnection)
			String store = (String) server.getMethod("trustStore").invoke(null);
			String password = (String) server.getField("TRUST_PASSWORD").get(null);
			System.setProperty("javax.net.ssl.trustStore", store);
			System.setProperty("javax.net.ssl.trustStorePassword", password);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			// The same store also goes into an SSLContext made the JVM default and into
			// HttpsURLConnection's socket factory, since the system properties alone are read only
			// when the default context is first built.
			java.security.KeyStore trusted = java.security.KeyStore.getInstance("PKCS12");
			try (java.io.InputStream in = new java.io.FileInputStream(store)) {
				trusted.load(in, password.toCharArray());
			}
			javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
			tls.init(null, tmf.getTrustManagers(), null);
			javax.net.ssl.SSLContext.setDefault(tls);
			javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
			// start() gives the plain HTTP port, which is also what this method returns; the HTTPS
			// proxy port comes from httpsPort().
			int port = (Integer) server.getMethod("start").invoke(null);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			// HTTPS goes to it too (CONNECT), so that no request leaves this machine
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(server.getMethod("httpsPort").invoke(null)));
			// Empty, so that no host, localhost included, bypasses the proxy.
			System.setProperty("http.nonProxyHosts", "");
			return port;
		} catch (ClassNotFoundException e) {
			return -1;
		} catch (Exception e) {
			// Any other failure, such as a missing method or an unreadable store, stops the test
			// with the cause wrapped.
			throw new RuntimeException(e);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the named activity, or the manifest's launcher when className is null. */
	public Activity launch(String className) {
		Intent intent;
		// With no name, the package manager's launch intent picks the manifest's MAIN/LAUNCHER
		// activity.
		if (className == null) {
			intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		} else {
			intent = new Intent().setClassName(app(), className);
		}
		return start(intent);
	}

	/** Launches the activity that the intent names, as the app would start it. */
	public Activity open(Intent intent) {
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) {
		// An explicit component names the class directly; an implicit intent is resolved through
		// the package manager.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			// When nothing resolves, the intent is logged and dropped, and the current front
			// activity is returned unchanged.
			if (info == null || info.activityInfo == null) {
				System.out.println("[drive] no activity for " + intent);
				return front();
			}
			name = info.activityInfo.name;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			// as on a device, the activity in front pauses for the new one (an ActivityGroup pauses its tab with it)
			if (front() != null && front().isResumed()) {
				stack.get(stack.size() - 1).pause();
			}
			// The intent goes to the controller, so getIntent() in the new activity returns what
			// the app sent.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			stack.add(controller);
			// setup() runs create, start, postCreate, resume and visible, so the new activity is
			// resumed and on top before settle().
			controller.setup();
		} catch (ClassNotFoundException e) {
			// A class that the intent names but the test build lacks is logged and skipped, and
			// the stack stays as it was.
			System.out.println("[drive] activity not in the build: " + name);
		}
		// Runs whatever the new activity started while it came up; that can push further
		// activities, so the returned front may not be the one named.
		settle();
		return front();
	}

	public Activity front() {
		// null while no activity is on the stack.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Launcher → first-run guide (when it shows), paged to its last page and tapped → TabHome. */
	public TabHome startHome() {
		launch(null);
		idle(0);
		// When the guide is not shown, find gives null and the instanceof check goes straight on
		// to toHome().
		View pager = find("fragment_gradence_gift_pager");
		if (pager instanceof ViewPager) {
			((ViewPager) pager).setCurrentItem(((ViewPager) pager).getAdapter().getCount() - 1, false);
			settle();
			tap("gradence_last_item_imageview");
		}
		return toHome();
	}

	/** Waits for TabHome; the interstitial ad that a start with a network shows over it is closed with back. */
	public TabHome toHome() {
		// Six rounds at most, each moving the looper one second on, so TabHome has to come up
		// within about six seconds of looper time.
		for (int i = 0; i < 6 && !(front() instanceof TabHome); i++) {
			idle(1);
			// Matched by the end of the class name, because the ad activity's class is not
			// referenced here.
			if (front() != null && front().getClass().getName().endsWith("AdInterActivity")) {
				back();
			}
		}
		if (!(front() instanceof TabHome)) {
			throw new AssertionError("front: " + front());
		}
		return (TabHome) front();
	}

	/** From TabHome: + (the channel editor) → its search box → the keyword → 搜索. */
	public void search(String keyword) {
		tap("+");
		tap("mag_search_tv");
		// Lets the search activity come up before its input field is looked up.
		idle(0);
		type("search_activity_inputkeyword", keyword);
		tap("search_activity_search");
		idle(0);
	}

	/** From TabHome: a brand found by the keyword → its page → 查看更多, the footer of its issue rows: its issue list. */
	public void issueList(String keyword, String brand) {
		search(keyword);
		tap(brand);
		idle(1);
		tap("查看更多");
		idle(1);
	}

	/** Runs what is due: the main looper, started activities and services, finished activities. */
	public void settle() {
		// At most 50 rounds, so an app that keeps starting activities cannot hang the test; a
		// round without a change returns at once.
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			Intent next;
			// All queued services run before the next activity, because a service may itself start
			// one; start() settles in turn, so activities started in a chain are handled inside
			// that nested call.
			while ((next = shadowOf(app()).getNextStartedService()) != null) {
				runService(next);
				changed = true;
			}
			if ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				start(next);
				changed = true;
			}
			// Walked from the top down, so removing an index does not shift the ones still to be
			// checked.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing() || a.isDestroyed()) {
					close(i);
					changed = true;
				}
			}
			if (!changed) {
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
			// An implicit intent that no service resolves is dropped without a log.
			if (info == null) {
				return;
			}
			name = info.serviceInfo.name;
		}
		try {
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				// create() runs only for a new controller; later starts of the same class reuse
				// it.
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			// Every start delivers onStartCommand with flags 0 and start id 1, the same id each
			// time.
			controller.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			System.out.println("[drive] service not in the build: " + name);
		}
	}

	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		// null when that service was never started through settle().
		return controller == null ? null : cls.cast(controller.get());
	}

	private void close(int index) {
		ActivityController<? extends Activity> controller = stack.remove(index);
		Activity child = controller.get();
		System.out.println("[drive] finished: " + child.getClass().getName());
		// An activity that has already been destroyed only leaves the stack; any other goes
		// through pause (when resumed), stop and destroy.
		if (!child.isDestroyed()) {
			(child.isResumed() ? controller.pause() : controller).stop().destroy();
		}
		// Only when the removed activity was the top one and another lies below it: that one gets
		// the result and comes back through restart and resume, as on a device.
		if (index > 0 && index == stack.size()) {
			ActivityController<? extends Activity> parent = stack.get(index - 1);
			try {
				shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
			} catch (RuntimeException notForResult) {
				// started without a result wanted
			}
			parent.restart().resume();
		}
	}

	/** Runs the main looper and waits for the background tasks; seconds &gt; 0 also lets that much time pass. */
	public void idle(double seconds) {
		// Milliseconds in a row with both pools and the looper idle; 400 of them, eight 50 ms
		// polls, means done.
		long quiet = 0;
		// A wall-clock cap of 20 s, after which the method goes on even if work is still running.
		long until = System.currentTimeMillis() + 20000;
		while (quiet < 400 && System.currentTimeMillis() < until) {
			settle();
			// Android's pool and the app's own (AppUtil.startTask)
			ThreadPoolState pool = ThreadPoolState.of(AsyncTask.THREAD_POOL_EXECUTOR);
			if (pool.busy() || ThreadPoolState.of(viva.reader.util.AppUtil.THREAD_POOL_EXECUTOR).busy() || !shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet = 0;
			} else {
				quiet += 50;
			}
			sleep(50);
		}
		if (seconds > 0) {
			// Moves the looper's clock on and runs the tasks that fall due in that span; idle(1.5)
			// runs what is posted up to 1500 ms ahead.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
			// and what that time started
			idle(0);
		}
	}

	/**
	 * Whether an executor has a running or a queued task; an executor that is not a
	 * ThreadPoolExecutor always counts as idle.
	 */
	private static class ThreadPoolState {
		final boolean busy;

		ThreadPoolState(boolean busy) {
			this.busy = busy;
		}

		static ThreadPoolState of(java.util.concurrent.Executor executor) {
			if (executor instanceof java.util.concurrent.ThreadPoolExecutor) {
				java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) executor;
				return new ThreadPoolState(pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
			}
			return new ThreadPoolState(false);
		}

		boolean busy() {
			return busy;
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that the caller can still see it; the wait only ends
			// early.
			Thread.currentThread().interrupt();
		}
	}

	/** The root views of every window, the top one last. */
	@SuppressWarnings("unchecked")
	public static List<View> windows() {
		try {
			// The window manager's list of root views, read by reflection because it is not
			// public; windows come in the order they were added, so a dialog or popup follows the
			// activity under it.
			Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
			views.setAccessible(true);
			List<View> all = new ArrayList<View>();
			for (View v : (List<View>) views.get(WindowManagerGlobal.getInstance())) {
				// Hidden roots are left out, so every lookup built on this list sees only shown
				// windows.
				if (v.isShown()) {
					all.add(v);
				}
			}
			return all;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Finds a shown view by its id name, else by its visible text, in the top window first. */
	public static View find(String what) {
		return find(what, 1);
	}

	/** The n-th (from 1) shown view with that id name, else that visible text, the top window first; null without one. */
	public static View find(String what, int n) {
		// getIdentifier gives 0 when no id has that name, and the text is then the only match.
		int id = app().getResources().getIdentifier(what, "id", app().getPackageName());
		List<View> roots = windows();
		List<View> found = new ArrayList<View>();
		// Stops after the first window that brings the count to n; within a window, id matches are
		// added before text matches.
		for (int i = roots.size() - 1; i >= 0 && found.size() < n; i--) {
			if (id != 0) {
				all(roots.get(i), id, null, found);
			}
			all(roots.get(i), 0, what, found);
		}
		// With n = 2 and one match, null.
		return found.size() < n ? null : found.get(n - 1);
	}

	/** A shown view by its id name, the top window first, also inside the tab activities; fails without one. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(String name) {
		// Unlike find, there is no text fallback and no n: the first match in child order in the
		// highest window wins.
		int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = byId(roots.get(i), id);
			if (v != null) {
				return (T) v;
			}
		}
		throw new AssertionError("no view " + name);
	}

	/** Like findViewById, but also inside the windows of embedded activities (the tabs of TabHome). */
	private static View byId(View v, int id) {
		// A hidden view hides its whole subtree, so the search stops there.
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = byId(g.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Adds the shown views with the id (id != 0), else with the text, in the order drawn. */
	private static void all(View v, int id, String text, List<View> out) {
		if (!v.isShown()) {
			return;
		}
		// Text is compared after trim, so a label with padding spaces still matches the given
		// text.
		if (id != 0 ? v.getId() == id : v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				all(g.getChildAt(i), id, text, out);
			}
		}
	}

	public void tap(String what) {
		tap(what, 1);
	}

	/** Taps the n-th such view: the nearest click listener, else the list item it stands in, else the nearest clickable parent. */
	public void tap(String what, int n) {
		View v = find(what, n);
		if (v == null) {
			throw new AssertionError("nothing to tap: " + what + (n > 1 ? " " + n : ""));
		}
		View target = v;
		// Walks up from the found view and stops at the first of: a view with a click listener, a
		// row of an AdapterView, or a clickable view.
		while (target != null) {
			if (target.hasOnClickListeners()) {
				target.performClick();
				break;
			}
			if (target.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) target.getParent();
				// performItemClick goes to the list's item click listener with the row's adapter
				// position and id.
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				break;
			}
			if (target.isClickable() || target.hasOnClickListeners()) {
				target.performClick();
				break;
			}
			target = target.getParent() instanceof View ? (View) target.getParent() : null;
		}
		// Reached only when the walk ran out of parents with no handler; the found view is clicked
		// anyway.
		if (target == null) {
			v.performClick();
		}
		settle();
	}

	public void type(String id, String text) {
		View v = find(id);
		if (!(v instanceof EditText)) {
			throw new AssertionError("no field: " + id);
		}
		// Focus comes first so that focus listeners run as after a user's tap; setText then fires
		// the text watchers.
		v.requestFocus();
		((EditText) v).setText(text);
		settle();
	}

	/** Swipes a pager to its next page. */
	public void swipe(String id) {
		View v = find(id);
		if (!(v instanceof android.support.v4.view.ViewPager)) {
			throw new AssertionError("no pager: " + id);
		}
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
		// One index on; ViewPager clamps an index past the last page, so on the last page it stays
		// there.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		settle();
	}

	/** Scrolls a list or grid, or a scroll view (the RecyclerView stand-in is one), by its height: the next screenful. */
	public void scroll(String id) {
		View v = find(id);
		// a finger on the screen puts the window in touch mode, where a list keeps no selection to scroll back to
		if (v != null && !v.isInTouchMode()) {
			// Switched through the view's ViewRootImpl, so the whole window goes into touch mode,
			// as after a finger's touch.
			v.getViewRootImpl().touchModeChanged(true);
			settle();
		}
		if (v instanceof AbsListView) {
			((AbsListView) v).scrollListBy(v.getHeight());
		} else if (v instanceof android.widget.ScrollView) {
			v.scrollBy(0, v.getHeight());
		} else {
			throw new AssertionError("nothing to scroll: " + id);
		}
		settle();
	}

	/**
	 * A finger put on the view and lifted, through its window: ACTION_DOWN, a second of the main looper's time (long
	 * presses fire) in a quarter second of the machine's (timers run; a press that short still counts as a tap), ACTION_UP.
	 */
	public void hold(String what) {
		View v = find(what);
		if (v == null) {
			throw new AssertionError("nothing to hold: " + what);
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The middle of the view in window pixels: a view at (40, 100) of 200 by 60 px gives (140,
		// 130).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = v.getRootView();
		// Both events carry the same down time, which makes them one gesture.
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		sleep(250);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Opens the app a second time: its activities closed from the top, as a user leaves it, then the launcher; files and preferences stay. */
	public Activity startAgain() {
		// Bounded by the stack size at the start, so an activity that does not finish cannot keep
		// the loop going.
		for (int i = stack.size(); i > 0 && !stack.isEmpty(); i--) {
			front().finish();
			settle();
		}
		// Static fields keep their values as well, since no new process or Application is made.
		launch(null);
		idle(0);
		return front();
	}

	/** The back key pressed and released through the top window that takes keys: the activity (or TabHome's tab) with the focus handles it. */
	public void back() {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View root = roots.get(i);
			// Windows flagged as not focusable are skipped, since the system gives key events only
			// to focusable windows.
			if (root.getLayoutParams() instanceof WindowManager.LayoutParams
					&& (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
				continue;
			}
			long now = SystemClock.uptimeMillis();
			// Both events share one time, a press of no length, which still counts as a back
			// press.
			root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
			root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
			break;
		}
		settle();
	}

	/**
	 * Draws the shown windows as a device's frames do, the main looper's time moving on a frame each time, so that
	 * scrolls and view animations go on, until none asks for another frame (two seconds of looper time at most).
	 */
	public void frames() {
		// Robolectric's frame period in ms, used both to step the looper and to judge whether the
		// next task belongs to this frame.
		long frame = ShadowChoreographer.getFrameDelay().toMillis();
		long until = SystemClock.uptimeMillis() + 2000;
		try {
			Field attachInfo = View.class.getDeclaredField("mAttachInfo");
			attachInfo.setAccessible(true);
			while (true) {
				for (View root : windows()) {
					endExits(root);
					// the frame's time, which ViewRootImpl sets before it draws and view animations go by
					Object info = attachInfo.get(root);
					Field time = info.getClass().getDeclaredField("mDrawingTime");
					time.setAccessible(true);
					time.setLong(info, SystemClock.uptimeMillis());
					// Drawn into a throwaway bitmap of at least 1 by 1 px, since a bitmap of width
					// or height 0 cannot be made.
					root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
				}
				Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
				// Stops when nothing is scheduled, when the next task lies more than a frame ahead
				// (a timer rather than an animation), or after two seconds of looper time.
				if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis() + frame || SystemClock.uptimeMillis() >= until) {
					return;
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frame));
				settle();
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A removed view is drawn by its old parent until its exit animation ends; Robolectric runs that animation by
	 * itself and clears it at its end without telling the parent, so the parent is told here, as a device's draw does.
	 */
	@SuppressWarnings("unchecked")
	private static void endExits(View v) throws ReflectiveOperationException {
		if (!(v instanceof ViewGroup)) {
			return;
		}
		Field exiting = ViewGroup.class.getDeclaredField("mDisappearingChildren");
		exiting.setAccessible(true);
		if (exiting.get(v) != null) {
			Method end = ViewGroup.class.getDeclaredMethod("finishAnimatingView", View.class, android.view.animation.Animation.class);
			end.setAccessible(true);
			// A copy, because finishAnimatingView removes the child from that list while it is
			// walked.
			for (View child : new ArrayList<View>((List<View>) exiting.get(v))) {
				// Only children whose animation has already been cleared; one still running ends
				// on its own.
				if (child.getAnimation() == null) {
					end.invoke(v, child, null);
				}
			}
		}
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			endExits(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Draws the top window into the build directory's shots/NAME.png. */
	public File shot(String name) {
		List<View> roots = windows();
		// The shots.dir property names the directory, else target/shots under the working
		// directory.
		File file = new File(System.getProperty("shots.dir", "target/shots"), name + ".png");
		file.getParentFile().mkdirs();
		if (roots.isEmpty()) {
			// With no window shown, the path comes back with no file written.
			return file;
		}
		View root = roots.get(roots.size() - 1);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return file;
	}

	/**
	 * The shown views of the top window, one a line, indented by depth: class, id name, text, place and size in dp
	 * in the window, and ZERO (no width or height), OFF (not wholly inside the window) or COVERED (a touch at its
	 * middle goes to another clickable view) for a view that code uses (it has an id) or that a user taps.
	 */
	public static String views() {
		List<View> roots = windows();
		StringBuilder out = new StringBuilder();
		if (!roots.isEmpty()) {
			View root = roots.get(roots.size() - 1);
			describe(root, root, 0, out);
		}
		return out.toString();
	}

	private static void describe(View v, View root, int depth, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		// Pixels are divided by the density: at xhdpi (2.0) a root 720 px wide prints as 360.
		float dp = v.getResources().getDisplayMetrics().density;
		int[] at = new int[2];
		v.getLocationInWindow(at);
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			line.append("  ");
		}
		line.append(v.getClass().getSimpleName()).append(idName(v));
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" \"").append(String.valueOf(((TextView) v).getText()).replace('\n', ' ')).append('"');
		}
		line.append(String.format(" [%d,%d %dx%d]", Math.round(at[0] / dp), Math.round(at[1] / dp), Math.round(v.getWidth() / dp), Math.round(v.getHeight() / dp)));
		// Only views with an id or a click handler are checked, so plain layout views print
		// without a mark.
		if (v.getId() != View.NO_ID || v.isClickable()) {
			String fault = fault(v, root);
			if (fault != null) {
				line.append(" ").append(fault);
			}
		}
		out.append(line).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), root, depth + 1, out);
			}
		}
	}

	/** " #" and the view's id name (its number for an id set in code), or nothing without an id. */
	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return "";
		}
		try {
			return " #" + v.getResources().getResourceEntryName(v.getId());
		} catch (android.content.res.Resources.NotFoundException e) {
			return " #" + v.getId();
		}
	}

	/** ZERO, OFF or COVERED (see views()), else null. */
	public static String fault(View v, View root) {
		if (v.getWidth() <= 0 || v.getHeight() <= 0) {
			return "ZERO";
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Compared with the root's size: a view at x 300 dp and 80 dp wide in a 360 dp window ends
		// at 380 and is OFF.
		if (at[0] < 0 || at[1] < 0 || at[0] + v.getWidth() > root.getWidth() || at[1] + v.getHeight() > root.getHeight()) {
			return "OFF";
		}
		if (v.isClickable() || v.hasOnClickListeners()) {
			View hit = hit(root, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
			// A hit on the view itself, on one of its children or on one of its parents does not
			// count, since the touch reaches the same control.
			if (hit != null && !isAncestor(hit, v) && !isAncestor(v, hit)) {
				return "COVERED by " + hit.getClass().getSimpleName() + idName(hit);
			}
		}
		return null;
	}

	/** The deepest shown clickable view that a touch at (x, y) in the window lands on, the last drawn first. */
	static View hit(View v, float x, float y) {
		if (!v.isShown()) {
			return null;
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children from the last one back, since later children draw on top and get the touch
			// first.
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = hit(g.getChildAt(i), x, y);
				if (found != null) {
					return found;
				}
			}
		}
		return v.isClickable() || v.hasOnClickListeners() ? v : null;
	}

	private static boolean isAncestor(View parent, View v) {
		// Also true when v is parent itself.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p == parent) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A finger's tap on the view, through its window as a user's: fails when the view is 0 px, not wholly in the
	 * window, or covered by another clickable view at its middle.
	 */
	public void touch(String what) {
		// as a user waits for the screen to stand still
		frames();
		View v = find(what);
		if (v == null) {
			throw new AssertionError("nothing to touch: " + what);
		}
		View root = v.getRootView();
		String fault = fault(v, root);
		if (fault != null) {
			throw new AssertionError(what + ": " + fault + "\n" + views());
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up comes 50 ms after down, far short of a long press, so the view takes it as a click.
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** The texts shown in every window, top window last. */
	public static List<String> texts() {
		List<String> out = new ArrayList<String>();
		for (View root : windows()) {
			collect(root, out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			// Empty and whitespace-only texts are left out, so a list holds only what a reader
			// sees.
			String s = String.valueOf(((TextView) v).getText()).trim();
			if (s.length() > 0) {
				out.add(s);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Runs one line of a steps file. */
	public void step(String line) {
		// At most three words: the verb, one argument and the rest kept whole, so typed text may
		// hold spaces.
		String[] words = line.trim().split("\\s+", 3);
		switch (words[0]) {
		case "tap":
			// a trailing number is n only when the whole text names nothing shown
			String what = line.trim().substring(4).trim();
			java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+?)\\s+(\\d+)").matcher(what);
			// For "tap item 2", when no shown view has the text "item 2", the second shown view
			// named "item" is tapped.
			if (find(what) == null && nth.matches()) {
				tap(nth.group(1), Integer.parseInt(nth.group(2)));
			} else {
				tap(what);
			}
			break;
		case "touch":
			touch(line.trim().substring(6).trim());
			break;
		case "hold":
			hold(line.trim().substring(5).trim());
			break;
		case "scroll":
			scroll(words[1]);
			break;
		case "start":
			startAgain();
			break;
		case "type":
			type(words[1], words.length > 2 ? words[2] : "");
			break;
		case "back":
			back();
			break;
		case "swipe":
			swipe(words[1]);
			break;
		case "idle":
			// the time passes for the app's own timers (java.util.Timer, as TipGallery's) too
			sleep(words.length > 1 ? (long) (Double.parseDouble(words[1]) * 1000) : 0);
			idle(words.length > 1 ? Double.parseDouble(words[1]) : 0);
			break;
		case "shot":
			System.out.println("[drive] screenshot " + shot(words[1]));
			break;
		case "views":
			System.out.print(views());
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + line);
		}
		// Each step ends with frames(), so the animations it started are over before the next step
		// or report.
		frames();
	}

	public void report(String step) {
		Activity a = front();
		System.out.println("== " + step);
		System.out.println("   in front: " + (a == null ? "(none)" : a.getClass().getName()));
		System.out.println("   texts: " + texts());
		// Prints only a toast shown since the previous report; the count is kept after every call.
		if (ShadowToast.shownToastCount() > toasts) {
			String text = ShadowToast.getTextOfLatestToast();
			System.out.println("   toast: " + (text != null ? text : "(a view of its own)"));
		}
		toasts = ShadowToast.shownToastCount();
	}
}
