package cn.evledex.calendar.database.dao;

import cn.evledex.calendar.database.model.CLabel;
import cn.evledex.library.database.manager.BaseDao;

/** 日历广场分类dao
 */
public class CLabelDao extends BaseDao<CLabel, String> {

	public static final String TABLE_NAME = "CLabel";

	public static final String CREATE_TABLE_SQL =
			  "create table if not exists " + TABLE_NAME + "( "
			+ "seq_no text, "
			+ "type_name text, "
			+ "description text, "
			+ "order_no text, "
			+ "path text"
			+ " )";

	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_SQL;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public int deleteAll() {
		return delete(null, null);
	}
}
