/*
 * Repairs strings whose characters each hold one raw byte of text in another encoding. A string
 * with any char above 255 counts as already decoded and is left as is. Otherwise it is re-encoded
 * as cp1252 and decoded with a first and then a second charset. A result is kept only if patutf
 * finds no character outside the ranges listed in regutf.
 */
package com.evledex.thinkmail.lib.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Charset {
	
	public static final String regutf = "[^ -~\u3400-\u4db5\u4e00-\u9fa5\u9fa6-\u9fbb"
			+ "\uf900-\ufa2d\ufa30-\ufa6a\ufa70-\ufad9\\x{20000}-\\x{2a6d6}\\x{2f800}-\\x{2fa1d}"
			+ "\uff00-\uffef\u2e80-\u2eff\u3000-\u303f\u31c0-\u31ef"
			+ "\u3040-\u309f\u30a0-\u30ff\u31f0-\u31ff\uac00-\ud7af"
			+ "\u1100-\u11ff\u3130-\u318f]";
	
	public final static Pattern patutf = Pattern.compile(regutf);

	public static String getDecoderString(String ret, String charset) {
		// With no usable charset argument, gbk is tried first and utf-8 second.
		String reschar = "gbk";
		String backchar = "utf-8";
		try {

			if (ret == null || ret.equals("")) {
				ret = "";
				return ret;
			}
			if (charset != null && !charset.equals("")) {
				if ("x-gbk".equalsIgnoreCase(charset)) {
					charset = "gbk";
				} else if ("x-utf-8".equalsIgnoreCase(charset)) {
					charset = "utf-8";
				}

				// Example: "x-utf-8" becomes "utf-8", which is not gbk, so utf-8 is tried first
				// and gbk second.
				if (!"gbk".equalsIgnoreCase(charset)) {
					reschar = charset;
					backchar = "gbk";
				}
			}
			if (checkIsUTF(ret)) {

			} else {
				String stremp = null;
				stremp = new String(ret.getBytes("cp1252"), reschar);
				if (isRightUTF(stremp)) {
					ret = stremp;
				} else {
					// If neither decode passes isRightUTF, ret comes back unchanged.
					stremp = new String(ret.getBytes("cp1252"), backchar);
					if (isRightUTF(stremp)) {
						ret = stremp;
					}
				}
			}

		} catch (Exception e) {
		}
		return ret;
	}

	public static boolean isRightUTF(String tmpstr) {
		Matcher m = patutf.matcher(tmpstr);
		if (m.find())
			return false;
		return true;

	}

	public static boolean checkIsUTF(String str) {
		boolean isutf = false;
		char[] charstr = str.toCharArray();
		for (int i = 0; i < charstr.length; i++) {
			if (charstr[i] > 255) {
				isutf = true;
				break;
			}
		}
		return isutf;
	}

}
