/*
 * Reads and writes organisation ("corp") records through the address content provider, and every
 * lookup filters by the hostMail column. formatCorpFromCursor turns a row into a ContactCorp, and
 * formatVauesFromCorp turns a ContactCorp into ContentValues. Both must cover the same five
 * columns: corp_id, corp_name, struct_modify_seq, hostMail and current_corp. Lookups build the
 * Corp URI from the provider's head URI, while inserts and the existence check use the provider's
 * CONTENT_URI_CORP constant. Each query closes its cursor before returning whenever the resolver
 * returned one.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactCorp;
import com.evledex.thinkmail.lib.provider.AddressProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CorpContactDBManager {

    /**
     * Used only to reach the ContentResolver for every query and insert.
     */
    private Context context;
    
    private Account mAccount;
    
    private static final Object LOCK = new Object();
    
    public CorpContactDBManager(Context context,Account account){
        this.context = context;
        this.mAccount =  account ;
    }
  
    /**  
     * 插入机构数据
     */
    public final int insertCorp(ArrayList<ContactCorp> corps){
        // A null or empty list returns 0 without touching the provider. Otherwise each ContactCorp
        // is converted in list order, all rows go to the provider in a single bulkInsert, and the
        // number of rows that call reports is returned.
        if(corps == null || corps.size() == 0){
            return 0;
        }
        
        ContentValues[] values = new ContentValues[corps.size()];
        for(int i = 0; i < values.length; i++){
            values[i] = formatVauesFromCorp(corps.get(i));
        }

        return context.getContentResolver().bulkInsert(AddressProvider.CONTENT_URI_CORP, values);
    }
    /**
     * 通过邮箱的hostMail获取所有的机构/公司
     * @param hostMail
     * @return
     */
    public List<ContactCorp> getAllCorps(String hostMail)
    {
    	List<ContactCorp> orglist = new ArrayList<ContactCorp>();
        // The URI is the provider head URI, then the platform file separator, then "Corp", so the
        // separator must match the provider's path delimiter.
        String mUri = AddressProvider.CONTENT_HEAD_URI + File.separator + "Corp";
        final Uri uri = Uri.parse(mUri);
        final ContentResolver cr = context.getContentResolver();
        // hostMail is bound as a selection argument rather than spliced into the SQL. A null
        // cursor falls through to an empty list, so callers never receive null.
        final Cursor cursor = cr.query(uri, ContactCorp.PROJECTION, "hostMail = ?", new String[] { hostMail }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
            	ContactCorp org = formatCorpFromCursor(cursor);
                orglist.add(org);
            }
            cursor.close();
            return orglist;
        }
        return orglist;
    }
    /**
     * Walks every matching row and keeps only the last one, so duplicate corp_id/hostMail rows
     * resolve to whichever the provider returns last. Returns null when nothing matches or the
     * cursor is null.
     */
    public ContactCorp getCorpById(String id,String hostMail)
    {
    	ContactCorp org = null;
        String mUri = AddressProvider.CONTENT_HEAD_URI + File.separator + "Corp";
        final Uri uri = Uri.parse(mUri);
        final ContentResolver cr = context.getContentResolver();
        final Cursor cursor = cr.query(uri, ContactCorp.PROJECTION, "hostMail = ? and corp_id = ?", new String[] { hostMail, id }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
            	org = formatCorpFromCursor(cursor);
            }
            cursor.close();
            return org;
        }
        return org;
    }
    /**
     * The current_corp flag is compared against the string literal '1' inside the selection, so
     * only hostMail is a bound argument. When several rows are flagged, the last one read wins,
     * and null means no current corp.
     */
    public ContactCorp getCurrentCorp(String hostMail)
    {
    	ContactCorp org = null;
        String mUri = AddressProvider.CONTENT_HEAD_URI + File.separator + "Corp";
        final Uri uri = Uri.parse(mUri);
        final ContentResolver cr = context.getContentResolver();
        final Cursor cursor = cr.query(uri, ContactCorp.PROJECTION, "hostMail = ? and current_corp = '1' ", new String[] { hostMail }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
            	org = formatCorpFromCursor(cursor);
            }
            cursor.close();
            return org;
        }
        return org;
    }
    /** 
     * 通过邮箱的hostMail和机构id获取机构/公司的修改序列值
     * @param id
     * @param hostMail
     * @return
     */
    public long getCorpModifySeqById(String id,String hostMail)
    {
    	// Starts at 0 and stays 0 when no row matches or the cursor is null, so a missing corp and
    	// a stored sequence of 0 look the same. Only the first matching row is read, through
    	// moveToFirst.
    	long modifyseq = 0;
        String mUri = AddressProvider.CONTENT_HEAD_URI + File.separator + "Corp";
        final Uri uri = Uri.parse(mUri);
        final ContentResolver cr = context.getContentResolver();
        final Cursor cursor = cr.query(uri, ContactCorp.PROJECTION, "hostMail = ? and corp_id = ?", new String[] { hostMail, id }, null);
        if (cursor != null) {
            if(cursor.moveToFirst())
            {
            	ContactCorp corp = formatCorpFromCursor(cursor);
                modifyseq = cursor.getLong(cursor.getColumnIndex("struct_modify_seq"));
            	modifyseq = corp.getStruct_modify_seq();
            }
            cursor.close();
        }
        return modifyseq;
    }
    /**
     * 格式化结果，获得Corp对象
     * @param cursor
     * @return
     */
    public static ContactCorp formatCorpFromCursor(Cursor cursor){
    	// Reads the cursor's current row by column name. The caller must already have moved the
    	// cursor onto a row, and its projection must contain all five columns. Returns null only
    	// when the cursor itself is null.
    	ContactCorp c = null;
        if (cursor != null) {
            // 创建Corp对象
            c = new ContactCorp();
            c.setId(cursor.getString(cursor.getColumnIndex("corp_id")));
            c.setName(cursor.getString(cursor.getColumnIndex("corp_name")));
            c.setStruct_modify_seq(cursor.getLong(cursor.getColumnIndex("struct_modify_seq")));
            c.setHostMail(cursor.getString(cursor.getColumnIndex("hostMail")));
            c.setCurrentCorp(cursor.getString(cursor.getColumnIndex("current_corp")));
                       
        }
        return c;
    }
    
    /**
     * The keys here must match the column names read back in formatCorpFromCursor so that a stored
     * corp round-trips unchanged; current_corp is written as whatever string the object holds.
     */
    private ContentValues formatVauesFromCorp(ContactCorp corp){
        ContentValues values = new ContentValues();
        values.put("corp_id", corp.getId());
        values.put("corp_name",corp.getName());
        values.put("struct_modify_seq", corp.getStruct_modify_seq());
        values.put("hostMail", corp.getHostMail());
        values.put("current_corp", corp.getCurrentCorp());
        
        return values;
    }
    /**
     * A null id returns false without any query. Otherwise all columns are queried (null
     * projection), and the result is true as soon as one row matches both id and hostMail; a null
     * cursor counts as not found.
     */
    public final boolean isCorpExist(final ContactCorp corp,final String hostMail) {
    	String id = corp.getId();
    	boolean flag = false;
        if (id == null) {
        	return false;
        }
        if (id != null) {
            final Cursor cursor = context.getContentResolver().query(AddressProvider.CONTENT_URI_CORP, null,"corp_id" + " = ? and " + "hostMail" + " = ?", new String[] { id, hostMail }, null);

            if (cursor != null) {
                flag = cursor.moveToFirst();
                cursor.close();
            }
        }

        return flag;
    }
}
