package cn.evledex.calendar.database.model;

import cn.evledex.common.database.annotations.Column;

import java.io.Serializable;

/**
 * A person invited to an event: a row of table Attendees. Status 0 not answered, 1 accepted, 2 refused.
 */
public class Attendees implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column("user_id")
	private String user_id = "";
	@Column("event_id")
	private long eventId;
	@Column("inviter_uin")
	private String inviterUin = "";
	@Column("true_name")
	private String trueName = "";
	@Column("rec_email")
	private String recEmail = "";
	@Column("rec_mobile")
	private String recMobile = "";
	@Column("rec_myemail")
	private int recMyEmail;
	@Column("rec_mysms")
	private int recMySms;
	@Column("action_type")
	private int actionType;
	@Column("invite_auth")
	private int inviteAuth;
	@Column("status")
	private int status;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public String getInviterUin() {
		return inviterUin;
	}

	public void setInviterUin(String inviterUin) {
		this.inviterUin = inviterUin;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getRecEmail() {
		return recEmail;
	}

	public void setRecEmail(String recEmail) {
		this.recEmail = recEmail;
	}

	public String getRecMobile() {
		return recMobile;
	}

	public void setRecMobile(String recMobile) {
		this.recMobile = recMobile;
	}

	public int getRecMyEmail() {
		return recMyEmail;
	}

	public void setRecMyEmail(int recMyEmail) {
		this.recMyEmail = recMyEmail;
	}

	public int getRecMySms() {
		return recMySms;
	}

	public void setRecMySms(int recMySms) {
		this.recMySms = recMySms;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getInviteAuth() {
		return inviteAuth;
	}

	public void setInviteAuth(int inviteAuth) {
		this.inviteAuth = inviteAuth;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
