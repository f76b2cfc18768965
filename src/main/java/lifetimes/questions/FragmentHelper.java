package lifetimes.questions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts a fragment into a container of the activity, on the back stack when asked, so that back() pops it.
 */
public class FragmentHelper {

	public static void addFragment(FragmentManager fm, Fragment fragment, int containerId, boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		// add keeps any fragment already in the container and puts the new one over it.
		ft.add(containerId, fragment);
		if (addToBackStack) {
			// An unnamed entry; a back press pops only this transaction.
			ft.addToBackStack(null);
		}
		// commit throws if it runs after the activity has saved its state.
		ft.commit();
	}

	public static void replaceFragment(FragmentManager fm, Fragment fragment, int containerId, boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerId, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}
}
