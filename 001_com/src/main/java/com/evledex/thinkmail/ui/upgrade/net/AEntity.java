package com.evledex.thinkmail.ui.upgrade.net;

import java.util.Map;

/**
 * A request to the upgrade server: the address it goes to, its headers and body, and the reply
 * that {@link AsyncHttpClient} puts into receiveData before it calls decodeReceiveData and then
 * the receiver listener.
 */
public abstract class AEntity {

	public String url;

	public Map<String, String> httpHeaders;

	/** The reply's body, or null when none came. */
	public String receiveData;

	public AEntity(IReceiverListener receiverListener) {
		init();
		initHttpHeader();
	}

	protected abstract void init();

	protected abstract void initHttpHeader();

	public abstract String getSendData();

	public abstract void decodeReceiveData();

	public abstract IReceiverListener getReceiverListener();
}
