package mail139.umcsdk.net;

import org.json.JSONException;
import org.json.JSONObject;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiverListener;

/**
 * A request whose body is one JSON object of its fields, and whose reply is one JSON object.
 */
public abstract class JsonEntity extends AEntity {

	private final String path;
	private final JSONObject body = new JSONObject();
	private JSONObject resultJson;

	protected JsonEntity(String path, IReceiverListener receiver) {
		super(receiver);
		this.path = path;
	}

	/** Adds a field to the body; a null value is left out. */
	protected void put(String name, Object value) {
		try {
			body.putOpt(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getSendData() {
		return body.toString();
	}

	@Override
	public void decodeReceiveData() {
		try {
			resultJson = receiveData == null ? null : new JSONObject(receiveData);
		} catch (JSONException e) {
			resultJson = null;
		}
	}

	/** The reply, or null when there was none or it was not JSON. */
	public JSONObject getResultJson() {
		return resultJson;
	}
}
