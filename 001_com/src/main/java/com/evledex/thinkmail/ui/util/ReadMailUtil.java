package com.evledex.thinkmail.ui.util;

import android.app.Activity;

import com.suning.SNEmail.R;

import cn.evledex.library.util.FileUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.Locale;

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

    /**
     * The mail's HTML without what would run in the page beside the app's own script: script
     * elements, frames, event handlers and javascript: links.
     */
    public static String removeScripts(String html) {
        if (html == null) {
            return "";
        }
        Document doc = Jsoup.parseBodyFragment(html);
        doc.outputSettings().prettyPrint(false);
        doc.select("script, iframe, frame").remove();
        for (Element element : doc.getAllElements()) {
            for (Attribute attribute : element.attributes().asList()) {
                if (attribute.getKey().toLowerCase(Locale.US).startsWith("on") || attribute.getValue()
                        .replaceAll("[\\s\\x00-\\x1f]", "").toLowerCase(Locale.US).startsWith("javascript:")) {
                    element.removeAttr(attribute.getKey());
                }
            }
        }
        return doc.body().html();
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
