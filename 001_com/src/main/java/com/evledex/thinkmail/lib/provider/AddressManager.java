/*
 * Wraps the address, contact-user and organization tables behind AddressProvider in one shared
 * instance, turning cursor rows into Address, ContactUserInfo and ContactOrganization objects and
 * turning objects back into ContentValues. Most queries build a provider URI, sometimes by
 * appending the host mail and an id as extra path segments, then copy each row and close the
 * cursor. The user-list queries map each entry's first character onto the letters a to z or a
 * fallback key, add one separator entry per distinct key through
 * ContactUserInfo.createSepratorForUI, and insertion-sort the combined list by that key. The
 * address writers keep two frequency counters: an address seen again gets one more than the
 * current table maximum for that counter, so it ranks first under the frequency_out DESC,
 * frequency DESC, addresss ASC order the address queries share. getInstance must be called with a
 * Context before any instance method is used.
 */
package com.evledex.thinkmail.lib.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.Contact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * @see AddressProvider
 */
public class AddressManager {
    private final String TAG = AddressManager.class.getSimpleName();

    /**
     * Single shared instance, created lazily by getInstance and kept for the life of the process.
     */
    private static AddressManager sInstance;
    /**
     * Context used only to reach the ContentResolver; it is the one passed on the very first
     * getInstance call.
     */
    private Context mContext;
    
    /**
     * The 26 single-character strings "a" to "z". A first-character key not in this list is
     * replaced by "{", which compares after every lowercase letter, so those entries sort to the
     * end. ArrayList.contains handles null, so a null key also becomes "{".
     */
    private ArrayList<String> mCanHaveCharAlpha;

    /**
     * Not called in the shown code; without it getInstance is the only way to build an instance.
     */
    private AddressManager() {
    }

    private AddressManager(Context ctx) {
        mContext = ctx;
        mCanHaveCharAlpha = new ArrayList<String>();
        // Fills mCanHaveCharAlpha with lowercase letters only, so an uppercase key such as "B" is
        // not in the list unless it was lowercased first.
        for (int i = 'a'; i <= 'z'; i++) {
            char c = (char) i;
            mCanHaveCharAlpha.add(String.valueOf(c));
        }
    }

