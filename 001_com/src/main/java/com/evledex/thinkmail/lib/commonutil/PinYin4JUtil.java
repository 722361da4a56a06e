package com.evledex.thinkmail.lib.commonutil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** The pinyin spelling of Chinese names, for sorting and indexing contacts. */
public class PinYin4JUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /** The text with each Chinese character spelled in pinyin; other characters as they are. */
    public static String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(spell(c));
        }
        return sb.toString();
    }

    /** The first letter of each character's spelling. */
    public static String getFirstLetter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String spelled = spell(c);
            if (spelled.length() > 0) {
                sb.append(spelled.charAt(0));
            }
        }
        return sb.toString();
    }

    /** The upper-case first letter of the name's spelling, or "#" when it doesn't start with a letter. */
    public static String getNameFirstLetter(String name) {
        String letters = getFirstLetter(name == null ? null : name.trim());
        if (letters.length() > 0 && Character.isLetter(letters.charAt(0)) && letters.charAt(0) < 128) {
            return letters.substring(0, 1).toUpperCase();
        }
        return "#";
    }

    private static String spell(char c) {
        if (c < 128) {
            return String.valueOf(c);
        }
        try {
            String[] spellings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return spellings != null && spellings.length > 0 ? spellings[0] : String.valueOf(c);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return String.valueOf(c);
        }
    }
}
