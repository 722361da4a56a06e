package com.evledex.thinkmail.lib.data.contact;

/**
 * The body of the 139 address API's GetUserAddrJsonData request: the whole address book of the
 * mobile number.
 */
public class ContactInfoXMLBuilder {

    public static String writeXml(String uin) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<GetUserAddrJsonData>");
        sb.append("<UserNumber>").append(uin == null ? "" : uin).append("</UserNumber>");
        sb.append("</GetUserAddrJsonData>");
        return sb.toString();
    }
}
