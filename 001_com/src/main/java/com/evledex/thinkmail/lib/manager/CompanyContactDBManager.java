/*
 * Reads an account's company directory, meaning organizations and their member users, through the
 * address content provider and turns the rows into ContactOrganization and ContactUserInfo
 * objects. Each query method builds a provider URI from AddressProvider.CONTENT_HEAD_URI plus a
 * table name. It then builds a selection string by quoting every caller value through escapeSql
 * and iterates the returned cursor with one of the static format helpers. No state is kept between
 * calls beyond the Context and Account passed to the constructor. The format helpers read the
 * cursor's current row only, so callers position the cursor first.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.provider.AddressProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述：企业通讯录查询帮助类
 */
public class CompanyContactDBManager {

	@SuppressWarnings("unused")
	private static final Object LOCK = new Object();

	/**
	 * Used only to obtain the ContentResolver at the start of each query.
	 */
	private Context context;
	private Account mAccount;

	public CompanyContactDBManager(Context context, Account account) {
		this.context = context;
		this.mAccount = account;
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		// Example: O'Hara becomes O''Hara, so the quote ends up inside the literal. A null input
		// returns null, which string concatenation then renders as the four letters null inside
		// the selection.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns every organization row whose parent_id matches the given id for this mailbox and
	 * corporation, in whatever order the provider returns them. It returns an empty list, never
	 * null, when nothing matches or the provider gives no cursor.
	 */
	public List<ContactOrganization> getOrganizationsByParentId(String corpid,
			String parentId, String hostMail) {

		List<ContactOrganization> orglist = new ArrayList<ContactOrganization>();

		String uristr = AddressProvider.CONTENT_HEAD_URI + File.separator
				+ "Organization";
		Uri uri = Uri.parse(uristr);
		ContentResolver cr = context.getContentResolver();

		// Gives, for example, hostMail = 'h' and parent_id = 'p' and corp_id = 'c', with each
		// value escaped. All three columns must match exactly.
		String where = "hostMail" + " = '" + escapeSql(hostMail)
				+ "'" + " and " + "parent_id" + " = '"
				+ escapeSql(parentId) + "'" + " and " + "corp_id"
				+ " = '" + escapeSql(corpid) + "' ";

		Cursor cursor = cr.query(uri, ContactOrganization.PROJECTION, where,
				null, null);
		// A null cursor is treated the same as no rows.
		if (cursor != null) {

			while (cursor.moveToNext()) {

				ContactOrganization org = formatOrganizationFromCursor(cursor);
				orglist.add(org);
			}
			cursor.close();
		}
		return orglist;

	}

	/**
	 * Same selection as getOrganizationNameById. If several rows match, the loop overwrites org
	 * each time, so the last row wins. With no match the result is null.
	 */
	public ContactOrganization getOrganizationById(String corpid, String id,
			String hostMail) {
		ContactOrganization org = null;

		String uristr = AddressProvider.CONTENT_HEAD_URI + File.separator
				+ "Organization";
		Uri uri = Uri.parse(uristr);
		ContentResolver cr = context.getContentResolver();

		String where = "hostMail" + " = '" + escapeSql(hostMail)
				+ "'" + " and " + "id" + " = '" + escapeSql(id)
				+ "'" + " and " + "corp_id" + " = '"
				+ escapeSql(corpid) + "' ";

		Cursor cursor = cr.query(uri, ContactOrganization.PROJECTION, where,
				null, null);
		if (cursor != null) {

			while (cursor.moveToNext()) {

				org = formatOrganizationFromCursor(cursor);

			}
			cursor.close();
		}
		return org;

	}

	/**
	 * Queries with the narrower PROJECTION_NAME and reads only the name column. It returns null
	 * when no row matches, or the last row's name when several do.
	 */
	public String getOrganizationNameById(String corpid, String id,
			String hostMail) {
		String orgname = null;

		String uristr = AddressProvider.CONTENT_HEAD_URI + File.separator
				+ "Organization";
		Uri uri = Uri.parse(uristr);
		ContentResolver cr = context.getContentResolver();

		String where = "hostMail" + " = '" + escapeSql(hostMail)
				+ "'" + " and " + "id" + " = '" + escapeSql(id)
				+ "'" + " and " + "corp_id" + " = '"
				+ escapeSql(corpid) + "' ";

		Cursor cursor = cr.query(uri, ContactOrganization.PROJECTION_NAME,
				where, null, null);
		if (cursor != null) {

			while (cursor.moveToNext()) {

				orgname = cursor.getString(cursor
						.getColumnIndex("name"));

			}
			cursor.close();
		}
		return orgname;

	}

	/**
	 * Lists the users of one department, sorted in SQL. The oid and oname arguments are also
	 * copied onto each returned user by formatUserInfoForList.
	 */
	public List<ContactUserInfo> getUserListByOid(String corpid, String oid,
			String oname, String hostMail) {

		List<ContactUserInfo> userlist = new ArrayList<ContactUserInfo>();

		String uristr = AddressProvider.CONTENT_HEAD_URI + File.separator
				+ "ContactUser";
		Uri uri = Uri.parse(uristr);
		ContentResolver cr = context.getContentResolver();

		String escapedOid = escapeSql(oid);
		// dept_id holds a bracketed, comma-separated id list. The four LIKE patterns match oid as
		// the only item, the first item, a middle item or the last item. For oid 12 they accept
		// [12], [12,5], [3,12,5] and [3,12], but not [123] or [3,125].
		String where = "hostMail" + " = '" + escapeSql(hostMail)
				+ "'" + " and " + "companyId" + " = '"
				+ escapeSql(corpid) + "'" + " and " + "("
				+ "dept_id" + " Like '%[" + escapedOid + "]%'"
				+ " or " + "dept_id" + " Like '%[" + escapedOid
				+ "," + "%'" + " or " + "dept_id"
				+ " Like '%," + escapedOid + ",%'" + " or "
				+ "dept_id" + " Like '%," + escapedOid + "]%')";
		// Highest sort_seq first, then ties ordered by nameFullChar and then firstName, both
		// ascending.
		String sortOrder = "sort_seq" + " DESC"
				+ " , "
				+ "nameFullChar"
				+ " ASC"
				+ " , "
				+ "firstName" + " ASC ";
		Cursor cursor = cr.query(uri, ContactUserInfo.PROJECTION_FOR_LIST,
				where, null, sortOrder);
		if (cursor != null) {

			while (cursor.moveToNext()) {

				ContactUserInfo user = formatUserInfoForList(cursor, oid, oname);
				userlist.add(user);
			}
			cursor.close();
		}
		return userlist;

	}

	/**
	 * Looks up a single user by id. The corporation filter is added only when corpid is non-empty.
	 */
	public ContactUserInfo getUserInfoByUid(String corpid, String uid,
			String hostMail) {
		ContactUserInfo userlist = null;
		String corpsql = "";
		if (!TextUtils.isEmpty(corpid)) {
			// corpsql is spliced between the hostMail value and its closing quote. With corpid c
			// the selection reads hostMail = 'h' and companyId = 'c' and id = 'u'. With an empty
			// corpid it reads hostMail = 'h' and id = 'u'.
			corpsql = "' and "
					+ "companyId"
					+ " = '" + escapeSql(corpid);
		}

		String uristr = AddressProvider.CONTENT_HEAD_URI + File.separator
				+ "ContactUser";
		Uri uri = Uri.parse(uristr);

		ContentResolver cr = context.getContentResolver();

		String where = "hostMail" + " = '" + escapeSql(hostMail)
				+ corpsql + "'" + " and " + "id" + " = '"
				+ escapeSql(uid) + "' ";

		Cursor cursor = cr.query(uri, ContactUserInfo.PROJECTION, where, null,
				null);
		if (cursor != null) {
			// Only the first matching row is used. The result is null when there is none.
			if (cursor.moveToFirst()) {

				userlist = formatUserInfo(cursor);
			}
			cursor.close();
		}
		return userlist;

	}

	/**
	 * Get an organization
	 */
	public static ContactOrganization formatOrganizationFromCursor(Cursor cursor) {
		// A non-null cursor must already sit on a row, and every column read here must be in the
		// query's projection, since getColumnIndex returns -1 for an absent column.
		if (cursor == null) {
			return null;
		}

		ContactOrganization organization = new ContactOrganization();
		organization
				.setId(cursor.getString(cursor
						.getColumnIndex("id")));
		organization.setCorp_id(cursor.getString(cursor
				.getColumnIndex("corp_id")));
		organization.setParent_id(cursor.getString(cursor
				.getColumnIndex("parent_id")));

		organization.setSort_seq(cursor.getInt(cursor
				.getColumnIndex("sort_seq")));
		organization
				.setName(cursor.getString(cursor
						.getColumnIndex("name")));
		organization.setFirstChar(cursor.getString(cursor
				.getColumnIndex("firstChar")));
		organization
				.setUser_count(cursor.getInt(cursor
						.getColumnIndex("user_count")));

		organization.setUserList(cursor.getString(cursor
				.getColumnIndex("userList")));
		organization
				.setDept_count(cursor.getInt(cursor
						.getColumnIndex("dept_count")));
		organization.setHostMail(cursor.getString(cursor
				.getColumnIndex("hostMail")));

		return organization;
	}

	/**
	 * Get a user from cursor
	 */
	public static ContactUserInfo formatUserInfoForList(Cursor cursor,
			String oid, String oname) {

		// Fills only the fields needed for a list row. firstName and email go both to the
		// constructor and to the setters.
		final String firstname = cursor.getString(cursor
				.getColumnIndex("firstName"));
		final String email = cursor.getString(cursor
				.getColumnIndex("email"));

		ContactUserInfo user = new ContactUserInfo(firstname, email);

		user.setId(cursor.getString(cursor
				.getColumnIndex("id")));
		user.setCompanyId(cursor.getString(cursor
				.getColumnIndex("companyId")));
		user.setFirstName(firstname);
		user.setEmail(email);

		user.setTelephone(cursor.getString(cursor
				.getColumnIndex("telephone")));
		user.setFirstChar(cursor.getString(cursor
				.getColumnIndex("firstChar")));

		user.setNameFullChar(cursor.getString(cursor
				.getColumnIndex("nameFullChar")));

		// Department id and position come from the caller's arguments rather than the row, so
		// every user in one getUserListByOid result carries the queried department id and name.
		user.setDept_id(oid);
		user.setPosition(oname);

		return user;
	}

	/**
	 * Get a user from cursor
	 */
	public static ContactUserInfo formatUserInfo(Cursor cursor) {

		// Reads the full user record from the current row. The cursor must come from a query using
		// ContactUserInfo.PROJECTION, or a similarly complete projection, so every column below
		// exists.
		final String firstname = cursor.getString(cursor
				.getColumnIndex("firstName"));
		final String email = cursor.getString(cursor
				.getColumnIndex("email"));

		ContactUserInfo user = new ContactUserInfo(firstname, email);

		user.setId(cursor.getString(cursor
				.getColumnIndex("id")));
		user.setCompanyId(cursor.getString(cursor
				.getColumnIndex("companyId")));
		user.setUin(cursor.getString(cursor
				.getColumnIndex("uin")));
		user.setRm_userid(cursor.getString(cursor
				.getColumnIndex("rm_userid")));

		user.setSort_seq(cursor.getLong(cursor
				.getColumnIndex("sort_seq")));

		user.setFirstName(firstname);
		user.setSecondName(cursor.getString(cursor
				.getColumnIndex("secondName")));
		user.setNameFirstChar(cursor.getString(cursor
				.getColumnIndex("nameFirstChar")));
		user.setNameFullChar(cursor.getString(cursor
				.getColumnIndex("nameFullChar")));

		user.setEmail(cursor.getString(cursor
				.getColumnIndex("email")));
		user.setAddress(cursor.getString(cursor
				.getColumnIndex("email")));

		user.setTelephone(cursor.getString(cursor
				.getColumnIndex("telephone")));
		user.setPosition(cursor.getString(cursor
				.getColumnIndex("position")));

		user.setStatus_mail(cursor.getString(cursor
				.getColumnIndex("status_mail")));
		user.setStatus_disk(cursor.getString(cursor
				.getColumnIndex("status_disk")));

		user.setImagePath(cursor.getString(cursor
				.getColumnIndex("imagePath")));

		user.setDept_id(cursor.getString(cursor
				.getColumnIndex("dept_id")));

		user.setModify_seq(cursor.getLong(cursor
				.getColumnIndex("modify_seq")));

		user.setCreate_time(cursor.getString(cursor
				.getColumnIndex("create_time")));

		user.setModify_time(cursor.getString(cursor
				.getColumnIndex("modify_time")));
		user.setHostMail(cursor.getString(cursor
				.getColumnIndex("hostMail")));

		user.setFirstChar(cursor.getString(cursor
				.getColumnIndex("firstChar")));

		return user;
	}
}
