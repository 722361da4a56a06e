package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A department of the company address book (a row of the Organization table). */
public class ContactOrganization extends Contact {

    /** The columns of the Organization table. */
    public static final String[] PROJECTION = new String[] { "_id", "id", "corp_id", "parent_id", "name", "default_dept_flag", "popedom", "leader_id", "leader_first_name", "leader_second_name", "leader_email", "nameFirstChar", "nameFullChar", "level", "sort_seq", "permission", "mail_group_id", "mail_group_name", "dept_address", "zip", "memo", "dept_count", "user_count", "deptList", "userList", "hostMail", "firstChar" };

    public static final String[] PROJECTION_NAME = new String[] { "_id", "name" };

    private String id;
    private String corp_id;
    private String parent_id;
    private String name;
    private String default_dept_flag;
    private String popedom;
    private String leader_id;
    private String leader_first_name;
    private String leader_second_name;
    private String leader_email;
    private String nameFirstChar;
    private String nameFullChar;
    private int level;
    private int sort_seq;
    private String permission;
    private String mail_group_id;
    private String mail_group_name;
    private String dept_address;
    private String zip;
    private String memo;
    private int dept_count;
    private int user_count;
    private String deptList;
    private String userList;
    private String hostMail;
    private String firstChar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(String corp_id) {
        this.corp_id = corp_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefault_dept_flag() {
        return default_dept_flag;
    }

    public void setDefault_dept_flag(String default_dept_flag) {
        this.default_dept_flag = default_dept_flag;
    }

    public String getPopedom() {
        return popedom;
    }

    public void setPopedom(String popedom) {
        this.popedom = popedom;
    }

    public String getLeader_id() {
        return leader_id;
    }

    public void setLeader_id(String leader_id) {
        this.leader_id = leader_id;
    }

    public String getLeader_first_name() {
        return leader_first_name;
    }

    public void setLeader_first_name(String leader_first_name) {
        this.leader_first_name = leader_first_name;
    }

    public String getLeader_second_name() {
        return leader_second_name;
    }

    public void setLeader_second_name(String leader_second_name) {
        this.leader_second_name = leader_second_name;
    }

    public String getLeader_email() {
        return leader_email;
    }

    public void setLeader_email(String leader_email) {
        this.leader_email = leader_email;
    }

    public String getNameFirstChar() {
        return nameFirstChar;
    }

    public void setNameFirstChar(String nameFirstChar) {
        this.nameFirstChar = nameFirstChar;
    }

    public String getNameFullChar() {
        return nameFullChar;
    }

    public void setNameFullChar(String nameFullChar) {
        this.nameFullChar = nameFullChar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSort_seq() {
        return sort_seq;
    }

    public void setSort_seq(int sort_seq) {
        this.sort_seq = sort_seq;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getMail_group_id() {
        return mail_group_id;
    }

    public void setMail_group_id(String mail_group_id) {
        this.mail_group_id = mail_group_id;
    }

    public String getMail_group_name() {
        return mail_group_name;
    }

    public void setMail_group_name(String mail_group_name) {
        this.mail_group_name = mail_group_name;
    }

    public String getDept_address() {
        return dept_address;
    }

    public void setDept_address(String dept_address) {
        this.dept_address = dept_address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getDept_count() {
        return dept_count;
    }

    public void setDept_count(int dept_count) {
        this.dept_count = dept_count;
    }

    public int getUser_count() {
        return user_count;
    }

    public void setUser_count(int user_count) {
        this.user_count = user_count;
    }

    public String getDeptList() {
        return deptList;
    }

    public void setDeptList(String deptList) {
        this.deptList = deptList;
    }

    public String getUserList() {
        return userList;
    }

    public void setUserList(String userList) {
        this.userList = userList;
    }

    public String getHostMail() {
        return hostMail;
    }

    public void setHostMail(String hostMail) {
        this.hostMail = hostMail;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeDataToParcel(dest, flags);
    }

    @Override
    public void writeDataToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(hostMail);
    }

    public static final Parcelable.Creator<ContactOrganization> CREATOR = new Parcelable.Creator<ContactOrganization>() {
        @Override
        public ContactOrganization createFromParcel(Parcel source) {
            ContactOrganization organization = new ContactOrganization();
            organization.id = source.readString();
            organization.name = source.readString();
            organization.hostMail = source.readString();
            return organization;
        }

        @Override
        public ContactOrganization[] newArray(int size) {
            return new ContactOrganization[size];
        }
    };

    /** Departments sort by their order in the company. */
    @Override
    public int getOrganizationId() {
        return sort_seq;
    }

    @Override
    public String obtainPhone() {
        return null;
    }

    @Override
    public String obtainName() {
        return name;
    }

    @Override
    public String obtainEmail() {
        return leader_email;
    }
}
