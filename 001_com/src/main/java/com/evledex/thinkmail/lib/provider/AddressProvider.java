/*
 * Stores mail contact data in a local SQLite database and serves it through a ContentProvider:
 * recently used addresses with received and sent counts, an organization tree with its users and
 * the links between them, corporations, personal contacts with groups, phone and local contacts,
 * and known mail domains. Each insert, delete, query or update call matches its URI against the
 * shared static UriMatcher to pick a table or a hand-written join. The call then runs on the
 * database opened by the nested DatabaseHelper, and a change that touches rows notifies observers.
 * initProviderInfo swaps the authority to the host application's package name and registers every
 * path again under it. The public Uri constants are built once, from the authority in force when
 * the class loads.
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
import android.util.Log;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactLocalCache;
import com.evledex.thinkmail.lib.mail.contact.personal.PhoneContact;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;

import java.util.List;

/**
 * Provider over the contact database; one DatabaseHelper per provider instance supplies both
 * readable and writable handles.
 */
public class AddressProvider extends ContentProvider
{

	private static final String TAG = AddressProvider.class.getSimpleName();

	/**
	 * File name the helper opens; every table in this provider lives in this single database.
	 */
	private static final String DATABASE_NAME = "address.db";
	/**
	 * 自从版本升级或是更改后的最大的版本②必须要更新。在这里更新版本。
	 */
	private static final int DATABASE_VERSION = 14;
	/**
	 * Results of sUriMatcher.match; each value picks one switch branch in insert, delete, query or
	 * update, so the values must stay distinct. A code with no branch in a method is rejected
	 * there, except in query, which has no default case.
	 */
	private static final int CODE_ADDRESS = 1;
	private static final int CODE_ORGANIZATION = 2;
	private static final int CODE_CORP = 22;
	private static final int CODE_USERINFO = 3;
	private static final int CODE_USERINFO_FILTER = 4;
	private static final int CODE_USER_RELATIONSHIP = 5;
	private static final int CODE_USER_MAX_SEQ = 6;
	private static final int CODE_TWO_GENERATION_USER = 7;
	private static final int CODE_TWO_GENERATION_ORGANIZATION = 8;
	private static final int CODE_PARENT_ORGANIZATION_NAME = 9;
	private static final int CODE_PHONE_CONTACT = 10;
	private static final int CODE_PERSONAL_CONTACT = 11;
	private static final int CODE_LOCAL_CONTACT = 12;
	private static final int CODE_LOCAL_ASS = 13;
	private static final int CODE_MAX_FRENCY = 14;
	private static final int CODE_MAX_FRENCY_OUT = 15;
	private static final int CODE_DOMAIN_INFO = 16;
	private static final int CODE_PERSONAL_GROUP = 17;
	private static final int CODE_PERSONAL_GROUP_RELATION_SHIP = 18;
    private static final int CODE_QUERY_PERSONAL_GROUP_AND_CONTACT = 19;

    private static final int CODE_QUERY_ORGANIZATION_AND_CONTACT = 20;
    private static final int CODE_USERID_BY_ORGANIZATIONID = 21;
	
	/**
	 * Not final: initProviderInfo overwrites it with the package name, but the Uri constants below
	 * keep the value this field had at class load.
	 */
	private static String AUTHORITY = "com.suning.SNEmail";

	/**
	 * Root URI; notifyChange signals it on every change, so an observer registered here with
	 * descendants hears about all tables.
	 */
	public static final Uri CONTENT_HEAD_URI = Uri.parse("content://"
			+ AUTHORITY);
	/**
	 * Plain table URIs like this one map one-to-one onto a table name in the switch branches.
	 */
	public static final Uri CONTENT_URI_ADDRESS = Uri.parse("content://"
			+ AUTHORITY + "/" + "Address");
	public static final Uri CONTENT_URI_CORP = Uri.parse("content://"
	        + AUTHORITY + "/" + "Corp");
	public static final Uri CONTENT_URI_ORGANIZATION = Uri.parse("content://"
			+ AUTHORITY + "/" + "Organization");
	public static final Uri CONTENT_URI_USER = Uri.parse("content://"
			+ AUTHORITY + "/" + "ContactUser");
    public static final Uri CONTENT_URI_PERSON_CONTACT_AND_ORGANIZATION = Uri.parse("content://"
            + AUTHORITY + "/" + "personal_contact_and_organization");
	public static final Uri CONTENT_URI_CONTACT_AND_ORGANIZATION = Uri.parse("content://"
	        + AUTHORITY + "/" + "contact_and_organization");

    /**
     * Query-only URIs for the largest received count and the largest sent count in Address.
     */
    public static final Uri CONTENT_URI_MAX_FRENCY = Uri.parse("content://"
			+ AUTHORITY + "/" + "Address/max_frency");
	public static final Uri CONTENT_URI_MAX_FRENCY_OUT = Uri.parse("content://"
			+ AUTHORITY + "/" + "Address/max_frency_out");

	/**
	 * Callers append the host mail and then the organization id, giving the four segments that the
	 * query branch reads.
	 */
	public static final Uri CONTENT_URI_USER_RELATIONSHIP = Uri
			.parse("content://" + AUTHORITY + "/" + "ContactUser/organizationId");
	/**
	 * Callers append the host mail and, optionally, a search key; a trailing slash marks the
	 * no-key form.
	 */
	public static final Uri CONTENT_URI_USER_FILTER = Uri.parse("content://"
			+ AUTHORITY + "/" + "ContactUser/filter");
	/**
	 * Same layout as the filter URI, but it feeds the wider five-source association search.
	 */
	public static final Uri CONTENT_URI_USER_ASSOCIATE = Uri.parse("content://"
            + AUTHORITY + "/" + "ContactUser/associate");
	/**
	 * Callers append the host mail as the last segment.
	 */
	public static final Uri CONTENT_URI_USER_MAX_SEQ = Uri.parse("content://"
			+ AUTHORITY + "/" + "ContactUser/max_seq");
	/**
	 * Shared by all calls and both registration passes; after initProviderInfo it matches paths
	 * under both the original and the package-name authority.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Set in onCreate; every CRUD method takes its database from here, so none may run before
	 * onCreate.
	 */
	private DatabaseHelper mDatabaseHelper;

	/**
	 * Expects host mail then organization id; returns users of that organization and of its direct
	 * child organizations.
	 */
	public static final Uri CONTENT_URI_TWO_GENERATION_USER = Uri
			.parse("content://" + AUTHORITY + "/"
					+ "ContactUser/two_generation_user");

	/**
	 * Expects host mail then organization id; returns the child and grandchild organizations.
	 */
	public static final Uri CONTENT_URI_TWO_GENERATION_ORGANIZATION = Uri
			.parse("content://" + AUTHORITY + "/"
					+ "ContactUser/two_generation_organization");

