package cn.evledex.calendar.app;

import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.net.CalendarHttpSender;
import cn.evledex.calendar.tasks.CalendarThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's request entities to the calendar server; the entity's listener hears the
 * result, on the sending thread.
 */
public class CalendarProxy {

	private final CalendarHttpSender sender = new CalendarHttpSender();
	private final ExecutorService executor = Executors.newCachedThreadPool(new CalendarThreadFactory());

	/** Sends in the background and returns at once. */
	public void sendRequest(AEntity entity) {
		executor.execute(sender.newRequest(entity));
	}

	/** Sends on this thread and returns when the listener has been told. */
	public void sendSyncRequest(AEntity entity) {
		sender.newRequest(entity).run();
	}
}
