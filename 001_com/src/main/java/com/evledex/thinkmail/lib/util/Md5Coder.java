/*
 * Hashes a string with MD5 and returns the 16 digest bytes as 32 hex digits, in lowercase or,
 * through md5Upper, uppercase. It returns null when the platform has no MD5 provider.
 */
package com.evledex.thinkmail.lib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Coder {

	public static final String md5(String src) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = src.getBytes();
			byte[] bytes_md5 = md.digest(bytes);
			StringBuffer md5StrBuff = new StringBuffer();

			for (int i = 0; i < bytes_md5.length; i++) {
				// Pads single-digit bytes so each byte yields exactly two digits, e.g. 0x0a
				// becomes "0a" rather than "a".
				if (Integer.toHexString(0xFF & bytes_md5[i]).length() == 1)
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & bytes_md5[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & bytes_md5[i]));
			}
			return md5StrBuff.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static final String md5Upper(String src){
		return md5(src).toUpperCase();
	}
}