    /**
     * Synchronized so two threads cannot both see a null instance and build two managers. Later
     * calls ignore their ctx argument and return the instance built from the first one.
     */
    public synchronized static AddressManager getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new AddressManager(ctx);
        }
        return sInstance;
    }

    /** 将数据库表address对应到address*/
    private Address formatAddress(Cursor cursor) {
        // Expects the cursor to sit on a row of the address table; the column really is spelled
        // "addresss" in every selection and sort string here. The three constructor arguments are
        // address, personal name and host mail, and the remaining fields are copied by setters.
        Address address = new Address(cursor.getString(cursor
                .getColumnIndex("addresss")), cursor
                .getString(cursor.getColumnIndex("personal")),
                cursor.getString(cursor
                        .getColumnIndex("host_mail")));
        address.setId(cursor.getLong(cursor
                .getColumnIndex("_id")));
        address.setFrequency(cursor.getLong(cursor
                .getColumnIndex("frequency")));
        address.setFrequencyOut(cursor.getLong(cursor
                .getColumnIndex("frequency_out")));
        address.setNameFullChar(cursor.getString(cursor
                .getColumnIndex("name_full_char")));
        return address;
    }

    /**
     * Writes the five stored address columns; _id and host_mail are not included, so an update
     * through these values leaves those two columns as they were.
     */
    private ContentValues formatVauesFromAddress(Address address) {
        ContentValues cv = new ContentValues();
        cv.put("addresss", address.getAddress());
        cv.put("personal", address.getPersonal());
        cv.put("frequency", address.getFrequency());
        cv.put("frequency_out", address.getFrequencyOut());
        cv.put("name_full_char", address.getNameFullChar());
        return cv;
    }

    /** 将表user对应到user*/
    public static ContactUserInfo formatUserInfo(Cursor cursor) {
        // Builds a user from the current row of the user table. Static, so it can be called
        // without the shared instance, and it leaves the _id field untouched, which callers such
        // as queryChildAndGrandchildContactuser set themselves.
        ContactUserInfo user = null;
        String fname = cursor.getString(cursor
                .getColumnIndex("firstName"));
        user = new ContactUserInfo(fname);
        user.setId(cursor.getString(cursor.getColumnIndex("id")));
        user.setUin(cursor.getString(cursor.getColumnIndex("uin")));
        user.setRm_userid(cursor.getString(cursor
                .getColumnIndex("rm_userid")));
        user.setSort_seq(cursor.getLong(cursor
                .getColumnIndex("sort_seq")));
        user.setFirstName(fname);
        user.setSecondName(cursor.getString(cursor
                .getColumnIndex("secondName")));
        user.setNameFirstChar(cursor.getString(cursor
                .getColumnIndex("nameFirstChar")));
        user.setNameFullChar(cursor.getString(cursor
                .getColumnIndex("nameFullChar")));
        user.setEmail(cursor.getString(cursor
                .getColumnIndex("email")));
        // The email column fills both the email and the address field, so both getters return the
        // same value.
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
        user.setCompanyId(cursor.getString(cursor
                .getColumnIndex("companyId")));
        return user;
    }

    /**
     * Inverse of formatUserInfo for writing: each getter goes to the column formatUserInfo reads,
     * with no _id, so the provider assigns row ids on insert.
     */
    private ContentValues formatVauesFromUserInfo(ContactUserInfo user) {
        ContentValues cv = new ContentValues();
        cv.put("id", user.getId());
        cv.put("uin", user.getUin());
        cv.put("rm_userid", user.getRm_userid());
        cv.put("sort_seq", user.getSort_seq());
        cv.put("firstName", user.getFirstName());
        cv.put("secondName", user.getSecondName());
        cv.put("nameFirstChar", user.getNameFirstChar());
        cv.put("nameFullChar", user.getNameFullChar());
        cv.put("email", user.getEmail());
        cv.put("telephone", user.getTelephone());
        cv.put("position", user.getPosition());
        cv.put("status_mail", user.getStatus_mail());
        cv.put("status_disk", user.getStatus_disk());
        cv.put("imagePath", user.getImagePath());
        cv.put("dept_id", user.getDept_id());
        cv.put("modify_seq", user.getModify_seq());
        cv.put("create_time", user.getCreate_time());
        cv.put("modify_time", user.getModify_time());
        cv.put("hostMail", user.getHostMail());
        cv.put("firstChar", user.getFirstChar());
        cv.put("companyId", user.getCompanyId());
        return cv;
    }

    /** 将表Organization对应到ContactOrganization*/
    public ContactOrganization formatOrganization(Cursor cursor) {
        // Reads one organization row, including the local integer _id and the string id. corp_id
        // and deptList are not read here, so an object built from a row has neither set by this
        // method.
        ContactOrganization org = new ContactOrganization();
        org.set_id(cursor.getInt(cursor
                .getColumnIndex("_id")));
        org.setId(cursor.getString(cursor
                .getColumnIndex("id")));
        org.setParent_id(cursor.getString(cursor
                .getColumnIndex("parent_id")));
        org.setName(cursor.getString(cursor
                .getColumnIndex("name")));
        org.setDefault_dept_flag(cursor.getString(cursor
                .getColumnIndex("default_dept_flag")));
        org.setPopedom(cursor.getString(cursor
                .getColumnIndex("popedom")));
        org.setLeader_id(cursor.getString(cursor
                .getColumnIndex("leader_id")));
        org.setLeader_first_name(cursor.getString(cursor
                .getColumnIndex("leader_first_name")));
        org.setLeader_second_name(cursor.getString(cursor
                .getColumnIndex("leader_second_name")));
        org.setLeader_email(cursor.getString(cursor
                .getColumnIndex("leader_email")));
        org.setNameFirstChar(cursor.getString(cursor
                .getColumnIndex("nameFirstChar")));
        org.setNameFullChar(cursor.getString(cursor
                .getColumnIndex("nameFullChar")));
        org.setLevel(cursor.getInt(cursor
                .getColumnIndex("level")));
        org.setSort_seq(cursor.getInt(cursor
                .getColumnIndex("sort_seq")));
        org.setPermission(cursor.getString(cursor
                .getColumnIndex("permission")));
        org.setMail_group_id(cursor.getString(cursor
                .getColumnIndex("mail_group_id")));
        org.setMail_group_name(cursor.getString(cursor
                .getColumnIndex("mail_group_name")));
        org.setDept_address(cursor.getString(cursor
                .getColumnIndex("dept_address")));
        org.setZip(cursor.getString(cursor
                .getColumnIndex("zip")));
        org.setMemo(cursor.getString(cursor
                .getColumnIndex("memo")));
        org.setDept_count(cursor.getInt(cursor
                .getColumnIndex("dept_count")));
        org.setUser_count(cursor.getInt(cursor
                .getColumnIndex("user_count")));
        org.setDept_address(cursor.getString(cursor
                .getColumnIndex("dept_address")));
        org.setDept_address(cursor.getString(cursor
                .getColumnIndex("dept_address")));
        org.setDept_address(cursor.getString(cursor
                .getColumnIndex("dept_address")));
        org.setUserList(cursor.getString(cursor
                .getColumnIndex("userList")));
        org.setHostMail(cursor.getString(cursor
                .getColumnIndex("hostMail")));
        org.setFirstChar(cursor.getString(cursor
                .getColumnIndex("firstChar")));
        return org;
    }

    /**
     * Writes every organization column, including corp_id and deptList, which isOrganizationExist
     * later matches on (corp_id) and formatOrganization does not read back (both).
     */
    private ContentValues formatVauesFromOrganization(ContactOrganization org) {
        ContentValues cv = new ContentValues();
        cv.put("id", org.getId());
        cv.put("corp_id", org.getCorp_id());
        cv.put("parent_id", org.getParent_id());
        cv.put("name", org.getName());
        cv.put("default_dept_flag", org.getDefault_dept_flag());
        cv.put("popedom", org.getPopedom());
        cv.put("leader_id", org.getLeader_id());
        cv.put("leader_first_name", org.getLeader_first_name());
        cv.put("leader_second_name", org.getLeader_second_name());
        cv.put("leader_email", org.getLeader_email());
        cv.put("nameFirstChar", org.getNameFirstChar());
        cv.put("nameFullChar", org.getNameFullChar());
        cv.put("level", org.getLevel());
        cv.put("sort_seq", org.getSort_seq());
        cv.put("permission", org.getPermission());
        cv.put("mail_group_id", org.getMail_group_id());
        cv.put("mail_group_name", org.getMail_group_name());
        cv.put("dept_address", org.getDept_address());
        cv.put("zip", org.getZip());
        cv.put("memo", org.getMemo());
        cv.put("dept_count", org.getDept_count());
        cv.put("user_count", org.getUser_count());
        cv.put("deptList", org.getDeptList());
        cv.put("userList", org.getUserList());
        cv.put("hostMail", org.getHostMail());
        cv.put("firstChar", org.getFirstChar());
        
        return cv;
    }

    /**
     * 查询给定部门id(o_id)的父部门
     * @param o_id
     */
    public ContactOrganization queryParentOrganizationName(String o_id, String host_mail) {
        // Builds base/host_mail/o_id, or base/o_id when host_mail is null, and returns the first
        // row as an organization, or null when the cursor is null or empty.
        ContactOrganization org = null;
        Uri uri = AddressProvider.CONTENT_URI_PARENT_ORGANIZATION_NAME;
        if (host_mail != null) {
            uri = Uri.withAppendedPath(uri, host_mail);
        }
        uri = Uri.withAppendedPath(uri, o_id);
        Cursor cursor = mContext.getContentResolver().query(uri, null, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                org = formatOrganization(cursor);
            }
            cursor.close();
        }
        return org;
    }

    /**
     * 查询表中所有的地址
     */
    public ArrayList<Address> queryAllAddresses() {
        // Returns every stored address for all host mails, most-sent first, then most-received,
        // then alphabetically by address; an empty list when the provider returns no cursor.
        ArrayList<Address> booklist = new ArrayList<Address>();
        Cursor cursor = mContext.getContentResolver().query(
                AddressProvider.CONTENT_URI_ADDRESS, Address.PROJECTION, null,
                null,
                "frequency_out DESC , frequency DESC , addresss ASC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Address address = formatAddress(cursor);
                booklist.add(address);
            }
            cursor.close();
        }
        return booklist;
    }
    
    /**
     * 获取通讯录二级和三级组织中的用户和部门信息
     * @param host_mail 用户名
     * @param o_id 父id
     * @return ArrayList<Contact> 通讯录类
     */
    public  ArrayList<Contact> queryChildAndGrandchildContact(String host_mail, String o_id) {
        // Users and organizations are fetched with the same host_mail/o_id path. Organizations are
        // placed first and users appended, and the sort below keeps that order among entries with
        // the same organization id.
        ArrayList<Contact> userList = queryChildAndGrandchildContactuser(host_mail, o_id);
        ArrayList<Contact> orgList = queryChildAndGrandchildOrganization(host_mail, o_id);
        orgList.addAll(userList);
        sortContactAlphabetically(orgList);
        return orgList;
    }

    /**
     * 对列表Contact<>做排序
     * @param users
     */
    private void sortContactAlphabetically(ArrayList<Contact> users) {
        // Insertion sort on getOrganizationId in ascending order. The strict < comparison leaves
        // equal ids in their existing order. Example: ids [3, 1, 2]: 1 shifts past 3 giving [1, 3,
        // 2], then 2 shifts past 3 and stops at 1, giving [1, 2, 3].
        List<Contact> data = users;
        Contact tempinfo;
        int size = data.size();
        for (int i = 1; i < size; i++) {
            Contact temp = data.get(i);
            int j = i;
            for (; j > 0; j--) {
                if (temp.getOrganizationId() < data.get(j - 1)
                        .getOrganizationId()) {
                    tempinfo = data.get(j - 1);
                    data.set(j, tempinfo);
                } else {
                    break;
                }
            }
            // j is the first slot whose left neighbour is not larger, so the saved element lands
            // there after the larger ones were shifted right by one.
            data.set(j, temp);
        }
    }
    /**
     * Returns users under the given department path, each built by formatUserInfo; an empty list
     * if the provider returns no cursor.
     */
    public ArrayList<Contact> queryChildAndGrandchildContactuser(
            String host_mail, String o_id) {
    	ArrayList<Contact> contactUserList = new ArrayList<Contact>();
        Uri uri = AddressProvider.CONTENT_URI_TWO_GENERATION_USER;
        if (host_mail != null) {
            uri = Uri.withAppendedPath(uri, host_mail);
        }
        uri = Uri.withAppendedPath(uri, o_id);
        Cursor cursor = mContext.getContentResolver().query(uri, null, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
            	ContactUserInfo user = formatUserInfo(cursor);
                // The row's o_id column is stored as the user's local _id, because formatUserInfo
                // does not set _id.
                user.set_id(cursor.getInt(cursor
                        .getColumnIndex("o_id")));
                contactUserList.add(user);
            }
            cursor.close();
        }
        return contactUserList;
    }
    
    /**
     * Same URI layout as the user variant, but against the organization path and mapped with
     * formatOrganization.
     */
    public ArrayList<Contact> queryChildAndGrandchildOrganization(
            String host_mail, String o_id) {
    	ArrayList<Contact> contactOrgList = new ArrayList<Contact>();
        Uri uri = AddressProvider.CONTENT_URI_TWO_GENERATION_ORGANIZATION;
        if (host_mail != null) {
            uri = Uri.withAppendedPath(uri, host_mail);
        }
        uri = Uri.withAppendedPath(uri, o_id);
        Cursor cursor = mContext.getContentResolver().query(uri, null, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
            	ContactOrganization user = formatOrganization(cursor);
                contactOrgList.add(user);
            }
            cursor.close();
        }
        return contactOrgList;
    }
    /**
     * 查询表中所有的通用联系人<br>
     * 
     * @param firstCharList
     *            <br>
     *            存所有出现的首字符
     * @param host_mail
     */
    public ArrayList<ContactUserInfo> queryAllCommonUserList(
            ArrayList<String> firstCharList, String host_mail) {
        // Lists saved addresses for one host mail as contacts, in the address table's frequency
        // order before the final sort regroups them by first character.
        ArrayList<ContactUserInfo> booklist = new ArrayList<ContactUserInfo>();
        HashSet<String> firstCharSet = new HashSet<String>();
        ContactUserInfo user;
        String firstChar;
        // String.valueOf turns a null host_mail into the text "null", which is then matched as an
        // ordinary value.
        Cursor cursor = mContext.getContentResolver().query(
                AddressProvider.CONTENT_URI_ADDRESS, Address.PROJECTION,
                "host_mail = ? " , 
                new String[] { String.valueOf(host_mail) }, 
                "frequency_out DESC , frequency DESC , addresss ASC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                user = new ContactUserInfo(cursor.getString(cursor
                        .getColumnIndex("personal")));
                user.setEmail(cursor.getString(cursor
                        .getColumnIndex("addresss")));
                user.setFirstName(cursor.getString(cursor
                        .getColumnIndex("personal")));
                //取得首字符，然后再加入到用户列表中
                firstChar = user.getFirstName() == null ? "{" : PinYin4JUtil.getFirstLetter(user.getFirstName()
                        .trim());
                // The key comes from the trimmed personal name via PinYin4JUtil.getFirstLetter, or
                // "{" when the name is null, then only its first character is kept, lowercased. If
                // the helper returns "Bob", the key is "b" and stays; "7" is not in
                // mCanHaveCharAlpha and becomes "{"; "-" is first turned into "#", which also
                // becomes "{".
                firstChar = String.valueOf(firstChar.toLowerCase().charAt(0));
                firstChar = firstChar.replace("-", "#");
                if (firstChar!= null&&firstChar.equals("Address")) {
                    firstChar = "0";
                } else if (!mCanHaveCharAlpha.contains(firstChar)) {
                    firstChar="{";
                }
                user.setFirstChar(firstChar);
                // The set collects each distinct key once, so one separator per key is added below
                // however many users share it.
                firstCharSet.add(user.getFirstChar());
                booklist.add(user);
            }
            cursor.close();
        }
        // The caller's list is emptied and refilled with the distinct keys in HashSet iteration
        // order, which is not sorted.
        firstCharList.clear();
        Iterator<String> i = firstCharSet.iterator();
        while (i.hasNext()) {
            String s = i.next();
            // Separators are appended after all users, which is what lets the sort move each one
            // ahead of the users with the same key.
            ContactUserInfo usr = ContactUserInfo.createSepratorForUI(s);
            booklist.add(usr);
            firstCharList.add(s);
        }
        // Sorting happens after separators are added, so users and separators are interleaved by
        // key in the returned list.
        sortUserAlphabetically(booklist);
        return booklist;
    }

    public ArrayList<ContactOrganization> queryOrganizationByParentId(
            String parentId, String host_mail) {
        ArrayList<ContactOrganization> booklist = new ArrayList<ContactOrganization>();
        // Children of one parent for one host mail, highest sort_seq first, then by id and name;
        // both arguments pass through String.valueOf, so null becomes the text "null".
        Cursor cursor = mContext.getContentResolver().query(
                AddressProvider.CONTENT_URI_ORGANIZATION,
                ContactOrganization.PROJECTION,
                "parent_id= ? and "
                        + "hostMail = ? ",
                new String[] { String.valueOf(parentId), String.valueOf(host_mail) },"sort_seq DESC, id ASC, name ASC "
                		 );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactOrganization organization = formatOrganization(cursor);
                booklist.add(organization);
            }
            cursor.close();
        }
        return booklist;
    }

    /**
     * 对列表ContactUserInfo<>做排序
     * @param users
     */
    private void sortUserAlphabetically(ArrayList<ContactUserInfo> users) {
        // Insertion sort by first-character key, ignoring case. Because the test is <= 0, an
        // element moves in front of earlier elements with an equal key, so equal-key entries end
        // up in reverse of their incoming order. Example: [user "b", user "a", separator "b"]
        // becomes [user "a", user "b", separator "b"] after the second step, and if the separator
        // reports key "b" it then shifts past user "b" and stops at "a", giving [user "a",
        // separator "b", user "b"].
        List<ContactUserInfo> data = users;
        ContactUserInfo temp, tempinfo;
        int size = data.size();
        for (int i = 1; i < size; i++) {
            temp = data.get(i);
            int j = i;
            for (; j > 0; j--) {
                // getFirstChar is called on every element, including separators, so each entry in
                // the list needs a non-null key here.
                if (temp.getFirstChar().compareToIgnoreCase(
                        data.get(j - 1).getFirstChar()) <= 0) {
                    tempinfo = data.get(j - 1);
                    data.set(j, tempinfo);
                } else {
                    break;
                }
            }
            data.set(j, temp);
        }
    }

    /**
     * 查询表中所有的匹配的的通用联系人<br>
     * 
     * @param host_mail
     * @param condition
     *            <br>
     *            检索条件
     * @param firstCharList
     *            <br>
     *            一般情况下只需要ArrayList<ContactUserInfo>即可
     */
    public ArrayList<ContactUserInfo> queryAllUserListForSelect(String host_mail, String condition, ArrayList<String> firstCharList) {
        // Fills firstCharList with the distinct keys of users matching the filter text; the list
        // is cleared first, so on an empty result it ends up empty.
        ArrayList<ContactUserInfo> booklist = new ArrayList<ContactUserInfo>();
        HashSet<String> firstCharSet = new HashSet<String>();
        firstCharList.clear();
        // A null filter is treated as empty text so the path segment below can still be built.
        if (condition == null)
            condition = "";
        Uri uri = AddressProvider.CONTENT_URI_USER_FILTER;
        if (host_mail != null) {
            uri = Uri.withAppendedPath(uri, host_mail);
        }
        // Uri.encode escapes the filter, so spaces or slashes in it stay inside one path segment
        // after the optional host_mail segment.
        uri = Uri.withAppendedPath(uri, Uri.encode(condition));
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                ArrayList<ContactUserInfo> booklist = new ArrayList<ContactUserInfo>();
                HashSet<String> firstCharSet = new HashSet<String>();
                ArrayList<String> firstCharList = new ArrayList<String>();
                ContactUserInfo user = null;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        user = new ContactUserInfo(cursor.getString(cursor.getColumnIndex("firstName")));
                        user.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
                        user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                        user.setId(cursor.getString(cursor.getColumnIndex("_id")));
                        String firstChar = cursor.getString(cursor.getColumnIndex("firstChar"));
                        if (firstChar != null && firstChar.equals("Address")) {
                            firstChar = "0";
                        } else if (!mCanHaveCharAlpha.contains(firstChar)) {
                            firstChar = "{";
                        }
                        user.setFirstChar(firstChar);
                        firstCharSet.add(user.getFirstChar());
                        booklist.add(user);
                    }
                    cursor.close();
                }
                Iterator<String> i = firstCharSet.iterator();
                while (i.hasNext()) {
                    String s = i.next();
                    ContactUserInfo usr = ContactUserInfo.createSepratorForUI(s);
                    booklist.add(usr);
                    firstCharList.add(s);
                }
                sortUserAlphabetically(booklist);
            }
        };
        // startQuery hands the same URI to the handler and returns at once; the list this method
        // returns is built from the synchronous query that follows.
        queryHandler.startQuery(0, null, uri, null, null, null,null);
        // callback 在异步，需要同步
        Cursor cursor = mContext.getContentResolver().query(uri, null, null,
                null, null);
        if (cursor != null) {
            ContactUserInfo user;
            while (cursor.moveToNext()) {
                user = new ContactUserInfo(cursor.getString(cursor
                        .getColumnIndex("firstName")));
                user.setFirstName(cursor.getString(cursor
                        .getColumnIndex("firstName")));
                user.setEmail(cursor.getString(cursor
                        .getColumnIndex("email")));
                user.setId(cursor.getString(cursor
                        .getColumnIndex("_id")));
                // Unlike queryAllCommonUserList, the key is read straight from the stored
                // firstChar column rather than derived from the name, then checked against the
                // letter list.
                String firstChar = cursor.getString(cursor
                        .getColumnIndex("firstChar"));
                if (firstChar != null && firstChar.equals("Address")) {
                    firstChar = "0";
                } else if (!mCanHaveCharAlpha.contains(firstChar)) {
                    firstChar = "{";
                }
                user.setFirstChar(firstChar);
                firstCharSet.add(user.getFirstChar());
                booklist.add(user);
            }
            cursor.close();
        }
        // Same separator step as the other user queries: one separator per distinct key, appended
        // to the result and recorded in firstCharList.
        Iterator<String> i = firstCharSet.iterator();
        while (i.hasNext()) {
            String s = i.next();
            ContactUserInfo usr = ContactUserInfo.createSepratorForUI(s);
            booklist.add(usr);
            firstCharList.add(s);
        }
        sortUserAlphabetically(booklist);
        return booklist;
    }

    /**
     * 查询表中所有的通讯录联系人<br>
     */
    public ArrayList<ContactUserInfo> queryAllUserList(String host_mail, ArrayList<String> firstCharList) {
        // Directory users for one host mail, read in nameFullChar then firstName order before the
        // key sort regroups them.
        ArrayList<ContactUserInfo> booklist = new ArrayList<ContactUserInfo>();
        HashSet<String> firstCharSet = new HashSet<String>();
        ContactUserInfo user;
        Cursor cursor = mContext.getContentResolver().query(
                AddressProvider.CONTENT_URI_USER, ContactUserInfo.PROJECTION,
                "hostMail = ? ",
                new String[] { String.valueOf(host_mail) },
                "nameFullChar ASC , firstName ASC "
                );
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                user = formatUserInfo(cursor);
                // A stored key of "Address" becomes "0", which compares before every letter; any
                // other key outside a to z, including null, becomes "{".
                if (user.getFirstChar()!=null&&user.getFirstChar().equals("Address")) {
                    user.setFirstChar("0");
                } else if (!mCanHaveCharAlpha.contains(user.getFirstChar())) {
                    user.setFirstChar("{");
                }
                firstCharSet.add(user.getFirstChar());
                booklist.add(user);
            }
            cursor.close();
        }
        firstCharList.clear();
        Iterator<String> i = firstCharSet.iterator();
        while (i.hasNext()) {
            String s = i.next();
            ContactUserInfo usr = ContactUserInfo.createSepratorForUI(s);
            booklist.add(usr);
            firstCharList.add(s);
        }
        sortUserAlphabetically(booklist);
        return booklist;
    }
    
    /**
     * 查询最大的序列号（max_seq）<br>
     */
    public long queryMaxContactSeq(String host_mail,String companyID) {
        // Returns 0 when the provider gives no cursor or no row, so callers start from sequence 0
        // in that case.
        long maxSeq = 0;
        // The host mail is a path segment of the max-seq URI while the company id goes in the
        // selection; the value is read from the max_seq column of the first row.
        Uri uri = Uri
                .withAppendedPath(AddressProvider.CONTENT_URI_USER_MAX_SEQ,host_mail);
        Cursor cursor = mContext.getContentResolver().query(
                uri,
                ContactUserInfo.PROJECTION,
                "companyId = ? " , 
                new String[] { String.valueOf(companyID) }, 
                "nameFullChar ASC , firstName ASC "
                );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                    maxSeq = cursor.getLong(cursor
                            .getColumnIndex("max_seq"));
            }
            cursor.close();
        }
        return maxSeq;
    }

    /**
     * 查询表中所有的通讯录联系人，按首字符分组<br>
     */
    public HashMap<String, ArrayList<ContactUserInfo>> queryAllUserMap() {
        // Groups all users, for every host mail, by their stored firstChar without the a-to-z
        // mapping the list queries apply, so a null key is a possible map key. Each group keeps
        // the cursor's nameFullChar, firstName order.
        HashMap<String, ArrayList<ContactUserInfo>> data = new HashMap<String, ArrayList<ContactUserInfo>>();
        ContactUserInfo user;
        ArrayList<ContactUserInfo> subUserList;
        Cursor cursor = mContext.getContentResolver().query(
                AddressProvider.CONTENT_URI_USER, ContactUserInfo.PROJECTION,
                null, null, "nameFullChar ASC , firstName ASC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                user = formatUserInfo(cursor);
                String firstChar = user.getFirstChar();
                // A new list is created the first time a key appears; later rows append to the
                // list already in the map.
                ArrayList<ContactUserInfo> users = data.get(firstChar);
                if (users == null) {
                    subUserList = new ArrayList<ContactUserInfo>();
                } else {
                    subUserList = data.get(firstChar);
                }
                subUserList.add(user);
                data.put(firstChar, subUserList);
            }
            cursor.close();
        }
        return data;
    }

    /**
     * 根据部门Id查询联系人信息
     * @param deptID
     */
    public ArrayList<ContactUserInfo> queryUserByDepartmentId(String host_mail,
            String deptID) {
        ArrayList<ContactUserInfo> booklist = new ArrayList<ContactUserInfo>();
        // Both host_mail and deptID become path segments, in that order, on the relationship URI.
        Uri uri1 = Uri.withAppendedPath(AddressProvider.CONTENT_URI_USER_RELATIONSHIP,host_mail);
        Uri uri2 = Uri.withAppendedPath(uri1,deptID);
        Cursor cursor = mContext.getContentResolver().query(uri2,
                null, null,null,  "nameFullChar ASC , firstName ASC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactUserInfo organization = formatUserInfo(cursor);
                booklist.add(organization);
            }
            cursor.close();
        }
        return booklist;
    }

    /**
     * 根据邮箱查询地址
     * @param email
     */
    public Address queryAddressByEmail(final String email) {
        // Searches by address for every host mail. The loop keeps the last row, so with several
        // matches the result is the one that sorts last under the frequency ordering. Returns null
        // for a null email or when nothing matches.
        Address address = null;
        if(email!=null){
            // The email passes through StringUtils.FormatStringToDB before it is placed inside the
            // quoted selection.
            Cursor cursor = mContext.getContentResolver().query(
                    AddressProvider.CONTENT_URI_ADDRESS, Address.PROJECTION,
                    "addresss='" + StringUtils.FormatStringToDB(email) + "'", null,
                    "frequency_out DESC , frequency DESC , addresss ASC ");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    address = formatAddress(cursor);
                }
                cursor.close();
            }
        }
        return address;
    }
    
    /**
     * 根据邮箱和用户名来查找地址
     * @param email
     * @param hostMail
     */
    public Address queryAddressByEmail(final String email,String hostMail) {
        // Like the one-argument form, but also requires the row's host_mail to match hostMail,
        // which is placed in the selection the same way.
        Address address = null;
        if(email!=null){
            Cursor cursor = mContext.getContentResolver().query(
                    AddressProvider.CONTENT_URI_ADDRESS, Address.PROJECTION,
                    "addresss='" + StringUtils.FormatStringToDB(email)
                    + "' AND host_mail ='" + StringUtils.FormatStringToDB(hostMail)+"' " ,
                    null,
                    "frequency_out DESC , frequency DESC , addresss ASC ");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    address = formatAddress(cursor);
                }
                cursor.close();
            }
        }
        return address;
    }
    
    /**
     * 在表中出现的最大频率  
     */
    public int getMaxFrequencyAddress() {
        // Reads the max_frency column of the first row from the maximum-frequency URI; 0 when
        // there is no cursor or no row, so the first re-seen address gets frequency 1.
        int maxFrencyOut = 0;
        Cursor cursor = mContext.getContentResolver().query(
                AddressProvider.CONTENT_URI_MAX_FRENCY, null, null, null,
                "frequency_out DESC , frequency DESC , addresss ASC ");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                maxFrencyOut = cursor.getInt(cursor
                        .getColumnIndex("max_frency"));
            }
            cursor.close();
        }
        return maxFrencyOut;
    }
    
    /**
     * 在表中发件最大频率
     */
    public int getMaxFrequencyAddressOut() {
        // Same shape as getMaxFrequencyAddress, but against the outgoing-frequency URI; the column
        // name read is still max_frency.
        int maxFrencyOut = 0;
        Cursor cursor = mContext.getContentResolver().query(
                AddressProvider.CONTENT_URI_MAX_FRENCY_OUT, null, null, null,
                "frequency_out DESC , frequency DESC , addresss ASC ");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                maxFrencyOut = cursor.getInt(cursor
                        .getColumnIndex("max_frency"));
            }
            cursor.close();
        }
        return maxFrencyOut;
    }

    /**
     * 判断表中是否包含此Address实体
     * @param address
     */
    public final boolean isAddressExist(Address address) {
        // Starts as false for both null and non-null input; it becomes true only when the query
        // finds at least one row with this address for any host mail. Any exception during the
        // query also yields false.
        boolean b = (address == null) ? false : false;
        try {
            if (address != null) {
                String selection = "addresss='"
                        + StringUtils.FormatStringToDB(address.getAddress()) + "'";
                Cursor cursor = mContext.getContentResolver().query(
                        AddressProvider.CONTENT_URI_ADDRESS, null, selection,
                        null,
                        "frequency_out DESC , frequency DESC , addresss ASC ");
                if (cursor != null) {
                    b = cursor.moveToFirst();
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
        return b;
    }

    /**
     * 判断表中是否包含此部门
     * @param organization
     */
    public final boolean isOrganizationExist(ContactOrganization organization) {
        // Matches on id, corp_id and host mail. The id is embedded in the selection after
        // StringUtils.FormatStringToDB, while corp_id and host mail are bound arguments; null
        // values among those two are bound as the text "null".
        boolean b = (organization == null) ? false : false;
        if (organization != null) {
            Cursor cursor = mContext.getContentResolver().query(
                    AddressProvider.CONTENT_URI_ORGANIZATION, null,
                    "id = '" + StringUtils.FormatStringToDB(organization.getId()) + "' and "
                            + "corp_id = ? and "
                            + "hostMail = ? ",
                    new String[] { String.valueOf(organization.getCorp_id()),
                            String.valueOf(organization.getHostMail()) }, null);
            if (cursor != null) {
                b = cursor.moveToFirst();
                cursor.close();
            }
        }
        return b;
    }
    
    /**
     * 判断表中是否包含此邮箱地址
     * @param address
     */
    public final boolean isAddressExist(String address) {
        // Existence check by bare address string without the try/catch of the Address overload, so
        // an exception from the query reaches the caller.
        boolean b = (address == null) ? false : false;
        if (address != null) {
            Cursor cursor = mContext.getContentResolver().query(
                    AddressProvider.CONTENT_URI_ADDRESS, null,
                    "addresss='" + StringUtils.FormatStringToDB(address) + "'",
                    null, null);
            if (cursor != null) {
                b = cursor.moveToFirst();
                cursor.close();
            }
        }
        return b;
    }

    /**
     * 添加Address到表中
     * 
     * @param address
     */
    public final Uri insertAddress(Address address) {
        // Inserts only when no row with this address exists for any host mail; returns the new
        // row's URI, or null when address is null, already stored, or the insert throws
        // CursorIndexOutOfBoundsException. The frequency values are written as they are on the
        // object.
        Uri result = (address == null) ? null : null;
        if (address != null && !isAddressExist(address.getAddress())) {
            try {
                result = mContext.getContentResolver().insert(
                        AddressProvider.CONTENT_URI_ADDRESS,
                        formatVauesFromAddress(address));
            } catch (CursorIndexOutOfBoundsException e) {
            }
        }
        return result;
    }
    
    /**
     * Inserts one organization only when isOrganizationExist finds no row with the same id,
     * corp_id and host mail; null otherwise.
     */
    public final Uri insertOrganization(ContactOrganization organization) {
        Uri result = (organization == null) ? null : null;
        if (organization != null && !isOrganizationExist(organization)) {
            try {
                result = mContext.getContentResolver().insert(
                        AddressProvider.CONTENT_URI_ORGANIZATION,
                        formatVauesFromOrganization(organization));
            } catch (CursorIndexOutOfBoundsException e) {
            }
        }
        return result;
    }

    /**
     * 插入接收的部门信息
     * @param organizations
     */
    public final int insertOrganizations(
            ArrayList<ContactOrganization> organizations) {
        // Bulk insert with no existence check; returns the count the provider reports, or 0 for a
        // null or empty list.
        int result = 0;
        if (organizations != null && organizations.size() != 0) {
            ContentValues[] contentValusCollection = new ContentValues[organizations
                    .size()];
            for (int i = 0; i < contentValusCollection.length; i++) {
                contentValusCollection[i] = formatVauesFromOrganization(organizations.get(i));
            }
            result = mContext.getContentResolver().bulkInsert(
                    AddressProvider.CONTENT_URI_ORGANIZATION,
                    contentValusCollection);
        }
        return result;
    }
    
    /**
     * 插入返回的联系人信息
     * @param users
     */
    public final int insertUser(ArrayList<ContactUserInfo> users) {
        // Bulk insert of users with no existence check, each converted by formatVauesFromUserInfo;
        // 0 for a null or empty list.
        int result = 0;
        if (users != null && users.size() != 0) {
            ContentValues[] contentValusCollection = new ContentValues[users
                    .size()];
            for (int i = 0; i < contentValusCollection.length; i++) {
                contentValusCollection[i] = formatVauesFromUserInfo(users.get(i));
            }
            result = mContext.getContentResolver().bulkInsert(
                    AddressProvider.CONTENT_URI_USER, contentValusCollection);
        }
        return result;
    }

    /**
     * 添加或者更新表中的以收件人为地址的实体 <br>
     * 插入: frequency = 1 , frequencyOut = 0 <br>
     * 更新: frequency = max_frency + 1 , frequencyOut = 不变
     * 
     * @param addresses
     */
    public synchronized boolean insertOrUpdateAddresses(ArrayList<Address> addresses) {
        // Every address goes through insertOrUpdateAddress with frequency updating on; the
        // per-address results are discarded, so this returns true for any input, null included.
        boolean result = true;
        if (addresses != null) {
            for (Address address : addresses) {
                insertOrUpdateAddress(address, true);
            }
            result = true;
        }
        return result;
    }
    
    /**
     * 添加或者更新表中的以收件人为地址的实体 <br>
     * 插入: frequency = 1 , frequencyOut = 0 <br>
     * 更新: frequency = max_frency + 1 (updateFrequency 为 true 时) , frequencyOut = 不变
     * 
     * @param address
     * @param updateFrequency
     */
    public synchronized boolean insertOrUpdateAddress(Address address, boolean updateFrequency) {
        // Returns true only when a row was inserted or at least one row was updated; a null or
        // empty address gives false.
        boolean result = false;
        if (address != null && !TextUtils.isEmpty(address.getAddress())) {
            Address a;
            if (!isAddressExist(address)) {
                try {
                    // A new receive-side address starts at frequency 1 and frequency_out 0, and
                    // these values are also written onto the caller's object.
                    address.setFrequency(1);
                    address.setFrequencyOut(0);
                    Uri uri = mContext.getContentResolver().insert(
                            AddressProvider.CONTENT_URI_ADDRESS,
                            formatVauesFromAddress(address));
                    if (uri != null) {
                        result = true;
                    }
                } catch (Exception e) {
                }
            } else {
                // The stored row is re-read and written back, so fields on the passed address such
                // as the personal name are not applied to an existing row. Example: with a table
                // maximum of 7, the row's frequency becomes 8.
                a = queryAddressByEmail(address.getAddress());
                int maxFrency = getMaxFrequencyAddress();
                if (updateFrequency) {
                    a.setFrequency(maxFrency + 1);
                }
                // updateAddress also recomputes name_full_char from the stored personal name, so
                // even with updateFrequency false the row is rewritten.
                int i = updateAddress(a);
                if (i > 0) {
                    result = true;
                }
            }
        }
        return result;
    }
    
    /**
     * Convenience form that always raises the receive frequency of an existing row.
     */
    public boolean insertOrUpdateAddress(Address address) {
        return insertOrUpdateAddress(address, true);
    }

    /**
     * 添加或者更新表中的以发件为地址的实体 <br>
     * 插入: frequency = frequencyOut = 1 <br>
     * 更新: frequencyOut = max_frency_out + 1
     * 
     * @param address
     */
    public synchronized boolean insertOrUpdateAddressOut(Address address) {
        // Outgoing counterpart of insertOrUpdateAddress: a new row starts with both counters at 1;
        // an existing row gets frequency_out set to the outgoing maximum plus one while its
        // frequency is kept. Example: outgoing maximum 3 gives frequency_out 4.
        boolean result = false;
        if (address != null && !TextUtils.isEmpty(address.getAddress())) {
            Address a;
            if (!isAddressExist(address)) {
                try {
                    address.setFrequency(1);
                    address.setFrequencyOut(1);
                    Uri uri = mContext.getContentResolver().insert(
                            AddressProvider.CONTENT_URI_ADDRESS,
                            formatVauesFromAddress(address));
                    if (uri != null) {
                        result = true;
                    }
                } catch (Exception e) {
                }
            } else {
                a = queryAddressByEmail(address.getAddress());
                int maxFrency = getMaxFrequencyAddressOut();
                a.setFrequencyOut(maxFrency + 1);
                int i = updateAddress(a);
                if (i > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 按邮箱地址更新address记录
     * 
     * @param address
     */
    private final synchronized int updateAddress(Address address) {
        // name_full_char is always recalculated from the personal name via PinYin4JUtil.getPinYin
        // before writing, so it follows the current name.
        address.setNameFullChar(PinYin4JUtil.getPinYin(address.getPersonal()));
        // -1 means no update was attempted because no row with this address exists; otherwise the
        // provider's affected-row count is returned, which can be 0.
        int i = -1;
        if (address != null && isAddressExist(address)) {
            try {
                // The update matches on address alone, so rows with the same address under
                // different host mails are all rewritten with these values.
                i = mContext.getContentResolver().update(
                        AddressProvider.CONTENT_URI_ADDRESS,
                        formatVauesFromAddress(address),
                        "addresss='"
                                + StringUtils.FormatStringToDB(address.getAddress()) + "' ", null);
            } catch (CursorIndexOutOfBoundsException e) {
            }
        }
        return i;
    }

    /**
     * 按_id更新address记录
     * 
     * @param address
     */
    private final synchronized int updateAddressById(Address address) {
        // Updates the single row whose _id equals address.getId(); -1 for a null address or when
        // the provider throws CursorIndexOutOfBoundsException.
        int i = -1;
        if (address != null) {
            try {
                i = mContext.getContentResolver().update(
                        AddressProvider.CONTENT_URI_ADDRESS,
                        formatVauesFromAddress(address),
                        "_id=" + address.getId(), null);
            } catch (CursorIndexOutOfBoundsException e) {
            }
        }
        return i;
    }

	/**
	 * 更新对应行记录的头像
     * @param icon 当前用户依据指定尺寸压缩的头像（方头）
	 * @param id 
	 */
	public int updateIcon(Bitmap icon, String id) {
		// Returns the number of user rows updated, or 0 when either the id or the bitmap is null.
		int i = 0; 
		if (id != null && icon != null) { 
				ContentResolver cr = mContext.getContentResolver(); 
				// The target URI is the head-image base URI with a "ContactUser" path segment
				// appended.
				String uriStr = AddressProvider.CONTENT_HEAD_URI + File.separator + "ContactUser";
				Uri uri = Uri.parse(uriStr); 
				ContentValues cv = new ContentValues(); 
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				// The bitmap is encoded as PNG into memory and the resulting bytes are stored in
				// the icon column of the row whose id matches.
				icon.compress(Bitmap.CompressFormat.PNG, 100, baos);//将图片压缩到流中 
				cv.put("icon", baos.toByteArray());//设置要更新的字段值 
				i += cr.update(uri, cv, "id = ? ", new String[] { id });
		}
		return i;
	}
    
    /**
     * 在表中删除指定邮箱地址的Address对象
     * 
     * @param address
     */
    public final int deleteAddressByEmail(String address) {
        // Deletes every row with this address for all host mails and returns how many were
        // removed.
        int count = mContext.getContentResolver().delete(
                AddressProvider.CONTENT_URI_ADDRESS,
                "addresss='" + StringUtils.FormatStringToDB(address) + "'",
                null);
        return count;
    }
    
    /**
     * 清空所有的地址
     */
    public final int clearAllAddress() {
        // Passing no selection deletes every address row for every host mail; the deleted count is
        // returned.
        int count = mContext.getContentResolver().delete(
                AddressProvider.CONTENT_URI_ADDRESS, null, null);
        return count;
    }
    
    /**
     * 清空所有的部门信息
     */
    public void clearOrganization() {
        // Removes all organization rows for all host mails; the deleted count is not returned.
        mContext.getContentResolver().delete(
                AddressProvider.CONTENT_URI_ORGANIZATION, null, null);
    }
    
    /**
     * 删除指定id的联系人信息
     * @param ids
     */
    public void clearUser(ArrayList<String> ids) {
    	// Each id is deleted with its own provider call, bound as an argument; a null list does
    	// nothing, and an id with no matching row is skipped without error.
    	if (ids != null ) {
    		for (String id : ids) {
    			mContext.getContentResolver().delete(
    			        AddressProvider.CONTENT_URI_USER,  "id" +
    			        " = ?", 
    			        new String[] { String.valueOf(id) });
			}
		}
    }
}
