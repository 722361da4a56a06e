package com.evledex.thinkmail.ui.util;

import android.app.Activity;

import com.suning.SNEmail.R;

import cn.evledex.library.util.FileUtil;

import java.io.IOException;

/** Builds the page a message body is shown in: the app's read-mail template with the body in it. */
public class ReadMailUtil {

    private static final String CONTENT = "<!--content-->";

    /** Puts a button before the quoted part of a reply that shows or hides it. */
    public static String insertThinkmailQuoteHtmlButton(String html) {
        if (html == null) {
            return "";
        }
        int quote = html.toLowerCase().indexOf("<blockquote");
        if (quote < 0) {
            return html;
        }
        return html.substring(0, quote) + "<div class=\"quote-button\" onclick=\"toggleQuote()\">...</div>"
                + "<div id=\"quote\" style=\"display:none\">" + html.substring(quote) + "</div>";
    }

    /** The read-mail page, its body left out. */
    public static String getReadmailHtmlTemplate(Activity activity) {
        try {
            return new String(FileUtil.readBytes(activity.getResources().openRawResource(R.raw.readmail_template)),
                    "UTF-8");
        } catch (IOException e) {
            return CONTENT;
        }
    }

    public static String buildContentFromTemplate(String template, String body) {
        return template.replace(CONTENT, body);
    }
}
