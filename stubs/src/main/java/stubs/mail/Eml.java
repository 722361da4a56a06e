/*
 * Part of the mail server stand-in (see MailServer): reads an RFC 822 message (.eml) into the
 * server's message: its headers, its HTML or else plain body, and its attachments.
 */
package stubs.mail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Eml {

    private static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=");
    private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|[^;\\s]+)");

    private Eml() {
    }

    static Mailbox.Msg read(String raw, long defaultDate) {
        Mailbox.Msg msg = new Mailbox.Msg();
        Part top = new Part(raw);
        msg.subject = decodeWords(top.header("subject"));
        msg.from = decodeWords(top.header("from"));
        msg.to = decodeWords(top.header("to"));
        msg.cc = decodeWords(top.header("cc"));
        msg.subscription = top.header("list-unsubscribe") != null ? 1 : 0;
        msg.receiveDate = defaultDate;
        String date = top.header("date");
        if (date != null) {
            try {
                msg.receiveDate = ZonedDateTime.parse(date.trim().replaceAll("\\s*\\(.*\\)$", ""),
                        DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
            } catch (Exception e) {
                // keep the default date
            }
        }
        msg.size = raw.length();
        collect(top, msg);
        if (msg.content == null) {
            msg.content = "";
        }
        return msg;
    }

    /** Takes the first HTML body, or else the first plain one, and every attachment. */
    private static void collect(Part part, Mailbox.Msg msg) {
        String type = part.contentType();
        String boundary = part.param("content-type", "boundary");
        if (type.startsWith("multipart/") && boundary != null) {
            String[] pieces = part.body.split("(?m)^--" + Pattern.quote(boundary) + "(--)?\\s*$");
            for (int i = 1; i < pieces.length; i++) {
                if (pieces[i].trim().length() > 0) {
                    collect(new Part(pieces[i].replaceFirst("^\\r?\\n", "")), msg);
                }
            }
            return;
        }
        String name = part.param("content-disposition", "filename");
        if (name == null) {
            name = part.param("content-type", "name");
        }
        if (name != null) {
            byte[] data = part.decoded();
            msg.attachments.add(new Mailbox.Attachment(decodeWords(name), data));
        } else if (type.equals("text/html") && !msg.html) {
            msg.content = part.text();
            msg.html = true;
        } else if (type.startsWith("text/") && msg.content == null) {
            msg.content = part.text();
        }
    }

    static String decodeWords(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = ENCODED_WORD.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Charset charset = Charset.forName(m.group(1));
            byte[] bytes = m.group(2).equalsIgnoreCase("B") ? Base64.getMimeDecoder().decode(m.group(3))
                    : quotedPrintable(m.group(3).replace('_', ' '));
            m.appendReplacement(out, Matcher.quoteReplacement(new String(bytes, charset)));
        }
        m.appendTail(out);
        return out.toString().trim();
    }

    static byte[] quotedPrintable(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String joined = text.replaceAll("=\\r?\\n", "");
        for (int i = 0; i < joined.length(); i++) {
            char c = joined.charAt(i);
            if (c == '=' && i + 2 < joined.length()) {
                out.write(Integer.parseInt(joined.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    /** One entity: its headers and its body. */
    private static final class Part {
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        final String body;

        Part(String raw) {
            String[] split = raw.split("\\r?\\n\\r?\\n", 2);
            String last = null;
            for (String line : split[0].split("\\r?\\n")) {
                if ((line.startsWith(" ") || line.startsWith("\t")) && last != null) {
                    headers.put(last, headers.get(last) + " " + line.trim());
                } else if (line.contains(":")) {
                    last = line.substring(0, line.indexOf(':')).trim().toLowerCase();
                    headers.put(last, line.substring(line.indexOf(':') + 1).trim());
                }
            }
            body = split.length > 1 ? split[1] : "";
        }

        String header(String name) {
            return headers.get(name);
        }

        String contentType() {
            String type = header("content-type");
            return type == null ? "text/plain" : type.split(";")[0].trim().toLowerCase();
        }

        String param(String header, String name) {
            String value = header(header);
            if (value == null) {
                return null;
            }
            Matcher m = PARAM.matcher(value);
            while (m.find()) {
                if (m.group(1).equalsIgnoreCase(name)) {
                    return m.group(3) != null ? m.group(3) : m.group(2);
                }
            }
            return null;
        }

        byte[] decoded() {
            String encoding = header("content-transfer-encoding");
            encoding = encoding == null ? "" : encoding.trim().toLowerCase();
            if (encoding.equals("base64")) {
                return Base64.getMimeDecoder().decode(body.trim());
            }
            if (encoding.equals("quoted-printable")) {
                return quotedPrintable(body);
            }
            return body.getBytes(Charset.forName("UTF-8"));
        }

        String text() {
            String charset = param("content-type", "charset");
            return new String(decoded(), Charset.forName(charset == null ? "UTF-8" : charset));
        }
    }
}
