/*
 * Part of the mail server stand-in (see MailServer): one user's mail, kept in memory.
 */
package stubs.mail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Mailbox {

    static final String INBOX = "1";
    static final String DRAFTS = "2";
    static final String SENT = "3";
    static final String TRASH = "4";

    /** A folder: system folders are type 1, the user's own type 3. */
    static final class Folder {
        final String fid;
        String name;
        final int type;
        final String parentId;

        Folder(String fid, String name, int type, String parentId) {
            this.fid = fid;
            this.name = name;
            this.type = type;
            this.parentId = parentId;
        }
    }

    static final class Attachment {
        final String fileId;
        final String fileName;
        final byte[] data;

        Attachment(String fileName, byte[] data) {
            this.fileId = Long.toHexString(System.nanoTime());
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** A message; its flags as the server has them: read 1 while unread. */
    static final class Msg {
        String mid;
        String fid;
        String subject;
        String from;
        String to;
        String cc;
        long receiveDate;
        long size;
        String content;
        boolean html;
        int read = 1;
        int starFlag;
        /** 1 for mail from a subscription (a newsletter, which carries List-Unsubscribe). */
        int subscription;
        int taskFlag;
        long taskTime;
        final List<String> labels = new ArrayList<String>();
        final List<Attachment> attachments = new ArrayList<Attachment>();
    }

    final String email;
    final String password;
    /** The mobile number its login answers with; "" for none. */
    String mobileNumber = "";
    final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
    final Map<String, Msg> messages = new LinkedHashMap<String, Msg>();
    private int nextFid = 100;
    private int nextMid = 1;

    Mailbox(String email, String password) {
        this.email = email;
        this.password = password;
        addFolder(INBOX, "收件箱", 1);
        addFolder(DRAFTS, "草稿箱", 1);
        addFolder(SENT, "已发送", 1);
        addFolder(TRASH, "已删除", 1);
    }

    private void addFolder(String fid, String name, int type) {
        folders.put(fid, new Folder(fid, name, type, "0"));
    }

    synchronized Folder createFolder(String name, int type, String parentId) {
        Folder folder = new Folder(String.valueOf(nextFid++), name, type, parentId);
        folders.put(folder.fid, folder);
        return folder;
    }

    synchronized Msg add(String fid, Msg msg) {
        msg.mid = String.format("%s:%06d", email, nextMid++);
        msg.fid = fid;
        messages.put(msg.mid, msg);
        return msg;
    }

    synchronized List<Msg> inFolder(String fid) {
        List<Msg> list = new ArrayList<Msg>();
        for (Msg msg : messages.values()) {
            if (fid == null || fid.equals("0") || fid.equals(msg.fid)) {
                list.add(msg);
            }
        }
        return list;
    }
}
