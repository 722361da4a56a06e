/*
 * Stores calendar events in a SQLite table and reads them back joined with the Label table.
 * Inserts give each event a random UUID gid when it has none, and the gid column is unique with ON
 * CONFLICT REPLACE, so writing a gid that already exists replaces the older row. Every read goes
 * through query, which wraps the base query and swallows its exceptions, while getResult maps each
 * cursor row onto a VEvent by reflection and then takes the label color from the first selected
 * column. The write methods that take a Context run their write first and then, in a finally
 * block, send a local event-changed broadcast, whether or not the write succeeded.
 */
package cn.evledex.calendar.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.library.database.bean.ColumnInfo;
import cn.evledex.library.database.manager.BaseDao;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** 日历数据实体类操作dao
 */
public class VEventDao extends BaseDao<VEvent, Long> {
	private static final String TAG = "VEventDao";

	/**
	 * The join queries below hard-code the "VEvent." column prefix, so changing this name alone
	 * would leave those queries pointing at the old table.
	 */
	public static final String TABLE_NAME = "VEvent";

	/** 建表语句 */
	public static final String CREATE_TABLE_SQL = 
			  "create table if not exists " + TABLE_NAME + "( "
			+ "id integer primary key autoincrement, "
			+ "user_id text not null, "
			+ "seq_no text not null, " // 日历事件序列化编号
			+ "is_invited integer, " // 当前用户是否被邀请参加的活动
			+ "is_shared integer, " //是否是共享日历
			+ "label_id text, " // 日历事件所属标签序列化编号
			+ "label_name text, "// 日历事件所属标签名字
			+ "color text, "
			+ "title text, "
			+ "content text, "
			+ "site text, "
			+ "dtstart long, " // 开始时间
			+ "dtend long, " // 结束时间
			+ "datedescript text, " // 日期描述
			+ "rec_mysms integer, "
			+ "rec_myemail integer, "
			+ "rec_mobile text, " // 发送提示到指定手机号
			+ "rec_email text, "// 发送提示到指定邮箱
			+ "send_interval integer, "
			+ "calendar_type text, "
			+ "date_flag text, " // 日程事件类型
			+ "before_type integer, " // 事件开始时间的提前时间类型
			+ "before_time text, "// 事件开始时间的提前时间
			+ "enable integer, "
			+ "expend text, " // 扩展用
			+ "come_from text, " // 活动来源
			+ "dirty integer, " // 是否是脏数据
			+ "deleted integer, " // 是否已删除
			+ "modify_time long, " // 修改时间
			+ "iscover integer, " // 是否是覆盖
			+ "gid text, "  //日程全局id
			+ "specialType integer, "
			+ "is_subcalendar integer, "
			+ "rrule text, "
			+ "allDay integer, "
			+ "hasLocalRemincer integer, "
			+ "UNIQUE(gid) ON CONFLICT REPLACE"
			+ " )";

