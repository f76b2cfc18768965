/*
 * Static helpers for running background work and managing support-library fragments. startTask
 * sends AsyncTasks to one shared fixed pool of ten threads on API 11+, so up to ten run at once
 * rather than one after another. Fragment add, replace and remove all use commitAllowingStateLoss:
 * they do not throw after state is saved, but such a change can be lost when the activity is
 * restored. Every dialog shares the tag "dialog".
 */
package viva.reader.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import viva.reader.fragment.LoadingDialogFragment;

public class AppUtil {
	private static final String TAG = "AppUtil";

	/**
	 * Only incremented, by startTask, and used just for the log line; it is not synchronised.
	 */
	public static int sTaskCount;

	public static final Executor THREAD_POOL_EXECUTOR = Executors
			.newFixedThreadPool(10);

	@SuppressLint("NewApi")
	public static <T> void startTask(AsyncTask<T, ?, ?> task, T... para) {
		sTaskCount++;
		Log.d(TAG, "taskcount=" + sTaskCount);
		// From API 11 a plain execute() runs tasks serially, so the shared pool is passed
		// explicitly; older platforms use execute() instead.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(THREAD_POOL_EXECUTOR, para);
		} else {
			task.execute(para);
		}
	}

	/**
	 * 在新线程中执行，低优先级。非重要的，不急切的后台任务可由此处处理。保证其不占用太多资源。
	 * 
	 * @param task
	 */
	public static void startUnImportTask(Runnable task) {
		Thread thread = new Thread(task);
		// Minimum priority keeps these threads behind normal work when competing for CPU.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public static void addFrament(int id, FragmentManager fm, Fragment fragment,
			boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.add(id, fragment).commitAllowingStateLoss();
	}

	public static void replaceFrament(int id, FragmentManager fm,
			Fragment fragment, boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.replace(id, fragment).commitAllowingStateLoss();
	}

	public static void replaceFrament_NoAnimation(int id, FragmentManager fm,
			Fragment fragment, boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		try{
		// Any exception from the commit is printed and swallowed, so a failed replace leaves the
		// previous fragment in place.
		ft.replace(id, fragment).commitAllowingStateLoss();}catch(Exception e){e.printStackTrace();}
	}
	public static void addFramentWithTag(int id, FragmentManager fm,
			Fragment fragment, boolean addToBackStack,String tag) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.add(id, fragment,tag).commitAllowingStateLoss();
	}

	public static void showDialog(FragmentManager fm, DialogFragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		// Removing any earlier "dialog" fragment in the same transaction that show() commits keeps
		// at most one dialog with that tag.
		Fragment prev = fm.findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		fragment.show(ft, "dialog");
	}
	
	public static DialogFragment showLoadingDialog(FragmentManager fm){
		DialogFragment fragment = new LoadingDialogFragment();
		showDialog(fm, fragment);
		return fragment;
	}

	/**
	 * 
	 *回退
	 * @param fm
	 * @return 当不能回退到上一级页面时，返回true。
	 */
	public static boolean back(FragmentManager fm) {
		boolean needFinish = true;
		// Pops synchronously so the caller sees the new state at once; true means nothing was
		// popped and the caller should finish.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate();
			needFinish = false;
		}
		return needFinish;
	}

	public static void removeFragmentById(FragmentManager fm, int id) {
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = fm.findFragmentById(id);
		// With no fragment at that id the transaction is never committed and is simply dropped.
		if(fragment != null){
			ft.remove(fragment).commitAllowingStateLoss();
		}
	}
	
	public static void removeFragmentByTag(FragmentManager fm, String tag) {
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = fm.findFragmentByTag(tag);
		if(fragment != null){
			ft.remove(fragment).commitAllowingStateLoss();
		}
	}
	
}
