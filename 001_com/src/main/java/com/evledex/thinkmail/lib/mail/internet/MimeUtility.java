package com.evledex.thinkmail.lib.mail.internet;

import android.webkit.MimeTypeMap;

import com.evledex.thinkmail.lib.mail.Body;
import com.evledex.thinkmail.lib.mail.Multipart;
import com.evledex.thinkmail.lib.mail.Part;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for MIME header fields, encoded words and content types. */
public class MimeUtility {

    private static final String DEFAULT_ATTACHMENT_MIME_TYPE = "application/octet-stream";

    private static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?([bBqQ])\\?([^?]*)\\?=");

    /** Joins folded header lines and decodes the encoded words in it. */
    public static String unfoldAndDecode(String s) {
        if (s == null) {
            return null;
        }
        return decodeText(s.replaceAll("\r?\n[ \t]", " "));
    }

    /** Decodes the RFC 2047 encoded words (=?charset?B|Q?text?=) of a header value. */
    public static String decodeText(String s) {
        if (s == null || s.indexOf("=?") < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        Matcher m = ENCODED_WORD.matcher(s.replaceAll("\\?=\\s+=\\?", "?==?"));
        while (m.find()) {
            String decoded;
            try {
                Charset charset = Charset.forName(m.group(1));
                byte[] bytes = m.group(2).equalsIgnoreCase("B")
                        ? android.util.Base64.decode(m.group(3), android.util.Base64.DEFAULT)
                        : decodeQ(m.group(3));
                decoded = new String(bytes, charset);
            } catch (RuntimeException e) {
                decoded = m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(decoded));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static byte[] decodeQ(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '_') {
                out.write(' ');
            } else if (c == '=' && i + 2 < text.length()) {
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    /**
     * A parameter of a header value such as text/plain; charset=utf-8; with a null name, the value
     * before the first semicolon.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        String[] parts = unfoldAndDecode(header).split(";");
        if (name == null) {
            return parts[0].trim();
        }
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = part.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    /** The MIME type of a file name's extension; application/octet-stream when unknown. */
    public static String getMimeTypeByExtension(String filename) {
        String type = null;
        if (filename != null && filename.lastIndexOf('.') >= 0) {
            String extension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type == null ? DEFAULT_ATTACHMENT_MIME_TYPE : type;
    }

    /** The usual extension of a MIME type (a parameterised content type is taken too), or null. */
    public static String getExtensionByMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(
                getHeaderParameter(mimeType, null).toLowerCase(Locale.US));
    }

    /** The type to open an attachment with: the name's type when the given one says nothing. */
    public static String getMimeTypeForViewing(String mimeType, String name) {
        if (mimeType == null || DEFAULT_ATTACHMENT_MIME_TYPE.equalsIgnoreCase(mimeType)) {
            return getMimeTypeByExtension(name);
        }
        return mimeType;
    }

    /** The text of the first text/* part of a part tree, or null. */
    static String firstText(Part part) {
        Body body = part.getBody();
        if (body instanceof Multipart) {
            Multipart mp = (Multipart) body;
            for (int i = 0; i < mp.getCount(); i++) {
                String text = firstText(mp.getBodyPart(i));
                if (text != null) {
                    return text;
                }
            }
            return null;
        }
        return body instanceof TextBody ? ((TextBody) body).getText() : null;
    }

    /** The number of parts with a file name or an attachment disposition. */
    static int countAttachments(Part part) {
        Body body = part.getBody();
        if (body instanceof Multipart) {
            int count = 0;
            Multipart mp = (Multipart) body;
            for (int i = 0; i < mp.getCount(); i++) {
                count += countAttachments(mp.getBodyPart(i));
            }
            return count;
        }
        try {
            String disposition = part.getDisposition();
            return disposition != null && disposition.toLowerCase(Locale.US).startsWith("attachment") ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
