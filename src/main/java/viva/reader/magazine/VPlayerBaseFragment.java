package viva.reader.magazine;

import android.support.v4.app.Fragment;

/** A page of the magazine pager: ZineAdapter asks each page for the state of its content. */
public abstract class VPlayerBaseFragment extends Fragment {

	public abstract int getContentState();
}
