/*
 * Stand-in for the HTTP mail server ("RmWeb") that the app's mail controls talk to, which can't
 * be had here. It keeps real state in memory: users with their folders and messages (flags,
 * labels, content, attachments) and sessions that expire. It answers the funcs the controls
 * send to <address>/RmWeb/mail?func=...&sid=..., with XML bodies (gzip-compressed or not) and
 * JSON replies {"code":"S_OK","var":...}. Messages enter it through mbox:compose (with the files
 * of attach:upload2, see Outbox) or from the
 * .eml files of a folder named at its start. It also serves the 139 mail logins: by password
 * at /login/inlogin.action, and by a passport token at /s?func=login:sdkLogin, which its token
 * verifier (the sign-in stand-in) checks. For its sessions it also serves the 139 address book
 * (AddressBook) and the device management (DeviceManager). It listens on this machine only.
 *
 *   java -cp stubs/target/classes stubs.mail.MailServer --port 8025 --user a@localhost:secret --eml DIR
 *        (--user ADDRESS:PASSWORD:MOBILE gives the user a mobile number, which its login answers)
 *        [--signin-port 8139]   (also starts the sign-in stand-in, which checks the token logins)
 *        [--calendar-port 8026] (also starts the calendar server stand-in, on this server's sessions)
 *        [--drive DIR]          (also serves the drive stand-in's Thinkdrive under /drive on this port, for
 *                                these users, with the folders and files under DIR in the first one's drive)
 */
