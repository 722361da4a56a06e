package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * The changed event's new change time.
 */
public class UpdateCalendarResponse implements DroidType {

	public long modifyTime;
}
