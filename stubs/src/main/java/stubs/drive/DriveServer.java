/*
 * Stand-in for the "139" network drive that the app's drive screens talk to, which can't be had
 * here. It keeps real state in memory: users with their folders and files (real bytes), sessions,
 * and out-links. It answers the virtual-disk login at /Login/VirtualDiskLogin.ashx (XML in, the
 * session id as <ssoid> out) and the funcs the app posts to /file/disk?func=disk:...&sid=...
 * (XML <object> bodies in, JSON {"code":"S_OK","var":...} out): disk:init, disk:fileListPage,
 * disk:search, disk:download, disk:getOutLink and disk:attachUpload (the server fetches the
 * attachment from its url itself). It is also a Thinkdrive under /drive (JSON in and out): the
 * login /drive/userlogin.do (md5 of the password) and the funcs disk:search (a folder's entries),
 * common:download, common:attachUpload and share:addChain. Files are served at
 * /file/get?sid=...&id=... and out-links at /out/<code>. It listens on this machine only, on a port
 * of its own or, as the Thinkdrive of the mail server stand-in (MailServer --drive), on that server's.
 *
 *   java -cp stubs/target/classes stubs.drive.DriveServer --port 8060 --user a@139.com:secret [--load DIR]
 *        (--load copies the folders and files under DIR into the drive of the user named before it)
 */
package stubs.drive;

import com.sun.net.httpserver.HttpExchange;

