package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 企业通讯录的部门（表 Organization），个人通讯录里也用作分组。
 */
public class ContactOrganization extends Contact {

    public static final String[] PROJECTION = new String[] { "_id", "id", "corp_id", "parent_id", "name",
            "default_dept_flag", "popedom", "leader_id", "leader_first_name", "leader_second_name",
            "leader_email", "nameFirstChar", "nameFullChar", "level", "sort_seq", "permission",
            "mail_group_id", "mail_group_name", "dept_address", "zip", "memo", "dept_count", "user_count",
            "deptList", "userList", "hostMail", "firstChar" };

    public static final String[] PROJECTION_NAME = new String[] { "_id", "id", "name" };

    private String id;
    private String name;
    private String corp_id;
    private String parent_id;
    private String hostMail;
    private String firstChar;
    private String userList;
    private String deptList;
    private String default_dept_flag;
    private String popedom;
    private String leader_id;
    private String leader_first_name;
    private String leader_second_name;
    private String leader_email;
    private String nameFirstChar;
    private String nameFullChar;
    private String permission;
    private String mail_group_id;
    private String mail_group_name;
    private String dept_address;
    private String zip;
    private String memo;
    private int user_count;
    private int dept_count;
    private int sort_seq;
    private int level;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getUserList() {
        return userList;
    }

    public void setUserList(String userList) {
        this.userList = userList;
    }

    public String getDeptList() {
        return deptList;
    }

    public void setDeptList(String deptList) {
        this.deptList = deptList;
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

    public int getUser_count() {
        return user_count;
    }

    public void setUser_count(int user_count) {
        this.user_count = user_count;
    }

    public int getDept_count() {
        return dept_count;
    }

    public void setDept_count(int dept_count) {
        this.dept_count = dept_count;
    }

    public int getSort_seq() {
        return sort_seq;
    }

    public void setSort_seq(int sort_seq) {
        this.sort_seq = sort_seq;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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
        dest.writeString(parent_id);
        dest.writeString(hostMail);
        dest.writeInt(user_count);
        dest.writeInt(dept_count);
    }

    public static final Parcelable.Creator<ContactOrganization> CREATOR = new Parcelable.Creator<ContactOrganization>() {
        @Override
        public ContactOrganization createFromParcel(Parcel source) {
            ContactOrganization org = new ContactOrganization();
            org.id = source.readString();
            org.name = source.readString();
            org.parent_id = source.readString();
            org.hostMail = source.readString();
            org.user_count = source.readInt();
            org.dept_count = source.readInt();
            return org;
        }

        @Override
        public ContactOrganization[] newArray(int size) {
            return new ContactOrganization[size];
        }
    };

    @Override
    public int getOrganizationId() {
        try {
            return Integer.parseInt(id);
        } catch (Exception e) {
            return 0;
        }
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
        return null;
    }
}