	/**
	 * Expects host mail then organization id; returns the parent organization's row.
	 */
	public static final Uri CONTENT_URI_PARENT_ORGANIZATION_NAME = Uri
			.parse("content://" + AUTHORITY + "/" + "Organization/parent_name");

	/**
	 * Its path is PhoneContact, so it matches CODE_PHONE_CONTACT and reads the PhoneContact table,
	 * not LocalContact.
	 */
	public static final Uri CONTENT_URI_LOCAL_CONTACT = Uri.parse("content://"
			+ AUTHORITY + "/" + "PhoneContact");

	/**
	 * Runs at class load under the initial authority; unlike initProviderInfo it registers no Corp
	 * or ContactRelationShip path, so those codes only match under the package-name authority.
	 */
	static
	{

		sUriMatcher.addURI(AUTHORITY, "Address", CODE_ADDRESS);
		sUriMatcher.addURI(AUTHORITY, "Organization", CODE_ORGANIZATION);
		sUriMatcher.addURI(AUTHORITY, "ContactUser", CODE_USERINFO);
		// Each "*" matches exactly one path segment; the key form needs host mail and key after
		// "filter".
		sUriMatcher.addURI(AUTHORITY, "ContactUser/filter/*/*",
				CODE_USERINFO_FILTER);
		// Variant for a URI with only the host mail after "filter"; query tells the two forms
		// apart by whether the URI string ends in a slash.
		sUriMatcher.addURI(AUTHORITY, "ContactUser/filter/*/",
				CODE_USERINFO_FILTER);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/organizationId/*/*",
				CODE_USER_RELATIONSHIP);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/max_seq/*", CODE_USER_MAX_SEQ);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/two_generation_user/*/*",
				CODE_TWO_GENERATION_USER);
		sUriMatcher.addURI(AUTHORITY,
				"ContactUser/two_generation_organization/*/*",
				CODE_TWO_GENERATION_ORGANIZATION);
		sUriMatcher.addURI(AUTHORITY, "Organization/parent_name/*/*",
				CODE_PARENT_ORGANIZATION_NAME);
		
