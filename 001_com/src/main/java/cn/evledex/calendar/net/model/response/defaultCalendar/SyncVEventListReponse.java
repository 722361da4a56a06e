package cn.evledex.calendar.net.model.response.defaultCalendar;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * A page of the default calendar's changes since a sync token: the events deleted and changed
 * (by gid), the token to ask with next, and isHasNextPage 1 when more follow.
 */
public class SyncVEventListReponse implements DroidType {

	public String syncToken;
	public int isHasNextPage;
	public List<SyncScheduleByTokenResponse> delCalendars;
	public List<SyncScheduleByTokenResponse> updateCalendars;

	public static class SyncScheduleByTokenResponse {
		public String gid;
	}
}
