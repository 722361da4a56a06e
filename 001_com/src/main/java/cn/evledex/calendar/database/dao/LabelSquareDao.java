package cn.evledex.calendar.database.dao;

import android.content.ContentValues;

import cn.evledex.calendar.database.model.LabelSquare;
import cn.evledex.library.database.manager.BaseDao;

/** 日历广场日历dao
 */
public class LabelSquareDao extends BaseDao<LabelSquare, String> {

	public static final String TABLE_NAME = "LabelSquare";

	public static final String CREATE_TABLE_SQL =
			  "create table if not exists " + TABLE_NAME + "( "
			+ "calendar_cid integer, "
			+ "seq_no text, "
			+ "label_name text, "
			+ "author text, "
			+ "description text, "
			+ "color text, "
			+ "calendar_count text, "
			+ "publish_date text, "
			+ "path text, "
			+ "is_subscripted text, "
			+ "is_owner text"
			+ " )";

	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_SQL;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public int deleteByCID(int calendarCID) {
		return delete(" calendar_cid = ?", new String[] { String.valueOf(calendarCID) });
	}

	/** Marks a public calendar subscribed (1) or not (0). */
	public int updateSubscribeStatus(String labelId, int status) {
		ContentValues values = new ContentValues();
		values.put("is_subscripted", String.valueOf(status));
		return database.update(TABLE_NAME, values, " seq_no = ?", new String[] { labelId });
	}
}
