package viva.reader.fragment.me;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.reader.start.Drive;

@RunWith(RobolectricTestRunner.class)
public class MeExploreTest {
	@Test
	public void explore() {
		Drive.startServer();
		Drive drive = new Drive();
		drive.launch(null);
		drive.idle(5);
		drive.report("start");
		drive.tap("activity_homepage_channel_topbar_user_header_layout");
		drive.idle(1);
		drive.report("drawer");
		drive.shot("me_drawer");
		for (String s : System.getProperty("me.steps", "").split(";")) {
			if (s.trim().length() > 0) {
				drive.step(s);
				drive.report(s);
			}
		}
	}
}
