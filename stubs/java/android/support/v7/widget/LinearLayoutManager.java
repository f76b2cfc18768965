package android.support.v7.widget;

import android.content.Context;

/**
 * Stands in for LinearLayoutManager of the support library's recyclerview-v7 (not served here): the vertical
 * layout of a RecyclerView stand-in, which lays its rows out itself; this answers which row shows last.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

	/**
	 * Keeps no orientation, unlike the library's, which defaults to vertical.
	 */
	public LinearLayoutManager(Context context) {
	}

	public int findLastVisibleItemPosition() {
		return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.lastVisiblePosition();
	}
}
