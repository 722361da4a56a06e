/*
 * Stand-in for the passport ("UMC") sign-in service of the login SDK, which is not rebuilt
 * here. It keeps the phone numbers and passwords registered with it, texts verification codes
 * by keeping them for the number (codeFor reads what the phone would receive), and signs a user
 * in: the SDK encrypts its nonce and credential with the server's RSA key, both sides derive the
 * same session key, and the token made with it can be checked with userFor. Requests are JSON
 * objects posted to <address>/<operation>; replies carry "resultcode" ("000" for success) and
 * "desc". It also keeps the tokens it hands out (artifacts, sign-ins by number, the codes of its
 * authorisation page) for the user they name, and the QR codes of web logins that a phone scans
 * and confirms. The authorisation page (<address>/.../authorize) is a sign-in form that sends the
 * browser back to the client's redirect address with the code. It listens on this machine only.
 */
package stubs.umc;

import com.sun.net.httpserver.HttpExchange;

import stubs.mail.Http;
import stubs.mail.LoopbackServer;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignInServer extends LoopbackServer {

    private static final long CODE_MILLIS = 5 * 60000;
    private static final long KS_MILLIS = 30L * 24 * 3600000;
    private static final Pattern FIELD = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|true|false|-?[0-9]+)");

    private static final class User {
        final String passid = UUID.randomUUID().toString().replace("-", "");
        String password;
        String ks;

        User(String password) {
            this.password = password;
        }
    }

    private static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private final Map<String, Code> codes = new ConcurrentHashMap<String, Code>();
    private final Map<String, String> keyTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String[]> qrCodes = new ConcurrentHashMap<String, String[]>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keys;

    public SignInServer(int port) throws Exception {
        super(port);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        http.createContext("/", this::handle);
    }

    /** Registers a number with its password, as a register request with a right code does. */
    public void addUser(String phone, String password) {
        users.put(phone, new User(password));
    }

    /** The code last texted to the number, or null. */
    public String codeFor(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.code;
    }

    public boolean isRegistered(String phone) {
        return users.containsKey(phone);
    }

    /** A QR code that a web login shows for the app; it waits to be scanned and confirmed. */
    public String newQrCode(String appId) {
        String qrCode = UUID.randomUUID().toString().replace("-", "");
        qrCodes.put(qrCode, new String[] { appId, String.valueOf(System.currentTimeMillis() + CODE_MILLIS), "waiting" });
        return qrCode;
    }

    /** "waiting", "scanned", "agreed" or "refused"; null for a code it did not make. */
    public String qrCodeState(String qrCode) {
        String[] qr = qrCodes.get(qrCode);
        return qr == null ? null : qr[2];
    }

    /** The number signed in with the session token, or null when the token is not one it made. */
    public String userFor(String passid, String token, String nonce, String timestamp) {
        for (Map.Entry<String, User> entry : users.entrySet()) {
            User user = entry.getValue();
            if (user.passid.equals(passid) && user.ks != null) {
                try {
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(new SecretKeySpec(user.ks.getBytes("UTF-8"), "HmacSHA256"));
                    String expected = Base64.getEncoder().encodeToString(
                            mac.doFinal((passid + nonce + timestamp).getBytes("UTF-8")));
                    return expected.equals(token) ? entry.getKey() : null;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/authorize")) {
            authorize(exchange);
            return;
        }
        Map<String, String> reply;
        try {
            Map<String, String> body = parse(new String(Http.read(exchange.getRequestBody()), "UTF-8"));
            reply = dispatch(exchange.getRequestURI().getPath().replaceAll(".*/", ""), body);
        } catch (Exception e) {
            reply = code("999", String.valueOf(e));
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> entry : reply.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":\"")
                    .append(entry.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        Http.send(exchange, 200, "application/json; charset=utf-8", json.append('}').toString().getBytes("UTF-8"));
    }

    private Map<String, String> dispatch(String operation, Map<String, String> body) throws Exception {
        String phone = body.get("phonenumber");
        if ("smscode".equals(operation)) {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, new Code(code, System.currentTimeMillis() + CODE_MILLIS));
            System.out.println("sms to " + phone + ": " + code);
            return code("000", "sent");
        } else if ("register".equals(operation)) {
            if (users.containsKey(phone)) {
                return code("201", "already registered");
            }
            Map<String, String> check = checkCode(phone, body.get("smscode"));
            if (check != null) {
                return check;
            }
            User user = new User(body.get("password"));
            users.put(phone, user);
            Map<String, String> reply = code("000", "registered");
            reply.put("passid", user.passid);
            return reply;
        } else if ("modifypassword".equals(operation)) {
            User user = users.get(phone);
            if (user == null) {
                return code("206", "no such user");
            }
            Map<String, String> check = checkCode(phone, body.get("smscode"));
            if (check != null) {
                return check;
            }
            String password = body.get("newpassword");
            if (password == null || password.length() < 6 || password.length() > 16) {
                return code("105", "bad password format");
            }
            if (password.equals(user.password)) {
                return code("110", "same as the old password");
            }
            user.password = password;
            return code("000", "changed");
        } else if ("pubkey".equals(operation)) {
            String keyToken = UUID.randomUUID().toString().replace("-", "");
            keyTokens.put(keyToken, body.get("account"));
            Map<String, String> reply = code("000", "ok");
            reply.put("publickey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            reply.put("keytoken", keyToken);
            reply.put("account", body.get("account"));
            return reply;
        } else if ("ks".equals(operation)) {
            return sessionKey(body);
        } else if ("login".equals(operation) || "artifact".equals(operation)) {
            User user = users.get(phone);
            if (user == null) {
                return code("206", "no such user");
            }
            if (!String.valueOf(body.get("password")).equals(user.password)) {
                return code("210", "wrong password");
            }
            Map<String, String> reply = code("000", "ok");
            reply.put("passid", user.passid);
            reply.put("mobilenumber", phone);
            reply.put("uid", user.passid);
            reply.put("userid", phone);
            if ("artifact".equals(operation)) {
                reply.put("artifact", newToken(phone));
            }
            return reply;
        } else if ("loginandregister".equals(operation)) {
            // a number signed in this way is registered without a password of its own
            boolean known = users.containsKey(phone);
            if (!known) {
                users.put(phone, new User(null));
            }
            Map<String, String> reply = code("000", "ok");
            reply.put("passid", users.get(phone).passid);
            reply.put("mobilenumber", phone);
            reply.put("uid", users.get(phone).passid);
            reply.put("artifact", newToken(phone));
            reply.put("userstat", known ? "0" : "1");
            return reply;
        } else if ("userinfo".equals(operation) || "verifytoken".equals(operation)) {
            String holder = body.get("token") == null ? null : tokens.get(body.get("token"));
            if (holder == null) {
                return code("301", "unknown token");
            }
            Map<String, String> reply = code("000", "ok");
            reply.put("passid", users.get(holder).passid);
            reply.put("mobilenumber", holder);
            reply.put("uid", users.get(holder).passid);
            reply.put("flag", users.get(holder).password != null ? "1" : "0");
            return reply;
        } else if ("qrcodeverify".equals(operation) || "qrcodeconfirm".equals(operation)) {
            String[] qr = qrCodes.get(String.valueOf(body.get("qrcode")));
            boolean verify = "qrcodeverify".equals(operation);
            if (qr == null || !qr[0].equals(body.get("appid")) || Long.parseLong(qr[1]) < System.currentTimeMillis()
                    || !(verify ? "waiting" : "scanned").equals(qr[2])) {
                return code("302", "unknown or expired qr code");
            }
            qr[2] = verify ? "scanned" : "true".equals(body.get("agreed")) ? "agreed" : "refused";
            return code("000", qr[2]);
        }
        return code("404", "unknown operation " + operation);
    }

    private String newToken(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    /**
     * The authorisation page: a form asking for number and password, posted back to itself; a
     * right one sends the browser to the redirect address with a new code for the user.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange.getRequestURI().getRawQuery());
        Map<String, String> posted = Http.query(new String(Http.read(exchange.getRequestBody()), "UTF-8"));
        User user = users.get(String.valueOf(posted.get("phonenumber")));
        if (user != null && String.valueOf(posted.get("password")).equals(user.password)) {
            exchange.getResponseHeaders().set("Location", query.get("redirectUri") + "?authCode="
                    + newToken(posted.get("phonenumber")) + "&relayState=" + query.get("clientState"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        byte[] page = ("<html><body>" + (posted.isEmpty() ? "" : "<p>Wrong number or password</p>")
                + "<form method=\"post\"><input name=\"phonenumber\"><input name=\"password\" type=\"password\">"
                + "<input type=\"submit\"></form></body></html>").getBytes("UTF-8");
        Http.send(exchange, 200, "text/html; charset=utf-8", page);
    }

    private Map<String, String> checkCode(String phone, String given) {
        Code code = codes.get(phone);
        if (code == null || !code.code.equals(given)) {
            return code("104", "wrong verification code");
        }
        if (code.expires < System.currentTimeMillis()) {
            return code("103", "verification code expired");
        }
        codes.remove(phone);
        return null;
    }

    private Map<String, String> sessionKey(Map<String, String> body) throws Exception {
        String phone = keyTokens.remove(body.get("keytoken"));
        if (phone == null || !phone.equals(body.get("account"))) {
            return code("802", "unknown key token");
        }
        String cnonce = decrypt(body.get("cnonce"));
        String credential = decrypt(body.get("credential"));
        User user = users.get(phone);
        if (user == null) {
            return code("206", "no such user");
        }
        if (credential.startsWith("1:")) {
            if (!credential.substring(2).equals(user.password)) {
                return code("210", "wrong password");
            }
        } else {
            Map<String, String> check = checkCode(phone, credential.substring(2));
            if (check != null) {
                return check;
            }
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        user.ks = md5Hex(user.passid + cnonce + nonce + body.get("timestamp"));
        Map<String, String> reply = code("000", "ok");
        reply.put("passid", user.passid);
        reply.put("mobilenumber", phone);
        reply.put("emailaddress", phone + "@139.com");
        reply.put("hashtype", "1");
        reply.put("nonce", nonce);
        reply.put("expiretime", String.valueOf(System.currentTimeMillis() + KS_MILLIS));
        return reply;
    }

    private String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Map<String, String> code(String code, String desc) {
        Map<String, String> reply = new LinkedHashMap<String, String>();
        reply.put("resultcode", code);
        reply.put("desc", desc);
        return reply;
    }

    /** The fields of a flat JSON object, as strings. */
    static Map<String, String> parse(String json) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            fields.put(unescape(m.group(1)), m.group(3) != null ? unescape(m.group(3)) : m.group(2));
        }
        return fields;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                if (next == 'u') {
                    out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
