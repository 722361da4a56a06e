package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * The public calendars a search found.
 */
public class LabelsSearchResponse implements DroidType {

	public String code;
	public String summary;
	public List<LabelSearchVar> labels;

	public static class LabelSearchVar {
		public String seqNo;
		public String labelName;
		public String author;
		public String description;
		public String color;
		public String calendarCount;
		public String publishDate;
		public String isSubscripted;
		public String isOwner;
	}
}
