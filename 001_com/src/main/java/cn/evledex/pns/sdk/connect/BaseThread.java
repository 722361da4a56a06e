/*
 * Daemon worker base class: run() keeps calling the subclass's task() until kill() clears the
 * volatile flag, and swallows any exception or error a task throws.
 */
package cn.evledex.pns.sdk.connect;

public abstract class BaseThread extends Thread {

	private volatile boolean alive = true;

	private String state = "unknown";

	public BaseThread() {
		this.setDaemon(true);
	}

	public void kill() {
		alive = false;
	}

	@Override
	public final void run() {
		while (alive) {
			try {
				task();
			} catch (Exception e) {
			} catch (Throwable e) {
			}
		}
	}

	protected void setState(String newState) {
		state = newState;
	}

	public String getStates() {
		return state;
	}

	protected abstract void task();
}
