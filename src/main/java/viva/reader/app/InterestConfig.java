package viva.reader.app;

import android.os.Handler;

/**
 * Drag-to-reorder state of the interest grid, shared by the grid, its adapter and the fragments.
 */
public class InterestConfig {
	/**
	 * These are plain static fields: one drag state for the whole process, with no locking.
	 */
	public static boolean isEdited = false;
	public static boolean isMove = false;
	public static int holdPosition;
	public static Handler mHandler;
}
