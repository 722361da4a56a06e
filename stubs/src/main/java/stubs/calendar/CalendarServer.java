/*
 * Stand-in for the calendar server that the app's calendar SDK talks to, which can't be had
 * here. It keeps real state in memory: users, sessions that can be ended, and per user the
 * calendars (labels), the events and the mails' reminder events (each also an event of the
 * default calendar, seqNo 10). It answers the SDK's requests: the password login at
 * /Login/VirtualDiskLogin.ashx (XML reply, the RMKEY cookie), and the funcs sent to
 * /calendar/s?func=...&sid=... with the RMKEY cookie and an XML body, with JSON replies
 * {"code":"S_OK",...}; a session it does not know gets "FS_SESSION_ERROR". The mail server's
 * sessions are the calendar's too, when a session checker (the mail server) is set. It listens
 * on this machine only.
 *
 *   java -cp stubs/target/classes stubs.calendar.CalendarServer --port 8026 --user a@localhost:secret
 *   (or start it with the mail server: MailServer ... --calendar-port 8026, sharing its sessions)
 */
package stubs.calendar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.mail.Json;
import stubs.mail.XmlBody;

public class CalendarServer {

    /** The user a session of the mail server belongs to, or null. */
    public interface SessionChecker {
        String userForSession(String sid);
    }

    /** An event of a user's calendar. */
    public static final class Event {
        public final String seqNo;
        public final String labelId;
        public String title;
        public long start;
        public long end;
        public int enable;
        public int recMySms;
        public int recMyEmail;
        public long modified = System.currentTimeMillis();

        Event(String seqNo, String labelId, String title, long start, long end) {
            this.seqNo = seqNo;
            this.labelId = labelId;
            this.title = title;
            this.start = start;
            this.end = end;
        }
    }

    /** A mail's reminder event; its calendar event has the same seqNo. */
    public static final class MailEvent {
        public final String mid;
        public final String seqNo;
        public String title;
        public long startTime;
        public int enable;
        public int recMySms;
        public int recMyEmail;

        MailEvent(String mid, String seqNo) {
            this.mid = mid;
            this.seqNo = seqNo;
        }
    }

    private static final class Label {
        final String seqNo;
        final String name;
        final String color;

        Label(String seqNo, String name, String color) {
            this.seqNo = seqNo;
            this.name = name;
            this.color = color;
        }
    }

    private static final class Store {
        final String user;
        final Map<String, Label> labels = new LinkedHashMap<String, Label>();
        final Map<String, Event> events = new LinkedHashMap<String, Event>();
        final Map<String, MailEvent> mailEvents = new LinkedHashMap<String, MailEvent>();
        int nextSeqNo = 5000;

        Store(String user) {
            this.user = user;
            labels.put("10", new Label("10", "我的日历", "#1E6FD9"));
        }
    }

    private static final class Session {
        final String user;
        final String rmkey;

        Session(String user, String rmkey) {
            this.user = user;
            this.rmkey = rmkey;
        }
    }

    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    private final Map<String, Store> stores = new ConcurrentHashMap<String, Store>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final Set<String> ended = ConcurrentHashMap.newKeySet();
    private volatile SessionChecker sessionChecker;
    private volatile int logins;
    private final HttpServer http;

    /** A server on this machine's loopback address; port 0 picks a free one. */
    public CalendarServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void addUser(String email, String password) {
        passwords.put(email.toLowerCase(), password);
    }

    public void setSessionChecker(SessionChecker sessionChecker) {
        this.sessionChecker = sessionChecker;
    }

    /** Ends every session the calendar knows, as when they expire. */
    public void expireSessions() {
        ended.addAll(sessions.keySet());
        sessions.clear();
    }

    /** The number of password logins so far. */
    public int logins() {
        return logins;
    }

    /** Adds an event to the user's default calendar; returns its seqNo. */
    public synchronized String addEvent(String email, String title, long start, long end) {
        Store store = store(email);
        Event event = new Event(String.valueOf(store.nextSeqNo++), "10", title, start, end);
        store.events.put(event.seqNo, event);
        return event.seqNo;
    }

