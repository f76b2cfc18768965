/*
 * Adds no behaviour to ThreadPoolExecutor: the constructor passes pool sizes, keep-alive, queue,
 * thread factory and rejection handler straight to the superclass, so queuing and rejection follow
 * it.
 */
package viva.reader.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool of NetworkManager's requests.
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
	}
}
