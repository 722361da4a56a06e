/*
 * Part of the mail server stand-in (see MailServer): the sending side. It keeps the files that
 * attach:upload2 receives (the multipart form of the app's upload control) until a mbox:compose
 * names them, checks the recipients of a mail being delivered, and hangs the uploaded files, or
 * those of a mail being forwarded, on the sent mail and on each local recipient's copy.
 */
package stubs.mail;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

final class Outbox {

    private static final Pattern ADDRESS = Pattern.compile("[^@\\s<>,;\"]+@[^@\\s<>,;\"]+");

    private final Map<String, Mailbox.Attachment> uploads = new ConcurrentHashMap<String, Mailbox.Attachment>();

    /**
     * The form fields of an upload body: "--boundary" lines, each part's Content- header lines,
     * then its value followed by a blank line. The file part has one character per byte.
     */
    static Map<String, Object> form(byte[] body) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        String text = new String(body, StandardCharsets.UTF_8);
        int eol = text.indexOf('\n');
        if (!text.startsWith("--") || eol < 0) {
            return fields;
        }
        String boundary = text.substring(0, eol + 1);
        for (String part : text.substring(eol + 1).split(Pattern.quote("\n\n" + boundary), -1)) {
            String name = null;
            while (part.startsWith("Content-")) {
                int end = part.indexOf('\n');
                String header = part.substring(0, end < 0 ? part.length() : end);
                int at = header.indexOf("name=\"");
                if (header.startsWith("Content-Disposition") && at >= 0) {
                    name = header.substring(at + 6, header.indexOf('"', at + 6));
                }
                part = end < 0 ? "" : part.substring(end + 1);
            }
            if (name != null) {
                fields.put(name, part.endsWith("\n\n") ? part.substring(0, part.length() - 2) : part);
            }
        }
        return fields;
    }

    /** attach:upload2: keeps the file and answers its id. */
    Map<String, Object> upload(Map<String, Object> form) {
        Object name = form.get("Filename");
        Object data = form.get("Filedata");
        if (name == null || data == null) {
            return MailServer.code("FA_INVALID_PARAMETER", "no file");
        }
        Mailbox.Attachment attachment = new Mailbox.Attachment(name.toString(),
                data.toString().getBytes(StandardCharsets.ISO_8859_1));
        uploads.put(attachment.fileId, attachment);
        return MailServer.ok(java.util.Collections.singletonMap("fileId", attachment.fileId));
    }

    /** The error reply for a mail to deliver without recipients or with a bad address; else null. */
    static Map<String, Object> checkRecipients(String... fields) {
        boolean any = false;
        for (String field : fields) {
            for (String address : field == null ? new String[0] : field.split("[,;]")) {
                String email = address.replaceAll(".*<|>.*", "").trim();
                if (email.length() == 0) {
                    continue;
                }
                if (!ADDRESS.matcher(email).matches()) {
                    return MailServer.code("FA_INVALID_ADDRESS", "bad address " + email);
                }
                any = true;
            }
        }
        return any ? null : MailServer.code("FA_NO_RECIPIENT", "no recipient");
    }

    /**
     * Hangs the attachments the compose names on the mail: uploaded files by their id, and
     * forwarded ones from the sender's own mail.
     */
    @SuppressWarnings("unchecked")
    void attach(Mailbox box, Mailbox.Msg sent, Object attachments) {
        if (!(attachments instanceof List)) {
            return;
        }
        for (Object item : (List<Object>) attachments) {
            Object fileId = item instanceof Map ? ((Map<String, Object>) item).get("fileId") : null;
            Mailbox.Attachment attachment = fileId == null ? null : uploads.remove(fileId.toString());
            for (Mailbox.Msg msg : box.messages.values()) {
                for (Mailbox.Attachment old : msg.attachments) {
                    if (attachment == null && old.fileId.equals(fileId)) {
                        attachment = old;
                    }
                }
            }
            if (attachment != null) {
                sent.attachments.add(attachment);
            }
        }
    }
}
