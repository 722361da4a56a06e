package com.evledex.thinkmail.lib.data.contact;

/** A personal contact group: gd the id, gn the name, cn the number of members. */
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
