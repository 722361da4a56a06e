/*
 * Stand-in for the enterprise contact server that the app's contact managers talk to, which can't
 * be had here. It keeps real state in memory: accounts with their passwords, companies with
 * departments (a tree) and their users, each account's personal groups and contacts, and the
 * sessions of its logins. It answers the funcs the app sends to <address>/s?func=...&sid=...
 * with XML bodies (root <object>) and JSON replies {"code":"S_OK","var":...}: user:login,
 * corp:accessListQuery, corp-wide addr:searchUsers (paged by modify_seq), addr:externalUserHistoryQuery
 * (users removed since a seq), addr:corpQuery, addr:listDepts (paged), addr:linkmanQuery and
 * addr:groupQuery (the personal book). It listens on this machine only.
 *
 *   java -cp stubs/target/classes stubs.contact.ContactServer --port 8027 --user a@localhost:secret
 *        --corp 1:Example --dept 1:10:0:Sales --corp-user '1:11:10:Zhang San:zhang@corp.example:13800000001'
 *        --group a@localhost:3:Friends --linkman 'a@localhost:3:Li Si:li@friend.example:13900000001'
 */
package stubs.contact;

import com.sun.net.httpserver.HttpExchange;

import stubs.mail.Http;
import stubs.mail.LoopbackServer;
import stubs.mail.XmlBody;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ContactServer extends LoopbackServer {

    private static final class Corp {
        final String id;
        final String name;
        long structSeq = 1;
        final List<Map<String, Object>> depts = new ArrayList<Map<String, Object>>();
        final List<User> users = new ArrayList<User>();
        final List<String> removed = new ArrayList<String>();

        Corp(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class User {
        final String id;
        final List<String> depts = new ArrayList<String>();
        final String name;
        final String email;
        final String mobile;
        long modifySeq;

        User(String id, String name, String email, String mobile) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.mobile = mobile;
        }
    }

    private static final class Account {
        final String email;
        final String password;
        final Map<String, String> groups = new LinkedHashMap<String, String>();
        final List<Map<String, Object>> linkmen = new ArrayList<Map<String, Object>>();

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Corp> corps = new LinkedHashMap<String, Corp>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
    private long nextSeq = 1;

    /** A server on this machine's loopback address; port 0 picks a free one. */
    public ContactServer(int port) throws IOException {
        super(port);
        http.createContext("/", this::handle);
    }

    public void addUser(String email, String password) {
        accounts.put(email.toLowerCase(), new Account(email.toLowerCase(), password));
    }

    public synchronized void addCorp(String corpId, String name) {
        corps.put(corpId, new Corp(corpId, name));
    }

    /** A department of the company; parentId "0" makes it a top one. */
    public synchronized void addDept(String corpId, String deptId, String parentId, String name) {
        Map<String, Object> dept = new LinkedHashMap<String, Object>();
        dept.put("id", deptId);
        dept.put("name", name);
        dept.put("parent_id", parentId);
        corps.get(corpId).depts.add(dept);
        corps.get(corpId).structSeq++;
    }

    /** A user of the company, member of the department. */
    public synchronized void addCorpUser(String corpId, String userId, String deptId, String name, String email,
            String mobile) {
        User user = new User(userId, name, email, mobile);
        user.depts.add(deptId);
        user.modifySeq = nextSeq++;
        corps.get(corpId).users.add(user);
    }

    public synchronized void addGroup(String email, String groupId, String name) {
        accounts.get(email.toLowerCase()).groups.put(groupId, name);
    }

    /** A personal contact of the account in the group (null for none). */
    public synchronized void addLinkman(String email, String groupId, String name, String address, String mobile) {
        Account account = accounts.get(email.toLowerCase());
        Map<String, Object> man = new LinkedHashMap<String, Object>();
        man.put("id", String.valueOf(nextSeq++));
        man.put("uin", "");
        man.put("sort_seq", 0);
        man.put("first_name", name);
        man.put("second_name", "");
        man.put("name_full_char", "");
        List<Object> emails = new ArrayList<Object>();
        emails.add(address);
        man.put("email", emails);
        man.put("group_id", groupId == null ? "[]" : "[" + groupId + "]");
        man.put("image_path", "");
        man.put("last_contact_time", "");
        List<Object> mobiles = new ArrayList<Object>();
        Map<String, Object> number = new LinkedHashMap<String, Object>();
        number.put("mobile_number", mobile);
        mobiles.add(number);
        man.put("mobile_number_desc", mobiles);
        account.linkmen.add(man);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange.getRequestURI().getRawQuery());
        Map<String, Object> reply;
        try {
            reply = dispatch(query, XmlBody.parse(Http.read(exchange.getRequestBody())));
        } catch (Exception e) {
            reply = code("FA_INVALID_PARAMETER", String.valueOf(e));
        }
        Http.sendJson(exchange, reply);
    }

    private synchronized Map<String, Object> dispatch(Map<String, String> query, Map<String, Object> body)
            throws Exception {
        String func = query.get("func");
        if ("user:login".equals(func)) {
            return login(body);
        }
        Account account = query.get("sid") == null ? null : sessions.get(query.get("sid"));
        if (account == null) {
            return code("FA_INVALID_SESSION", "the session is not valid");
        }
        if ("corp:accessListQuery".equals(func)) {
            List<Object> list = new ArrayList<Object>();
            for (Corp corp : corps.values()) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("corpId", corp.id);
                item.put("corpName", corp.name);
                list.add(item);
            }
            return ok(list);
        } else if ("addr:searchUsers".equals(func)) {
            Corp corp = corp(body);
            long from = number(body, "start_modify_seq", 0);
            int total = (int) number(body, "total", 100);
            List<Object> list = new ArrayList<Object>();
            for (User user : corp.users) {
                if (user.modifySeq >= from && list.size() < total) {
                    list.add(corpUser(user));
                }
            }
            Map<String, Object> reply = ok(list);
            reply.put("employee_count", corp.users.size());
            return reply;
        } else if ("addr:externalUserHistoryQuery".equals(func)) {
            List<Object> list = new ArrayList<Object>();
            for (String id : corp(body).removed) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", id);
                list.add(item);
            }
            return ok(list);
        } else if ("addr:corpQuery".equals(func)) {
            Corp corp = corps.values().iterator().next();
            Map<String, Object> var = new LinkedHashMap<String, Object>();
            var.put("corp_id", corp.id);
            var.put("corp_name", corp.name);
            var.put("struct_modify_seq", corp.structSeq);
            return ok(var);
        } else if ("addr:listDepts".equals(func)) {
            Corp corp = corp(body);
            int start = (int) number(body, "dept_start", 0);
            int total = (int) number(body, "dept_total", 100);
            List<Object> list = new ArrayList<Object>();
            for (int i = start; i < corp.depts.size() && i < start + total; i++) {
                list.add(dept(corp, corp.depts.get(i)));
            }
            Map<String, Object> var = new LinkedHashMap<String, Object>();
            var.put("deptList", list);
            return ok(var);
        } else if ("addr:linkmanQuery".equals(func)) {
            return ok(new ArrayList<Object>(account.linkmen));
        } else if ("addr:groupQuery".equals(func)) {
            List<Object> list = new ArrayList<Object>();
            for (Map.Entry<String, String> group : account.groups.entrySet()) {
                int count = 0;
                for (Map<String, Object> man : account.linkmen) {
                    if (("[" + group.getKey() + "]").equals(man.get("group_id"))) {
                        count++;
                    }
                }
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", group.getKey());
                item.put("name", group.getValue());
                item.put("linkman_count", count);
                list.add(item);
            }
            return ok(list);
        }
        return code("FA_UNKNOWN_FUNC", "unknown func " + func);
    }

    private Map<String, Object> login(Map<String, Object> body) throws Exception {
        Account account = accounts.get(String.valueOf(body.get("userId")).toLowerCase());
        if (account == null) {
            return code("FA_NO_USER", "no such user");
        }
        String expected = "1".equals(body.get("authType")) ? md5(account.password) : account.password;
        if (!expected.equals(body.get("password"))) {
            return code("FA_BAD_PASSWORD", "wrong password");
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, account);
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        var.put("sid", sid);
        var.put("uin", account.email);
        var.put("corpId", corps.isEmpty() ? "" : corps.keySet().iterator().next());
        var.put("roleId", "0");
        var.put("resId", "0");
        var.put("tureName", account.email);
        var.put("mobileNumber", "");
        return ok(var);
    }

    private Corp corp(Map<String, Object> body) {
        Corp corp = corps.get(String.valueOf(body.get("corpId")));
        if (corp == null) {
            throw new IllegalArgumentException("no corp " + body.get("corpId"));
        }
        return corp;
    }

    private Map<String, Object> dept(Corp corp, Map<String, Object> dept) {
        Map<String, Object> item = new LinkedHashMap<String, Object>(dept);
        int depts = 0;
        for (Map<String, Object> other : corp.depts) {
            if (dept.get("id").equals(other.get("parent_id"))) {
                depts++;
            }
        }
        int users = 0;
        for (User user : corp.users) {
            if (user.depts.contains(dept.get("id"))) {
                users++;
            }
        }
        item.put("dept_count", depts);
        item.put("user_count", users);
        item.put("sort_seq", 0);
        return item;
    }

    private static Map<String, Object> corpUser(User user) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("id", user.id);
        item.put("uin", user.id);
        item.put("sort_seq", 0);
        item.put("firstName", user.name);
        item.put("secondName", "");
        item.put("nameFullChar", "");
        item.put("email", user.email);
        item.put("imagePath", "");
        item.put("position", "");
        item.put("dept_id", "[" + String.join(",", user.depts) + "]");
        item.put("modify_seq", user.modifySeq);
        List<Object> mobiles = new ArrayList<Object>();
        Map<String, Object> number = new LinkedHashMap<String, Object>();
        number.put("mobile_number", user.mobile);
        mobiles.add(number);
        item.put("mobile_number_desc", mobiles);
        return item;
    }

    private static long number(Map<String, Object> body, String key, long otherwise) {
        Object value = body.get(key);
        return value == null || String.valueOf(value).trim().isEmpty() ? otherwise
                : Long.parseLong(String.valueOf(value).trim());
    }

    private static Map<String, Object> ok(Object var) {
        Map<String, Object> reply = code("S_OK", null);
        reply.put("var", var);
        return reply;
    }

    private static Map<String, Object> code(String code, String summary) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        if (summary != null) {
            reply.put("summary", summary);
        }
        return reply;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = 8027;
        List<String[]> later = new ArrayList<String[]>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else {
                later.add(new String[] { args[i], args[i + 1] });
            }
        }
        ContactServer server = new ContactServer(port);
        for (String[] arg : later) {
            String[] v = arg[1].split(":");
            if ("--user".equals(arg[0])) {
                server.addUser(v[0], v[1]);
            } else if ("--corp".equals(arg[0])) {
                server.addCorp(v[0], v[1]);
            } else if ("--dept".equals(arg[0])) {
                server.addDept(v[0], v[1], v[2], v[3]);
            } else if ("--corp-user".equals(arg[0])) {
                server.addCorpUser(v[0], v[1], v[2], v[3], v[4], v[5]);
            } else if ("--group".equals(arg[0])) {
                server.addGroup(v[0], v[1], v[2]);
            } else if ("--linkman".equals(arg[0])) {
                server.addLinkman(v[0], v[1], v[2], v[3], v[4]);
            }
        }
        server.start();
        System.out.println("contact server on 127.0.0.1:" + server.getPort());
    }
}
