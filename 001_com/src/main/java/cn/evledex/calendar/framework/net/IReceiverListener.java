package cn.evledex.calendar.framework.net;

/**
 * Told when a request entity has been sent and its reply (or failure) stored in it.
 */
public interface IReceiverListener {
	void onReceive(AEntity entity);
}
