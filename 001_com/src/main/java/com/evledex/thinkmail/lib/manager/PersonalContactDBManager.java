/*
 * Reads and writes an account's personal contacts, contact groups and group memberships through
 * the app's content provider, using one URI per table formed by appending the table name to
 * AddressProvider.CONTENT_HEAD_URI. Write methods take lists of ContactInfoBean,
 * ContactGroupInfoBean or ContactGroupRelationShipBean and copy each item into ContentValues. They
 * stamp each row with the email of the Account given to the constructor and return the row count
 * the provider reports. Lookups build a selection string, then read the first matching row or
 * count the matches, and close the cursor before returning. The CREATE TABLE strings define the
 * three tables, and each table's composite key includes hostMail, so one database can hold rows
 * for several accounts.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactGroupRelationShipBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.provider.AddressProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Keeps no cursor or database handle between calls; each method gets its own ContentResolver from
 * the stored Context.
 */
public class PersonalContactDBManager {
    /**
     * Static, so every instance shares it: two managers built for different accounts still cannot
     * run their writes at the same time. The write methods and the three group lookups synchronize
     * on it, but getContact, getContactByEmail, getContactIconByEmail and getModifyTime do not.
     */
    private static final Object LOCK = new Object();
    private Context context;
    /**
     * Only its email is used, as the hostMail value written into and filtered on by the write
     * methods; when it is null, rows are written with a null hostMail, and update and
     * deleteContact match them with "is null".
     */
    private Account mAccount;

    /**
     * The account may be null; the write methods then fall back to a null hostMail instead of
     * failing.
     */
    public PersonalContactDBManager(Context context, Account account) {
        this.context = context;
        this.mAccount = account;
    }

    /**
     * Column names of the PersonalContact table; the schema string, formatContactFromCursor,
     * update and insert all refer to columns through these constants, so a value changed here
     * changes the schema and every query that uses it.
     */
    public class ContactField {
        public static final String sd = "SerialId";
        public static final String d2 = "NamePinYin";
        public static final String d3 = "FirstNameLetter";
        public static final String a = "UserType";
        public static final String b = "SourceType";
        public static final String c = "AddrFirstName";
        public static final String f = "UserSex";
        public static final String m = "HomeAddress";
        public static final String o = "BirDay";
        public static final String p = "MobilePhone";
        public static final String q = "BusinessMobile";
        public static final String r = "BusinessPhone";
        public static final String s = "FamilyPhone";
        public static final String u = "FamilyFax";
        public static final String y = "FamilyEmail";
        public static final String z = "BusinessEmail";
        public static final String c1 = "UserJob";
        public static final String c8 = "OtherIm";
        public static final String d0 = "CPProvCode";
        public static final String a0 = "CPCityCode";
        public static final String a2 = "CPZipCode";
        public static final String a3 = "CPAddress";
        public static final String a4 = "CPName";
        public static final String a6 = "Memo";
        public static final String a7 = "ContactCount";
        public static final String a8 = "ContactType";
        public static final String a9 = "ContactFlag";
        public static final String b0 = "SynFlag";
        public static final String b1 = "SynId";
        public static final String b2 = "RecordSeq";
        public static final String b3 = "FirstNameword";
        public static final String b8 = "ImageUrl";
        public static final String b9 = "SchoolName";
        /**
         * Holds the owning account's email and is the second half of the contact primary key.
         */
        public static final String HOST_MAIL = "hostMail";
        public static final String cte = "CreateTime";
        public static final String mte = "ModifyTime";
        public static final String icon = "Icon";
        public static final String NameFullLetter = "NameFullLetter";
    }

    /**
     * Column names of the PersonalContactGroup table; its hostMail value is the same string as in
     * the other two field classes, which is why isGroupExist can filter this table with
     * GroupRelationShipField.HOST_MAIL.
     */
    public class GroupField {
        public static final String GD = "groupId";
        public static final String GN = "groupName";
        public static final String CN = "CntNum";
        public static final String HOST_MAIL = "hostMail";
        public static final String FirstNameLetter = "FirstNameLetter";
        public static final String FullNameLetter = "FullNameLetter";
    }

    /**
     * Column names of the PersonalContactRelationShip table, which pairs a group id with a contact
     * by storing the contact's SerialId in userId, as deleteGroupRelationShip shows when it
     * matches userId against getSd().
     */
    public class GroupRelationShipField {
        public static final String GROUP_ID = "groupId";
        public static final String HOST_MAIL = "hostMail";
        public static final String USER_ID = "userId";
    }

