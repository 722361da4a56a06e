package mail139.umcsdk.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.core.Logger;
import mail139.umcsdk.framework.net.AEntity;

/**
 * Posts an entity to the sign-in server, keeps the reply in it and tells its listener, on the
 * calling thread.
 */
public class EntityRequestSender {

	private static final int TIMEOUT = 20000;

	private final AEntity entity;

	public EntityRequestSender(AEntity entity) {
		this.entity = entity;
	}

	public void sendEntity() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(UMCSDK.getInstance().getServerUrl() + entity.getPath())
					.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(entity.getSendData().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				entity.receiveData = read(connection.getInputStream());
				entity.sentStatus = AEntity.SUCCESS;
			} else {
				entity.sentStatus = AEntity.ERROR_SERVER;
			}
		} catch (Exception e) {
			Logger.logDebug("EntityRequestSender", entity.getPath() + " failed: " + e);
			entity.sentStatus = AEntity.ERROR_NET;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		entity.decodeReceiveData();
		if (entity.getReceiverListener() != null) {
			entity.getReceiverListener().onReceive(entity);
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
