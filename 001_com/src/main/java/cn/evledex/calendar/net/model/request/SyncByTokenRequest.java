package cn.evledex.calendar.net.model.request;

/**
 * Asks for the default calendar's changes since a sync token (empty: all).
 */
public class SyncByTokenRequest extends BaseRequest {

	public String syncToken;

	public SyncByTokenRequest(String syncToken) {
		this.syncToken = syncToken;
	}
}
