package com.evledex.thinkmail.lib;

import com.evledex.thinkmail.lib.util.Md5Coder;

import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** The MD5 of the text in lower-case hex (see Md5Coder.md5). */
    public static String getMD5(String text) throws NoSuchAlgorithmException {
        String md5 = Md5Coder.md5(text);
        if (md5 == null) {
            throw new NoSuchAlgorithmException("MD5");
        }
        return md5;
    }
}
