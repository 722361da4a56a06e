package mail139.umcsdk.framework.net;

/**
 * One request to the sign-in server: what it sends, the reply it got and how the exchange went.
 */
public abstract class AEntity {

	public static final String SUCCESS = "SUCCESS";
	public static final String ERROR_NET = "ERROR_NET";
	public static final String ERROR_SERVER = "ERROR_SERVER";

	/** How the exchange went: SUCCESS, ERROR_NET or ERROR_SERVER. */
	public String sentStatus;
	/** The reply body, or null. */
	public String receiveData;

	private final IReceiverListener receiverListener;

	protected AEntity(IReceiverListener receiverListener) {
		this.receiverListener = receiverListener;
	}

	/** The path of the request below the server's address. */
	public abstract String getPath();

	/** The request body. */
	public abstract String getSendData();

	/** Reads the reply body; called before the listener is told. */
	public abstract void decodeReceiveData();

	public IReceiverListener getReceiverListener() {
		return receiverListener;
	}
}
