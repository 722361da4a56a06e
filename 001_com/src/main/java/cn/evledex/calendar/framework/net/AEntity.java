package cn.evledex.calendar.framework.net;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to send: its url, headers and body, and after sending the reply and how it went
 * (sentStatus: SUCCESS, ERROR_AUTHORIZATION, ERROR_SERVER, TIMEOUT or ERROR_NET).
 */
public abstract class AEntity {

	public String url;
	public Map<String, String> httpHeaders = new HashMap<String, String>();
	public String receiveData;
	public String sentStatus;
	private final IReceiverListener receiverListener;

	public AEntity(IReceiverListener receiverListener) {
		this.receiverListener = receiverListener;
	}

	protected void initHttpHeader() {
	}

	/** The request body; null sends none. */
	public String getSendData() {
		return null;
	}

	public void decodeReceiveData() {
	}

	public void decodeReceiveData(String receiveData) {
	}

	public IReceiverListener getReceiverListener() {
		return receiverListener;
	}
}
