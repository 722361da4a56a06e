package cn.evledex.calendar.net.model.type;

import cn.evledex.library.types.DroidType;

/**
 * A reminder or to-do event of a mail, linked to it by the mail id.
 */
public class MailEvent implements DroidType {

	public String mid;
	public String title;
	public long startTime;
	public int enable;
	public int recMySms;
	public int recMyEmail;
	public String seqNo;

	public String getMid() {
		return mid;
	}

	@Override
	public String toString() {
		return "MailEvent[mid=" + mid + ", title=" + title + ", startTime=" + startTime + ", enable=" + enable
				+ ", recMySms=" + recMySms + ", recMyEmail=" + recMyEmail + ", seqNo=" + seqNo + "]";
	}
}
