package viva.reader.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import android.os.Process;

/**
 * Makes named threads ("name-1", "name-2", ...) that run at the given Android thread priority
 * (e.g. 10 = Process.THREAD_PRIORITY_BACKGROUND).
 */
public class PriorityThreadFactory implements ThreadFactory {
	private final String mName;
	private final int mPriority;
	private final AtomicInteger mNumber = new AtomicInteger();

	public PriorityThreadFactory(String name, int priority) {
		mName = name;
		mPriority = priority;
	}

	@Override
	public Thread newThread(final Runnable r) {
		// Numbers start at 1 and count up for every thread this factory makes.
		return new Thread(mName + "-" + mNumber.incrementAndGet()) {
			@Override
			public void run() {
				// Set inside the new thread, because Process.setThreadPriority applies to the
				// calling thread.
				Process.setThreadPriority(mPriority);
				r.run();
			}
		};
	}
}
