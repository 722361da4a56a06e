package cn.evledex.calendar.tasks;

import cn.evledex.library.util.EvtLog;

/**
 * A calendar call to run off the main thread; a failure is logged, not thrown.
 */
public abstract class CalendarRunnable implements Runnable {

	@Override
	public void run() {
		try {
			runImpl();
		} catch (Exception e) {
			EvtLog.e("CalendarRunnable", e);
		}
	}

	public abstract void runImpl();
}