    /** The user's reminder event of a mail, or null. */
    public synchronized MailEvent mailEvent(String email, String mid) {
        return store(email).mailEvents.get(mid);
    }

    private Store store(String email) {
        String user = email.toLowerCase();
        Store store = stores.get(user);
        if (store == null) {
            store = new Store(user);
            stores.put(user, store);
        }
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, Object> body = XmlBody.parse(read(exchange));
            if (path.endsWith("/Login/VirtualDiskLogin.ashx")) {
                out = login(exchange, body).getBytes("UTF-8");
                type = "text/xml; charset=utf-8";
            } else {
                out = Json.write(dispatch(exchange, body)).getBytes("UTF-8");
            }
        } catch (Exception e) {
            out = Json.write(code("FA_INVALID_PARAMETER", String.valueOf(e))).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    private String login(HttpExchange exchange, Map<String, Object> body) {
        String user = String.valueOf(body.get("account")).toLowerCase();
        String password = passwords.get(user);
        if (password == null || !password.equals(body.get("password"))) {
            return "<return><result>1</result><description>wrong account or password</description></return>";
        }
        logins++;
        String sid = UUID.randomUUID().toString().replace("-", "");
        String rmkey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, new Session(user, rmkey));
        exchange.getResponseHeaders().add("Set-Cookie", "RMKEY=" + rmkey + ";path=/");
        return "<return><result>0</result><description>ok</description><ssoid>" + sid
                + "</ssoid><svrInfoURL></svrInfoURL><logoutURL></logoutURL><userNumber></userNumber></return>";
    }

    /** The session's user: one the calendar started (its RMKEY cookie must match) or the mail server's. */
    private String userOf(HttpExchange exchange, String sid) {
        if (sid == null || ended.contains(sid)) {
            return null;
        }
        Session session = sessions.get(sid);
        if (session != null && session.rmkey == null) {
            return session.user;
        }
        if (session != null) {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            return cookie != null && cookie.contains("RMKEY=" + session.rmkey) ? session.user : null;
        }
        SessionChecker checker = sessionChecker;
        String user = checker == null ? null : checker.userForSession(sid);
        if (user != null) {
            sessions.put(sid, new Session(user.toLowerCase(), null));
        }
        return user;
    }

    private Map<String, Object> dispatch(HttpExchange exchange, Map<String, Object> body) throws Exception {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String sid = query.get("sid");
        String user = userOf(exchange, sid);
        if (user == null) {
            return code("FS_SESSION_ERROR", "the session is not valid");
        }
        synchronized (this) {
            return func(query.get("func"), body, store(user));
        }
    }

