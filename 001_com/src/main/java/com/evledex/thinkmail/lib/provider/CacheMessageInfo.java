/*
 * Holds one cached message row of the msgcaches table, along with the table name, column names and
 * sort clauses that the provider and manager build their SQL from. The COLUMN_ constants are both
 * the CREATE TABLE column names in CacheProvider and the keys CacheInfoManager uses in
 * projections, selections and ContentValues. Renaming one changes the schema and every query
 * together.
 */
package com.evledex.thinkmail.lib.provider;

public class CacheMessageInfo {
	public static final String TABLE_NAME = "msgcaches";
	/**
	 * Newest first by internal_date; the date-based size and clear methods use it, and there the
	 * order does not change the result.
	 */
	public static final String DESC_SORT = CacheMessageInfo.COLUMN_INTERNALDATE + " DESC ";
	/**
	 * Oldest first; it is also the provider's fallback order for message queries without an
	 * explicit sortOrder.
	 */
	public static final String DEFAULT_SORT = CacheMessageInfo.COLUMN_INTERNALDATE + " ASC ";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_SUBJECT = "subject";
	public static final String COLUMN_TO = "to_list";
	public static final String COLUMN_CC = "cc_list";
	public static final String COLUMN_HTMLCONTENT = "html_content";
	public static final String COLUMN_TEXTCONTENT = "text_content";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_INTERNALDATE = "internal_date";

	/**
	 * Lists all nine msgcaches columns in table order.
	 */
	public static final String[] PROJECTION = new String[] { COLUMN_ID,
			COLUMN_UID, COLUMN_SUBJECT, COLUMN_TO, COLUMN_CC, COLUMN_HTMLCONTENT,
			COLUMN_TEXTCONTENT, COLUMN_DATE, COLUMN_INTERNALDATE };
	//缓存邮件ID
	long id = 0;
	//邮件UID
	String uid = "";
	//主题
	String subject = "";
	//收件人
	String to_list = "";
	//抄送人
	String cc_list = "";
	//HTML邮件
	String html_content = "";
	//TEXT邮件
	String text_content = "";
	//发送时间
	long date = 0;
	//本地创建时间
	long internal_date = 0;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
	
	public long getInternalDate() {
		return internal_date;
	}

	public void setInternalDate(long internal_date) {
		this.internal_date = internal_date;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getTo() {
		return to_list;
	}

	public void setTo(String to_list) {
		this.to_list = to_list;
	}
	
	public String getCc() {
		return cc_list;
	}

	public void setCc(String cc_list) {
		this.cc_list = cc_list;
	}
	
	public String getHtmlContent() {
		return html_content;
	}

	public void setHtmlContent(String html_content) {
		this.html_content = html_content;
	}
	
	public String getTextContent() {
		return text_content;
	}

	public void setTextContent(String text_content) {
		this.text_content = text_content;
	}
}
