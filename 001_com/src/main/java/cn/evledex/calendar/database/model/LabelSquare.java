package cn.evledex.calendar.database.model;

import cn.evledex.common.database.annotations.Column;

import java.io.Serializable;

/**
 * A public calendar of a category (calendarCID): a row of table LabelSquare.
 */
public class LabelSquare implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column("calendar_cid")
	public int calendarCID;
	@Column("seq_no")
	public String seqNo;
	@Column("label_name")
	public String labelName;
	@Column("author")
	public String author;
	@Column("description")
	public String description;
	@Column("color")
	public String color;
	@Column("calendar_count")
	public String calendarCount;
	@Column("publish_date")
	public String publishDate;
	@Column("path")
	public String path;
	@Column("is_subscripted")
	public String isSubscripted;
	@Column("is_owner")
	public String isOwner;

	@Override
	public String toString() {
		return "LabelSquare[" + seqNo + " " + labelName + " subscribed=" + isSubscripted + "]";
	}
}