import stubs.mail.Http;
import stubs.mail.Json;
import stubs.mail.LoopbackServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class DriveServer extends LoopbackServer {

    /** A folder or a file of a user's drive. */
    private static final class Entry {
        final String id;
        final String parentId;
        final String name;
        final boolean folder;
        final byte[] data;
        final String createTime;

        Entry(String id, String parentId, String name, boolean folder, byte[] data) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.folder = folder;
            this.data = data;
            this.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    private static final class User {
        final String password;
        final String rootId;
        final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

        User(String password, String rootId) {
            this.password = password;
            this.rootId = rootId;
        }
    }

    private static final String SESSION_FAILED = "服务端校验不通过";

    private final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private final Map<String, User> sessions = new ConcurrentHashMap<String, User>();
    /** Thinkdrive session id to its rmKey */
    private final Map<String, String> rmKeys = new ConcurrentHashMap<String, String>();
    /** out-link code to {user, file id} */
    private final Map<String, Object[]> outLinks = new ConcurrentHashMap<String, Object[]>();
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() * 1000);

    /** A server on this machine's loopback address; port 0 picks a free one. */
    public DriveServer(int port) throws IOException {
        super(port);
        http.createContext("/", this::handle);
    }

    /** The drive as a Thinkdrive on the host server's port: /drive, with the files and out-links it hands out. */
    public DriveServer(LoopbackServer host) {
        super(host);
        for (String path : new String[] {"/drive/", "/file/get", "/out/"}) {
            http.createContext(path, this::handle);
        }
    }

    public void addUser(String email, String password) {
        users.put(email, new User(password, String.valueOf(nextId.incrementAndGet())));
    }

    /** Ends every session, as the drive does when they time out. */
    public void expireSessions() {
        sessions.clear();
        rmKeys.clear();
    }

    /** The id of the user's root folder. */
    public String rootId(String email) {
        return users.get(email).rootId;
    }

    /** Makes a folder; returns its id. */
    public String mkdir(String email, String parentId, String name) {
        return add(users.get(email), parentId, name, true, null);
    }

    /** Stores a file; returns its id. */
    public String put(String email, String parentId, String name, byte[] data) {
        return add(users.get(email), parentId, name, false, data);
    }

    private String add(User user, String parentId, String name, boolean folder, byte[] data) {
        String id = String.valueOf(nextId.incrementAndGet());
        synchronized (user) {
            user.entries.put(id, new Entry(id, parentId, name, folder, data));
        }
        return id;
    }

    /** Copies the folders and files under the folder into the user's folder. */
    public void load(String email, String parentId, File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                load(email, mkdir(email, parentId, file.getName()), file);
            } else {
                put(email, parentId, file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = Http.query(exchange.getRequestURI().getRawQuery());
            byte[] body = Http.read(exchange.getRequestBody());
            if (path.equals("/Login/VirtualDiskLogin.ashx")) {
                Http.send(exchange, 200, "text/xml", login(new String(body, "UTF-8")).getBytes("UTF-8"));
            } else if (path.equals("/file/disk")) {
                String json = Json.write(func(exchange, query.get("func"), sessions.get(String.valueOf(query.get("sid"))),
                        body));
                Http.send(exchange, 200, "application/json;charset=utf-8", json.getBytes("UTF-8"));
            } else if (path.equals("/drive/userlogin.do")) {
                Http.send(exchange, 200, "application/json;charset=utf-8",
                        Json.write(thinkdriveLogin(query, JsonReader.read(new String(body, "UTF-8")))).getBytes("UTF-8"));
            } else if (path.startsWith("/drive/service/")) {
                String sid = String.valueOf(query.get("sid"));
                String rmKey = exchange.getRequestHeaders().getFirst("RMKEY");
                User user = sessions.get(sid);
                boolean needsKey = path.endsWith("/search.do") || "common:attachUpload".equals(query.get("func"));
                if (user != null && needsKey && !String.valueOf(rmKeys.get(sid)).equals(rmKey)) {
                    user = null;
                }
                String json = Json.write(thinkdrive(exchange, query.get("func"), user,
                        JsonReader.read(new String(body, "UTF-8"))));
                Http.send(exchange, 200, "application/json;charset=utf-8", json.getBytes("UTF-8"));
            } else if (path.equals("/file/get")) {
                User user = sessions.get(String.valueOf(query.get("sid")));
                Entry entry = user == null ? null : user.entries.get(query.get("id"));
                serve(exchange, entry);
            } else if (path.startsWith("/out/")) {
                Object[] link = outLinks.get(path.substring("/out/".length()));
                serve(exchange, link == null ? null : ((User) link[0]).entries.get((String) link[1]));
            } else {
                Http.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Http.send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private String login(String xml) {
        String email = tag(xml, "userName");
        User user = email == null ? null : users.get(email);
        if (user == null || !user.password.equals(tag(xml, "password"))) {
            return "<result><code>FA_LOGIN</code><summary>用户名或密码错误</summary></result>";
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user);
        return "<result><code>S_OK</code><ssoid>" + sid + "</ssoid></result>";
    }

    private Map<String, Object> func(HttpExchange exchange, String func, User user, byte[] body) throws Exception {
        if (user == null) {
            return code("FA_INVALID_SESSION", SESSION_FAILED);
        }
        Map<String, Object> req = XmlObject.parse(body);
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        synchronized (user) {
            if ("disk:init".equals(func)) {
                Map<String, Object> baseInfo = new LinkedHashMap<String, Object>();
                baseInfo.put("rootId", user.rootId);
                var.put("baseInfo", baseInfo);
            } else if ("disk:fileListPage".equals(func)) {
                String dirId = (String) req.get("directoryId");
                List<Entry> found = new ArrayList<Entry>();
                for (Entry entry : user.entries.values()) {
                    if (entry.parentId.equals(dirId)) {
                        found.add(entry);
                    }
                }
                page(var, found, req);
            } else if ("disk:search".equals(func)) {
                String keyword = String.valueOf(req.get("keyword")).toLowerCase();
                List<Entry> found = new ArrayList<Entry>();
                for (Entry entry : user.entries.values()) {
                    if (keyword.length() > 0 && entry.name.toLowerCase().contains(keyword)) {
                        found.add(entry);
                    }
                }
                page(var, found, req);
            } else if ("disk:download".equals(func)) {
                Entry entry = user.entries.get(req.get("fileIds"));
                if (entry == null || entry.folder) {
                    return code("FA_FILE_NOT_FOUND", "no file " + req.get("fileIds"));
                }
                var.put("url", base(exchange) + "/file/get?sid=" + sidOf(user) + "&id=" + entry.id);
            } else if ("disk:getOutLink".equals(func)) {
                List<Object> links = new ArrayList<Object>();
                for (String id : String.valueOf(req.get("fileIds")).split(",")) {
                    if (!user.entries.containsKey(id)) {
                        return code("FA_FILE_NOT_FOUND", "no file " + id);
                    }
                    String codeText = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                    outLinks.put(codeText, new Object[] {user, id});
                    Map<String, Object> link = new LinkedHashMap<String, Object>();
                    link.put("linkUrl", base(exchange) + "/out/" + codeText);
                    links.add(link);
                }
                var.put("linkBeans", links);
            } else if ("disk:attachUpload".equals(func)) {
                Object netFiles = req.get("netFiles");
                for (Object item : netFiles instanceof List ? (List<?>) netFiles : new ArrayList<Object>()) {
                    Map<?, ?> file = (Map<?, ?>) item;
                    String dirId = (String) file.get("directoryId");
                    Entry dir = user.entries.get(dirId);
                    if (!user.rootId.equals(dirId) && (dir == null || !dir.folder)) {
                        return code("FA_DIR_NOT_FOUND", "no folder " + dirId);
                    }
                    add(user, dirId, (String) file.get("fileName"), false, fetch((String) file.get("url")));
                }
            } else {
                return code("FA_UNKNOWN_FUNC", "unknown func " + func);
            }
        }
        Map<String, Object> result = code("S_OK", "");
        result.put("var", var);
        return result;
    }

    private Map<String, Object> thinkdriveLogin(Map<String, String> query, Map<String, Object> req) throws Exception {
        User user = users.get(String.valueOf(query.get("userId")));
        if (user == null || !md5(user.password).equalsIgnoreCase(String.valueOf(req.get("password")))) {
            return code("FA_LOGIN", "用户名或密码错误");
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        String rmKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user);
        rmKeys.put(sid, rmKey);
        Map<String, Object> session = new LinkedHashMap<String, Object>();
        session.put("sid", sid);
        session.put("rmKey", rmKey);
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        var.put("user", session);
        Map<String, Object> result = code("S_OK", "");
        result.put("var", var);
        return result;
    }

    private Map<String, Object> thinkdrive(HttpExchange exchange, String func, User user, Map<String, Object> req)
            throws Exception {
        if (user == null) {
            return code("SESSION_TIMEOUT", "session timeout");
        }
        Map<String, Object> var = new LinkedHashMap<String, Object>();
        synchronized (user) {
            if ("disk:search".equals(func)) {
                // parentId -2 stands for the root folder
                String parentId = String.valueOf(req.get("parentId"));
                String dirId = "-2".equals(parentId) ? user.rootId : parentId;
                List<Entry> found = new ArrayList<Entry>();
                for (Entry entry : user.entries.values()) {
                    if (entry.parentId.equals(dirId)) {
                        found.add(entry);
                    }
                }
                int pageSize = Math.max(1, Integer.parseInt(String.valueOf(req.getOrDefault("pageSize", "10"))));
                int reqPage = Math.max(1, Integer.parseInt(String.valueOf(req.getOrDefault("reqPage", "1"))));
                List<Object> list = new ArrayList<Object>();
                for (int i = (reqPage - 1) * pageSize; i < found.size() && i < reqPage * pageSize; i++) {
                    Entry entry = found.get(i);
                    Map<String, Object> info = new LinkedHashMap<String, Object>();
                    info.put("appFileId", entry.id);
                    info.put("parentId", entry.parentId);
                    info.put("fileName", entry.name);
                    info.put("fileType", entry.folder ? 1 : 2);
                    info.put("fileSize", entry.folder ? 0L : (long) entry.data.length);
                    info.put("uploadSize", entry.folder ? 0L : (long) entry.data.length);
                    info.put("version", 1L);
                    info.put("usn", "1");
                    info.put("createDate", entry.createTime);
                    list.add(info);
                }
                var.put("recordCount", found.size());
                var.put("resultList", list);
            } else if ("common:download".equals(func)) {
                Entry entry = user.entries.get(firstFileId(req));
                if (entry == null || entry.folder) {
                    return code("FA_FILE_NOT_FOUND", "no file " + firstFileId(req));
                }
                var.put("downloadUrl", base(exchange) + "/file/get?sid=" + sidOf(user) + "&id=" + entry.id);
            } else if ("share:addChain".equals(func)) {
                String id = firstFileId(req);
                if (!user.entries.containsKey(id)) {
                    return code("FA_FILE_NOT_FOUND", "no file " + id);
                }
                String codeText = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                outLinks.put(codeText, new Object[] {user, id});
                Map<String, Object> chain = new LinkedHashMap<String, Object>();
                chain.put("chainUrl", base(exchange) + "/out/" + codeText);
                List<Object> chains = new ArrayList<Object>();
                chains.add(chain);
                var.put("chailInfos", chains);
            } else if ("common:attachUpload".equals(func)) {
                String dirId = String.valueOf(req.get("parentId"));
                Entry dir = user.entries.get(dirId);
                if (!user.rootId.equals(dirId) && (dir == null || !dir.folder)) {
                    return code("FA_DIR_NOT_FOUND", "no folder " + dirId);
                }
                add(user, dirId, String.valueOf(req.get("fileName")), false, fetch(String.valueOf(req.get("fileUrl"))));
            } else {
                return code("FA_UNKNOWN_FUNC", "unknown func " + func);
            }
        }
        Map<String, Object> result = code("S_OK", "");
        result.put("var", var);
        return result;
    }

    private static String firstFileId(Map<String, Object> req) {
        Object list = req.get("fileIdList");
        if (list instanceof List && !((List<?>) list).isEmpty()) {
            return String.valueOf(((Map<?, ?>) ((List<?>) list).get(0)).get("appFileId"));
        }
        return null;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** One page of the entries, folders first; totalSize counts them all. */
    private static void page(Map<String, Object> var, List<Entry> found, Map<String, Object> req) {
        List<Entry> sorted = new ArrayList<Entry>();
        int folders = 0;
        for (Entry entry : found) {
            if (entry.folder) {
                sorted.add(folders++, entry);
            } else {
                sorted.add(entry);
            }
        }
        int pageSize = Math.max(1, Integer.parseInt(String.valueOf(req.getOrDefault("pageSize", "10"))));
        int toPage = Math.max(1, Integer.parseInt(String.valueOf(req.getOrDefault("toPage", "1"))));
        List<Object> files = new ArrayList<Object>();
        for (int i = (toPage - 1) * pageSize; i < sorted.size() && i < toPage * pageSize; i++) {
            Entry entry = sorted.get(i);
            Map<String, Object> file = new LinkedHashMap<String, Object>();
            file.put("type", entry.folder ? "directory" : "file");
            file.put("id", entry.id);
            file.put("name", entry.name);
            file.put("createTime", entry.createTime);
            if (!entry.folder) {
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("fileSize", (long) entry.data.length);
                file.put("file", info);
            }
            files.add(file);
        }
        var.put("directoryCount", folders);
        var.put("fileCount", sorted.size() - folders);
        var.put("totalSize", sorted.size());
        var.put("files", files);
    }

    private String sidOf(User user) {
        for (Map.Entry<String, User> session : sessions.entrySet()) {
            if (session.getValue() == user) {
                return session.getKey();
            }
        }
        return "";
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException(url + " -> " + connection.getResponseCode());
            }
            return Http.read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static void serve(HttpExchange exchange, Entry entry) throws IOException {
        if (entry == null || entry.folder) {
            Http.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + entry.id + "\"");
            Http.send(exchange, 200, "application/octet-stream", entry.data);
        }
    }

    private static String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }

    private static Map<String, Object> code(String code, String summary) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("code", code);
        result.put("summary", summary);
        return result;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&") : null;
    }

    /** The clients' XML bodies: <object>, <array>, <string> and <int> elements, named by "name". */
    static final class XmlObject {

        static Map<String, Object> parse(byte[] body) throws Exception {
            if (body.length == 0) {
                return new LinkedHashMap<String, Object>();
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getDocumentElement();
            Object value = value(root);
            @SuppressWarnings("unchecked")
            Map<String, Object> map = value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
            return map;
        }

        private static Object value(Element element) {
            String tag = element.getTagName();
            if ("object".equals(tag) || "array".equals(tag)) {
                Map<String, Object> object = new LinkedHashMap<String, Object>();
                List<Object> array = new ArrayList<Object>();
                NodeList nodes = element.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node instanceof Element) {
                        Element child = (Element) node;
                        object.put(child.getAttribute("name"), value(child));
                        array.add(value(child));
                    }
                }
                return "object".equals(tag) ? object : array;
            }
            return element.getTextContent();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8060;
        DriveServer server = null;
        String lastUser = null;
        List<String[]> later = new ArrayList<String[]>();
        for (int i = 0; i < args.length - 1; i += 2) {
            later.add(new String[] {args[i], args[i + 1]});
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        server = new DriveServer(port);
        for (String[] arg : later) {
            if ("--user".equals(arg[0])) {
                int colon = arg[1].indexOf(':');
                lastUser = arg[1].substring(0, colon);
                server.addUser(lastUser, arg[1].substring(colon + 1));
            } else if ("--load".equals(arg[0]) && lastUser != null) {
                server.load(lastUser, server.rootId(lastUser), new File(arg[1]));
            }
        }
        server.start();
        System.out.println("drive server on 127.0.0.1:" + server.getPort());
    }
}
