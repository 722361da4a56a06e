/*
 * Builds the XML request bodies posted to the contact server, each as one string with a UTF-8
 * declaration and typed child elements that carry named parameters. Every body except the
 * user-info query uses an object root. Most methods are plain string concatenation; buildLoginXml
 * also picks an auth mode and may transform the password, and buildUserXml reads locally stored
 * contact state through AddressManager to ask only for newer records.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.content.Context;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.MD5;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.provider.AddressManager;

import java.security.NoSuchAlgorithmException;

public class ContactRequestXMLBuilder {

    /**
     * By default the body sends authType 1 with the password replaced by MD5.getMD5's result. The
     * work-mail-type branch of LibCommon, or a NoSuchAlgorithmException from the hash, switches to
     * authType 0 and leaves the password as entered, so authType always tells the server which
     * form it receives.
     */
    public static String buildLoginXml(String userName, String password) {
        String authType = "	<string name=\"authType\">1</string>"
                + "	<string name=\"passType\">0</string>";
        try {
            if (LibCommon.isSuNingWorkMailType()) {
                authType = "	<string name=\"authType\">0</string>" + "	<string name=\"passType\">0</string>";
            } else {
                password = MD5.getMD5(password);
            }
        } catch (NoSuchAlgorithmException e) {
            authType = "	<string name=\"authType\">0</string>" + "	<string name=\"passType\">0</string>";
            e.printStackTrace();
        }
        // User name and password go through TextUtils.htmlEncode so characters such as < or &
        // cannot break the element markup; the remaining fields are sent empty or as 0.
        String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<object>"
                + "	<string name=\"userId\">"
                + TextUtils.htmlEncode(userName)
                + "</string>"
                + "	<string name=\"password\">"
                + TextUtils.htmlEncode(password)
                + "</string>"
                + authType
                + "	<string name=\"verifyCode\"></string>"
                + "	<boolean name=\"ipCheck\">0</boolean>"
                + "	<boolean name=\"cookieCheck\">0</boolean>"
                + "	<string name=\"locale\"></string>"
                + "	<string name=\"style\"></string>"
                + "	<string name=\"attrs\"></string>" + "</object>";
        return xmlString;
    }

    public static String buildIsChangedXml() {
        String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<object>"
                + "</object>";
        return xmlString;
    }

    /**
     * corpId is inserted verbatim with no escaping, so it must already be a plain integer string
     * for the int element to parse.
     */
    public static String buildIsChangedXml(String corpId) {
        String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<object>"
                + "<int name=\"corpId\">"
                + corpId
                + "</int>"
                + "</object>";
        return xmlString;
    }

    /**
     * Requests one page of departments: dept_start is the caller's offset, dept_total is fixed at
     * 100, and deptId, depth and dataType are fixed values rather than parameters.
     */
    public static String buildOrganizationXml(String corpId, int dept_start) {
        String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<object>"
                + "<int name=\"corpId\">"
                + corpId
                + "</int>"
                + "<int name=\"deptId\">"
                + "0"
                + "</int>"
                + "<int name=\"depth\">"
                + "0"
                + "</int>"
                + "<int name=\"dept_start\">"
                + dept_start
                + "</int>"
                + "<int name=\"dept_total\">"
                + "100"
                + "</int>"
                + "<int name=\"dataType\">" + "1" + "</int>" + "</object>";
        return xmlString;
    }

    public static String buildExternalOrganizationXml(String corpId, int dept_start) {
        String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<object>"
                + "<int name=\"corpId\">"
                + corpId
                + "</int>"
                + "<int name=\"dept_start\">"
                + dept_start
                + "</int>"
                + "<int name=\"dept_total\">"
                + "100"
                + "</int>" + "</object>";
        return xmlString;
    }

    /**
     * The opType element text includes literal double-quote characters around all, not just the
     * bare word.
     */
    public static String buildPersonalOrganizationXml() {
        String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<object>"
                + "<string name=\"opType\">\"all\"</string>" + "</object>";
        return xmlString;
    }

    /**
     * start_modify_seq is one past the value queryMaxContactSeq returns for this account and
     * corpId, e.g. a stored maximum of 41 asks for records from 42 on, returned from start 1 in
     * pages of up to 100.
     */
    public static String buildUserXml(Context context, String account, String corpId) {
        String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?> "
                + "<object>  <int name=\"sort_type\">7</int>  <int name=\"fix_corp_search\">1</int>  <int name=\"corpId\">"
                + corpId
                + "</int>  <int name=\"start_modify_seq\">"
                + (AddressManager.getInstance(context).queryMaxContactSeq(account, corpId) + 1) + "</int>  <int name=\"start\">1</int>  <int name=\"total\">100</int>  <int name=\"search_flag\">1</int></object>";
        return xmlString;
    }

    public static String buildRemoveUserXml(long startSeq) {
        String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?> "
                + "<object>   <int name=\"start_modify_seq\">1</int> </object>";
        return xmlString;
    }

    /**
     * Sends the same body as the one-argument form, plus the corpId element.
     */
    public static String buildRemoveUserXml(long startSeq, String corpId) {
        String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?> "
                + "<object>   <int name=\"start_modify_seq\">1</int>   <int name=\"corpId\">"
                + corpId + "</int> </object>";
        return xmlString;
    }

    /**
     * Fixed body with group_id 0 and start 1.
     */
    public static String suNingbuildUserXml(Context context, String account) {
        String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?> "
                + "<object>" + "  <int name=\"group_id\">0</int>"
                + "  <int name=\"start\">1</int>" + "</object>";
        return xmlString;
    }

    /**
     * Uses a QueryUserInfo root instead of object, and uid is inserted without escaping.
     */
    public static String buildUserInfoXml(Context context, String uid) {
        String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?> "
                + "<QueryUserInfo>" + "  <UserNumber>" + uid + "</UserNumber>"
                + "</QueryUserInfo>";
        return xmlString;
    }
}
