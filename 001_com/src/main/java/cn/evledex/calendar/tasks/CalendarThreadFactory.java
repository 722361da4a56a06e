package cn.evledex.calendar.tasks;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the calendar's worker threads and runs them in the background.
 */
public class CalendarThreadFactory implements ThreadFactory {

	private static final AtomicInteger COUNT = new AtomicInteger();

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, "calendar-" + COUNT.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
