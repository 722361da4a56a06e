package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * The account's calendars (labels).
 */
public class LabelsResponse implements DroidType {

	public String code;
	public List<LabelVar> labels;

	public static class LabelVar {
		public String seqNo;
		public String labelName;
		public String description;
		public String color;
		public String createTime;
		public String modifyTime;
		public String subscribedTime;
		public int isShare;
		public int shareType;
		public int calendarType;
		public int isPublic;
		public int calendarCount;
		public String author;
		public int labelType;
	}
}
