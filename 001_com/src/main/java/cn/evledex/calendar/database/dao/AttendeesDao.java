package cn.evledex.calendar.database.dao;

import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.library.database.manager.BaseDao;

import java.util.List;

/** 日程与会人dao
 */
public class AttendeesDao extends BaseDao<Attendees, Long> {

	public static final String TABLE_NAME = "Attendees";

	public static final String CREATE_TABLE_SQL =
			  "create table if not exists " + TABLE_NAME + "( "
			+ "user_id text not null, "
			+ "event_id long, "
			+ "inviter_uin text, "
			+ "true_name text, "
			+ "rec_email text, "
			+ "rec_mobile text, "
			+ "rec_myemail integer, "
			+ "rec_mysms integer, "
			+ "action_type integer, "
			+ "invite_auth integer, "
			+ "status integer"
			+ " )";

	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_SQL;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/** The people invited to an event of the account. */
	public List<Attendees> queryAttendeesList(String userId, long eventId) {
		return query("SELECT * FROM " + TABLE_NAME + " WHERE user_id = ? AND event_id = ?",
				new String[] { userId, String.valueOf(eventId) }, Attendees.class);
	}
}
