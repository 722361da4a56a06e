package cn.evledex.pns.service;

/** Whether the push service is running in this process. */
public class ServiceListener {

	private static final ServiceListener INSTANCE = new ServiceListener();

	private volatile boolean running;

	public static ServiceListener getInstance() {
		return INSTANCE;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
