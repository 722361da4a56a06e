package mail139.umcsdk.framework.net;

/** Told when a request has been sent, whatever came of it. */
public interface IReceiverListener {
	void onReceive(AEntity entity);
}
