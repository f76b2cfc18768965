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
		drive.idle(5);
		drive.report("start");
		if (!(drive.front() instanceof viva.reader.activity.TabHome)) {
			drive.launch(System.getProperty("me.entry", "viva.reader.activity.MeActivityNew"));
			drive.idle(1);
			drive.report("tabhome");
		}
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
