/*
 * Produces XML request bodies through DomXmlBuilder. There is a login body carrying the account's
 * user id and password, and a search body built entirely from fixed literals. Each method first
 * creates the root, then adds elements and finally serializes.
 */
package com.evledex.thinkmail.lib.helper.net;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MD5;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Element;

/**
 * 〈Xml 请求构造器〉
 */

public class HttpXmlBuilder {
    //创建登录xml
    public static String buildLoginXml(Account account) {
        DomXmlBuilder builder = new DomXmlBuilder();
        builder.buildRootElement();
        builder.addStringElement("userId", account.getEmail());
        String password = getPassword(account);
        try {
            // authType follows the password form: 0 when the plain password is sent, which happens
            // when the LibCommon mail-type check is true, and 1 when its MD5 digest is sent.
            if (LibCommon.isSuNingWorkMailType()) {
                builder.addStringElement("password", password);
                builder.addStringElement("authType", "0");
            } else {
                // getMD5 runs before addStringElement, so if it throws, no password element exists
                // yet and the catch can add the plain one without duplicating it.
                builder.addStringElement("password", MD5.getMD5(password));
                builder.addStringElement("authType", "1");
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            builder.addStringElement("password", password);
            builder.addStringElement("authType", "0");
        }
        builder.addStringElement("passType", "0");
        builder.addStringElement("attrs", "");
        return builder.buildXmlString();
    }

    /**
     * The store URI is lower-cased for the check only, so "IMAP..." and "pop3..." both return the
     * account's own password. Any other URI must have at least three "::::"-separated parts; fewer
     * parts throw ArrayIndexOutOfBoundsException.
     */
    private static String getPassword(Account account) {
        String storeUri = account.getStoreUri().toLowerCase();
        if (storeUri.startsWith("pop") || storeUri.startsWith("imap")) {
            return account.getPassword();
        }
        // The split runs on the original string, so the password keeps its case. For example,
        // "x::::user::::Secret" yields "Secret".
        String[] str = account.getStoreUri().split("::::");
        //第三段为密码
        return str[2];
    }

    /**
     * Takes no input, so every call builds the same body. Since all values are Strings, it is the
     * add method chosen that separates int elements from string elements.
     */
    public static String buildSerachXml() {
        DomXmlBuilder builder = new DomXmlBuilder();
        builder.buildRootElement();
        builder.addIntElement("fid", "1");
        builder.addIntElement("start", "1");
        builder.addIntElement("total", "20");
        builder.addIntElement("limit", "1000");
        builder.addIntElement("billType", "10");
        builder.addIntElement("isFullSearch", "0");
        builder.addStringElement("filterFields", "receivedDate");
        builder.addStringElement("folderPass", "123");
        builder.addStringElement("order", "receivedDate");
        builder.addIntElement("desc", "1");
        builder.addIntElement("secondOrder", "1");
        builder.addStringElement("secondOrderField", "receivedDate");
        builder.addIntElement("isSearch", "0");
        builder.addStringElement("operator", "and");
        builder.addIntElement("recursive", "0");
        builder.addIntElement("hightLight", "0");
        builder.addIntElement("ignoreCase", "1");
        //array
        Element arrayElement = builder.addElement("array", "name", "condictions", null);
        //array content
        Element objectContext = builder.addObjectElement(null, null, arrayElement);
        // Each condition is an unnamed object appended to the "condictions" array, holding field,
        // operator and value. The priority condition below has no operator.
        builder.addStringElement("field", "content", objectContext);
        builder.addStringElement("operator", "contains", objectContext);
        builder.addStringElement("value", "test", objectContext);
        //array attachName
        Element objectAttachName = builder.addObjectElement(null, null, arrayElement);
        builder.addStringElement("field", "attachName", objectAttachName);
        builder.addStringElement("operator", "contains", objectAttachName);
        builder.addStringElement("value", "name", objectAttachName);
        //array$

        //array subject
        Element objectSubject = builder.addObjectElement(null, null, arrayElement);
        builder.addStringElement("field", "subject", objectSubject);
        builder.addStringElement("operator", "contains", objectSubject);
        builder.addStringElement("value", "test", objectSubject);
        //array$

        //array priority
        Element objectPriority = builder.addObjectElement(null, null, arrayElement);
        builder.addStringElement("field", "priority", objectPriority);
        builder.addStringElement("value", "3", objectPriority);
        //array$

        //array sentDate
        Element objectSentDate = builder.addObjectElement(null, null, arrayElement);
        builder.addStringElement("field", "sentDate", objectSentDate);
        builder.addStringElement("operator", ">=", objectSentDate);
        builder.addStringElement("value", "324144324", objectSentDate);
        //array$
        //array$

        //flags
        Element objectInnerIntFlags = builder.addObjectElement("flags", null);
        // flags and approachSearch are named objects made with two-argument addObjectElement,
        // unlike the unnamed array items; statType, a plain int, sits between them.
        builder.addIntElement("read", "1", objectInnerIntFlags);
        builder.addIntElement("attached", "1", objectInnerIntFlags);
        builder.addIntElement("startFlag", "1", objectInnerIntFlags);
        builder.addIntElement("billFlag", "1", objectInnerIntFlags);
        builder.addIntElement("subscriptionFlag", "1", objectInnerIntFlags);
        //flags$

        builder.addIntElement("statType", "1");

        //approachSearch
        Element objectInnerApproachSearch = builder.addObjectElement("approachSearch", null);
        builder.addIntElement("read", "1", objectInnerApproachSearch);
        builder.addIntElement("attached", "1", objectInnerApproachSearch);
        builder.addIntElement("during", "133999999", objectInnerApproachSearch);
        builder.addIntElement("fid", "1", objectInnerApproachSearch);
        builder.addStringElement("from", "mailaddr@mail.example", objectInnerApproachSearch);
        //approachSearch$
        return builder.buildXmlString();
    }

}
