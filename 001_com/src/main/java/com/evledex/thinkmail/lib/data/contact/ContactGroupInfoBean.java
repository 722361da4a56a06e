package com.evledex.thinkmail.lib.data.contact;

/** A group of the personal address book: its id (gd), name (gn) and member count (cn). */
public class ContactGroupInfoBean {

    private String gd;
    private String gn;
    private int cn;

    public String getGd() {
        return gd;
    }

    public void setGd(String gd) {
        this.gd = gd;
    }

    public String getGn() {
        return gn;
    }

    public void setGn(String gn) {
        this.gn = gn;
    }

    public int getCn() {
        return cn;
    }

    public void setCn(int cn) {
        this.cn = cn;
    }
}
