package viva.reader.fragment.me;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.reader.start.Drive;

@RunWith(RobolectricTestRunner.class)
public class MeExplore {
	@Test
	public void explore() {
		Drive.startServer();
		Drive drive = new Drive();
		drive.launch((String) null);
		drive.idle(0);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) Drive.find("fragment_gradence_gift_pager");
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		drive.settle();
		drive.tap("gradence_last_item_imageview");
		for (int i = 0; i < 6 && !(drive.front() instanceof viva.reader.activity.TabHome); i++) {
			drive.idle(1);
			if (drive.front() != null && drive.front().getClass().getName().endsWith("AdInterActivity")) {
				drive.back();
			}
		}
		drive.report("start");
		if (!(drive.front() instanceof viva.reader.activity.TabHome)) {
			System.out.println("NO TABHOME");
			drive.launch(System.getProperty("me.entry", "viva.reader.activity.MeActivityNew"));
			drive.idle(1);
			drive.report("tabhome");
		}
		if (drive.front() instanceof viva.reader.activity.TabHome) {
			int id = Drive.app().getResources().getIdentifier("activity_homepage_channel_topbar_user_header_layout", "id", Drive.app().getPackageName());
			java.util.List<android.view.View> roots = Drive.windows();
			shown(roots.get(roots.size() - 1), id).performClick();
			drive.idle(1);
		}
		drive.report("drawer");
		drive.shot("me_drawer");
		for (String s : System.getProperty("me.steps", "").split(";")) {
			if (s.trim().length() > 0) {
				if (s.trim().equals("reflush")) {
					viva.reader.interface_viva.InterfaceFactory.meReflushInterface.getEvent().reflushMe(1003);
					drive.idle(0);
				} else {
					drive.step(s);
				}
				drive.report(s);
				if (drive.front() instanceof android.support.v4.app.FragmentActivity) {
					System.out.println("   fragments: " + ((android.support.v4.app.FragmentActivity) drive.front()).getSupportFragmentManager().getFragments());
				}
			}
		}
	}

	static android.view.View shown(android.view.View v, int id) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View found = shown(((android.view.ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
