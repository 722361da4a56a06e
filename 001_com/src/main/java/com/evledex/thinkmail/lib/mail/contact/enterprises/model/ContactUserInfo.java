package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;

/** A person of the company address book (a row of the ContactUser table), or a letter separator of a list. */
public class ContactUserInfo extends MailContact {

    /** The columns of the ContactUser table. */
    public static final String[] PROJECTION = new String[] { "_id", "id", "uin", "rm_userid", "sort_seq", "firstName", "secondName", "nameFirstChar", "nameFullChar", "email", "telephone", "position", "status_mail", "status_disk", "imagePath", "dept_id", "modify_seq", "create_time", "modify_time", "hostMail", "companyId", "firstChar" };

    public static final String[] PROJECTION_FOR_LIST = new String[] { "_id", "id", "companyId", "firstName",
            "email", "telephone", "firstChar", "nameFullChar" };

    /** 0 recent, 1 phone, 2 company, 3 personal. */
    public int type;

    private boolean seprator;
    private boolean checked;
    private boolean expand;
    // where the search key was found in the name and the email, for highlighting
    private int namestart;
    private int nameend;
    private int emailstart;
    private int emailend;

    private String id;
    private String uin;
    private String rm_userid;
    private long sort_seq;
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
    private long modify_seq;
    private String create_time;
    private String modify_time;
    private String hostMail;
    private String companyId;
    private String firstChar;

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

    public long getSort_seq() {
        return sort_seq;
    }

    public void setSort_seq(long sort_seq) {
        this.sort_seq = sort_seq;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        setName(firstName);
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
        setAddress(email);
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
        setPhone(telephone);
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

    public long getModify_seq() {
        return modify_seq;
    }

    public void setModify_seq(long modify_seq) {
        this.modify_seq = modify_seq;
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

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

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

    /** A separator row of a list, headed by a letter. */
    public static ContactUserInfo createSepratorForUI(String letter) {
        ContactUserInfo separator = new ContactUserInfo(letter);
        separator.firstChar = letter;
        separator.seprator = true;
        return separator;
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

    /** Keeps the row's kind and company fields when it travels to the detail screen. */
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