    /**
     * These exact strings become the last path segment of the provider URI in every method, as
     * well as the table names in the CREATE statements.
     */
    public static final String TABLE_NAME_CONTACT = "PersonalContact";
    public static final String TABLE_NAME_GROUP_RELATIONSHIP = "PersonalContactRelationShip";
    public static final String TABLE_NAME_GROUP = "PersonalContactGroup";
    /**
     * Every column is TEXT except Icon, a BLOB that holds the PNG bytes written by updateIcon. The
     * key (SerialId, hostMail) lets the same SerialId exist once per account. ContactCount and
     * RecordSeq are TEXT as well, so any ordering on them compares strings.
     */
    public static final String CREATE_TAB_SQL_CONTACT = "CREATE TABLE " + TABLE_NAME_CONTACT + " ("
            + ContactField.sd + " TEXT, " +
            ContactField.d2 + " TEXT, " +
            ContactField.d3 + " TEXT, " +
            ContactField.a + " TEXT, " +
            ContactField.b + " TEXT, " +
            ContactField.c + " TEXT, " +
            ContactField.f + " TEXT, " +
            ContactField.m + " TEXT, " +
            ContactField.o + " TEXT, " +
            ContactField.p + " TEXT, " +
            ContactField.q + " TEXT, " +
            ContactField.r + " TEXT, " +
            ContactField.s + " TEXT, " +
            ContactField.u + " TEXT, " +
            ContactField.y + " TEXT, " +
            ContactField.z + " TEXT, " +
            ContactField.c8 + " TEXT, " +
            ContactField.d0 + " TEXT, " +
            ContactField.a0 + " TEXT, " +
            ContactField.a2 + " TEXT, " +
            ContactField.a3 + " TEXT, " +
            ContactField.a4 + " TEXT, " +
            ContactField.a6 + " TEXT, " +
            ContactField.a7 + " TEXT, " +
            ContactField.a8 + " TEXT, " +
            ContactField.a9 + " TEXT, " +
            ContactField.b0 + " TEXT, " +
            ContactField.b1 + " TEXT, " +
            ContactField.b2 + " TEXT, " +
            ContactField.b3 + " TEXT, " +
            ContactField.b8 + " TEXT, " +
            ContactField.b9 + " TEXT, " +
            ContactField.c1 + " TEXT, " +
            ContactField.NameFullLetter + " TEXT, " +
            ContactField.HOST_MAIL + " TEXT, " +
            ContactField.cte + " TEXT, " +
            ContactField.mte + " TEXT, " +
            ContactField.icon + " BLOB, " +
            "primary key(" + ContactField.sd + ", " + ContactField.HOST_MAIL + "))";
    /**
     * The group key is (groupId, hostMail); CntNum is the only INTEGER column and is filled from
     * getCn() in insertGroup.
     */
    public static final String CREATE_TAB_SQL_GROUP = " CREATE TABLE  " + TABLE_NAME_GROUP + " ("
            + GroupField.GD + " TEXT, "
            + GroupField.GN + " TEXT, "
            + GroupField.CN + " INTEGER, "
            + GroupField.FirstNameLetter + " TEXT, "
            + GroupField.FullNameLetter + " Text, "
            + GroupField.HOST_MAIL + " TEXT, "
            + "primary key("
            + GroupField.GD + " , "
            + GroupField.HOST_MAIL + ")"
            + ")";
    /**
     * The three-part key allows one row per group, contact and account, so one pairing cannot be
     * stored twice for the same hostMail; isRaletionExist lets callers check for it before
     * insertGroupRelationShip.
     */
    public static final String CREATE_TAB_SQL_RELATION_SHIP = "  CREATE TABLE   " + TABLE_NAME_GROUP_RELATIONSHIP + " ("
            + GroupRelationShipField.GROUP_ID + " TEXT, "
            + GroupRelationShipField.USER_ID + " TEXT, "
            + GroupRelationShipField.HOST_MAIL + " TEXT, "
            + " primary key( "
            + GroupRelationShipField.GROUP_ID + " , "
            + GroupRelationShipField.USER_ID + " , "
            + GroupRelationShipField.HOST_MAIL + " )) ";

