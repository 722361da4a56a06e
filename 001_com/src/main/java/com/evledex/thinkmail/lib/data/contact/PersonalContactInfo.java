package com.evledex.thinkmail.lib.data.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;

/**
 * A row of the PersonalContact table (personal address book); the letters are the columns as
 * PersonalContactDBManager.ContactField maps them. The name (c) and family email (y, else the
 * business email z) are the contact's name and address.
 */
public class PersonalContactInfo extends MailContact {

    private String sd;
    private String d2;
    private String d3;
    private String a;
    private String b;
    private String c;
    private String f;
    private String m;
    private String o;
    private String p;
    private String q;
    private String r;
    private String s;
    private String u;
    private String y;
    private String z;
    private String c1;
    private String c8;
    private String d0;
    private String a0;
    private String a2;
    private String a3;
    private String a4;
    private String a6;
    private String a7;
    private String a9;
    private String b0;
    private String b1;
    private String b2;
    private String b3;
    private String b8;
    private String cte;
    private String mte;
    private String a8;

    private String gId;

    public PersonalContactInfo() {
        super("", "");
    }

    public String getgId() {
        return gId;
    }

    public void setgId(String gId) {
        this.gId = gId;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getD2() {
        return d2;
    }

    public void setD2(String d2) {
        this.d2 = d2;
    }

    public String getD3() {
        return d3;
    }

    public void setD3(String d3) {
        this.d3 = d3;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
        setName(c);
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
        setPhone(p);
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
        if (y != null && y.length() > 0) {
            setAddress(y);
        }
    }

    public String getZ() {
        return z;
    }

    public void setZ(String z) {
        this.z = z;
        if (z != null && z.length() > 0 && (y == null || y.length() == 0)) {
            setAddress(z);
        }
    }

    public String getC1() {
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC8() {
        return c8;
    }

    public void setC8(String c8) {
        this.c8 = c8;
    }

    public String getD0() {
        return d0;
    }

    public void setD0(String d0) {
        this.d0 = d0;
    }

    public String getA0() {
        return a0;
    }

    public void setA0(String a0) {
        this.a0 = a0;
    }

    public String getA2() {
        return a2;
    }

    public void setA2(String a2) {
        this.a2 = a2;
    }

    public String getA3() {
        return a3;
    }

    public void setA3(String a3) {
        this.a3 = a3;
    }

    public String getA4() {
        return a4;
    }

    public void setA4(String a4) {
        this.a4 = a4;
    }

    public String getA6() {
        return a6;
    }

    public void setA6(String a6) {
        this.a6 = a6;
    }

    public String getA7() {
        return a7;
    }

    public void setA7(String a7) {
        this.a7 = a7;
    }

    public String getA9() {
        return a9;
    }

    public void setA9(String a9) {
        this.a9 = a9;
    }

    public String getB0() {
        return b0;
    }

    public void setB0(String b0) {
        this.b0 = b0;
    }

    public String getB1() {
        return b1;
    }

    public void setB1(String b1) {
        this.b1 = b1;
    }

    public String getB2() {
        return b2;
    }

    public void setB2(String b2) {
        this.b2 = b2;
    }

    public String getB3() {
        return b3;
    }

    public void setB3(String b3) {
        this.b3 = b3;
    }

    public String getB8() {
        return b8;
    }

    public void setB8(String b8) {
        this.b8 = b8;
    }

    public String getCte() {
        return cte;
    }

    public void setCte(String cte) {
        this.cte = cte;
    }

    public String getMte() {
        return mte;
    }

    public void setMte(String mte) {
        this.mte = mte;
    }

    public String getA8() {
        return a8;
    }

    public void setA8(String a8) {
        this.a8 = a8;
    }


    @Override
    public void writeDataToParcel(Parcel dest, int flags) {
        super.writeDataToParcel(dest, flags);
        dest.writeStringArray(new String[] { sd, c, y, z, p, gId });
    }

    public static final Parcelable.Creator<PersonalContactInfo> CREATOR = new Parcelable.Creator<PersonalContactInfo>() {
        @Override
        public PersonalContactInfo createFromParcel(Parcel source) {
            PersonalContactInfo info = new PersonalContactInfo();
            info.setName(source.readString());
            info.setAddress(source.readString());
            info.setPhone(source.readString());
            String[] values = source.createStringArray();
            info.sd = values[0];
            info.c = values[1];
            info.y = values[2];
            info.z = values[3];
            info.p = values[4];
            info.gId = values[5];
            return info;
        }

        @Override
        public PersonalContactInfo[] newArray(int size) {
            return new PersonalContactInfo[size];
        }
    };
}
