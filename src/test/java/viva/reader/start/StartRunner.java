/*
 * Launches the app through Drive, prints one report for the start screen, then replays the steps
 * file one line at a time with a report after each. Only run() exists, and its order matters:
 * server first, then launch and idle, then steps.
 */
package viva.reader.start;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher (or -Dactivity=CLASS) under Robolectric against the stand-in server,
 * following the steps file named by -Dsteps=FILE (tap, hold, type, swipe, scroll, back, idle, shot, start; # starts a comment), and
 * on a phone of 360 by 740 dp, prints the activity in front, the texts shown and a toast shown after each step. Not part of the test suite: README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xhdpi")
public class StartRunner {

	@Test
	public void run() throws Exception {
		int port = Drive.startServer();
		// A negative port means the server did not start, so it is printed as absent rather than
		// as an address.
		System.out.println("[drive] stand-in server " + (port < 0 ? "not in the build" : "on 127.0.0.1:" + port));
		Drive drive = new Drive();
		String activity = System.getProperty("activity");
		// An empty -Dactivity counts as unset, so launch gets null.
		drive.launch(activity == null || activity.isEmpty() ? null : activity);
		drive.idle(0);
		drive.report("start");
		String steps = System.getProperty("steps");
		// Without -Dsteps only the start report is printed.
		if (steps == null || steps.isEmpty()) {
			return;
		}
		for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			// Step gets the raw line while the report label is trimmed, so "  tap OK " runs as
			// typed but prints as "tap OK".
			drive.step(line);
			drive.report(line.trim());
		}
	}
}
