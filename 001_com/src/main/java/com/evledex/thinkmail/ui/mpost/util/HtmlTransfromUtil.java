package com.evledex.thinkmail.ui.mpost.util;

import android.text.TextUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/** Makes an article page fit the phone: its title and body, without the page's scripts and styles. */
public class HtmlTransfromUtil {

    /** The article as a small page; "" when the page has no body. */
    public static String getTransfromhtml(Document doc) {
        doc.select("script, style, link, iframe").remove();
        Element body = doc.body();
        if (body == null || body.text().trim().length() == 0) {
            return "";
        }
        String title = TextUtils.htmlEncode(doc.title());
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body.html() + "</body></html>";
    }
}
