package com.evledex.thinkmail.lib.commonutil;

import java.util.regex.Pattern;

/**
 * 常用的匹配规则
 */
public class PatternUtil {

    /** 邮箱地址 */
    public static Pattern e = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
}
