package cn.evledex.calendar.database.dao;

import cn.evledex.calendar.database.model.Label;
import cn.evledex.library.database.manager.BaseDao;

import java.util.List;

/** 日历标签dao
 */
public class LabelDao extends BaseDao<Label, String> {

	public static final String TABLE_NAME = "Label";

	public static final String CREATE_TABLE_SQL =
			  "create table if not exists " + TABLE_NAME + "( "
			+ "user_id text not null, "
			+ "seq_no text not null, "
			+ "label_name text, "
			+ "description text, "
			+ "color text, "
			+ "author text, "
			+ "create_time long, "
			+ "modify_time long, "
			+ "is_share integer, "
			+ "share_type integer, "
			+ "cal_type integer, "
			+ "is_public integer, "
			+ "calendarCount integer, "
			+ "label_type integer, "
			+ "UNIQUE(user_id, seq_no) ON CONFLICT REPLACE"
			+ " )";

	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_SQL;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/** The account's labels. */
	public List<Label> queryLabelList(String userId) {
		return query("SELECT * FROM " + TABLE_NAME + " WHERE user_id = ?", new String[] { userId }, Label.class);
	}

	/** Removes all labels of an account. */
	public int deleteLabelRecord(String userId) {
		return delete(" user_id = ?", new String[] { userId });
	}

	public int deleteLabelRecordById(String labelSeqNo) {
		return delete(" seq_no = ?", new String[] { labelSeqNo });
	}
}
