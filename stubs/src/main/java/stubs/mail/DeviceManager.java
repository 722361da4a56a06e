/*
 * Stand-in for the mail server's device management ("webmail/service/user", func
 * app:userDeviceManage), which can't be had here; the mail server stand-in serves it for its
 * sessions. It keeps the devices each user's app reports (the JSON body the app posts) and the
 * users whose devices are to be wiped: their next report is answered with a "var", which tells
 * the app to remove the accounts.
 */
package stubs.mail;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {

    private final Map<String, List<String>> reports = new ConcurrentHashMap<String, List<String>>();
    private final Set<String> wipe = ConcurrentHashMap.newKeySet();

    /** The reports the user's devices sent, oldest first. */
    public List<String> reportsOf(String email) {
        List<String> list = reports.get(email.toLowerCase());
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** Has the user's devices wiped at their next report. */
    public void wipe(String email) {
        wipe.add(email.toLowerCase());
    }

    /** Answers the request when it is a device report; the user is the session's, or null. */
    boolean serve(HttpExchange exchange, String func, String user, byte[] body) throws Exception {
        if (!exchange.getRequestURI().getPath().endsWith("/webmail/service/user")
                || !"app:userDeviceManage".equals(func)) {
            return false;
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (user == null) {
            reply.put("code", "FA_INVALID_SESSION");
        } else {
            reports.computeIfAbsent(user, k -> new ArrayList<String>()).add(new String(body, "UTF-8"));
            reply.put("code", "S_OK");
            if (wipe.remove(user)) {
                reply.put("var", "wipe");
            }
        }
        Http.sendJson(exchange, reply);
        return true;
    }
}