package stubs.mail;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MailServer extends LoopbackServer {

    private static final class Session {
        final Mailbox box;
        final long expires;

        Session(Mailbox box, long expires) {
            this.box = box;
            this.expires = expires;
        }
    }

    /** Checks a passport session token: the phone number signed in with it, or null. */
    public interface TokenVerifier {
        String userFor(String passid, String token, String nonce, String timestamp);
    }

    private volatile TokenVerifier tokenVerifier;
    private final Map<String, Mailbox> users = new ConcurrentHashMap<String, Mailbox>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** The 139 address book and the device management, served for this server's sessions. */
    public final AddressBook addressBook = new AddressBook();
    private final Articles articles = new Articles();
    public final DeviceManager devices = new DeviceManager();
    private final long sessionMillis;
    private final Outbox outbox = new Outbox();

    /** A server on this machine's loopback address; port 0 picks a free one. */
    public MailServer(int port, long sessionMillis) throws IOException {
        super(port);
        this.sessionMillis = sessionMillis;
        http.createContext("/", this::handle);
    }

    public void addUser(String email, String password) {
        users.put(email.toLowerCase(), new Mailbox(email.toLowerCase(), password));
    }

    /** The mobile number the user's login answers with. */
    public void setMobileNumber(String email, String mobile) {
        users.get(email.toLowerCase()).mobileNumber = mobile;
    }

    public void setTokenVerifier(TokenVerifier tokenVerifier) {
        this.tokenVerifier = tokenVerifier;
    }

    /** The names of the user's folders, in the order the server lists them. */
    public List<String> folderNames(String email) {
        Mailbox box = users.get(email.toLowerCase());
        List<String> names = new ArrayList<String>();
        synchronized (box) {
            for (Mailbox.Folder folder : box.folders.values()) {
                names.add(folder.name);
            }
        }
        return names;
    }

    /** The address of a live session's user, or null. */
    public String userForSession(String sid) {
        Session session = sid == null ? null : sessions.get(sid);
        return session == null || session.expires < System.currentTimeMillis() ? null : session.box.email;
    }

    /** Ends every session, as when they expire. */
    public void dropSessions() {
        sessions.clear();
    }

    /** Delivers each .eml file of the folder to the user's inbox. */
    public void deliverEml(File dir, String email) throws IOException {
        Mailbox box = users.get(email.toLowerCase());
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("no folder " + dir);
        }
        Arrays.sort(files);
        articles.load(dir);
        for (File file : files) {
            if (file.getName().endsWith(".eml")) {
                box.add(Mailbox.INBOX, Eml.read(new String(Files.readAllBytes(file.toPath()), "UTF-8"),
                        file.lastModified()));
            }
        }
    }

    /** The user's messages as the server lists them, with their folder, flags and labels. */
    public List<Map<String, Object>> messages(String email) {
        Mailbox box = users.get(email.toLowerCase());
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (box) {
            for (Mailbox.Msg msg : box.messages.values()) {
                Map<String, Object> summary = summary(msg);
                summary.put("taskTime", msg.taskTime);
                list.add(summary);
            }
        }
        return list;
    }

    /** Gives the user a label (a folder of type 5); returns its id. */
    public String addLabel(String email, String name) {
        return users.get(email.toLowerCase()).createFolder(name, 5, "0").fid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange.getRequestURI().getRawQuery());
        Map<String, Object> reply;
        try {
            byte[] body = Http.body(exchange);
            if (articles.serve(exchange) || addressBook.serve(exchange, userOf(query.get("sid")), body)
                    || devices.serve(exchange, query.get("func"), userOf(query.get("sid")), body)) {
                return;
            }
            if (exchange.getRequestURI().getPath().endsWith("/login/inlogin.action")) {
                Map<String, Object> login = XmlBody.parse(body);
                Mailbox box = users.get(String.valueOf(login.get("loginName")).toLowerCase());
                reply = box == null ? code("S002", "not registered")
                        : box.password.equals(login.get("password")) ? login139(box, "")
                        : code("S001", "wrong name or password");
            } else {
                reply = dispatch(query, String.valueOf(query.get("func")).startsWith("attach:upload")
                        ? Outbox.form(body) : XmlBody.parse(body));
            }
        } catch (Exception e) {
            reply = code("FA_INVALID_PARAMETER", String.valueOf(e));
        }
        Http.sendJson(exchange, reply);
    }

    /** The user of a session that has not expired, or null. */
    private String userOf(String sid) {
        Session session = sid == null ? null : sessions.get(sid);
        return session == null || session.expires < System.currentTimeMillis() ? null : session.box.email;
    }

    private Map<String, Object> dispatch(Map<String, String> query, Map<String, Object> body) throws Exception {
        String func = query.get("func");
        if ("user:login".equals(func)) {
            return login(body);
        }
        if ("login:sdkLogin".equals(func)) {
            String phone = tokenVerifier == null ? null : tokenVerifier.userFor(query.get("passid"),
                    query.get("token"), query.get("token_cnonce"), query.get("token_timestamp"));
            if (phone == null) {
                return code("S001", "the token is not valid");
            }
            String email = phone + "@139.com";
            users.putIfAbsent(email, new Mailbox(email, ""));
            return login139(users.get(email), phone);
        }
        Session session = query.get("sid") == null ? null : sessions.get(query.get("sid"));
        if (session == null || session.expires < System.currentTimeMillis()) {
            return code("FA_INVALID_SESSION", "the session is not valid");
        }
        Mailbox box = session.box;
        synchronized (box) {
            return func(func, query, body, box);
        }
    }

    private Map<String, Object> func(String func, Map<String, String> query, Map<String, Object> body, Mailbox box)
            throws Exception {
        if ("user:alias".equals(func)) {
            return ok(Collections.singletonList(box.email.substring(0, box.email.indexOf('@'))));
        } else if ("user:getAttrs".equals(func)) {
            return ok(Collections.singletonMap("_custom_phone_permission", "1"));
        } else if ("user:queryRegisterId".equals(func)) {
            return ok(box.email);
        } else if ("mbox:getAllFolders".equals(func)) {
            List<Object> folders = new ArrayList<Object>();
            for (Mailbox.Folder folder : box.folders.values()) {
                folders.add(folder(box, folder));
            }
            return ok(folders);
        } else if ("mbox:searchMessages".equals(func)) {
            return search(box, body);
        } else if ("mbox:getMessageInfo".equals(func)) {
            List<Object> list = new ArrayList<Object>();
            for (Mailbox.Msg msg : messages(box, body.get("ids"))) {
                list.add(summary(msg));
            }
            return ok(list);
        } else if ("mbox:readMessage".equals(func)) {
            Mailbox.Msg msg = box.messages.get(string(body, "mid"));
            if (msg == null) {
                return code("FA_ID_NOT_FOUND", "no message " + string(body, "mid"));
            }
            if ("1".equals(string(body, "markRead"))) {
                msg.read = 0;
            }
            Map<String, Object> message = summary(msg);
            message.put("content", msg.content);
            return ok(message);
        } else if ("mbox:updateMessagesStatus".equals(func)) {
            int value = Integer.parseInt(string(body, "value"));
            for (Mailbox.Msg msg : messages(box, body.get("ids"))) {
                if ("read".equals(body.get("type"))) {
                    msg.read = value;
                } else if ("starFlag".equals(body.get("type"))) {
                    msg.starFlag = value;
                }
            }
            return ok(null);
        } else if ("mbox:moveMessages".equals(func)) {
            String fid = string(body, "newFid");
            if (!box.folders.containsKey(fid)) {
                return code("FA_ID_NOT_FOUND", "no folder " + fid);
            }
            for (Mailbox.Msg msg : messages(box, body.get("ids"))) {
                msg.fid = fid;
            }
            return ok(null);
        } else if ("mbox:deleteMessages".equals(func)) {
            // outside the trash a delete moves the message there; in the trash it removes it
            for (Mailbox.Msg msg : messages(box, body.get("ids"))) {
                if (Mailbox.TRASH.equals(msg.fid)) {
                    box.messages.remove(msg.mid);
                } else {
                    msg.fid = Mailbox.TRASH;
                }
            }
            return ok(null);
        } else if ("mbox:createUserFolder".equals(func)) {
            Mailbox.Folder folder = box.createFolder(string(body, "name"), Integer.parseInt(string(body, "type")),
                    string(body, "parentId"));
            return ok(Integer.valueOf(folder.fid));
        } else if ("mbox:deleteFolders".equals(func)) {
            String fid = string(body, "fid");
            if (box.folders.get(fid) == null || box.folders.get(fid).type == 1) {
                return code("FA_ID_NOT_FOUND", "no user folder " + fid);
            }
            box.folders.remove(fid);
            for (Mailbox.Msg msg : box.inFolder(fid)) {
                box.messages.remove(msg.mid);
            }
            return ok(Collections.singletonList(0));
        } else if ("mbox:updateFolders".equals(func)) {
            Mailbox.Folder folder = box.folders.get(string(body, "fid"));
            if (folder == null) {
                return code("FA_ID_NOT_FOUND", "no folder " + string(body, "fid"));
            }
            folder.name = string(body, "name");
            return ok(null);
        } else if ("mbox:updateMessagesLabel".equals(func)) {
            for (Mailbox.Msg msg : messages(box, body.get("ids"))) {
                if ("empty".equals(body.get("type"))) {
                    msg.labels.clear();
                } else if ("delete".equals(body.get("type"))) {
                    msg.labels.remove(string(body, "labelId"));
                } else if ("add".equals(body.get("type")) && !msg.labels.contains(string(body, "labelId"))) {
                    msg.labels.add(string(body, "labelId"));
                }
            }
            return ok(null);
        } else if ("mbox:setTaskMessages".equals(func)) {
            for (Mailbox.Msg msg : messages(box, body.get("ids"))) {
                msg.taskFlag = Integer.parseInt(string(body, "value"));
                msg.taskTime = Long.parseLong(string(body, "time"));
            }
            return ok(null);
        } else if ("mbox:getComposeId".equals(func)) {
            return ok(UUID.randomUUID().toString().replace("-", ""));
        } else if ("mbox:setSessionMode".equals(func)) {
            return ok(null);
        } else if ("attach:upload2".equals(func)) {
            return outbox.upload(body);
        } else if ("mbox:compose".equals(func)) {
            return compose(box, body);
        } else if ("attach:refresh".equals(func)) {
            List<Object> list = new ArrayList<Object>();
            Object ids = body.containsKey("mid") ? Collections.singletonList(body.get("mid")) : body.get("ids");
            for (Mailbox.Msg msg : messages(box, ids)) {
                for (Mailbox.Attachment attachment : msg.attachments) {
                    list.add(attachment(attachment));
                }
            }
            return ok(list);
        } else if ("attach:download".equals(func)) {
            Mailbox.Msg msg = box.messages.get(query.get("mid"));
            for (Mailbox.Attachment attachment : msg == null ? new ArrayList<Mailbox.Attachment>() : msg.attachments) {
                if (attachment.fileName.equals(query.get("name"))) {
                    Map<String, Object> file = attachment(attachment);
                    file.put("data", Base64.getEncoder().encodeToString(attachment.data));
                    return ok(file);
                }
            }
            return code("FA_ID_NOT_FOUND", "no attachment " + query.get("name"));
        }
        return code("FA_UNKNOWN_FUNC", "unknown func " + func);
    }

    private Map<String, Object> login(Map<String, Object> body) throws Exception {
        Mailbox box = users.get(string(body, "userId").toLowerCase());
        if (box == null) {
            return code("FA_MD_UNKNOWN_REGISTERID", "no such user");
        }
        String password = string(body, "password");
        String expected = "1".equals(string(body, "authType")) ? md5(box.password) : box.password;
        if (!expected.equals(password)) {
            return code("FA_INVALID_PASSWORD", "wrong password");
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, new Session(box, System.currentTimeMillis() + sessionMillis));
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        var.put("sid", sid);
        var.put("attrs", "RMKEY=" + UUID.randomUUID().toString().replace("-", ""));
        var.put("mobileNumber", box.mobileNumber);
        var.put("trueName", box.email.substring(0, box.email.indexOf('@')));
        var.put("uin", box.email);
        var.put("corpId", "1");
        var.put("roleId", "0");
        var.put("resId", "0");
        var.put("tureName", box.email.substring(0, box.email.indexOf('@')));
        return ok(var);
    }

    /** A 139 mail login's reply: a new session of the mailbox. */
    private Map<String, Object> login139(Mailbox box, String phone) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, new Session(box, System.currentTimeMillis() + sessionMillis));
        String name = box.email.substring(0, box.email.indexOf('@'));
        Map<String, Object> aliases = new LinkedHashMap<String, Object>();
        aliases.put("aliasFetion", box.email);
        aliases.put("aliasName", box.email);
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        var.put("sid", sid);
        var.put("rmkey", UUID.randomUUID().toString().replace("-", ""));
        var.put("userNumber", phone.length() > 0 ? "86" + phone : "");
        var.put("partid", "1");
        var.put("trueName", name);
        var.put("aliases", aliases);
        return ok(var);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> search(Mailbox box, Map<String, Object> body) {
        List<Mailbox.Msg> found = new ArrayList<Mailbox.Msg>();
        List<Object> conditions = body.get("condictions") instanceof List ? (List<Object>) body.get("condictions")
                : new ArrayList<Object>();
        Map<String, Object> flags = body.get("flags") instanceof Map ? (Map<String, Object>) body.get("flags")
                : new LinkedHashMap<String, Object>();
        // a full search (isFullSearch 1) finds the keyword in any of the fields; the date bound holds always
        boolean anyField = "1".equals(string(body, "isFullSearch"));
        for (Mailbox.Msg msg : box.inFolder(string(body, "fid"))) {
            boolean match = true;
            boolean anyMatch = false;
            boolean keyword = false;
            for (Object condition : conditions) {
                Map<String, Object> c = (Map<String, Object>) condition;
                if (anyField && !"receiveDate".equals(c.get("field"))) {
                    keyword = true;
                    anyMatch |= matches(msg, c);
                } else {
                    match &= matches(msg, c);
                }
            }
            match &= !keyword || anyMatch;
            if (flags.containsKey("read")) {
                match &= String.valueOf(msg.read).equals(flags.get("read"));
            }
            if (flags.containsKey("attached")) {
                match &= msg.attachments.isEmpty() != "1".equals(flags.get("attached"));
            }
            if (match) {
                found.add(msg);
            }
        }
        Comparator<Mailbox.Msg> byDate = Comparator.comparingLong(m -> m.receiveDate);
        found.sort("0".equals(body.get("desc")) ? byDate : byDate.reversed());
        int start = body.containsKey("start") ? Integer.parseInt(string(body, "start")) : 1;
        int total = body.containsKey("total") ? Integer.parseInt(string(body, "total")) : found.size();
        List<Object> page = new ArrayList<Object>();
        for (int i = start - 1; i >= 0 && i < found.size() && page.size() < total; i++) {
            page.add(summary(found.get(i)));
        }
        Map<String, Object> reply = ok(page);
        reply.put("stats", Collections.singletonMap("messageCount", found.size()));
        return reply;
    }

    private static boolean matches(Mailbox.Msg msg, Map<String, Object> condition) {
        String field = String.valueOf(condition.get("field"));
        String operator = String.valueOf(condition.get("operator"));
        String value = String.valueOf(condition.get("value"));
        if ("receiveDate".equals(field)) {
            long date = Long.parseLong(value);
            switch (operator) {
                case "LT": return msg.receiveDate < date;
                case "LE": return msg.receiveDate <= date;
                case "GT": return msg.receiveDate > date;
                case "GE": return msg.receiveDate >= date;
                default: return msg.receiveDate == date;
            }
        }
        String text;
        if ("content".equals(field)) {
            text = msg.content;
        } else if ("from".equals(field)) {
            text = msg.from;
        } else if ("to".equals(field)) {
            text = msg.to;
        } else if ("attachName".equals(field)) {
            StringBuilder names = new StringBuilder();
            for (Mailbox.Attachment attachment : msg.attachments) {
                names.append(attachment.fileName).append('\n');
            }
            text = names.toString();
        } else {
            text = msg.subject;
        }
        return text != null && text.toLowerCase().contains(value.toLowerCase());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> compose(Mailbox box, Map<String, Object> body) {
        Map<String, Object> attrs = (Map<String, Object>) body.get("attrs");
        boolean deliver = "deliver".equals(body.get("action"));
        Map<String, Object> error = deliver ? Outbox.checkRecipients(string(attrs, "to"), string(attrs, "cc"),
                string(attrs, "bcc")) : null;
        if (error != null) {
            return error;
        }
        Mailbox.Msg sent = new Mailbox.Msg();
        sent.from = box.email;
        sent.to = string(attrs, "to");
        sent.cc = string(attrs, "cc");
        sent.subject = string(attrs, "subject");
        sent.content = string(attrs, "content");
        sent.html = true;
        sent.receiveDate = System.currentTimeMillis();
        sent.size = sent.content == null ? 0 : sent.content.length();
        outbox.attach(box, sent, attrs.get("attachments"));
        sent.read = 0;
        box.add(deliver ? Mailbox.SENT : Mailbox.DRAFTS, sent);
        if (deliver) {
            String recipients = sent.to + "," + sent.cc + "," + string(attrs, "bcc");
            for (String address : recipients.split("[,;]")) {
                String email = address.replaceAll(".*<|>.*", "").trim().toLowerCase();
                Mailbox to = users.get(email);
                if (to != null) {
                    Mailbox.Msg copy = new Mailbox.Msg();
                    copy.from = sent.from;
                    copy.to = sent.to;
                    copy.cc = sent.cc;
                    copy.subject = sent.subject;
                    copy.content = sent.content;
                    copy.html = true;
                    copy.receiveDate = sent.receiveDate;
                    copy.size = sent.size;
                    copy.attachments.addAll(sent.attachments);
                    synchronized (to) {
                        to.add(Mailbox.INBOX, copy);
                    }
                }
            }
        }
        return ok(Collections.singletonMap("tid", sent.mid));
    }

    @SuppressWarnings("unchecked")
    private static List<Mailbox.Msg> messages(Mailbox box, Object ids) {
        List<Mailbox.Msg> list = new ArrayList<Mailbox.Msg>();
        if (ids instanceof List) {
            for (Object id : (List<Object>) ids) {
                Mailbox.Msg msg = box.messages.get(String.valueOf(id));
                if (msg != null) {
                    list.add(msg);
                }
            }
        }
        return list;
    }

    private static Map<String, Object> folder(Mailbox box, Mailbox.Folder folder) {
        int unread = 0;
        List<Mailbox.Msg> messages = box.inFolder(folder.fid);
        for (Mailbox.Msg msg : messages) {
            unread += msg.read;
        }
        Map<String, Object> stats = new LinkedHashMap<String, Object>();
        stats.put("messageCount", messages.size());
        stats.put("unreadMessageCount", unread);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("fid", folder.fid);
        json.put("name", folder.name);
        json.put("type", folder.type);
        json.put("parentId", folder.parentId);
        json.put("stats", stats);
        return json;
    }

    private static Map<String, Object> summary(Mailbox.Msg msg) {
        Map<String, Object> flags = new LinkedHashMap<String, Object>();
        flags.put("read", msg.read);
        flags.put("starFlag", msg.starFlag);
        flags.put("taskFlag", msg.taskFlag);
        flags.put("attached", msg.attachments.isEmpty() ? 0 : 1);
        flags.put("subscription", msg.subscription);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("mid", msg.mid);
        json.put("fid", msg.fid);
        json.put("subject", msg.subject);
        json.put("from", msg.from);
        json.put("to", msg.to);
        json.put("cc", msg.cc);
        json.put("receiveDate", msg.receiveDate);
        json.put("size", msg.size);
        json.put("flags", flags);
        List<Object> labels = new ArrayList<Object>();
        for (String label : msg.labels) {
            labels.add(Integer.valueOf(label));
        }
        json.put("label", labels);
        return json;
    }

    private static Map<String, Object> attachment(Mailbox.Attachment attachment) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("fileId", attachment.fileId);
        json.put("fileName", attachment.fileName);
        json.put("fileSize", attachment.data.length);
        json.put("fileRealSize", attachment.data.length);
        json.put("fileOffSet", 0);
        json.put("type", "attach");
        json.put("encoding", 0);
        return json;
    }

    private static String string(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : value.toString();
    }

    static Map<String, Object> ok(Object var) {
        Map<String, Object> reply = code("S_OK", "");
        if (var != null) {
            reply.put("var", var);
        }
        return reply;
    }

    static Map<String, Object> code(String code, String summary) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("summary", summary);
        return reply;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = 8025;
        long sessionMinutes = 30;
        List<String[]> users = new ArrayList<String[]>();
        String eml = null;
        int signInPort = -1;
        int calendarPort = -1;
        String drive = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--user")) {
                users.add(args[i + 1].split(":", 3));
            } else if (args[i].equals("--eml")) {
                eml = args[i + 1];
            } else if (args[i].equals("--signin-port")) {
                signInPort = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--calendar-port")) {
                calendarPort = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--drive")) {
                drive = args[i + 1];
            } else if (args[i].equals("--session-minutes")) {
                sessionMinutes = Long.parseLong(args[i + 1]);
            }
        }
        MailServer server = new MailServer(port, sessionMinutes * 60000);
        for (String[] user : users) {
            server.addUser(user[0], user[1]);
            if (user.length > 2) {
                server.setMobileNumber(user[0], user[2]);
            }
        }
        if (eml != null && !users.isEmpty()) {
            server.deliverEml(new File(eml), users.get(0)[0]);
        }
        if (signInPort >= 0) {
            stubs.umc.SignInServer signIn = new stubs.umc.SignInServer(signInPort);
            signIn.start();
            server.setTokenVerifier(signIn::userFor);
            System.out.println("sign-in server on http://127.0.0.1:" + signIn.getPort() + "/");
        }
        if (calendarPort >= 0) {
            stubs.calendar.CalendarServer calendar = new stubs.calendar.CalendarServer(calendarPort);
            for (String[] user : users) {
                calendar.addUser(user[0], user[1]);
            }
            calendar.setSessionChecker(server::userForSession);
            calendar.start();
            System.out.println("calendar server on http://127.0.0.1:" + calendar.getPort());
        }
        if (drive != null && !users.isEmpty()) {
            stubs.drive.DriveServer thinkdrive = new stubs.drive.DriveServer(server);
            for (String[] user : users) {
                thinkdrive.addUser(user[0], user[1]);
            }
            thinkdrive.load(users.get(0)[0], thinkdrive.rootId(users.get(0)[0]), new File(drive));
            System.out.println("drive on http://127.0.0.1:" + server.getPort() + "/drive");
        }
        server.start();
        System.out.println("mail server on http://127.0.0.1:" + server.getPort() + "/RmWeb/mail");
    }
}
