package cn.evledex.calendar.database.model;

import cn.evledex.common.database.annotations.Column;

import java.io.Serializable;

/**
 * A category of the public calendars: a row of table CLabel.
 */
public class CLabel implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column("seq_no")
	private String seq_no = "";
	@Column("type_name")
	private String type_name = "";
	@Column("description")
	private String description = "";
	@Column("order_no")
	private String order = "";
	@Column("path")
	private String path = "";

	public String getSeq_no() {
		return seq_no;
	}

	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
