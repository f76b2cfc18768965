package viva.reader.util;

import android.support.v4.app.FragmentActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class ScreenManager {
	private static Stack<FragmentActivity> activityStack;
	private static ScreenManager instance;

	/**
	 * These static lists hold strong references until the matching destroy call clears them.
	 * Finished activities are dropped from the list once the destroy call has run.
	 */
	private static List<FragmentActivity> activityListPage = new LinkedList<FragmentActivity>();

	public static void addActivityPage(FragmentActivity activity) {
		activityListPage.add(activity);
	}

	public static void destroyActivityPage() {
		for (FragmentActivity activity : activityListPage) {
			// Calling finish here only queues the activity to close; the list is cleared
			// after the loop.
			activity.finish();
		}
		activityListPage.clear();
	}

	private static List<FragmentActivity> activityListPicture = new LinkedList<FragmentActivity>();

	public static void addActivityPic(FragmentActivity activity) {
		activityListPicture.add(activity);
	}

	public static void destroyActivityPic() {
		for (FragmentActivity activity : activityListPicture) {
			activity.finish();
		}
		activityListPicture.clear();
	}
}