    private Map<String, Object> func(String func, Map<String, Object> body, Store store) throws Exception {
        if ("calendar:getLabels".equals(func)) {
            List<Object> labels = new ArrayList<Object>();
            for (Label label : store.labels.values()) {
                Map<String, Object> var = new LinkedHashMap<String, Object>();
                var.put("seqNo", label.seqNo);
                var.put("labelName", label.name);
                var.put("color", label.color);
                var.put("author", store.user);
                var.put("calendarType", 1);
                labels.add(var);
            }
            Map<String, Object> reply = code("S_OK", "");
            reply.put("labels", labels);
            return reply;
        } else if ("calendar:getCalendarListView".equals(func)) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            long from = day.parse(String.valueOf(body.get("startDate"))).getTime();
            long to = day.parse(String.valueOf(body.get("endDate"))).getTime() + 24L * 3600 * 1000;
            List<Object> calendars = new ArrayList<Object>();
            for (Event event : store.events.values()) {
                if (event.start < to && event.end >= from) {
                    calendars.add(calendarVar(store, event));
                }
            }
            Map<String, Object> reply = code("S_OK", "");
            reply.put("calendars", calendars);
            return reply;
        }
        String mid = String.valueOf(body.get("mid"));
        MailEvent mailEvent = store.mailEvents.get(mid);
        if ("calendar:addMailCalendar".equals(func) || "calendar:updateMailCalendar".equals(func)) {
            if (mailEvent != null && "calendar:addMailCalendar".equals(func)) {
                return error("the mail has an event already", 128);
            }
            if (mailEvent == null) {
                mailEvent = new MailEvent(mid, String.valueOf(store.nextSeqNo++));
                store.mailEvents.put(mid, mailEvent);
            }
            mailEvent.title = String.valueOf(body.get("title"));
            mailEvent.startTime = Long.parseLong(String.valueOf(body.get("startTime")));
            mailEvent.enable = Integer.parseInt(String.valueOf(body.get("enable")));
            mailEvent.recMySms = Integer.parseInt(String.valueOf(body.get("recMySms")));
            mailEvent.recMyEmail = Integer.parseInt(String.valueOf(body.get("recMyEmail")));
            Event event = new Event(mailEvent.seqNo, "10", mailEvent.title, mailEvent.startTime, mailEvent.startTime);
            event.enable = mailEvent.enable;
            event.recMySms = mailEvent.recMySms;
            event.recMyEmail = mailEvent.recMyEmail;
            store.events.put(event.seqNo, event);
            return mailEventReply(mailEvent);
        } else if ("calendar:delMailCalendar".equals(func)) {
            if (mailEvent == null) {
                return error("the mail has no event", 200);
            }
            store.mailEvents.remove(mid);
            store.events.remove(mailEvent.seqNo);
            return code("S_OK", "");
        } else if ("calendar:getMailCalendar".equals(func)) {
            return mailEvent == null ? error("the mail has no event", 200) : mailEventReply(mailEvent);
        }
        return code("FA_UNKNOWN_FUNC", "unknown func " + func);
    }

    private static Map<String, Object> calendarVar(Store store, Event event) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HHmm");
        Label label = store.labels.get(event.labelId);
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        var.put("labelId", event.labelId);
        var.put("seqNo", event.seqNo);
        var.put("labelName", label == null ? "" : label.name);
        var.put("color", label == null ? "" : label.color);
        var.put("title", event.title);
        var.put("content", "");
        var.put("site", "");
        var.put("startDate", day.format(new Date(event.start)));
        var.put("startTime", time.format(new Date(event.start)));
        var.put("trueEndDate", day.format(new Date(event.end)));
        var.put("endTime", time.format(new Date(event.end)));
        var.put("sendInterval", 0);
        var.put("beforeType", 0);
        var.put("beforeTime", "0");
        var.put("enable", event.enable);
        var.put("recMySms", event.recMySms);
        var.put("recMyEmail", event.recMyEmail);
        var.put("modifyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(event.modified)));
        var.put("gid", store.user + "-" + event.seqNo);
        return var;
    }

    private static Map<String, Object> mailEventReply(MailEvent mailEvent) {
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        var.put("mid", mailEvent.mid);
        var.put("title", mailEvent.title);
        var.put("startTime", mailEvent.startTime);
        var.put("enable", mailEvent.enable);
        var.put("recMySms", mailEvent.recMySms);
        var.put("recMyEmail", mailEvent.recMyEmail);
        var.put("seqNo", mailEvent.seqNo);
        Map<String, Object> reply = code("S_OK", "");
        reply.put("var", var);
        return reply;
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static Map<String, Object> code(String code, String summary) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("summary", summary);
        return reply;
    }

    private static Map<String, Object> error(String summary, int errorCode) {
        Map<String, Object> reply = code("S001", summary);
        reply.put("errorCode", errorCode);
        return reply;
    }

    public static void main(String[] args) throws Exception {
        int port = 8026;
        List<String[]> users = new ArrayList<String[]>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--user")) {
                users.add(args[i + 1].split(":", 2));
            }
        }
        CalendarServer server = new CalendarServer(port);
        for (String[] user : users) {
            server.addUser(user[0], user[1]);
        }
        server.start();
        System.out.println("calendar server on http://127.0.0.1:" + server.getPort());
    }
}
