package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import android.os.Parcelable;

/**
 * 通讯录条目的共同父类：部门（ContactOrganization）和联系人（MailContact）都放在同一个列表里，
 * 按 getOrganizationId() 排序。
 */
public abstract class Contact implements Parcelable {

    // 数据库行号
    private int _id;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public abstract void writeDataToParcel(android.os.Parcel dest, int flags);

    public abstract int getOrganizationId();

    public abstract String obtainPhone();

    public abstract String obtainName();

    public abstract String obtainEmail();
}
