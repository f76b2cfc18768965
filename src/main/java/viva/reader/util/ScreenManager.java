package viva.reader.util;

import android.support.v4.app.FragmentActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class ScreenManager {
	private static Stack<FragmentActivity> activityStack;
	private static ScreenManager instance;

	/**
	 * These static lists hold strong references, and nothing here ever removes or clears them.
	 * Finished activities stay referenced, and a second destroy call calls finish on them again.
	 */
	private static List<FragmentActivity> activityListPage = new LinkedList<FragmentActivity>();

	public static void addActivityPage(FragmentActivity activity) {
		activityListPage.add(activity);
	}

	public static void destroyActivityPage() {
		for (FragmentActivity activity : activityListPage) {
			// Calling finish here only queues the activity to close; the entries are not removed
			// from the list.
			activity.finish();
		}
	}

	private static List<FragmentActivity> activityListPicture = new LinkedList<FragmentActivity>();

	public static void addActivityPic(FragmentActivity activity) {
		activityListPicture.add(activity);
	}

	public static void destroyActivityPic() {
		for (FragmentActivity activity : activityListPicture) {
			activity.finish();
		}
	}
}
