package com.evledex.thinkmail.ui.mpost.util;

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
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/><title>" + doc.title()
                + "</title></head><body><h3>" + doc.title() + "</h3>" + body.html() + "</body></html>";
    }
}
