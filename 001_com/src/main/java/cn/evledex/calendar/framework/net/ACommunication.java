package cn.evledex.calendar.framework.net;

import java.io.IOException;

/**
 * Sends one entity, then tells its listener.
 */
public abstract class ACommunication {

	protected AEntity entity;

	public ACommunication(AEntity entity) {
		this.entity = entity;
	}

	public void sendEntity() {
		try {
			send();
		} catch (IOException e) {
			catchException(e);
		}
		if (entity != null && entity.getReceiverListener() != null) {
			entity.getReceiverListener().onReceive(entity);
		}
	}

	protected abstract void send() throws IOException;

	protected void catchException(IOException ex) {
		entity.sentStatus = "ERROR_NET";
	}
}
