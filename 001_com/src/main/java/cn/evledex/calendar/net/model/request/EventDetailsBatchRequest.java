package cn.evledex.calendar.net.model.request;

import java.util.List;

/**
 * Asks for the events of the given gids in full.
 */
public class EventDetailsBatchRequest extends BaseRequest {

	public List<Gid> gids;

	public static class Gid {
		public String gid;

		public Gid(String gid) {
			this.gid = gid;
		}
	}
}
