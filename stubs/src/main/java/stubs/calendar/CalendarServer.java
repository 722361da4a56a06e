/*
 * Stand-in for the calendar server that the app's calendar SDK talks to, which can't be had
 * here. It keeps real state in memory: users, sessions that can be ended, the public calendars
 * (by category, with their schedules), and per user the calendars (labels, with the people they
 * are shared with and their answers), the subscriptions, the events (each change numbered, so
 * a sync token tells what changed since) and the mails' reminder events (each also an event of
 * the default calendar, seqNo 10). It answers the SDK's requests: the password login at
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.mail.Http;
import stubs.mail.Json;
import stubs.mail.LoopbackServer;
import stubs.mail.XmlBody;

public class CalendarServer extends LoopbackServer {

    /** The user a session of the mail server belongs to, or null. */
    public interface SessionChecker {
        String userForSession(String sid);
    }

    /** An event of a user's calendar; version numbers its last change. */
    public static final class Event {
        public final String seqNo;
        public final String gid;
        public String labelId;
        public String title;
        public String content = "";
        public String site = "";
        public long start;
        public long end;
        public int enable;
        public int recMySms;
        public int recMyEmail;
        public int beforeType;
        public String beforeTime = "0";
        public int invited;
        public long modified = System.currentTimeMillis();
        int version;

        Event(String seqNo, String gid, String labelId, String title, long start, long end) {
            this.seqNo = seqNo;
            this.gid = gid;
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

    /**
     * A person a calendar is shared with, and the answer: 0 none yet, 1 accepted, 2 refused. The
     * owner is the first of a calendar's people.
     */
    private static final class Share {
        final String uin;
        final String name;
        final int status;

        Share(String uin, String name, int status) {
            this.uin = uin;
            this.name = name;
            this.status = status;
        }
    }

    private static final class Label {
        final String seqNo;
        final String name;
        final String color;
        final String description;
        final List<Share> shares = new ArrayList<Share>();

        Label(String seqNo, String name, String color, String description) {
            this.seqNo = seqNo;
            this.name = name;
            this.color = color;
            this.description = description;
        }
    }

    /** A public calendar of a category, with its schedules (their gids are "uuid"). */
    private static final class PublicCalendar {
        final Label label;
        final String category;
        final String author;
        final List<Event> schedules = new ArrayList<Event>();

        PublicCalendar(Label label, String category, String author) {
            this.label = label;
            this.category = category;
            this.author = author;
        }
    }

    private static final class Store {
        final String user;
        final Map<String, Label> labels = new LinkedHashMap<String, Label>();
        final Map<String, String> subscriptions = new LinkedHashMap<String, String>();
        final Map<String, Event> events = new LinkedHashMap<String, Event>();
        final Map<String, Integer> deleted = new LinkedHashMap<String, Integer>();
        final Map<String, MailEvent> mailEvents = new LinkedHashMap<String, MailEvent>();
        int version;

        Store(String user) {
            this.user = user;
            labels.put("10", new Label("10", "我的日历", "#1E6FD9", ""));
        }

        void put(Event event) {
            event.version = ++version;
            event.modified = System.currentTimeMillis();
            deleted.remove(event.gid);
            events.put(event.seqNo, event);
        }

        void remove(Event event) {
            events.remove(event.seqNo);
            deleted.put(event.gid, ++version);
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
    private final Map<String, String> categories = new LinkedHashMap<String, String>();
    private final Map<String, PublicCalendar> publicCalendars = new LinkedHashMap<String, PublicCalendar>();
    private int nextSeqNo = 5000;
    private final Map<String, Store> stores = new ConcurrentHashMap<String, Store>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final Set<String> ended = ConcurrentHashMap.newKeySet();
    private volatile SessionChecker sessionChecker;
    private volatile int logins;

    /** A server on this machine's loopback address; port 0 picks a free one. */
    public CalendarServer(int port) throws IOException {
        super(port);
        http.createContext("/", this::handle);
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
    public String addEvent(String email, String title, long start, long end) {
        return addEvent(email, "10", title, start, end);
    }

    /** Adds an event to one of the user's calendars; returns its seqNo. */
    public synchronized String addEvent(String email, String labelSeqNo, String title, long start, long end) {
        Store store = store(email);
        String seqNo = String.valueOf(nextSeqNo++);
        store.put(new Event(seqNo, store.user + "-" + seqNo, labelSeqNo, title, start, end));
        return seqNo;
    }

    /** The titles of the user's events. */
    public synchronized List<String> eventTitles(String email) {
        List<String> titles = new ArrayList<String>();
        for (Event event : store(email).events.values()) {
            titles.add(event.title);
        }
        return titles;
    }

    /** Adds a calendar of the user's own, shared with people ("address:name:status" each); returns its seqNo. */
    public synchronized String addLabel(String email, String name, String color, String description, String... shares) {
        Label label = new Label(String.valueOf(nextSeqNo++), name, color, description);
        for (String share : shares) {
            String[] parts = share.split(":", 3);
            label.shares.add(new Share(parts[0], parts[1], Integer.parseInt(parts[2])));
        }
        store(email).labels.put(label.seqNo, label);
        return label.seqNo;
    }

    /** The seqNos of the user's calendars, subscribed ones included. */
    public synchronized List<String> labelSeqNos(String email) {
        List<String> seqNos = new ArrayList<String>(store(email).labels.keySet());
        seqNos.addAll(store(email).subscriptions.keySet());
        return seqNos;
    }

    /** Adds a public calendar to a category (made when new); returns its seqNo. */
    public synchronized String addPublicCalendar(String category, String name, String author, String description,
            String color) {
        if (!categories.containsValue(category)) {
            categories.put(String.valueOf(categories.size() + 1), category);
        }
        String categorySeqNo = null;
        for (Map.Entry<String, String> entry : categories.entrySet()) {
            if (entry.getValue().equals(category)) {
                categorySeqNo = entry.getKey();
            }
        }
        Label label = new Label(String.valueOf(nextSeqNo++), name, color, description);
        publicCalendars.put(label.seqNo, new PublicCalendar(label, categorySeqNo, author));
        return label.seqNo;
    }

    /** Adds a schedule to a public calendar; subscribers get it with their next sync. */
    public synchronized void addPublicSchedule(String labelSeqNo, String title, long start, long end) {
        PublicCalendar calendar = publicCalendars.get(labelSeqNo);
        String seqNo = String.valueOf(nextSeqNo++);
        Event schedule = new Event(seqNo, "pub-" + seqNo, labelSeqNo, title, start, end);
        calendar.schedules.add(schedule);
        for (Store store : stores.values()) {
            if (store.subscriptions.containsKey(labelSeqNo)) {
                store.put(copy(schedule));
            }
        }
    }

    private static Event copy(Event schedule) {
        return new Event(schedule.seqNo, schedule.gid, schedule.labelId, schedule.title, schedule.start, schedule.end);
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
            Map<String, Object> body = XmlBody.parse(Http.read(exchange.getRequestBody()));
            if (path.endsWith("/Login/VirtualDiskLogin.ashx")) {
                out = login(exchange, body).getBytes("UTF-8");
                type = "text/xml; charset=utf-8";
            } else {
                out = Json.write(dispatch(exchange, body)).getBytes("UTF-8");
            }
        } catch (Exception e) {
            out = Json.write(code("FA_INVALID_PARAMETER", String.valueOf(e))).getBytes("UTF-8");
        }
        Http.send(exchange, 200, type, out);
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
        Map<String, String> query = Http.query(exchange.getRequestURI().getRawQuery());
        String sid = query.get("sid");
        String user = userOf(exchange, sid);
        if (user == null) {
            return code("FS_SESSION_ERROR", "the session is not valid");
        }
        synchronized (this) {
            return func(query.get("func"), body, store(user));
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> func(String func, Map<String, Object> body, Store store) throws Exception {
        Map<String, Object> reply = code("S_OK", "");
        if ("calendar:getLabels".equals(func)) {
            List<Object> labels = new ArrayList<Object>();
            for (Label label : store.labels.values()) {
                Map<String, Object> var = labelVar(label, store.user);
                var.put("calendarType", 1);
                labels.add(var);
            }
            for (Map.Entry<String, String> subscription : store.subscriptions.entrySet()) {
                PublicCalendar calendar = publicCalendars.get(subscription.getKey());
                Map<String, Object> var = labelVar(calendar.label, calendar.author);
                var.put("color", subscription.getValue());
                var.put("calendarType", 4);
                var.put("isPublic", 1);
                labels.add(var);
            }
            reply.put("labels", labels);
            return reply;
        } else if ("calendar:getCalendarListView".equals(func)) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            long from = day.parse(string(body, "startDate")).getTime();
            long to = day.parse(string(body, "endDate")).getTime() + 24L * 3600 * 1000;
            List<Object> calendars = new ArrayList<Object>();
            for (Event event : store.events.values()) {
                if (event.start < to && event.end >= from) {
                    calendars.add(calendarVar(labelOf(store, event.labelId), event));
                }
            }
            reply.put("calendars", calendars);
            return reply;
        } else if ("calendar:syncCalendarByToken".equals(func)) {
            int since = string(body, "syncToken").matches("\\d+") ? Integer.parseInt(string(body, "syncToken")) : 0;
            List<Object> updated = new ArrayList<Object>();
            for (Event event : store.events.values()) {
                if (event.version > since) {
                    updated.add(Collections.singletonMap("gid", event.gid));
                }
            }
            List<Object> removed = new ArrayList<Object>();
            for (Map.Entry<String, Integer> gone : store.deleted.entrySet()) {
                if (gone.getValue() > since) {
                    removed.add(Collections.singletonMap("gid", gone.getKey()));
                }
            }
            reply.put("syncToken", String.valueOf(store.version));
            reply.put("isHasNextPage", 0);
            reply.put("delCalendars", removed);
            reply.put("updateCalendars", updated);
            return reply;
        } else if ("calendar:getCalendarDetailsBatch".equals(func)) {
            List<Object> details = new ArrayList<Object>();
            for (Object item : body.get("gids") instanceof List ? (List<Object>) body.get("gids") : new ArrayList<Object>()) {
                String gid = String.valueOf(((Map<String, Object>) item).get("gid"));
                for (Event event : store.events.values()) {
                    if (event.gid.equals(gid)) {
                        details.add(scheduleDetail(labelOf(store, event.labelId), event));
                    }
                }
            }
            reply.put("scheduleDetailLists", details);
            return reply;
        } else if ("calendar:addCalendar".equals(func)) {
            for (Event event : store.events.values()) {
                if (event.gid.equals(string(body, "gid"))) {
                    return error("the event has been added", 128);
                }
            }
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String seqNo = String.valueOf(nextSeqNo++);
            Event event = new Event(seqNo, string(body, "gid"), string(body, "labelId"), string(body, "title"),
                    time.parse(string(body, "dtStart")).getTime(), time.parse(string(body, "dtEnd")).getTime());
            setFields(event, body);
            store.put(event);
            reply.put("seqNo", seqNo);
            reply.put("modifyTime", event.modified);
            return reply;
        }
        Event event = store.events.get(string(body, "seqNo"));
        if ("calendar:updateCalendar".equals(func) || "calendar:setCalendarRemind".equals(func)) {
            if (event == null) {
                return error("the event does not exist", 115);
            }
            if ("calendar:updateCalendar".equals(func)) {
                SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                event.title = string(body, "title");
                event.labelId = string(body, "labelId");
                event.start = time.parse(string(body, "dtStart")).getTime();
                event.end = time.parse(string(body, "dtEnd")).getTime();
            }
            setFields(event, body);
            store.put(event);
            reply.put("modifyTime", event.modified);
            return reply;
        } else if ("calendar:delCalendar".equals(func) || "calendar:cancelInvitedInfo".equals(func)) {
            if (event == null) {
                return error("the event does not exist", 999);
            }
            store.remove(event);
            return reply;
        } else if ("calendar:getLabelById".equals(func)) {
            PublicCalendar subscribed = store.subscriptions.containsKey(string(body, "seqNo"))
                    ? publicCalendars.get(string(body, "seqNo")) : null;
            Label label = subscribed != null ? subscribed.label : store.labels.get(string(body, "seqNo"));
            if (label == null) {
                return error("the calendar does not exist", 200);
            }
            reply.put("color", label.color);
            reply.put("labelName", label.name);
            reply.put("description", label.description);
            reply.put("trueName", subscribed != null ? subscribed.author : store.user.substring(0, store.user.indexOf('@')));
            reply.put("author", subscribed != null ? subscribed.author : store.user);
            reply.put("uin", store.user);
            reply.put("isPublic", subscribed != null ? 1 : 0);
            List<Object> shares = new ArrayList<Object>();
            List<Share> people = new ArrayList<Share>(label.shares);
            people.add(0, new Share(store.user, store.user.substring(0, store.user.indexOf('@')), 1));
            for (Share share : people) {
                Map<String, Object> var = new LinkedHashMap<String, Object>();
                var.put("shareUin", share.uin);
                var.put("shareTrueName", share.name);
                var.put("status", share.status);
                shares.add(var);
            }
            reply.put("shareInfo", shares);
            return reply;
        } else if ("calendar:deleteLabel".equals(func)) {
            Label label = store.labels.remove(string(body, "seqNo"));
            if (label == null) {
                return error("the calendar does not exist", 200);
            }
            removeEventsOf(store, label.seqNo);
            return reply;
        } else if ("calendar:getSquareCategories".equals(func)) {
            List<Object> list = new ArrayList<Object>();
            for (Map.Entry<String, String> category : categories.entrySet()) {
                Map<String, Object> var = new LinkedHashMap<String, Object>();
                var.put("seqNo", category.getKey());
                var.put("typeName", category.getValue());
                var.put("description", "");
                var.put("order", category.getKey());
                var.put("path", "");
                list.add(var);
            }
            reply.put("calendarCategories", list);
            return reply;
        } else if ("calendar:getSquareCalendars".equals(func)) {
            List<Object> list = new ArrayList<Object>();
            for (PublicCalendar calendar : publicCalendars.values()) {
                if (calendar.category.equals(string(body, "categorySeqNo"))) {
                    Map<String, Object> var = squareVar(store, calendar);
                    var.put("seqNo", Integer.parseInt(calendar.label.seqNo));
                    var.put("path", "");
                    var.put("isSubscribed", var.remove("isSubscripted"));
                    list.add(var);
                }
            }
            reply.put("calendarSquares", page(list, body));
            return reply;
        } else if ("calendar:searchSquareCalendars".equals(func)) {
            List<Object> list = new ArrayList<Object>();
            for (PublicCalendar calendar : publicCalendars.values()) {
                String text = string(body, "text");
                if (calendar.label.name.contains(text) || calendar.label.description.contains(text)) {
                    list.add(squareVar(store, calendar));
                }
            }
            reply.put("labels", list);
            return reply;
        } else if ("calendar:getSquareSchedules".equals(func)) {
            PublicCalendar calendar = publicCalendars.get(string(body, "labelId"));
            if (calendar == null) {
                return error("the calendar does not exist", 200);
            }
            List<Object> list = new ArrayList<Object>();
            for (Event schedule : calendar.schedules) {
                list.add(calendarVar(calendar.label, schedule));
            }
            reply.put("calendars", page(list, body));
            return reply;
        } else if ("calendar:getSquareScheduleDetail".equals(func)) {
            for (PublicCalendar calendar : publicCalendars.values()) {
                for (Event schedule : calendar.schedules) {
                    if (schedule.gid.equals(string(body, "uuid"))) {
                        reply.put("calendarDetailVar", calendarDetailVar(calendar.label, schedule));
                        return reply;
                    }
                }
            }
            return error("the schedule does not exist", 200);
        } else if ("calendar:subscribeLabel".equals(func) || "calendar:cancelSubscribeLabel".equals(func)) {
            String labelId = string(body, "labelId");
            PublicCalendar calendar = publicCalendars.get(labelId);
            if (calendar == null) {
                return error("the calendar does not exist", 200);
            }
            if ("calendar:subscribeLabel".equals(func)) {
                if (store.subscriptions.containsKey(labelId)) {
                    return error("the calendar has been subscribed", 128);
                }
                store.subscriptions.put(labelId, body.get("color") == null ? calendar.label.color : string(body, "color"));
                for (Event schedule : calendar.schedules) {
                    store.put(copy(schedule));
                }
            } else {
                if (store.subscriptions.remove(labelId) == null) {
                    return error("the calendar is not subscribed", 200);
                }
                removeEventsOf(store, labelId);
            }
            return reply;
        }
        String mid = string(body, "mid");
        MailEvent mailEvent = store.mailEvents.get(mid);
        if ("calendar:addMailCalendar".equals(func) || "calendar:updateMailCalendar".equals(func)) {
            if (mailEvent != null && "calendar:addMailCalendar".equals(func)) {
                return error("the mail has an event already", 128);
            }
            if (mailEvent == null) {
                mailEvent = new MailEvent(mid, String.valueOf(nextSeqNo++));
                store.mailEvents.put(mid, mailEvent);
            }
            mailEvent.title = string(body, "title");
            mailEvent.startTime = Long.parseLong(string(body, "startTime"));
            mailEvent.enable = Integer.parseInt(string(body, "enable"));
            mailEvent.recMySms = Integer.parseInt(string(body, "recMySms"));
            mailEvent.recMyEmail = Integer.parseInt(string(body, "recMyEmail"));
            Event mailCalendar = store.events.get(mailEvent.seqNo);
            if (mailCalendar == null) {
                mailCalendar = new Event(mailEvent.seqNo, store.user + "-" + mailEvent.seqNo, "10", "", 0, 0);
            }
            mailCalendar.title = mailEvent.title;
            mailCalendar.start = mailEvent.startTime;
            mailCalendar.end = mailEvent.startTime;
            mailCalendar.enable = mailEvent.enable;
            mailCalendar.recMySms = mailEvent.recMySms;
            mailCalendar.recMyEmail = mailEvent.recMyEmail;
            store.put(mailCalendar);
            return mailEventReply(mailEvent);
        } else if ("calendar:delMailCalendar".equals(func)) {
            if (mailEvent == null) {
                return error("the mail has no event", 200);
            }
            store.mailEvents.remove(mid);
            if (store.events.containsKey(mailEvent.seqNo)) {
                store.remove(store.events.get(mailEvent.seqNo));
            }
            return reply;
        } else if ("calendar:getMailCalendar".equals(func)) {
            return mailEvent == null ? error("the mail has no event", 200) : mailEventReply(mailEvent);
        }
        return code("FA_UNKNOWN_FUNC", "unknown func " + func);
    }

    private Label labelOf(Store store, String seqNo) {
        Label label = store.labels.get(seqNo);
        if (label == null && publicCalendars.containsKey(seqNo)) {
            label = publicCalendars.get(seqNo).label;
        }
        return label;
    }

    private static void removeEventsOf(Store store, String labelSeqNo) {
        for (Event event : new ArrayList<Event>(store.events.values())) {
            if (event.labelId.equals(labelSeqNo)) {
                store.remove(event);
            }
        }
    }

    private static void setFields(Event event, Map<String, Object> body) {
        if (body.get("content") != null) {
            event.content = string(body, "content");
        }
        if (body.get("site") != null) {
            event.site = string(body, "site");
        }
        event.enable = number(body, "enable", event.enable);
        event.recMySms = number(body, "recMySms", event.recMySms);
        event.recMyEmail = number(body, "recMyEmail", event.recMyEmail);
        event.beforeType = number(body, "beforeType", event.beforeType);
        if (body.get("beforeTime") != null) {
            event.beforeTime = string(body, "beforeTime");
        }
    }

    private static List<Object> page(List<Object> list, Map<String, Object> body) {
        int size = number(body, "pageSize", list.size());
        int index = number(body, "pageIndex", 1);
        int from = Math.min(list.size(), Math.max(0, (index - 1) * size));
        return new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static Map<String, Object> labelVar(Label label, String author) {
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        var.put("seqNo", label.seqNo);
        var.put("labelName", label.name);
        var.put("color", label.color);
        var.put("description", label.description);
        var.put("author", author);
        var.put("isShare", label.shares.isEmpty() ? 0 : 1);
        return var;
    }

    private static Map<String, Object> squareVar(Store store, PublicCalendar calendar) {
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        var.put("seqNo", calendar.label.seqNo);
        var.put("labelName", calendar.label.name);
        var.put("author", calendar.author);
        var.put("description", calendar.label.description);
        var.put("color", calendar.label.color);
        var.put("calendarCount", String.valueOf(calendar.schedules.size()));
        var.put("publishDate", "");
        var.put("isSubscripted", store.subscriptions.containsKey(calendar.label.seqNo) ? "1" : "0");
        var.put("isOwner", "0");
        return var;
    }

    private static Map<String, Object> scheduleDetail(Label label, Event event) {
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        Map<String, Object> valarm = new LinkedHashMap<String, Object>();
        valarm.put("action", event.recMySms == 1 ? 1 : event.recMyEmail == 1 ? 2 : 0);
        valarm.put("beforeType", event.beforeType);
        valarm.put("beforeTime", event.beforeTime);
        valarm.put("enable", event.enable);
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        var.put("seqNo", event.seqNo);
        var.put("labelSeqNo", event.labelId);
        var.put("title", event.title);
        var.put("color", label == null ? "" : label.color);
        var.put("content", event.content);
        var.put("location", event.site);
        var.put("dtStart", time.format(new Date(event.start)));
        var.put("dtEnd", time.format(new Date(event.end)));
        var.put("freq", "");
        var.put("gid", event.gid);
        var.put("isInvitedCalendar", event.invited);
        var.put("calendarType", 0);
        var.put("valarm", valarm);
        return var;
    }

    private static Map<String, Object> calendarDetailVar(Label label, Event event) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        var.put("seqNo", event.seqNo);
        var.put("labelId", event.labelId);
        var.put("labelName", label.name);
        var.put("color", label.color);
        var.put("title", event.title);
        var.put("content", event.content);
        var.put("site", event.site);
        var.put("dtStart", time.format(new Date(event.start)));
        var.put("dtEnd", time.format(new Date(event.end)));
        var.put("sendInterval", 0);
        var.put("enable", event.enable);
        var.put("gid", event.gid);
        return var;
    }

    private static Map<String, Object> calendarVar(Label label, Event event) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HHmm");
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        var.put("labelId", event.labelId);
        var.put("seqNo", event.seqNo);
        var.put("labelName", label == null ? "" : label.name);
        var.put("color", label == null ? "" : label.color);
        var.put("title", event.title);
        var.put("content", event.content);
        var.put("site", event.site);
        var.put("startDate", day.format(new Date(event.start)));
        var.put("startTime", time.format(new Date(event.start)));
        var.put("trueEndDate", day.format(new Date(event.end)));
        var.put("endTime", time.format(new Date(event.end)));
        var.put("sendInterval", 0);
        var.put("beforeType", event.beforeType);
        var.put("beforeTime", event.beforeTime);
        var.put("enable", event.enable);
        var.put("recMySms", event.recMySms);
        var.put("recMyEmail", event.recMyEmail);
        var.put("modifyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(event.modified)));
        var.put("gid", event.gid);
        return var;
    }

    private static String string(Map<String, Object> body, String key) {
        return body.get(key) == null ? "" : String.valueOf(body.get(key));
    }

    private static int number(Map<String, Object> body, String key, int otherwise) {
        return string(body, key).matches("-?\\d+") ? Integer.parseInt(string(body, key)) : otherwise;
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
