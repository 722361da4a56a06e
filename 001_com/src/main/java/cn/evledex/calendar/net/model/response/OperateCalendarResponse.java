package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * How an operation went.
 */
public class OperateCalendarResponse implements DroidType {

	public String code;
	public String summary;
}