    // Quotes a value as an SQL string literal, escaping embedded quotes
    private static String quote(String value) {
        // String.valueOf turns a null argument into the text null, so a null serialId, email or
        // hostMail becomes the literal 'null' and matches only rows holding that text, never SQL
        // NULL. For example, quote("it's") yields 'it''s'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns the row whose SerialId and hostMail both match, or null when the cursor is null or
     * empty; because those two columns form the primary key, at most one row can match. Unlike
     * getContactByEmail, exceptions from the provider reach the caller.
     */
    public PersonalContactInfo getContact(String serialId, String hostMail) {
        Uri url = null;
        PersonalContactInfo result = null;
        Cursor cursor;
        ContentResolver resolver;
        // File.separator is "/" on Android, so this yields CONTENT_HEAD_URI/PersonalContact; every
        // method builds its URI the same way with its own table name.
        String uri = AddressProvider.CONTENT_HEAD_URI + File.separator
                + TABLE_NAME_CONTACT;
        url = Uri.parse(uri);
        resolver = context.getContentResolver();
        // A null projection requests every column, which formatContactFromCursor needs because it
        // looks each one up by name.
        cursor = resolver.query(url, null, ContactField.sd
                + " = " + quote(serialId) + " and " + ContactField.HOST_MAIL + " = " + quote(hostMail)
                + " ", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = formatContactFromCursor(cursor);
            }
            // Closing happens whether or not a row was found, so the cursor is also released when
            // there is no match.
            cursor.close();
        }
        return result;
    }

