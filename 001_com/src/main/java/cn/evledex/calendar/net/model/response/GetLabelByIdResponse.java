package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * A calendar (label) in full, with the people it is shared with and their answers (status 0
 * not answered, 1 accepted, 2 refused).
 */
public class GetLabelByIdResponse implements DroidType {

	public String color;
	public String labelName;
	public String description;
	public String trueName;
	public String author;
	public String uin;
	public int isPublic;
	public List<ShareInfo> shareInfo;

	public static class ShareInfo {
		public String shareUin;
		public String shareTrueName;
		public int status;
	}
}
