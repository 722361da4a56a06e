package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;

/**
 * 企业通讯录联系人（表 ContactUser），也用作搜索结果与字母分隔行。
 * type: 0 最近联系人, 1 手机通讯录, 2 企业通讯录, 3 个人通讯录。
 */
public class ContactUserInfo extends MailContact {

    public static final String[] PROJECTION = new String[] { "_id", "id", "uin", "rm_userid", "sort_seq",
            "firstName", "secondName", "nameFirstChar", "nameFullChar", "email", "telephone", "position",
            "status_mail", "status_disk", "imagePath", "dept_id", "modify_seq", "create_time", "modify_time",
            "hostMail", "companyId", "firstChar" };

    public static final String[] PROJECTION_FOR_LIST = new String[] { "_id", "id", "companyId", "firstName",
            "email", "telephone", "firstChar", "nameFullChar" };

    public int type;

    private boolean seprator;
    private boolean checked;
    private boolean expand;

    private String id;
    private String uin;
    private String rm_userid;
    private String firstName;
    private String secondName;
    private String nameFirstChar;
    private String nameFullChar;
    private String email;
    private String telephone;
    private String position;
    private String status_mail;
    private String status_disk;
    private String imagePath;
    private String dept_id;
    private String create_time;
    private String modify_time;
    private String hostMail;
    private String firstChar;
    private String companyId;
    private long sort_seq;
    private long modify_seq;
    private int namestart;
    private int nameend;
    private int emailstart;
    private int emailend;

    public ContactUserInfo(String firstName) {
        super(firstName, null);
        this.firstName = firstName;
    }

    public ContactUserInfo(String name, String email) {
        super(name, email);
        this.firstName = name;
        this.email = email;
    }

    public ContactUserInfo(String name, String email, String phone) {
        super(name, email, phone);
        this.firstName = name;
        this.email = email;
        this.telephone = phone;
    }

    /** 列表中按首字母分组的分隔行 */
    public static ContactUserInfo createSepratorForUI(String firstChar) {
        ContactUserInfo user = new ContactUserInfo(firstChar);
        user.firstChar = firstChar;
        user.seprator = true;
        return user;
    }

    public boolean isSeprator() {
        return seprator;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getRm_userid() {
        return rm_userid;
    }

    public void setRm_userid(String rm_userid) {
        this.rm_userid = rm_userid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStatus_mail() {
        return status_mail;
    }

    public void setStatus_mail(String status_mail) {
        this.status_mail = status_mail;
    }

    public String getStatus_disk() {
        return status_disk;
    }

    public void setStatus_disk(String status_disk) {
        this.status_disk = status_disk;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDept_id() {
        return dept_id;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getModify_time() {
        return modify_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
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

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public long getSort_seq() {
        return sort_seq;
    }

    public void setSort_seq(long sort_seq) {
        this.sort_seq = sort_seq;
    }

    public long getModify_seq() {
        return modify_seq;
    }

    public void setModify_seq(long modify_seq) {
        this.modify_seq = modify_seq;
    }

    public int getNamestart() {
        return namestart;
    }

    public void setNamestart(int namestart) {
        this.namestart = namestart;
    }

    public int getNameend() {
        return nameend;
    }

    public void setNameend(int nameend) {
        this.nameend = nameend;
    }

    public int getEmailstart() {
        return emailstart;
    }

    public void setEmailstart(int emailstart) {
        this.emailstart = emailstart;
    }

    public int getEmailend() {
        return emailend;
    }

    public void setEmailend(int emailend) {
        this.emailend = emailend;
    }

    @Override
    public void writeDataToParcel(Parcel dest, int flags) {
        super.writeDataToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeStringArray(new String[] { id, firstName, email, telephone, position, dept_id, companyId,
                imagePath, firstChar, hostMail });
    }

    public static final Parcelable.Creator<ContactUserInfo> CREATOR = new Parcelable.Creator<ContactUserInfo>() {
        @Override
        public ContactUserInfo createFromParcel(Parcel source) {
            ContactUserInfo user = new ContactUserInfo(source.readString(), source.readString(),
                    source.readString());
            user.type = source.readInt();
            String[] values = source.createStringArray();
            user.id = values[0];
            user.firstName = values[1];
            user.email = values[2];
            user.telephone = values[3];
            user.position = values[4];
            user.dept_id = values[5];
            user.companyId = values[6];
            user.imagePath = values[7];
            user.firstChar = values[8];
            user.hostMail = values[9];
            return user;
        }

        @Override
        public ContactUserInfo[] newArray(int size) {
            return new ContactUserInfo[size];
        }
    };
}