    /**
     * Matches only the FamilyEmail column (ContactField.y), not BusinessEmail; when several
     * contacts share the address, whichever row the provider returns first is used.
     */
    public PersonalContactInfo getContactByEmail(String email, String hostMail) {
        PersonalContactInfo result = null;
        try {
            Uri url = null;
            Cursor cursor;
            ContentResolver resolver;
            String uri = AddressProvider.CONTENT_HEAD_URI + File.separator + TABLE_NAME_CONTACT;
            url = Uri.parse(uri);
            resolver = context.getContentResolver();
            cursor = resolver.query(url, null, ContactField.y
                    + " = " + quote(email) + " and " + ContactField.HOST_MAIL + " = " + quote(hostMail)
                    + " ", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = formatContactFromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Uses the same FamilyEmail and hostMail match as getContactByEmail but reads only the Icon
     * blob of the first row. Returns null when there is no row, the blob is null or empty, or
     * BitmapFactory cannot decode the bytes.
     */
    public Bitmap getContactIconByEmail(String email, String hostMail) {
        Uri url = null;
        Bitmap result = null;
        Cursor cursor;
        ContentResolver resolver;
        String uri = AddressProvider.CONTENT_HEAD_URI + File.separator
                + TABLE_NAME_CONTACT;
        url = Uri.parse(uri);
        resolver = context.getContentResolver();
        cursor = resolver.query(url, null, ContactField.y
                + " = " + quote(email) + " and " + ContactField.HOST_MAIL + " = " + quote(hostMail)
                + " ", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                byte[] in = cursor.getBlob(cursor.getColumnIndex(ContactField.icon));
                // The length check skips decoding for a contact with no stored icon, which then
                // reads back as null.
                if (in != null && in.length > 0) {
                    result = BitmapFactory.decodeByteArray(in, 0, in.length);
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the greatest non-empty ModifyTime among the account's contacts as the provider sorts
     * it, or "" when none has one.
     */
    public String getModifyTime(String hostMail) {
        Uri url = null;
        String timeStr = "";
        Cursor cursor;
        ContentResolver resolver;
        String uri = AddressProvider.CONTENT_HEAD_URI + File.separator
                + TABLE_NAME_CONTACT;
        url = Uri.parse(uri);
        resolver = context.getContentResolver();
        // ModifyTime is a TEXT column, so DESC compares strings: "9" sorts before "10", and the
        // first row holds the greatest string, which matches the latest time only when all values
        // share one width and format.
        cursor = resolver.query(url, null, ContactField.HOST_MAIL + " = " + quote(hostMail) + " ",
                null, ContactField.mte + " DESC");
        if (cursor != null) {
            // Moves forward past null or empty values so a blank row cannot hide the others; the
            // break keeps the first non-empty value, which the DESC order makes the greatest.
            while (cursor.moveToNext()) {
                String temp = cursor.getString(cursor.getColumnIndex(ContactField.mte));
                //当修改时间为空时，过滤
                if (!TextUtils.isEmpty(temp)) {
                    timeStr = temp;
                    break;
                }
            }
            cursor.close();
        }
        return timeStr;
    }

    /**
     * Maps the cursor's current row to a PersonalContactInfo, so the caller must first move the
     * cursor onto a row, as getContact does with moveToFirst. Because it is static, it works with
     * any cursor over the PersonalContact columns, and a null cursor gives null instead of an
     * exception. Icon is not read here; getContactIconByEmail fetches it separately.
     */
    public static PersonalContactInfo formatContactFromCursor(Cursor cursor) {
        PersonalContactInfo cib = null;
        if (cursor != null) {
            cib = new PersonalContactInfo();
            cib.setSd(cursor.getString(cursor.getColumnIndex(ContactField.sd)));
            cib.setD2(cursor.getString(cursor.getColumnIndex(ContactField.d2)));
            cib.setD3(cursor.getString(cursor.getColumnIndex(ContactField.d3)));
            cib.setA(cursor.getString(cursor.getColumnIndex(ContactField.a)));
            cib.setB(cursor.getString(cursor.getColumnIndex(ContactField.b)));
            cib.setC(cursor.getString(cursor.getColumnIndex(ContactField.c)));
            cib.setF(cursor.getString(cursor.getColumnIndex(ContactField.f)));
            cib.setM(cursor.getString(cursor.getColumnIndex(ContactField.m)));
            cib.setO(cursor.getString(cursor.getColumnIndex(ContactField.o)));
            cib.setP(cursor.getString(cursor.getColumnIndex(ContactField.p)));
            cib.setQ(cursor.getString(cursor.getColumnIndex(ContactField.q)));
            cib.setR(cursor.getString(cursor.getColumnIndex(ContactField.r)));
            cib.setS(cursor.getString(cursor.getColumnIndex(ContactField.s)));
            cib.setU(cursor.getString(cursor.getColumnIndex(ContactField.u)));
            cib.setY(cursor.getString(cursor.getColumnIndex(ContactField.y)));
            cib.setZ(cursor.getString(cursor.getColumnIndex(ContactField.z)));
            cib.setC1(cursor.getString(cursor.getColumnIndex(ContactField.c1)));
            cib.setC8(cursor.getString(cursor.getColumnIndex(ContactField.c8)));
            cib.setD0(cursor.getString(cursor.getColumnIndex(ContactField.d0)));
            cib.setA0(cursor.getString(cursor.getColumnIndex(ContactField.a0)));
            cib.setA2(cursor.getString(cursor.getColumnIndex(ContactField.a2)));
            cib.setA3(cursor.getString(cursor.getColumnIndex(ContactField.a3)));
            cib.setA4(cursor.getString(cursor.getColumnIndex(ContactField.a4)));
            cib.setA6(cursor.getString(cursor.getColumnIndex(ContactField.a6)));
            cib.setA7(cursor.getString(cursor.getColumnIndex(ContactField.a7)));
            cib.setA8(cursor.getString(cursor.getColumnIndex(ContactField.a8)));
            cib.setA9(cursor.getString(cursor.getColumnIndex(ContactField.a9)));
            cib.setB0(cursor.getString(cursor.getColumnIndex(ContactField.b0)));
            cib.setB1(cursor.getString(cursor.getColumnIndex(ContactField.b1)));
            cib.setB2(cursor.getString(cursor.getColumnIndex(ContactField.b2)));
            cib.setB3(cursor.getString(cursor.getColumnIndex(ContactField.b3)));
            cib.setB8(cursor.getString(cursor.getColumnIndex(ContactField.b8)));
            cib.setC1(cursor.getString(cursor.getColumnIndex(ContactField.c1)));
            cib.setCte(cursor.getString(cursor.getColumnIndex(ContactField.cte)));
            cib.setMte(cursor.getString(cursor.getColumnIndex(ContactField.mte)));
        }
        return cib;
    }

    /**
     * Rewrites the columns of each listed contact under the current account with one provider
     * update per bean, and returns the sum of the counts. A null or empty list returns 0 without
     * touching the provider. SerialId is not put into the values because it is the lookup key, so
     * an update cannot move a row to another id. A bean with no matching row adds 0 and is not
     * inserted.
     */
    public int update(List<ContactInfoBean> cibs) {
        synchronized (LOCK) {
            int successCount = 0;
            String uri;
            ContentValues cv;
            ContentResolver cr;
            if (cibs != null && !cibs.isEmpty()) {
                int len = cibs.size();
                ContentValues[] cvs = new ContentValues[len];
                cr = context.getContentResolver();
                uri = AddressProvider.CONTENT_HEAD_URI + File.separator + TABLE_NAME_CONTACT;
                Uri url = Uri.parse(uri);
                String hostMail = null;
                if (mAccount != null) {
                    hostMail = mAccount.getEmail();
                }
                // Each bean gets its own update call and its count is added in. For example, three
                // beans of which two match stored rows return 2, and a bean listed twice is
                // counted twice when its row exists.
                for (int i = 0; i < len; i++) {
                    ContactInfoBean cib = cibs.get(i);
                    cv = new ContentValues();
                    String name = cib.getC();
                    // FirstNameword (ContactField.b3) is derived from the bean's FirstNameLetter
                    // value (getD3), and NameFullLetter from AddrFirstName (getC). Both are
                    // computed here rather than taken from the bean, so whatever the bean holds
                    // for b3 is not written.
                    String firstLetter = PinYin4JUtil.getFirstLetter(cib.getD3());
                    String nameFullLetter = PinYin4JUtil.getPinYin(name);
                    cv.put(ContactField.d2, cib.getD2());
                    cv.put(ContactField.d3, cib.getD3());
                    cv.put(ContactField.a, cib.getA());
                    cv.put(ContactField.b, cib.getB());
                    cv.put(ContactField.c, cib.getC());
                    cv.put(ContactField.f, cib.getF());
                    cv.put(ContactField.m, cib.getM());
                    cv.put(ContactField.o, cib.getO());
                    cv.put(ContactField.p, cib.getP());
                    cv.put(ContactField.q, cib.getQ());
                    cv.put(ContactField.r, cib.getR());
                    cv.put(ContactField.s, cib.getS());
                    cv.put(ContactField.u, cib.getU());
                    cv.put(ContactField.y, cib.getY());
                    cv.put(ContactField.z, cib.getZ());
                    cv.put(ContactField.c1, cib.getC1());
                    cv.put(ContactField.c8, cib.getC8());
                    cv.put(ContactField.d0, cib.getD0());
                    cv.put(ContactField.a0, cib.getA0());
                    cv.put(ContactField.a2, cib.getA2());
                    cv.put(ContactField.a3, cib.getA3());
                    cv.put(ContactField.a4, cib.getA4());
                    cv.put(ContactField.a6, cib.getA6());
                    cv.put(ContactField.a7, cib.getA7());
                    cv.put(ContactField.a9, cib.getA9());
                    cv.put(ContactField.b0, cib.getB0());
                    cv.put(ContactField.b1, cib.getB1());
                    cv.put(ContactField.b2, cib.getB2());
                    cv.put(ContactField.b8, cib.getB8());
                    cv.put(ContactField.c1, cib.getC1());
                    cv.put(ContactField.cte, cib.getCte());
                    cv.put(ContactField.mte, cib.getMte());
                    // hostMail comes from mAccount, not from the bean, so every row written by one
                    // manager belongs to that manager's account.
                    cv.put(ContactField.HOST_MAIL, hostMail);
                    cv.put(ContactField.b3, firstLetter);
                    cv.put(ContactField.NameFullLetter, nameFullLetter);
                    cvs[i] = cv;
                    // The selection filters on SerialId and the current account's hostMail, so
                    // rows with that SerialId under other hostMails are not updated.
                    successCount += cr.update(url, cv, ContactField.sd + " = " + quote(cib.getSd()) + " and "
                            + ContactField.HOST_MAIL + (hostMail == null ? " is null" : " = ?") + " ",
                            hostMail == null ? null : new String[] {hostMail});
                }
                return successCount;
            }
            return successCount;
        }
    }

    /**
     * Builds one ContentValues per bean, including SerialId, then passes them all to a single
     * bulkInsert and returns the count it reports. A null or empty list returns 0 without calling
     * the provider. Since (SerialId, hostMail) is the primary key, a bean already stored for this
     * account collides with that row's key; existing contacts go through update.
     */
    public int insert(List<ContactInfoBean> cibs) {
        synchronized (LOCK) {
            String uri;
            ContentValues cv;
            ContentResolver cr;
            if (cibs != null && !cibs.isEmpty()) {
                int len = cibs.size();
                ContentValues[] cvs = new ContentValues[len];
                String hostMail = null;
                if (mAccount != null) {
                    hostMail = mAccount.getEmail();
                }
                for (int i = 0; i < len; i++) {
                    ContactInfoBean cib = cibs.get(i);
                    cv = new ContentValues();
                    String name = cib.getC();
                    String firstLetter = PinYin4JUtil.getFirstLetter(cib.getD3());
                    String nameFullLetter = PinYin4JUtil.getPinYin(name);
                    cv.put(ContactField.sd, cib.getSd());
                    cv.put(ContactField.d2, cib.getD2());
                    cv.put(ContactField.d3, cib.getD3());
                    cv.put(ContactField.a, cib.getA());
                    cv.put(ContactField.b, cib.getB());
                    cv.put(ContactField.c, cib.getC());
                    cv.put(ContactField.f, cib.getF());
                    cv.put(ContactField.m, cib.getM());
                    cv.put(ContactField.o, cib.getO());
                    cv.put(ContactField.p, cib.getP());
                    cv.put(ContactField.q, cib.getQ());
                    cv.put(ContactField.r, cib.getR());
                    cv.put(ContactField.s, cib.getS());
                    cv.put(ContactField.u, cib.getU());
                    cv.put(ContactField.y, cib.getY());
                    cv.put(ContactField.z, cib.getZ());
                    cv.put(ContactField.c1, cib.getC1());
                    cv.put(ContactField.c8, cib.getC8());
                    cv.put(ContactField.d0, cib.getD0());
                    cv.put(ContactField.a0, cib.getA0());
                    cv.put(ContactField.a2, cib.getA2());
                    cv.put(ContactField.a3, cib.getA3());
                    cv.put(ContactField.a4, cib.getA4());
                    cv.put(ContactField.a6, cib.getA6());
                    cv.put(ContactField.a7, cib.getA7());
                    cv.put(ContactField.a9, cib.getA9());
                    cv.put(ContactField.b0, cib.getB0());
                    cv.put(ContactField.b1, cib.getB1());
                    cv.put(ContactField.b2, cib.getB2());
                    cv.put(ContactField.b8, cib.getB8());
                    cv.put(ContactField.c1, cib.getC1());
                    cv.put(ContactField.cte, cib.getCte());
                    cv.put(ContactField.mte, cib.getMte());
                    cv.put(ContactField.HOST_MAIL, hostMail);
                    cv.put(ContactField.b3, firstLetter);
                    cv.put(ContactField.NameFullLetter, nameFullLetter);
                    // Rows are only collected inside the loop and the provider is called once
                    // afterwards, so an exception while building any row leaves the table
                    // untouched.
                    cvs[i] = cv;
                }
                cr = context.getContentResolver();
                uri = AddressProvider.CONTENT_HEAD_URI + File.separator + TABLE_NAME_CONTACT;
                Uri url = Uri.parse(uri);
                int successCount = 0;
                successCount = cr.bulkInsert(url, cvs);
                return successCount;
            }
            return 0;
        }
    }

    /**
     * Deletes by SerialId under the current account's hostMail. Returns the
     * total row count the provider reports.
     */
    public int deleteContact(List<ContactInfoBean> cibs) {
        ContentResolver cr;
        String uri;
        synchronized (LOCK) {
            int successCount = 0;
            if (cibs != null && !cibs.isEmpty()) {
                int len = cibs.size();
                cr = context.getContentResolver();
                uri = AddressProvider.CONTENT_HEAD_URI + File.separator
                        + TABLE_NAME_CONTACT;
                Uri url = Uri.parse(uri);
                String hostMail = null;
                if (mAccount != null) {
                    hostMail = mAccount.getEmail();
                }
                for (int i = 0; i < len; i++) {
                    ContactInfoBean cib = cibs.get(i);
                    // SerialId is inlined through quote while hostMail is bound through the ?
                    // argument. With no account, the is null branch matches the rows insert writes
                    // in that case. Membership rows for the contact are left alone;
                    // deleteGroupRelationShip removes those, and a SerialId listed twice counts
                    // only once because the second delete finds nothing.
                    successCount += cr.delete(url, ContactField.sd + " = " + quote(cib.getSd()) + " and "
                            + ContactField.HOST_MAIL + (hostMail == null ? " is null" : " = ?") + " ",
                            hostMail == null ? null : new String[] {hostMail});
                }
                return successCount;
            }
            return successCount;
        }
    }

    /**
     * Removes membership rows whose userId equals each bean's SerialId and sums the counts. The
     * selection has no hostMail term, so matching rows under every account are removed. A null or
     * empty list returns 0.
     */
    public int deleteGroupRelationShip(List<ContactInfoBean> cibs) {
        ContentResolver cr;
        String uri;
        synchronized (LOCK) {
            int successCount = 0;
            if (cibs != null && !cibs.isEmpty()) {
                int len = cibs.size();
                cr = context.getContentResolver();
                uri = AddressProvider.CONTENT_HEAD_URI + File.separator
                        + TABLE_NAME_GROUP_RELATIONSHIP;
                Uri url = Uri.parse(uri);
                for (int i = 0; i < len; i++) {
                    ContactInfoBean cib = cibs.get(i);
                    successCount += cr.delete(url, GroupRelationShipField.USER_ID + " = " + quote(cib.getSd())
                            + " ", null);
                }
                return successCount;
            }
            return successCount;
        }
    }

    /**
     * Works like insert but for groups: one bulkInsert carrying groupId, name, CntNum, hostMail
     * and two letter columns per bean, with 0 returned for null or empty input.
     */
    public int insertGroup(List<ContactGroupInfoBean> grpups) {
        synchronized (LOCK) {
            String uri;
            ContentValues cv;
            ContentResolver cr;
            if (grpups != null && !grpups.isEmpty()) {
                int len = grpups.size();
                ContentValues[] cvs = new ContentValues[len];
                String hostMail = null;
                if (mAccount != null) {
                    hostMail = mAccount.getEmail();
                }
                for (int i = 0; i < len; i++) {
                    ContactGroupInfoBean g = grpups.get(i);
                    cv = new ContentValues();
                    String name = g.getGn();
                    String gid = g.getGd();
                    int cn = g.getCn();
                    // Both letter columns come from the group name itself, whereas for contacts
                    // FirstNameword is derived from a separate field.
                    String firstLetter = PinYin4JUtil.getFirstLetter(name);
                    String nameFullLetter = PinYin4JUtil.getPinYin(name);
                    cv.put(GroupField.GD, gid);
                    cv.put(GroupField.GN, name);
                    cv.put(GroupField.CN, cn);
                    cv.put(GroupField.HOST_MAIL, hostMail);
                    cv.put(GroupField.FirstNameLetter, firstLetter);
                    cv.put(GroupField.FullNameLetter, nameFullLetter);
                    cvs[i] = cv;
                }
                cr = context.getContentResolver();
                uri = AddressProvider.CONTENT_HEAD_URI + File.separator + TABLE_NAME_GROUP;
                Uri url = Uri.parse(uri);
                int successCount = 0;
                successCount = cr.bulkInsert(url, cvs);
                return successCount;
            }
            return 0;
        }
    }

    /**
     * Passes a null selection, so the provider is asked to delete every row of
     * PersonalContactGroup, not just the current account's, and the count it reports is returned.
     * Relationship rows are left in place.
     */
    public int deleteGroup() {
        synchronized (LOCK) {
            ContentResolver cr = context.getContentResolver();
            String uri = AddressProvider.CONTENT_HEAD_URI + File.separator
                    + TABLE_NAME_GROUP;
            Uri url = Uri.parse(uri);
            int successCount = 0;
            successCount += cr.delete(url, null, null);
            return successCount;
        }
    }

    /**
     * Counts membership rows for the group under hostMail by fetching them and taking getCount,
     * without reading the stored CntNum column. Returns 0 when the cursor is null.
     */
    public int getGroupCount(String gd, String hostMail) {
        synchronized (LOCK) {
            int count = 0;
            String uri = AddressProvider.CONTENT_HEAD_URI + File.separator
                    + TABLE_NAME_GROUP_RELATIONSHIP;
            Uri url = Uri.parse(uri);
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(url, null, GroupRelationShipField.GROUP_ID + " = " + quote(gd) + " and " + GroupRelationShipField.HOST_MAIL +
                    " = " + quote(hostMail) + " ", null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            return count;
        }
    }

    /**
     * Returns true when at least one PersonalContactGroup row has this groupId and hostMail; with
     * the (groupId, hostMail) key, at most one row can match.
     */
    public boolean isGroupExist(String groupId, String hostMail) {
        synchronized (LOCK) {
            Uri url = null;
            int count = 0;
            Cursor cursor;
            ContentResolver resolver;
            String uri = AddressProvider.CONTENT_HEAD_URI + File.separator + TABLE_NAME_GROUP;
            url = Uri.parse(uri);
            resolver = context.getContentResolver();
            cursor = resolver
                    .query(url, null, GroupField.GD + " = " + quote(groupId) + " and " +
                            GroupRelationShipField.HOST_MAIL + " = " + quote(hostMail) + " ", null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            return count > 0;
        }
    }

    /**
     * cgrs must be non-null because its ids are read directly. Returns true when the exact group,
     * user and hostMail triple, the full primary key of the relationship table, is already stored.
     */
    public boolean isRaletionExist(ContactGroupRelationShipBean cgrs, String hostMail) {
        synchronized (LOCK) {
            Uri url = null;
            int count = 0;
            Cursor cursor;
            ContentResolver resolver;
            String uri = AddressProvider.CONTENT_HEAD_URI + File.separator + TABLE_NAME_GROUP_RELATIONSHIP;
            url = Uri.parse(uri);
            resolver = context.getContentResolver();
            cursor = resolver
                    .query(url, null, GroupRelationShipField.GROUP_ID + " = " + quote(cgrs.getGroupId()) + " and " +
                            GroupRelationShipField.USER_ID + " = " + quote(cgrs.getUserId()) + " and " +
                            GroupRelationShipField.HOST_MAIL + " = " + quote(hostMail) + " ", null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            return count > 0;
        }
    }

    /**
     * Writes one membership row per bean with the current account's hostMail, whatever hostMail a
     * caller passed to isRaletionExist, and returns the bulkInsert count, or 0 for null or empty
     * input.
     */
    public int insertGroupRelationShip(List<ContactGroupRelationShipBean> grpups) {
        synchronized (LOCK) {
            String uri;
            ContentValues cv;
            ContentResolver cr;
            if (grpups != null && !grpups.isEmpty()) {
                int len = grpups.size();
                ContentValues[] cvs = new ContentValues[len];
                String hostMail = null;
                if (mAccount != null) {
                    hostMail = mAccount.getEmail();
                }
                for (int i = 0; i < len; i++) {
                    ContactGroupRelationShipBean g = grpups.get(i);
                    cv = new ContentValues();
                    cv.put(GroupRelationShipField.GROUP_ID, g.getGroupId());
                    cv.put(GroupRelationShipField.USER_ID, g.getUserId());
                    cv.put(GroupRelationShipField.HOST_MAIL, hostMail);
                    cvs[i] = cv;
                }
                cr = context.getContentResolver();
                uri = AddressProvider.CONTENT_HEAD_URI + File.separator + TABLE_NAME_GROUP_RELATIONSHIP;
                Uri url = Uri.parse(uri);
                int successCount = 0;
                successCount = cr.bulkInsert(url, cvs);
                return successCount;
            }
            return 0;
        }
    }

    /**
     * Stores the bitmap as PNG bytes in Icon for rows with this SerialId and returns the
     * provider's count, or 0 without any provider call when either argument is null. The selection
     * has no hostMail term, so the icon goes to that SerialId's row under every account.
     */
    public int updateIcon(Bitmap icon, String serialId) {
        synchronized (LOCK) {
            int successCount = 0;
            String uri;
            ContentValues cv;
            ContentResolver cr;
            if (serialId != null && icon != null) {
                cr = context.getContentResolver();
                uri = AddressProvider.CONTENT_HEAD_URI + File.separator + TABLE_NAME_CONTACT;
                Uri url = Uri.parse(uri);
                cv = new ContentValues();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                icon.compress(Bitmap.CompressFormat.PNG, 100, os);
                cv.put(ContactField.icon, os.toByteArray());
                successCount += cr.update(url, cv, ContactField.sd + " = " + quote(serialId) + " ", null);
                return successCount;
            }
            return successCount;
        }
    }
}
