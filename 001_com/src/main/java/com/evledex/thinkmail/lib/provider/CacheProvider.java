/*
 * Serves two SQLite tables, msgcaches and attachcaches, through a ContentProvider whose URIs
 * CacheInfoManager calls. initProviderInfo must run first. It rebuilds the authority from the
 * application's package name, reassigns the public URI fields and registers both paths with the
 * matcher, so only URIs under the new authority ever match. Each operation maps the matched code
 * to a table name and runs the SQLite call. On a change it notifies observers of the root URI and
 * of the specific URI.
 */
package com.evledex.thinkmail.lib.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class CacheProvider extends ContentProvider {
	// 数据库
	private static final String DATABASE_NAME = "cacheinfos.db";

	private static final int DATABASE_VERSION = 1;
	// 指定Uri位置
	private static String AUTHORITY = "com.suning.SNEmail.provider.cacheinfos";

	/**
	 * These URIs hold the default authority only until initProviderInfo reassigns them; callers
	 * read the static fields at call time, so they pick up the new values.
	 */
	public static Uri CONTENT_HEAD_URI = Uri
			.parse("content://" + AUTHORITY);
	public static Uri CONTENT_URI_CACHEMSG = Uri.parse("content://" + AUTHORITY
			+ "/" + CacheMessageInfo.TABLE_NAME);
	public static Uri CONTENT_URI_CACHEATTACH = Uri.parse("content://"
			+ AUTHORITY + "/" + "attachcaches");

	// Uri匹配码
	private static final int CODE_CACHEMSG = 1;
	/**
	 * Codes returned by sUriMatcher.match; each operation maps them to a table name.
	 */
	private static final int CODE_CACHEATTACH = 2;
	private static final UriMatcher sUriMatcher;
	private DatabaseHelper mDatabaseHelper;

	static {
		// Starts empty. Until initProviderInfo adds entries, query, insert, update and delete throw
		// IllegalArgumentException for every URI.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	}

	// 扩展数据库助手类，实现数据表的操作
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private SQLiteDatabase db;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// 回调方法onCreate()，在创建数据库时调用，在该方法中创建数据表
		@Override
		public void onCreate(SQLiteDatabase db) {
			this.db = db;
			/* 新建表 attachcaches */
			StringBuffer sql = new StringBuffer(
					"CREATE TABLE attachcaches  (");
			// message_id has no foreign key; it is matched by value against msgcaches.id, and the
			// delete methods in CacheInfoManager remove rows on both sides.
			sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
			sql.append("message_id INTEGER DEFAULT 0,");
			sql.append("fileId TEXT DEFAULT NULL,");
			sql.append("type TEXT DEFAULT NULL,");
			sql.append("fileName TEXT DEFAULT NULL,");
			sql.append("mode TEXT DEFAULT NULL,");
			sql.append("contentType TEXT DEFAULT NULL,");
			sql.append("fileSize INTEGER DEFAULT 0,");
			sql.append("fileOffSet INTEGER DEFAULT 0,");
			sql.append("fileRealSize INTEGER DEFAULT 0,");
			sql.append("encoding INTEGER DEFAULT 0,");
			sql.append("inlined INTEGER DEFAULT 0,");
			sql.append("deleted INTEGER DEFAULT 0,");
			sql.append("url TEXT DEFAULT NULL);");

			db.execSQL(sql.toString());
			sql.setLength(0);

			/* 新建表 msgcaches */
			sql = new StringBuffer("CREATE TABLE msgcaches  (");
			// Column names come from CacheMessageInfo, so the schema and the manager's queries
			// share one source.
			sql.append(CacheMessageInfo.COLUMN_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,");
			sql.append(CacheMessageInfo.COLUMN_UID + " TEXT DEFAULT NULL,");
			sql.append(CacheMessageInfo.COLUMN_SUBJECT + " TEXT DEFAULT NULL,");
			sql.append(CacheMessageInfo.COLUMN_TO + " TEXT DEFAULT NULL,");
			sql.append(CacheMessageInfo.COLUMN_CC + " TEXT DEFAULT NULL,");
			sql.append(CacheMessageInfo.COLUMN_HTMLCONTENT
					+ " TEXT DEFAULT NULL,");
			sql.append(CacheMessageInfo.COLUMN_TEXTCONTENT + " TEXT DEFAULT NULL,");
			sql.append(CacheMessageInfo.COLUMN_DATE + " INTEGER DEFAULT 0,");
			sql.append(CacheMessageInfo.COLUMN_INTERNALDATE + " INTEGER DEFAULT 0");
			sql.append(");");

			db.execSQL(sql.toString());
			sql.setLength(0);
		}

		// 回调方法onUpgrade()，在数据库版本升级时调用
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			this.db = db;

		}

	}

	public int delete(Uri uri, String where, String[] whereArgs) {
		// The database is opened before the URI is checked, so an unknown URI still opens it
		// before throwing.
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		String table;
		int capacity = sUriMatcher.match(uri);
		switch (capacity) {
		case CODE_CACHEMSG:
			table = CacheMessageInfo.TABLE_NAME;
			break;

		case CODE_CACHEATTACH:
			table = "attachcaches";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI :" + uri);
		}

		int count = db.delete(table, where, whereArgs);
		// Observers are notified only when rows were actually removed.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		String table;
		Uri ret = null;
		int capacity = sUriMatcher.match(uri);
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		switch (capacity) {
		case CODE_CACHEMSG:
			table = CacheMessageInfo.TABLE_NAME;
			break;
		case CODE_CACHEATTACH:
			table = "attachcaches";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI :" + uri);
		}
		// db.insert returns -1 on failure, so ret stays null and no notification is sent; on
		// success the URI gains the row id, e.g. msgcaches/7.
		long rowId = db.insert(table, null, values);
		if (rowId > 0) {
			ret = ContentUris.withAppendedId(uri, rowId);
			notifyChange(ret);
		}
		return ret;
	}

	public Cursor query(Uri uri, String[] projection, String where,
			String[] whereArgs, String sortOrder) {
		String table = null;
		String ret = null;
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int capacity = sUriMatcher.match(uri);
		switch (capacity) {
		case CODE_CACHEMSG:
			table = CacheMessageInfo.TABLE_NAME;
			// Message rows default to internal_date ascending and attachment rows to id ascending,
			// unless the caller passes a non-empty sortOrder.
			ret = CacheMessageInfo.DEFAULT_SORT;
			if (!TextUtils.isEmpty(sortOrder)) {
				ret = sortOrder;
			}
			break;
		case CODE_CACHEATTACH:
			table = "attachcaches";
			ret = "id ASC ";
			if (!TextUtils.isEmpty(sortOrder)) {
				ret = sortOrder;
			}
			break;
		default:
			// Always throws, so db.query is never reached with a null table.
			throwUnknownUriException(uri);
			break;
		}
		Cursor c = db.query(table, projection, where, whereArgs, null, null,
				ret);
		if (c != null) {
			// Lets the returned cursor observe the notifications that notifyChange sends for this
			// URI.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	/**
	 * 跟内容提供者交互用到的方法 update
	 * 
	 * @param uri
	 * @param values
	 * @param where
	 * @param whereArgs
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		String table;
		int capacity = sUriMatcher.match(uri);
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		switch (capacity) {
		case CODE_CACHEMSG:
			table = CacheMessageInfo.TABLE_NAME;
			break;

		case CODE_CACHEATTACH:
			table = "attachcaches";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		int count = db.update(table, values, where, whereArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	protected void throwUnknownUriException(Uri pUri) {
		throw new IllegalArgumentException("Unknown URI : " + pUri);
	}

	protected void notifyChange(Uri uri) {
		ContentResolver cr = getContext().getContentResolver();
		// The root URI is notified on every change, so one observer on it covers both tables; the
		// specific URI is notified next unless it is the root itself, which avoids a double
		// notice.
		cr.notifyChange(CONTENT_HEAD_URI, null);
		if (!uri.equals(CONTENT_HEAD_URI)) {
			cr.notifyChange(uri, null);
		}
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file and tables are created on the first
		// getWritableDatabase call, which runs DatabaseHelper.onCreate.
		mDatabaseHelper = new DatabaseHelper(getContext());
		return false;
	}

	public static void initProviderInfo() {
		// The authority becomes the package name plus .provider.cacheinfos; the resolver reaches
		// this provider only if that equals the authority declared for it in the manifest.
		AUTHORITY = "" + ThinkMailSDKManager.instance.getApplication().getPackageName() + ".provider.cacheinfos";
		CONTENT_HEAD_URI = Uri.parse("content://" + AUTHORITY);
		CONTENT_URI_CACHEMSG = Uri.parse("content://"+ AUTHORITY+ "/" + CacheMessageInfo.TABLE_NAME);
		CONTENT_URI_CACHEATTACH = Uri.parse("content://" + AUTHORITY + "/" + "attachcaches");
		
		sUriMatcher.addURI(AUTHORITY, CacheMessageInfo.TABLE_NAME,CODE_CACHEMSG);
		sUriMatcher.addURI(AUTHORITY, "attachcaches",CODE_CACHEATTACH);

	}
}
