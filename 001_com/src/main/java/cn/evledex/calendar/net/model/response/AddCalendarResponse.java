package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * The new event's seqNo and change time.
 */
public class AddCalendarResponse implements DroidType {

	public String seqNo;
	public long modifyTime;

	@Override
	public String toString() {
		return "AddCalendarResponse[seqNo=" + seqNo + ", modifyTime=" + modifyTime + "]";
	}
}
