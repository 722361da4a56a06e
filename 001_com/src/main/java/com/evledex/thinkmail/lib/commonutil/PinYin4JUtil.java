package com.evledex.thinkmail.lib.commonutil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 名字转拼音（pinyin4j）：全拼、首字母、各字首字母。字母和数字原样保留，其他字符记为 "-"。
 */
public class PinYin4JUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private static String pinyinOf(char c) {
        if (c < 128) {
            return Character.isLetterOrDigit(c) ? String.valueOf(c) : "-";
        }
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (all != null && all.length > 0) {
                return all[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            LogUtil.e("PinYin4JUtil", e.toString());
        }
        return "-";
    }

    /** 全拼，例如 "张三" -> "zhangsan" */
    public static String getPinYin(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.trim().toCharArray()) {
            sb.append(pinyinOf(c));
        }
        return sb.toString();
    }

    /** 名字第一个字的拼音首字母，例如 "张三" -> "z"；空名字为 "-" */
    public static String getFirstLetter(String name) {
        if (name == null || name.trim().length() == 0) {
            return "-";
        }
        return String.valueOf(pinyinOf(name.trim().charAt(0)).charAt(0));
    }

    /** 每个字的拼音首字母，例如 "张三" -> "zs" */
    public static String getNameFirstLetter(String name) {
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            for (char c : name.trim().toCharArray()) {
                sb.append(pinyinOf(c).charAt(0));
            }
        }
        return sb.toString();
    }
}
