package com.evledex.thinkmail.lib.charsettool;

/** Text in the forms the mail server writes names in. */
public class CharsetUtil {

	/** Turns each %uXXXX (the escape() form of a character) back into the character. */
	public static String decodeUnicode(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (text.startsWith("%u", i) && i + 6 <= text.length()) {
				try {
					out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
					i += 5;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: keep the text as it is
				}
			}
			out.append(text.charAt(i));
		}
		return out.toString();
	}
}