		sUriMatcher.addURI(AUTHORITY, "PhoneContact", CODE_PHONE_CONTACT);
		sUriMatcher.addURI(AUTHORITY, "PersonalContact", CODE_PERSONAL_CONTACT);
		sUriMatcher.addURI(AUTHORITY, "PersonalContactGroup",
				CODE_PERSONAL_GROUP);
		sUriMatcher.addURI(AUTHORITY, "PersonalContactRelationShip",
				CODE_PERSONAL_GROUP_RELATION_SHIP);
		sUriMatcher.addURI(AUTHORITY, "contact_and_organization/*",
				CODE_QUERY_ORGANIZATION_AND_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "personal_contact_and_organization/*",
                CODE_QUERY_PERSONAL_GROUP_AND_CONTACT);
		sUriMatcher.addURI(AUTHORITY, "LocalContact", CODE_LOCAL_CONTACT);
		sUriMatcher.addURI(AUTHORITY, "DomainInfo", CODE_DOMAIN_INFO);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/associate/*/*",
				CODE_LOCAL_ASS);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/associate/*/",
				CODE_LOCAL_ASS);
		sUriMatcher.addURI(AUTHORITY, "Address/max_frency", CODE_MAX_FRENCY);
		sUriMatcher.addURI(AUTHORITY, "Address/max_frency_out",
				CODE_MAX_FRENCY_OUT);

	}

	/**
	 * Replaces AUTHORITY with the host application's package name from the SDK manager and adds
	 * every path under it, including Corp and ContactRelationShip. The application must already be
	 * set on the SDK manager, or the lookup fails.
	 */
	public static void initProviderInfo()
	{

		AUTHORITY = ThinkMailSDKManager.instance.getApplication()
				.getPackageName();

		sUriMatcher.addURI(AUTHORITY, "Address", CODE_ADDRESS);
		sUriMatcher.addURI(AUTHORITY, "Organization", CODE_ORGANIZATION);
		sUriMatcher.addURI(AUTHORITY, "Corp", CODE_CORP);
		sUriMatcher.addURI(AUTHORITY, "ContactRelationShip", CODE_USERID_BY_ORGANIZATIONID);
		sUriMatcher.addURI(AUTHORITY, "ContactUser", CODE_USERINFO);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/filter/*/*",
				CODE_USERINFO_FILTER);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/filter/*/",
				CODE_USERINFO_FILTER);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/organizationId/*/*",
				CODE_USER_RELATIONSHIP);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/max_seq/*", CODE_USER_MAX_SEQ);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/two_generation_user/*/*",
				CODE_TWO_GENERATION_USER);
		sUriMatcher.addURI(AUTHORITY,
				"ContactUser/two_generation_organization/*/*",
				CODE_TWO_GENERATION_ORGANIZATION);
		sUriMatcher.addURI(AUTHORITY, "Organization/parent_name/*/*",
				CODE_PARENT_ORGANIZATION_NAME);

		sUriMatcher.addURI(AUTHORITY, "PhoneContact", CODE_PHONE_CONTACT);
		sUriMatcher.addURI(AUTHORITY, "PersonalContact", CODE_PERSONAL_CONTACT);
		sUriMatcher.addURI(AUTHORITY, "PersonalContactGroup",
				CODE_PERSONAL_GROUP);
		sUriMatcher.addURI(AUTHORITY, "PersonalContactRelationShip",
				CODE_PERSONAL_GROUP_RELATION_SHIP);
		sUriMatcher.addURI(AUTHORITY, "contact_and_organization/*",
				CODE_QUERY_ORGANIZATION_AND_CONTACT);
        sUriMatcher.addURI(AUTHORITY, "personal_contact_and_organization/*",
                CODE_QUERY_PERSONAL_GROUP_AND_CONTACT);
		sUriMatcher.addURI(AUTHORITY, "LocalContact", CODE_LOCAL_CONTACT);
		sUriMatcher.addURI(AUTHORITY, "DomainInfo", CODE_DOMAIN_INFO);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/associate/*/*",
				CODE_LOCAL_ASS);
		sUriMatcher.addURI(AUTHORITY, "ContactUser/associate/*/",
				CODE_LOCAL_ASS);

		sUriMatcher.addURI(AUTHORITY, "Address/max_frency", CODE_MAX_FRENCY);
		sUriMatcher.addURI(AUTHORITY, "Address/max_frency_out",
				CODE_MAX_FRENCY_OUT);

	}

	/**
	 * Always throws IllegalArgumentException carrying the offending URI.
	 */
	protected void throwUnknownUriException(Uri uri)
	{
		throw new IllegalArgumentException("Unknown URI : " + uri);
	}

	/**
	 * Returns null for every URI, so no MIME type is reported to callers.
	 */
	@Override
	public String getType(Uri uri)
	{

		return null;
	}

	/**
	 * Wraps one insert call per row in a single transaction on the shared writable database.
	 * Because the helper hands back the same database object, each nested insert joins that
	 * transaction. If any insert throws, endTransaction runs without the success mark and all rows
	 * roll back. Change notifications from the nested inserts fire row by row before the commit.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{

		int numValues = 0;

		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{

			// The count returned is simply the array length: three rows give 3 even if one insert
			// yielded no row id. A null array throws before any row is written.
			numValues = values.length;
			for (int i = 0; i < numValues; i++)
			{
				insert(uri, values[i]);
			}

			db.setTransactionSuccessful();

		}
		finally
		{

			db.endTransaction();
		}

		return numValues;
	}

	/**
	 * Chooses the table from the matched code. For keyed tables it first deletes any row with the
	 * same key and hostMail, so a repeat insert replaces instead of duplicating. Returns the URI
	 * with the new row id appended, or null when no row was written; an unmatched URI throws.
	 */
	public Uri insert(Uri uri, ContentValues values)
	{

		Uri resultUri = null;

		int code = sUriMatcher.match(uri);

		String tableName = null;
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

		long id = 0;
		switch (code)
		{

			// Groups are keyed by groupId plus hostMail; the old row goes before the new one is
			// written.
			case CODE_PERSONAL_GROUP :

				String personGroupHostMail = values.getAsString("hostMail");
				String groupId = values.getAsString("groupId");
				db.execSQL(" delete from PersonalContactGroup where groupId = ? and hostMail = ? ",
						new Object[]
						{ groupId, personGroupHostMail });
				tableName = "PersonalContactGroup";
				id = db.insert(tableName, null, values);

				break;
			// Reuses the groupId variable for corp_id; a corporation is keyed by corp_id plus
			// hostMail.
			case CODE_CORP :

			    tableName = "Corp";
			    groupId = values.getAsString("corp_id");
			    String hostMail = values.getAsString("hostMail");
			    db.execSQL(" delete from Corp where corp_id = ? and hostMail = ? ",
			    		new Object[]
			    		{ groupId, hostMail });
			    id = db.insert(tableName, null, values);

                break;

			// Membership links are appended with no duplicate check, so inserting the same link
			// twice stores two rows.
			case CODE_PERSONAL_GROUP_RELATION_SHIP :
				tableName = "PersonalContactRelationShip";
				id = db.insert(tableName, null, values);
				break;
			case CODE_ADDRESS :
				tableName = "Address";
				id = db.insert(tableName, null, values);
				break;
			// Organizations are keyed by their server id plus hostMail; re-syncing one replaces
			// its row.
			case CODE_ORGANIZATION :
				tableName = "Organization";

				String organizationId = values.getAsString("id");
				values.getAsString("userList");
				String organizationHostMail = values.getAsString("hostMail");

				db.execSQL(" delete from Organization where id = ? and hostMail = ? ",
						new Object[]
						{ organizationId, organizationHostMail });
				id = db.insert(tableName, null, values);
				break;

			// Contact users are keyed by id plus hostMail, the same pair the relationship joins
			// use.
			case CODE_USERINFO :

				values.getAsString("dept_id");
				String id2 = values.getAsString("id");
				String hostMail2 = values.getAsString("hostMail");
				tableName = "ContactUser";

				db.execSQL(" delete from ContactUser where id = ? and hostMail = ? ",
						new Object[]
						{ id2, hostMail2 });
				id = db.insert(tableName, null, values);

				break;

			case CODE_PHONE_CONTACT :
				tableName = "PhoneContact";
				id = db.insert(tableName, null, values);
				break;

			case CODE_PERSONAL_CONTACT :
				id = db.insert("PersonalContact", null, values);
				break;

			case CODE_LOCAL_CONTACT :
				id = db.insert("LocalContact", null, values);
				break;
			// domain is the table's primary key, so the row is inserted only when the lookup finds
			// nothing; a repeat leaves id at 0 and the method returns null.
			case CODE_DOMAIN_INFO :

				String domain = "domain";
				// only insert a domain that is not stored yet
				Cursor cursor = db.query("DomainInfo", null, domain + " = ?",
						new String[]
						{ String.valueOf(values.getAsString(domain)) }, null, null, null);
				// A missing domain value becomes the text "null" through String.valueOf, and that
				// text is what gets looked up.
				if (cursor == null || cursor.getCount() == 0)
					id = db.insert("DomainInfo", null, values);
				if (cursor != null)
					cursor.close();
				break;

			default :
				throw new IllegalArgumentException("Unknown URI :" + uri);
		}

		// SQLiteDatabase.insert returns -1 on failure and the skipped domain path leaves 0, so
		// both give no result URI and no notification. Example: row id 5 on the Address URI yields
		// .../Address/5.
		if (id > 0)
		{
			resultUri = ContentUris.withAppendedId(uri, id);
			notifyChange(resultUri);
		}

		return resultUri;
	}

	/**
	 * Pulls a bare value out of an "id = 'x'" clause by stripping every "id", "=" and quote.
	 * Example: "id = '42'" becomes "= '42'", then " '42'", then "42". Every "id" inside the value
	 * is also removed.
	 */
	private String getUserIdFromSelection(String selection)
	{
		if (selection != null)
		{
			return selection.replace("id", "").trim().replace("=", "")
					.replace("'", "").trim();
		}
		return null;
	}

	/**
	 * Same stripping as getUserIdFromSelection, applied to an organization id clause.
	 */
	private String getOrganizationIdFromSelection(String selection)
	{
		if (selection != null)
		{
			return selection.replace("id", "").trim().replace("=", "")
					.replace("'", "").trim();
		}
		return null;
	}

	/**
	 * Deletes by caller selection from the matched table; organization and user deletions also
	 * remove matching rows from ContactRelationship. Unmatched URIs throw.
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{

		String tableName = null;
		int count = 0;
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

		int code = sUriMatcher.match(uri);
		switch (code)
		{
		
			case CODE_ADDRESS :
				tableName = "Address";
				count = db.delete(tableName, selection, selectionArgs);
				break;
			// The caller's selection is reused on ContactRelationship by renaming "id" to
			// "organizationId". Example: "id = ?" becomes "organizationId = ?" with the same
			// arguments. An empty selection deletes every organization but leaves the links.
			case CODE_ORGANIZATION :
				tableName = "Organization";
				count = db.delete(tableName, selection, selectionArgs);

				if (!TextUtils.isEmpty(selection))
				{

					selection = selection.replace("id", "organizationId");
					if (!TextUtils.isEmpty(selection))
					{
						db.delete("ContactRelationship", selection,
								selectionArgs);
					}
				}

				break;

			// Same rewrite toward the user column: "id = ?" becomes "userId = ?", so that user's
			// links go too.
			case CODE_USERINFO :
				tableName = "ContactUser";
				count = db.delete(tableName, selection, selectionArgs);

				if (!TextUtils.isEmpty(selection))
				{
					selection = selection.replace("id", "userId");
					if (!TextUtils.isEmpty(selection))
					{
						db.delete("ContactRelationship", selection,
								selectionArgs);
					}
				}

				break;

			case CODE_PERSONAL_CONTACT :
				tableName = "PersonalContact";
				count = db.delete(tableName, selection, selectionArgs);
				break;

			case CODE_PERSONAL_GROUP_RELATION_SHIP :
				tableName = "PersonalContactRelationShip";
				count = db.delete(tableName, selection, selectionArgs);
				break;

			case CODE_LOCAL_CONTACT :

				tableName = "LocalContact";
				count = db.delete(tableName, selection, selectionArgs);
				Log.d(AddressProvider.class.getSimpleName(),
						"del local contact count:" + count);
				break;
			case CODE_PHONE_CONTACT :
				tableName = "PhoneContact";
				count = db.delete(tableName, selection, selectionArgs);
				break;

			case CODE_DOMAIN_INFO :
				tableName = "DomainInfo";
				count = db.delete(tableName, selection, selectionArgs);
				Log.d(AddressProvider.class.getSimpleName(),
						"del local contact count:" + count);
				break;
			default :
				throw new IllegalArgumentException("Unknown URI :" + uri);
		}

		// Notifies only when rows were actually removed, so no-op deletes do not wake observers.
		if (count > 0)
		{
			notifyChange(uri);
		}

		return count;
	}

	/**
	 * Plain table codes pass the caller's projection and selection straight through. Join codes
	 * read host mail and ids from the URI path and ignore projection and selection. A URI with no
	 * matching branch returns null rather than throwing.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{

		// Stays null for the personal, phone, local and domain tables, where the caller's
		// sortOrder is ignored and SQLite's own order applies.
		String DEFAULT_SORT_ORDER = null;
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor c = null;
		String tableName = null;
		List<String> segments = null;
		String filterKey = null;
		String hostMail = null;
		String organizationId = null;
		String sql = null;
		int code = sUriMatcher.match(uri);

		switch (code)
		{

			case CODE_PERSONAL_CONTACT :
				tableName = "PersonalContact";
				c = db.query(tableName, projection, selection, selectionArgs,
						null, null, DEFAULT_SORT_ORDER);
				break;
			case CODE_PERSONAL_GROUP :
				tableName = "PersonalContactGroup";
				c = db.query(tableName, projection, selection, selectionArgs,
						null, null, DEFAULT_SORT_ORDER);
				break;

			case CODE_PERSONAL_GROUP_RELATION_SHIP :
				tableName = "PersonalContactRelationShip";
				c = db.query(tableName, projection, selection, selectionArgs,
						null, null, DEFAULT_SORT_ORDER);
				break;

			// The host mail is the last path segment. Left joins keep groups with no members,
			// whose contact columns come back null. The aliases keep the group and contact name
			// columns apart, since b.* and c.* may share names. Rows sort by group name, then by
			// contact first name.
			case CODE_QUERY_PERSONAL_GROUP_AND_CONTACT :
				String userHostMail4 = uri.getLastPathSegment();
				String rawSql = " select b.*,b.AddrFirstName as b_AddrFirstName,c.*,c.groupName as c_GroupName "
						+ " from PersonalContactGroup c   "
						+ "left join PersonalContactRelationShip a on c.groupId = a.groupId   and c.hostMail = a.hostMail   "
						+ "left join PersonalContact b   on a.userId = b.SerialId  and a.hostMail = b.hostMail  where c.hostMail = ?"
						+ "  order by c_GroupName ASC, b_AddrFirstName ASC ";
				c = db.rawQuery(rawSql, new String[]
				{ userHostMail4 });
				break;

                // Lists every organization of the host mail with its linked users. An organization
                // with no users still appears once, with null user columns. The aliases separate
                // the two nameFullChar columns and expose parent_id without ambiguity.
                case CODE_QUERY_ORGANIZATION_AND_CONTACT :
                    String userHostMail5 = uri.getLastPathSegment();
                    String finalRawSql = " select a.*,b.*,b.nameFullChar as b_FullNameLetter,c.*,c.nameFullChar as c_FullNameLetter,c.parent_id as c_parentId from Organization c   "
                            + "left join ContactRelationShip a on c.id = a.organizationId   and c.hostMail = a.hostMail   "
                            + "left join ContactUser b   on a.userId = b.id  and a.hostMail = b.hostMail  where c.hostMail = ?"
                            + "  order by b_FullNameLetter";
                    c = db.rawQuery(finalRawSql, new String[]
                    { userHostMail5 });
                    break;


			case CODE_PHONE_CONTACT :
				tableName = "PhoneContact";
				c = db.query(tableName, projection, selection, selectionArgs,
						null, null, DEFAULT_SORT_ORDER);
				break;

			case CODE_LOCAL_CONTACT :

				tableName = "LocalContact";
				c = db.query(tableName, projection, selection, selectionArgs,
						null, null, DEFAULT_SORT_ORDER);
				break;

			case CODE_DOMAIN_INFO :

				tableName = "DomainInfo";
				c = db.query(tableName, projection, selection, selectionArgs,
						null, null, DEFAULT_SORT_ORDER);
				break;
			case CODE_ADDRESS :
				tableName = "Address";
				// Default ranks most-sent first, then most-received, then address text; a
				// non-empty caller sortOrder replaces it.
				DEFAULT_SORT_ORDER = "frequency_out DESC , frequency DESC , addresss ASC ";
				if (!TextUtils.isEmpty(sortOrder))
				{
					DEFAULT_SORT_ORDER = sortOrder;
				}
				c = db.query(tableName, projection, selection, selectionArgs,
						null, null, DEFAULT_SORT_ORDER);
				break;

			case CODE_ORGANIZATION :
				tableName = "Organization";
				// Default order puts the highest sort_seq first, then orders by id and name.
				DEFAULT_SORT_ORDER = "sort_seq DESC, id ASC, name ASC ";
				if (!TextUtils.isEmpty(sortOrder))
				{
					DEFAULT_SORT_ORDER = sortOrder;
				}
				c = db.query(tableName, projection, selection, selectionArgs,
						null, null, DEFAULT_SORT_ORDER);

				break;

			case CODE_USERINFO_FILTER :

				// a uri ending with "/" carries no filter key, only the host mail
				if (uri.toString().endsWith("/"))
				{
					segments = uri.getPathSegments();

					if (segments.size() <= 2)
					{
						throw new IllegalArgumentException(" Uri segment size is "
								+ segments.size()
								+ ",can not decode for query!!");
					}

					filterKey = "";
					hostMail = segments.get(segments.size() - 1);
				}
				else
				{

					segments = uri.getPathSegments();

					if (segments.size() <= 3)
					{
						throw new IllegalArgumentException(" Uri segment size is "
								+ segments.size()
								+ ",can not decode for query!!");
					}

					filterKey = segments.get(segments.size() - 1);
					hostMail = segments.get(segments.size() - 2);
				}

				// Up to 20 sent-to addresses, tagged type '0'; this part is not limited by host
				// mail. Its twelve columns line up by position with sql1 and sql2, which UNION ALL
				// requires.
				String sql0 = " select _id  ,addresss as email,personal as firstName "
						+ ", 'Address' as firstChar, null as namefirstChar, null as companyId, null as dept_id "
						+ ", null as phone , null as imagePath , null as icon , name_full_char as nameFullChar "
						+ ",'0' as type "
						+ "from Address where frequency_out > 0 AND (addresss like '%' || ? || '%'"
						+ " or personal like '%' || ? || '%') "
						+ "order by frequency_out DESC , frequency DESC , addresss ASC  limit 0,"
						+ 20 + " ";

				// Organization users of this host, type '2', matched on name, email or full
				// spelling.
				String sql1 = " select id as _id,email,firstName, firstChar as firstChar"
						+ ",nameFirstChar as namefirstChar,companyId, dept_id, telephone as phone, imagePath as imagePath"
						+ ",icon as icon,nameFullChar as nameFullChar , '2' as type "
						+ "from ContactUser where (firstName like '%' || ? || '%'"
						+ " or email like '%' || ? || '%'"
						+ " or nameFullChar like '%' || ? || '%' )"
						+ " and hostMail = ? "
						+ " order by  nameFullChar ASC , firstName ASC ";

				// Personal contacts of this host, type 3, matched on email or first name.
				String sql2 = "SELECT SerialId as _id,FamilyEmail as email,AddrFirstName as firstName"
						+ ",FirstNameword as firstChar,FirstNameLetter as namefirstChar, null as companyId, null as dept_id "
						+ ", MobilePhone as phone , ImageUrl as imagePath,Icon as icon,NamePinYin as nameFullChar , 3 as type from PersonalContact "
						+ "WHERE (FamilyEmail LIKE '%' || ? || '%'"
						+ " or AddrFirstName LIKE '%' || ? || '%') "
						+ "and hostMail = ?";

				// Each part sits inside a subquery because SQLite only allows ORDER BY and LIMIT
				// on the last member of a compound select. Wrapping lets each source keep its own
				// ordering and cap.
				sql = " select  *  from  (" + sql0
						+ ") A union all select * from (" + sql1
						+ ") B union all select * from (" + sql2 + ") C";

				// Placeholders in order: two for sql0, three plus host for sql1, two plus host for
				// sql2, nine in total.
				c = db.rawQuery(sql, new String[]
				{ filterKey, filterKey, filterKey, filterKey, filterKey,
						hostMail, filterKey, filterKey, hostMail });
				break;

			// Decodes the URI the same way as the filter branch, then unions five sources tagged
			// by type. Type 0 is sent-to addresses, capped at 10; 1 is local contacts; 2 is
			// organization users; 3 is personal contacts; 4 is addresses never sent to. Only types
			// 2 and 3 are limited by host mail.
			case CODE_LOCAL_ASS :

			    if (uri.toString().endsWith("/")){

			        segments = uri.getPathSegments();

	                if (segments.size() <= 2)
	                {
	                    throw new IllegalArgumentException(" Uri segment size is "
	                            + segments.size() + ",can not decode for query!!");
	                }

	                filterKey = "";
	                hostMail = segments.get(segments.size() - 1);
			    } else {

	                segments = uri.getPathSegments();

	                if (segments.size() <= 3)
	                {
	                    throw new IllegalArgumentException(" Uri segment size is "
	                            + segments.size() + ",can not decode for query!!");
	                }

	                filterKey = segments.get(segments.size() - 1);
	                hostMail = segments.get(segments.size() - 2);

			    }

				// All five parts share seven columns in one order: _id, email, firstName,
				// firstChar, phone, nameFullChar, type.
				String sql_ = " select _id  ,addresss as email,personal as firstName "
						+ ", 'Address0' as firstChar, null as phone "
						+ ", name_full_char as nameFullChar "
						+ ",0 as type "
						+ "from Address where frequency_out > 0 AND (addresss like '%' || ? || '%'"
						+ " or personal like '%' || ? || '%') "
						+ "order by frequency_out DESC , frequency DESC , addresss ASC  limit 0,"
						+ 10 + " ";

				String sql0_ = "SELECT id as _id,email as email,name as firstName,firstLetter as firstChar,phone as phone "
						+ ", pinyin as nameFullChar ,1 as type from LocalContact WHERE (email LIKE '%' || ? || '%'"
						+ " or name LIKE '%' || ? || '%')";

				// Uses ContactUser's own _id here, where the filter branch exposes its id column
				// as _id.
				String sql1_ = " select _id,email,firstName, firstChar as firstChar,telephone as phone "
						+ ", nameFullChar as nameFullChar ,2 as type "
						+ "from ContactUser where (firstName like '%' || ? || '%'"
						+ " or email like '%' || ? || '%'"
						+ " or nameFullChar like '%' || ? || '%' )"
						+ " and hostMail = ? "
						+ " order by  nameFullChar ASC , firstName ASC ";

				String sql2_ = "SELECT SerialId as _id,FamilyEmail as email,AddrFirstName as firstName"
						+ ",FirstNameword as firstChar,MobilePhone as phone "
						+ ", NamePinYin as nameFullChar ,3 as type from PersonalContact "
						+ "WHERE (FamilyEmail LIKE '%' || ? || '%'"
						+ " or AddrFirstName LIKE '%' || ? || '%') "
						+ "and hostMail = ?";

				String sql3_ = " select _id  ,addresss as email,personal as firstName "
						+ ", 'Address' as firstChar, null as phone "
						+ ", name_full_char as nameFullChar "
						+ ",4 as type "
						+ "from Address where frequency_out < 1 AND (addresss like '%' || ? || '%'"
						+ " or personal like '%' || ? || '%') "
						+ "order by frequency_out DESC , frequency DESC , addresss ASC ";

				sql_ = " select  *  from  (" + sql_ + ") A0 union all select * from  ("
						+ sql0_
						+ ") A union all select * from (" + sql1_
						+ " )B union all select * from (" + sql2_
						+ ") C union all select * from (" + sql3_ + ") D";

				// Thirteen arguments follow the part order: 2 for recent sent, 2 for local, 3 plus
				// host for users, 2 plus host for personal, 2 for never-sent addresses.
				c = db.rawQuery(sql_, new String[]
				{ filterKey, filterKey, filterKey, filterKey, filterKey,
						filterKey, filterKey, hostMail, filterKey, filterKey,
						hostMail, filterKey, filterKey });
				break;

			// The URI ends in <hostMail>/<organizationId>. The inner select finds the parent_id,
			// and the outer one returns that parent's row. A root organization or an unknown id
			// gives an empty cursor.
			case CODE_PARENT_ORGANIZATION_NAME :

				segments = uri.getPathSegments();

				if (segments.size() <= 3)
				{
					throw new IllegalArgumentException(" Uri segment size is "
							+ segments.size() + ",can not decode for query!!");
				}

				organizationId = segments.get(segments.size() - 1);
				hostMail = segments.get(segments.size() - 2);

				c = db.rawQuery(
						" select * from Organization where id = (select parent_id from Organization where id = ?"
								+ " and hostMail = ?) and hostMail = ? ",
						new String[]
						{ organizationId, hostMail, hostMail });
				break;

			// Unions the direct children of the given organization with the children of those
			// children, both limited to the host mail. The final ORDER BY applies to the whole
			// union, so the two generations mix by _id. Five arguments fill the placeholders in
			// order.
			case CODE_TWO_GENERATION_ORGANIZATION :

				segments = uri.getPathSegments();

				if (segments.size() <= 3)
				{
					throw new IllegalArgumentException(" Uri segment size is "
							+ segments.size() + ",can not decode for query!!");
				}

				organizationId = segments.get(segments.size() - 1);
				hostMail = segments.get(segments.size() - 2);

				c = db.rawQuery(
						"select * from ( select * from Organization where parent_id = ?"
								+ " and hostMail = ?"
								+ " order by _id"
								+ ") union all "
								+ "  select * from ( select * from Organization where parent_id in (select id from Organization where parent_id = ?"
								+ " and hostMail = ?"
								+ ")  and hostMail = ?"
								+ " order by _id) " + " order by _id asc ",
						new String[]
						{ organizationId, hostMail, organizationId, hostMail,
								hostMail });

				break;

			// Picks relationship rows whose organization is a direct child of the given one, or
			// the given one itself. Each row carries its user's ContactUser columns. C._id comes
			// back as o_id, and rows sort by it, so users group by organization insertion order.
			case CODE_TWO_GENERATION_USER :

				segments = uri.getPathSegments();

				if (segments.size() <= 3)
				{
					throw new IllegalArgumentException(" Uri segment size is "
							+ segments.size() + ",can not decode for query!!");
				}

				organizationId = segments.get(segments.size() - 1);
				hostMail = segments.get(segments.size() - 2);

				String rawQuery = " select C._id as o_id,A.userId,A.organizationId,B.* from ContactRelationship "
						+ " as A left join ContactUser B on A.userId = B.id and A.hostMail = B.hostMail left join Organization C on A.organizationId = C.id and A.hostMail = C.hostMail where "
						+ " organizationId in( select id from Organization where (parent_id = ?"
						+ " and hostMail = ?"
						+ ") or organizationId = ?"
						+ " ) " + "and B.hostMail = ?"
						+ " order by C._id ";

				c = db.rawQuery(rawQuery, new String[]
				{ organizationId, hostMail, organizationId, hostMail });
				break;

			case CODE_USERINFO :
				tableName = "ContactUser";
				// Default sorts users by spelled-out name, then first name; a non-empty sortOrder
				// overrides it.
				DEFAULT_SORT_ORDER = "nameFullChar ASC , firstName ASC ";
				if (!TextUtils.isEmpty(sortOrder))
				{
					DEFAULT_SORT_ORDER = sortOrder;
				}
				c = db.query(tableName, projection, selection, selectionArgs,
						null, null, DEFAULT_SORT_ORDER);

				break;

			// Reads the link table directly with the caller's selection; this path is registered
			// only by initProviderInfo.
			case CODE_USERID_BY_ORGANIZATIONID :
				tableName = "ContactRelationShip";
				DEFAULT_SORT_ORDER = "userId ASC ";
				if (!TextUtils.isEmpty(sortOrder))
				{
					DEFAULT_SORT_ORDER = sortOrder;
				}
				c = db.query(tableName, projection, selection, selectionArgs,
						null, null, DEFAULT_SORT_ORDER);

				break;

			// The URI ends in <hostMail>/<organizationId>. An empty id falls back to a plain
			// ContactUser query with the caller's selection and the name ordering. Otherwise users
			// are joined through ContactRelationShip for that organization and host, and returned
			// unsorted.
			case CODE_USER_RELATIONSHIP :

				tableName = "ContactUser";
				DEFAULT_SORT_ORDER = "nameFullChar ASC , firstName ASC ";

				segments = uri.getPathSegments();

				if (segments.size() <= 3)
				{
					throw new IllegalArgumentException(" Uri segment size is "
							+ segments.size() + ",can not decode for query!!");
				}

				organizationId = segments.get(segments.size() - 1);
				hostMail = segments.get(segments.size() - 2);

				if (TextUtils.isEmpty(organizationId))
				{

					c = db.query(tableName, projection, selection,
							selectionArgs, null, null, DEFAULT_SORT_ORDER);

				}
				else
				{

					String sqlTemp = "select a.userId,a.organizationId,b.* from ContactRelationShip as a "
							+ "left join ContactUser b on a.userId = b.id and a.hostMail = b.hostMail where a.organizationId = ?"
							+ " and a.hostMail = ?"
							+ " ";
					c = db.rawQuery(sqlTemp, new String[]
					{ organizationId, hostMail });
				}
				break;
			case CODE_CORP :
                tableName = "Corp";
                DEFAULT_SORT_ORDER = "_id ASC ";
                if (!TextUtils.isEmpty(sortOrder))
                {
                    DEFAULT_SORT_ORDER = sortOrder;
                }
                c = db.query(tableName, projection, selection, selectionArgs,
                        null, null, DEFAULT_SORT_ORDER);
			    break;
			// The URI ends in the host mail, which takes the first placeholder. The caller's
			// selection is appended after "and", so it must be a real condition. Its arguments
			// shift right by one: selection "modify_seq > ?" with ["5"] runs with ["host", "5"].
			case CODE_USER_MAX_SEQ :
				segments = uri.getPathSegments();
				hostMail = segments.get(segments.size() - 1);
				sql = "select max(modify_seq) as max_seq from ContactUser where hostMail = ?"
						+ " and " + selection;
				String[] maxSeqArgs;
				if (selectionArgs == null)
				{
					maxSeqArgs = new String[]
					{ hostMail };
				}
				else
				{
					maxSeqArgs = new String[selectionArgs.length + 1];
					maxSeqArgs[0] = hostMail;
					System.arraycopy(selectionArgs, 0, maxSeqArgs, 1,
							selectionArgs.length);
				}
				c = db.rawQuery(sql, maxSeqArgs);

				break;

			// Both max branches scan every host's rows, return a single row and name the column
			// max_frency.
			case CODE_MAX_FRENCY :
				tableName = "Address";
				c = db.rawQuery("select max(frequency) as max_frency from "
						+ tableName, null);
				break;

			case CODE_MAX_FRENCY_OUT :
				tableName = "Address";
				c = db.rawQuery("select max(frequency_out) as max_frency from "
						+ tableName, null);
				break;
		}

		// Ties the cursor to the request URI, so a later notifyChange on that URI or the root
		// tells its observers to requery.
		if (c != null)
		{
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return c;
	}

	/**
	 * Only five tables accept updates; the caller's selection picks the rows. Unmatched URIs
	 * throw, and observers are notified only when some row changed.
	 */
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{

		String tableName = null;
		int count = 0;
		int code = sUriMatcher.match(uri);
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

		switch (code)
		{
			case CODE_ADDRESS :
				tableName = "Address";
				break;
			case CODE_ORGANIZATION :
				tableName = "Organization";
				break;

			case CODE_USERINFO :
				tableName = "ContactUser";
				break;

			case CODE_PHONE_CONTACT :
				tableName = "PhoneContact";
				break;

			case CODE_PERSONAL_CONTACT :
				tableName = "PersonalContact";
				break;

			default :
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		count = db.update(tableName, values, selection, selectionArgs);
		if (count > 0)
		{
			notifyChange(uri);
		}

		return count;
	}

	/**
	 * Always signals the root URI first, then the specific URI unless it is the root itself, so
	 * one change never notifies the root twice.
	 */
	protected void notifyChange(Uri uri)
	{
		ContentResolver r = getContext().getContentResolver();
		r.notifyChange(CONTENT_HEAD_URI, null);

		if (!uri.equals(CONTENT_HEAD_URI))
			r.notifyChange(uri, null);
	}

	/**
	 * Only builds the helper; the database file is opened or created on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	@Override
	public boolean onCreate()
	{

		mDatabaseHelper = new DatabaseHelper(getContext());
		return false;
	}

	/**
	 * Opens address.db at DATABASE_VERSION, building the schema on first use and migrating older
	 * files through onUpgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		/**
		 * Holds the database most recently handed to onCreate or onUpgrade.
		 */
		private SQLiteDatabase db;

		public DatabaseHelper(Context context)
		{

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file does not exist yet, creating the full current schema in
		 * one pass. ContactRelationship has no key, so duplicate links are possible. DomainInfo's
		 * primary key makes each domain unique. Three personal-contact tables, PhoneContact and
		 * LocalContact take their SQL from the classes that own them.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{

			this.db = db;
			db.execSQL("CREATE TABLE Address (_id INTEGER PRIMARY KEY AUTOINCREMENT,addresss TEXT,personal TEXT DEFAULT NULL,host_mail TEXT DEFAULT NULL,frequency INTEGER DEFAULT 0,frequency_out INTEGER DEFAULT 0 ,name_full_char TEXT DEFAULT NULL )");

			db.execSQL("CREATE TABLE Organization (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,corp_id TEXT,parent_id TEXT,name TEXT,default_dept_flag TEXT,popedom TEXT,leader_id TEXT,leader_first_name TEXT,leader_second_name TEXT,leader_email TEXT,nameFirstChar TEXT,nameFullChar TEXT,level INTEGER,sort_seq INTEGER,permission TEXT,mail_group_id TEXT,mail_group_name TEXT,dept_address TEXT,zip TEXT,memo TEXT,dept_count INTEGER,user_count INTEGER,deptList TEXT ,userList TEXT ,hostMail TEXT ,firstChar TEXT )");

			db.execSQL("CREATE TABLE ContactUser (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uin TEXT,rm_userid TEXT,sort_seq INTEGER,firstName TEXT,secondName TEXT,nameFirstChar TEXT,nameFullChar TEXT,email TEXT,telephone TEXT,position TEXT,status_mail TEXT,status_disk TEXT,imagePath TEXT ,icon BLOB ,dept_id TEXT ,modify_seq  INTEGER ,create_time  TEXT ,modify_time  TEXT ,hostMail  TEXT ,companyId  TEXT ,firstChar TEXT )");

			db.execSQL("CREATE TABLE ContactRelationship (userId  TEXT, organizationId TEXT,hostMail TEXT)");

			db.execSQL(PhoneContact.TABLE_CREATE_SQL);

			db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
			db.execSQL(LocalContactLocalCache.CREATE_TAB_SQL);

			db.execSQL("CREATE TABLE DomainInfo (domain TEXT PRIMARY KEY );");

			db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_GROUP);
			db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_RELATION_SHIP);
			db.execSQL("CREATE TABLE Corp (_id  INTEGER PRIMARY KEY AUTOINCREMENT,corp_id TEXT,corp_name TEXT,struct_modify_seq INTEGER,hostMail TEXT,current_corp TEXT )");

		}

		/**
		 * Migrations are chained steps guarded by oldVersion. Each step raises oldVersion, so the
		 * later guards also fire. Example: a version 9 file runs steps 10 through 14 in order.
		 * Every step drops and recreates tables, so their stored rows are discarded.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{

			this.db = db;
			// Fires only for an upgrade from exactly 1 to exactly 4, and creates the pre-corp
			// shapes of Organization and ContactUser.
			if (oldVersion == 1 && newVersion == 4)
			{
				this.db.execSQL(" DROP TABLE Address");
				db.execSQL("CREATE TABLE Address (_id INTEGER PRIMARY KEY AUTOINCREMENT,addresss TEXT,personal TEXT DEFAULT NULL,host_mail TEXT DEFAULT NULL,frequency INTEGER DEFAULT 0,frequency_out INTEGER DEFAULT 0 ,name_full_char TEXT DEFAULT NULL )");

				db.execSQL("CREATE TABLE Organization (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,parent_id TEXT,name TEXT,default_dept_flag TEXT,popedom TEXT,leader_id TEXT,leader_first_name TEXT,leader_second_name TEXT,leader_email TEXT,nameFirstChar TEXT,nameFullChar TEXT,level INTEGER,sort_seq TEXT,permission TEXT,mail_group_id TEXT,mail_group_name TEXT,dept_address TEXT,zip TEXT,memo TEXT,dept_count INTEGER,user_count INTEGER,deptList TEXT ,userList TEXT ,hostMail TEXT ,firstChar TEXT )");

				db.execSQL("CREATE TABLE ContactUser (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uin TEXT,rm_userid TEXT,sort_seq TEXT,firstName TEXT,secondName TEXT,nameFirstChar TEXT,nameFullChar TEXT,email TEXT,telephone TEXT,position TEXT,status_mail TEXT,status_disk TEXT,imagePath TEXT ,icon BLOB ,dept_id TEXT ,modify_seq  INTEGER ,create_time  TEXT ,modify_time  TEXT ,hostMail  TEXT ,firstChar TEXT )");

				db.execSQL("CREATE TABLE ContactRelationship (userId  TEXT, organizationId TEXT ,hostMail TEXT)");

			}

			// Any file older than version 6 rebuilds Address and the phone, personal and local
			// contact tables. IF EXISTS keeps the drops from failing on tables that were never
			// created.
			if (oldVersion < 6)
			{
				db.execSQL("DROP TABLE IF EXISTS Address");
				db.execSQL("CREATE TABLE Address (_id INTEGER PRIMARY KEY AUTOINCREMENT,addresss TEXT,personal TEXT DEFAULT NULL,host_mail TEXT DEFAULT NULL,frequency INTEGER DEFAULT 0,frequency_out INTEGER DEFAULT 0 ,name_full_char TEXT DEFAULT NULL )");
				db.execSQL(" DROP TABLE IF EXISTS PhoneContact ");
				db.execSQL(PhoneContact.TABLE_CREATE_SQL);
				db.execSQL(" DROP TABLE IF EXISTS  PersonalContact");
				db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
				db.execSQL(" DROP TABLE IF EXISTS  LocalContact");
				db.execSQL(LocalContactLocalCache.CREATE_TAB_SQL);
				oldVersion = 6;
			}

			// Rebuilds the domain table with its unique domain key.
			if (oldVersion < 7)
			{
				db.execSQL(" DROP TABLE IF EXISTS  DomainInfo");
				db.execSQL("CREATE TABLE DomainInfo (domain TEXT PRIMARY KEY );");
				oldVersion = 7;
			}

			// Adds fresh personal group and membership tables.
			if (oldVersion < 8)
			{

				db.execSQL(" DROP TABLE IF EXISTS  PersonalContactGroup");
				db.execSQL(" DROP TABLE IF EXISTS  PersonalContactRelationShip");
				db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_GROUP);
				db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_RELATION_SHIP);
				oldVersion = 8;
			}

			// Rebuilds all three personal-contact tables together, so contacts and their group
			// links stay in step.
			if (oldVersion < 9)
			{
				db.execSQL(" DROP TABLE IF EXISTS  PersonalContact");
				db.execSQL(" DROP TABLE IF EXISTS  PersonalContactGroup");
				db.execSQL(" DROP TABLE IF EXISTS  PersonalContactRelationShip");

				db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
				db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_GROUP);
				db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_RELATION_SHIP);

				oldVersion = 9;
			}
			if (oldVersion < 10)
			{
				db.execSQL(" DROP TABLE IF EXISTS PersonalContact");
				db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
				oldVersion = 10;
			}
			// Recreates ContactUser with the companyId column that the filter query reads.
			if (oldVersion < 11)
			{
				db.execSQL(" DROP TABLE IF EXISTS PersonalContact");
				db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
				db.execSQL(" DROP TABLE IF EXISTS ContactUser");
				db.execSQL("CREATE TABLE ContactUser (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uin TEXT,rm_userid TEXT,sort_seq INTEGER,firstName TEXT,secondName TEXT,nameFirstChar TEXT,nameFullChar TEXT,email TEXT,telephone TEXT,position TEXT,status_mail TEXT,status_disk TEXT,imagePath TEXT ,icon BLOB ,dept_id TEXT ,modify_seq  INTEGER ,create_time  TEXT ,modify_time  TEXT ,hostMail  TEXT ,companyId  TEXT ,firstChar TEXT )");
				oldVersion = 11;
			}
			if(oldVersion < 12)
			{
				 db.execSQL("DROP TABLE IF EXISTS Address");
		         db.execSQL("CREATE TABLE Address (_id INTEGER PRIMARY KEY AUTOINCREMENT,addresss TEXT,personal TEXT DEFAULT NULL,host_mail TEXT DEFAULT NULL,frequency INTEGER DEFAULT 0,frequency_out INTEGER DEFAULT 0 ,name_full_char TEXT DEFAULT NULL )");
		         oldVersion = 12;
			}
			if(oldVersion < 13)
			{
				 db.execSQL(" DROP TABLE IF EXISTS PersonalContact");
				 db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
			     db.execSQL(" DROP TABLE IF EXISTS ContactUser");
			     db.execSQL("CREATE TABLE ContactUser (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uin TEXT,rm_userid TEXT,sort_seq INTEGER,firstName TEXT,secondName TEXT,nameFirstChar TEXT,nameFullChar TEXT,email TEXT,telephone TEXT,position TEXT,status_mail TEXT,status_disk TEXT,imagePath TEXT ,icon BLOB ,dept_id TEXT ,modify_seq  INTEGER ,create_time  TEXT ,modify_time  TEXT ,hostMail  TEXT ,companyId  TEXT ,firstChar TEXT )");
			     oldVersion = 13;
			}
	        // The final step rebuilds Address, the three personal tables, ContactUser, Corp and
	        // Organization. Organization comes back with corp_id and an INTEGER sort_seq, matching
	        // onCreate. Because every drop uses IF EXISTS, the step also works on files missing
	        // any of these tables.
	        if(oldVersion < 14)
	        {
	            // 地址联想表创建
	            db.execSQL("DROP TABLE IF EXISTS Address");
	            db.execSQL("CREATE TABLE Address (_id INTEGER PRIMARY KEY AUTOINCREMENT,addresss TEXT,personal TEXT DEFAULT NULL,host_mail TEXT DEFAULT NULL,frequency INTEGER DEFAULT 0,frequency_out INTEGER DEFAULT 0 ,name_full_char TEXT DEFAULT NULL )");

	            //个人通讯录表
	            db.execSQL(" DROP TABLE IF EXISTS  PersonalContact");
	            db.execSQL(" DROP TABLE IF EXISTS  PersonalContactGroup");
	            db.execSQL(" DROP TABLE IF EXISTS  PersonalContactRelationShip");

                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_CONTACT);
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_GROUP);
                db.execSQL(PersonalContactDBManager.CREATE_TAB_SQL_RELATION_SHIP);

	            //联系人表
                db.execSQL(" DROP TABLE IF EXISTS ContactUser");
	            db.execSQL("CREATE TABLE ContactUser (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,uin TEXT,rm_userid TEXT,sort_seq INTEGER,firstName TEXT,secondName TEXT,nameFirstChar TEXT,nameFullChar TEXT,email TEXT,telephone TEXT,position TEXT,status_mail TEXT,status_disk TEXT,imagePath TEXT ,icon BLOB ,dept_id TEXT ,modify_seq  INTEGER ,create_time  TEXT ,modify_time  TEXT ,hostMail  TEXT ,companyId  TEXT ,firstChar TEXT )");

	            //当前人员所在公司表
                db.execSQL(" DROP TABLE IF EXISTS Corp");
                db.execSQL("CREATE TABLE Corp (_id  INTEGER PRIMARY KEY AUTOINCREMENT,corp_id TEXT,corp_name TEXT,struct_modify_seq INTEGER,hostMail TEXT,current_corp TEXT )");

                //组织表
                db.execSQL(" DROP TABLE IF EXISTS Organization");
                db.execSQL("CREATE TABLE Organization (_id  INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,corp_id TEXT,parent_id TEXT,name TEXT,default_dept_flag TEXT,popedom TEXT,leader_id TEXT,leader_first_name TEXT,leader_second_name TEXT,leader_email TEXT,nameFirstChar TEXT,nameFullChar TEXT,level INTEGER,sort_seq INTEGER,permission TEXT,mail_group_id TEXT,mail_group_name TEXT,dept_address TEXT,zip TEXT,memo TEXT,dept_count INTEGER,user_count INTEGER,deptList TEXT ,userList TEXT ,hostMail TEXT ,firstChar TEXT )");

	        }
		}

	}

}
