package com.evledex.thinkmail.lib.helper;

import android.text.Html;
import android.text.TextUtils;

/** Converts message text between plain text and HTML. */
public class HtmlConverter {

    /** The text as HTML: special characters escaped, line breaks kept. */
    public static String textToHtml(String text) {
        return TextUtils.htmlEncode(text).replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /** The text an HTML body shows. */
    public static String htmlToText(String html) {
        return Html.fromHtml(html).toString();
    }
}
