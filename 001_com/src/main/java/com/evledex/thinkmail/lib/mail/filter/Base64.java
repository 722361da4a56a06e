package com.evledex.thinkmail.lib.mail.filter;

/** Base64 of mail parts and links. */
public class Base64 {

    public static byte[] decodeBase64(byte[] base64) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(base64);
    }
}