	/**
	 * The base class receives this schema string; the table name inside it comes from TABLE_NAME.
	 */
	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_SQL;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Every query helper in this class routes through here, so a failed join looks the same as
	 * finding no rows, and the single-row lookups then return null.
	 */
	@Override
	public List<VEvent> query(String sql, String[] selectionArgs, Class<VEvent> entityClass) {
		List<VEvent> list = new ArrayList<VEvent>();
		// Any exception from the base query is logged. Callers get an empty list, never null.
		try {
			list.addAll(super.query(sql, selectionArgs, entityClass));
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
		return list;
	}

	@Override
	protected List<VEvent> getResult(Cursor cursor, Class<VEvent> entityClass) throws Exception {
		List<VEvent> list = new ArrayList<VEvent>();
		// A null class argument falls back to the entity class held by the base DAO.
		entityClass = entityClass == null ? this.entityClass : entityClass;
		while (cursor.moveToNext()) {
			VEvent entity = entityClass.newInstance();
			// columnInfos comes from the base class and pairs each column name with its entity
			// field and setter.
			for (ColumnInfo columnInfo : columnInfos) {
				String columnName = columnInfo.getColumnName();
				Field field = columnInfo.getField();
				Method method = columnInfo.getSetMethod();
				// Any column missing either its field or its setter is skipped entirely, including
				// the color override further down.
				if (method != null && field != null) {
					Class<?> type = field.getType();
					// getColumnIndex returns -1 when the select list has no column of that name,
					// and that case is logged instead of failing.
					Integer index = cursor.getColumnIndex(columnName);
					if (index != -1) {
						// Both boxed and primitive field types are matched, so a field declared as
						// long or as Long is read with getLong.
						if (type == String.class) {
							method.invoke(entity, cursor.getString(index));
						} else if (type == Long.class || type == long.class) {
							method.invoke(entity, cursor.getLong(index));
						} else if (type == Integer.class || type == int.class) {
							method.invoke(entity, cursor.getInt(index));
						} else if (type == Float.class || type == float.class) {
							method.invoke(entity, cursor.getFloat(index));
						} else if (type == Double.class || type == double.class) {
							method.invoke(entity, cursor.getDouble(index));
						} else if (type == byte[].class) {
							method.invoke(entity, cursor.getBlob(index));
						} else {
							// Any other field type is passed a String; if that setter does not
							// take a String, invoke throws and query() turns the whole result into
							// an empty list.
							method.invoke(entity, cursor.getString(index));
							EvtLog.e(TAG, getClass().getSimpleName() + " 实体类的类型和数据库字段类型不一致.");
						}
					} else {
						EvtLog.w(TAG,getClass().getSimpleName() + " 查询语句选择列表不包含此列  columnName:" + columnName);
					}
					// 第一列为标签颜色
					if (cursor.getColumnCount() > 0) {
						entity.setColor(cursor.getString(0));
					}
				}
			}
			list.add(entity);
		}
		return list;
	}

	/** 插入日程并发送变化广播
	 * @param context
	 * @param vEvent
	 * @return 插入的行id，失败返回-1
	 */
	public long insert(Context context, VEvent vEvent){
		// Returns the row id from the base insert, or -1 after logging an exception; the broadcast
		// is sent in both cases.
		try {
			return insert(vEvent);
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}finally{
			sendEventChanged(context);
		}
		return -1;
	}
	
	
	/** 根据gid批量删除日程
	 * @param context
	 * @param list
	 * @return boolean
	 */
	public boolean batchDeleteEventsByGid(Context context, List<String> list) {
		// Returns false when the database is unavailable or any delete fails; the broadcast still
		// goes out.
		try{
			return batchDeleteByGids(list);
		}finally{
			sendEventChanged(context);
		}
	}

	/** 根据id删除日程
	 * @param context
	 * @param eventId
	 * @return int
	 */
	public int deleteEventById(Context context, long eventId) {
		// A physical delete that returns the number of rows removed; exceptions propagate to the
		// caller, but the finally block still broadcasts.
		try{
			return deleteEventRecord(eventId);
		}finally{
			sendEventChanged(context);
		}
	}

	/** 根据id修改日程
	 * @param context
	 * @param entity
	 * @param eventId
	 * @return int
	 */
	public int updateEventById(Context context, VEvent entity, long eventId){
		// Resolves to the private two-argument overload, which updates the row whose id matches.
		try{
			return updateEventById(entity, eventId);
		}finally{
			sendEventChanged(context);
		}
	}
	
	/**
	 * A soft delete: it only flips the deleted flag, so the visible queries, which require
	 * deleted=0, stop returning the row while it remains in the table.
	 */
	public int updateDeletedEventById(Context context, long id, boolean isDeleted){
		try{
			return updateDeletedEventRecord(id, isDeleted);
		}finally{
			sendEventChanged(context);
		}
	}

	/**
	 * 重载，给新建的日程生成gid，设置全局唯一性
	 */
	@Override
	public long insert(VEvent entity) throws Exception {
		// An entity that already carries a gid keeps it, so inserting it again replaces the stored
		// row with that gid because of the table's conflict rule.
		if (StringUtil.isNullOrEmpty(entity.getGid())) {
			entity.setGid(StringUtil.getUUID());
		}
		return super.insert(entity);
	}
	
	@Override
	public boolean batchInsert(List<VEvent> vevents) throws Exception {
		// Entities in the caller's list are changed in place, so the caller can read the generated
		// gids afterwards.
		for (VEvent entity : vevents) {
			if (StringUtil.isNullOrEmpty(entity.getGid())) {
				entity.setGid(StringUtil.getUUID());
			}
		}
		return super.batchInsert(vevents);
	}

	/** 根据用户id查询事件实体集合(事件表和标签表内联查询)
	 * @param userId
	 * @return List<VEvent>
	 */
	public List<VEvent> queryEventList(String userId) {
		// The implicit inner join drops any event whose label_id has no Label row for the same
		// user.
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName() + 
		" where VEvent.user_id = ? and Label.user_id"
		+ " = VEvent.user_id and VEvent.label_id"
		+ " = Label.seq_no";
		return query(sql, new String[] {userId}, VEvent.class);
	}

	/** 根据RowId查询事件实体
	 * @param rowId
	 * @return VEvent
	 */
	public VEvent queryEventByRowId(long rowId) {
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName() + 
		" where VEvent.rowid = ? and Label.user_id"
		+ " = VEvent.user_id and VEvent.label_id"
		+ " = Label.seq_no";
		List<VEvent> list = query(sql, new String[] {String.valueOf(rowId)}, VEvent.class);
		return  list != null && list.size() > 0 ? list.get(0) : null;
	}
	
	/** 根据id查询事件实体
	 * @param eventId
	 * @return VEvent
	 */
	public VEvent queryEventByEventId(long eventId) {
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName() + 
		" where VEvent.id = ? and Label.user_id"
		+ " = VEvent.user_id and VEvent.label_id"
		+ " = Label.seq_no";
		List<VEvent> list = query(sql, new String[] {String.valueOf(eventId)}, VEvent.class);
		return  list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 查询列表展示的事件(事件表和标签表内联查询)
	 * @param userId 活动所属用户
	 * @return List<VEvent>
	 */
	public List<VEvent> queryVisibleEventList(String userId) {
		// The string "0" still matches integer rows because SQLite applies the column's integer
		// affinity to the bound text.
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName() + 
		" where VEvent.user_id=? and VEvent.deleted"
		+ "=? and Label.user_id = VEvent.user_id"
		+ " and VEvent.label_id = Label.seq_no";
		List<VEvent> list = query(sql,
				new String[] {userId, String.valueOf(0)}, VEvent.class);
		return list;
	}
	
	/**
	 * 根据时间段查询列表所展示事件(事件表和标签表内联查询)
	 * @param userId 活动所属用户
	 * @param startTime 查询活动的开始截止日期
	 * @param endTime 查询活动的结束截止日期
	 * @return List<VEvent>
	 */
	public List<VEvent> queryVisibleEventList(String userId, 
			final long startTime, final long endTime) {
		// The window keeps repeating events (send_interval above 0) that start before the end, and
		// single events that overlap it; for start 100 and end 200, a single event from 150 to 250
		// matches, one ending at 90 does not, and a repeating one starting at 50 matches.
		String start = String.valueOf(startTime);
		String end = String.valueOf(endTime);
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName()
				+ " where "
				+ "((VEvent.dtstart<? and VEvent."
				+ "send_interval>0 ) "
				+ "or (VEvent.dtend >=? and VEvent."
				+ "dtstart<? and VEvent.send_interval"
				+ "=0 )) and VEvent.user_id=?" + " and VEvent."
				+ "deleted=? " + "and Label.user_id"
				+ " = VEvent.user_id and VEvent.label_id"
				+ " = Label.seq_no";
		// Parameter order end, start, end follows the three time placeholders in the predicate.
		List<VEvent> list = query(sql, new String[] { end, start, end, userId,
				String.valueOf(0) }, VEvent.class);
		return list;
	}

	public List<VEvent> queryVisibleNoBirthDayEventList(String userId,
			final long startTime, final long endTime, String labelId) {
		String start = String.valueOf(startTime);
		String end = String.valueOf(endTime);
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName() + " where "
			+ "((VEvent.dtstart<? and VEvent."
			+ "send_interval>0 ) "
			+ "or (VEvent.dtend >=? and VEvent."
			+ "dtstart<? and VEvent.send_interval"
			+ "=0 )) and VEvent.user_id=?" + " and VEvent."
			+ "deleted=? and VEvent.label_id=?"
			+ " and VEvent.specialType!=?"
			+ " and Label.user_id"
			+ " = VEvent.user_id and VEvent.label_id"
			+ " = Label.seq_no";
		// Besides the window, only one label is kept and birthday events are excluded; a row whose
		// specialType is NULL also fails the != test in SQL and is left out.
		List<VEvent> list = query(sql, new String[] { end, start, end, userId,
		        String.valueOf(0), labelId, String.valueOf(VEvent.SPECIALTYPE_BIRTHDAY)},
				VEvent.class);
		return list;
	}

	public List<VEvent> queryVisibleBirthDayEventList(String userId,
			final long startTime, final long endTime) {
		String start = String.valueOf(startTime);
		String end = String.valueOf(endTime);
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName() + " where "
			+ "((VEvent.dtstart<? and VEvent."
			+ "send_interval>0 ) "
			+ "or (VEvent.dtend >=? and VEvent."
			+ "dtstart<? and VEvent.send_interval"
			+ "=0 )) and VEvent.user_id=?" + " and VEvent."
			+ "deleted=? and VEvent.label_id=?"
			+ " and VEvent.specialType=?"
			+ " and Label.user_id"
			+ " = VEvent.user_id and VEvent.label_id"
			+ " = Label.seq_no";
		// Here label_id is bound to a fixed value rather than a method argument, and specialType
		// must equal the birthday type.
		List<VEvent> list = query(sql, new String[] { end, start, end, userId,
		        String.valueOf(0), String.valueOf(10), String.valueOf(VEvent.SPECIALTYPE_BIRTHDAY)},
				VEvent.class);
		return list;
	}

	/** 查询包括备忘日程在内的所有此时间段之内的事件
	 * @return List<VEvent>
	 */
	public List<VEvent> queryTodoEventList(String userId, 
			final long startTime, final long endTime) {
		String start = String.valueOf(startTime);
		String end = String.valueOf(endTime);
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName()
				+ " where "
				+ "((VEvent.dtstart<? and VEvent."
				+ "send_interval>0 ) "
				+ "or (VEvent.dtend >=? and VEvent."
				+ "dtstart<? and VEvent.send_interval"
				+ "=0 )) and VEvent.user_id=?" + " and VEvent."
				+ "deleted=? " + "and ("
				+ "(VEvent.label_id <=?)" 
				+ " or (VEvent.label_id >? and VEvent.enable = ?)" + ")" 
				+ " and Label.user_id"
				+ " = VEvent.user_id and VEvent.label_id"
				+ " = Label.seq_no";
		// Rows whose label_id is at or below the bound pass whatever their enable value; rows
		// above it need enable equal to 1.
		List<VEvent> list = query(sql, new String[] { end, start, end, userId, 
				String.valueOf(0), String.valueOf(1000), String.valueOf(1000), String.valueOf(1) }, VEvent.class);
		return list;
	}

	/** 根据gid查询事件
	 * @param gid
	 * @param userId
	 * @return VEvent
	 */
	public VEvent queryEventIdByGid(String gid, String userId) {
		// Returns the first joined row with this gid, or null when the join finds none.
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName() + 
		" where VEvent.gid = ? and Label.user_id"
		+ " = VEvent.user_id and VEvent.label_id"
		+ " = Label.seq_no";
		List<VEvent> list = query(sql, new String[] {gid}, VEvent.class);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 根据gid批量删除日程(真正删除)
	 * @param list
	 * @return
	 */
	private boolean batchDeleteByGids(List<String> list) {
		boolean b = false;
		// checkDbStatus comes from the base class; when it fails, no transaction is opened.
		if (!checkDbStatus()) {
			return false;
		}
		try {
			// All the deletes commit together; a gid that matches no row deletes nothing and does
			// not count as a failure.
			database.beginTransaction();
			for (String gid : list) {
				database .delete(getTableName(), " gid = ?", new String[] { gid });
			}
			database.setTransactionSuccessful();
			b = true;
		} catch (Exception e) {
		} finally {
			// Without setTransactionSuccessful, ending the transaction rolls back every delete
			// made in the loop.
			database.endTransaction();
		}
		return b;
	}
	
	/** 根据id删除事件(真正删除)
	 * @param eventId
	 * @return int
	 */
	private int deleteEventRecord(long eventId) {
		// Removes the row itself, unlike updateDeletedEventRecord, which only sets the flag.
		String where = " id=?";
		return database.delete(getTableName(), where, new String[] { String.valueOf(eventId) });
	}
	
	/**
	 * Removes every event of one label for one user and sends no broadcast, so listeners are not
	 * told.
	 */
	public int deleteEventByLabel(String userId, String labelId) {
		String where = " user_id = ? and label_id = ?";
		return database.delete(getTableName(), where, new String[] { userId, labelId });
	}
	
	/** 根据id修改事件
	 * @param entity
	 * @param eventId
	 * @return int
	 */
	private int updateEventById(VEvent entity, long eventId){
		String where = " id=?";
		// Delegates to the base update with an id filter and returns the number of rows changed.
		return update(entity, where, new String[]{String.valueOf(eventId)});
	}
	
	/** 根据id更新deleted
	 * @param eventId
	 * @param isDeleted
	 * @return int
	 */
	private int updateDeletedEventRecord(long eventId, boolean isDeleted){
		ContentValues values = new ContentValues();
		// The boolean is stored as 1 or 0, matching the deleted=0 filter used by the visible
		// queries.
		values.put("deleted", isDeleted ? 1 : 0);
		String where = " id=?";
		return database.update(getTableName(), values, where, new String[]{String.valueOf(eventId)});
	}
	
	/** 执行sql语句
	 * @param sql
	 * @param params
	 */
	public void execSQL(String sql, String[] params) {
		// Runs caller-supplied SQL as-is and sends no change broadcast.
		database.execSQL(sql, params);
	}
	
	private void sendEventChanged(Context context){
		// A null context skips the broadcast silently; the write has already happened by this
		// point.
		if (context != null) {
			EvtLog.d(TAG, "发送活动变化广播");
			Intent intent = new Intent("cn.evledex.calendar.EVENT_CHANGED");
			// LocalBroadcastManager delivers only to receivers registered in this app process.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
