package com.evledex.thinkmail.ui.util;

import android.app.Activity;

import com.suning.SNEmail.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
            InputStream in = activity.getResources().openRawResource(R.raw.readmail_template);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            return CONTENT;
        }
    }

    public static String buildContentFromTemplate(String template, String body) {
        return template.replace(CONTENT, body);
    }
}
