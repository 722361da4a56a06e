package cn.evledex.calendar.database.model;

import cn.evledex.common.database.annotations.Column;

import java.io.Serializable;

/**
 * A calendar (label) of an account: a row of table Label. cal_type 3 is a received share, 4 a subscribed public calendar, 5 an organisation's, 6 a leader's.
 */
public class Label implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column("user_id")
	private String user_id = "";
	@Column("seq_no")
	private String seq_no = "";
	@Column("label_name")
	private String label_name = "";
	@Column("description")
	private String description = "";
	@Column("color")
	private String color = "";
	@Column("author")
	private String author = "";
	@Column("create_time")
	private long create_time;
	@Column("modify_time")
	private long modify_time;
	@Column("is_share")
	private int is_share;
	@Column("share_type")
	private int share_type;
	@Column("cal_type")
	private int cal_type;
	@Column("is_public")
	private int is_public;
	@Column("calendarCount")
	private int calendarCount;
	@Column("label_type")
	private int label_type;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSeq_no() {
		return seq_no;
	}

	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}

	public String getLabel_name() {
		return label_name;
	}

	public void setLabel_name(String label_name) {
		this.label_name = label_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getModify_time() {
		return modify_time;
	}

	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}

	public int getIs_share() {
		return is_share;
	}

	public void setIs_share(int is_share) {
		this.is_share = is_share;
	}

	public int getShare_type() {
		return share_type;
	}

	public void setShare_type(int share_type) {
		this.share_type = share_type;
	}

	public int getCal_type() {
		return cal_type;
	}

	public void setCal_type(int cal_type) {
		this.cal_type = cal_type;
	}

	public int getIs_public() {
		return is_public;
	}

	public void setIs_public(int is_public) {
		this.is_public = is_public;
	}

	public int getCalendarCount() {
		return calendarCount;
	}

	public void setCalendarCount(int calendarCount) {
		this.calendarCount = calendarCount;
	}

	public int getLabel_type() {
		return label_type;
	}

	public void setLabel_type(int label_type) {
		this.label_type = label_type;
	}

}
