/*
 * Stand-in for the app's upgrade server, which can't be had here. It knows one release, the one
 * it is started with (version number, name, description and upgrade level), and answers the
 * app's checks at /AppClientUpgrade/upgradeCheck.do: a JSON body naming the product and the
 * installed version gets {"code":"S_OK","var":{"url":...,"latestVersionNo":...,
 * "latestVersionName":...,"desc":...,"upgradeLevel":...}}, where url is the release's download
 * at /AppClientUpgrade/download.do; a body without a product gets an error code and summary.
 * It listens on this machine only.
 *
 *   java -cp stubs/target/classes stubs.upgrade.UpgradeServer --port 8090 --version 2 --name 2.0 [--desc TEXT] [--level 1]
 */
package stubs.upgrade;

import com.sun.net.httpserver.HttpExchange;

import stubs.mail.Http;
import stubs.mail.LoopbackServer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpgradeServer extends LoopbackServer {

    private static final Pattern PRODUCT = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"");

    private final int versionNo;
    private final String versionName;
    private final String desc;
    private final int level;

    /** A server on this machine's loopback address that knows the release given; port 0 picks a free one. */
    public UpgradeServer(int port, int versionNo, String versionName, String desc, int level) throws IOException {
        super(port);
        this.versionNo = versionNo;
        this.versionName = versionName;
        this.desc = desc;
        this.level = level;
        http.createContext("/AppClientUpgrade/upgradeCheck.do", this::check);
        http.createContext("/AppClientUpgrade/download.do", this::download);
    }

    private void check(HttpExchange exchange) throws IOException {
        Matcher product = PRODUCT.matcher(new String(Http.read(exchange.getRequestBody()), "UTF-8"));
        String reply;
        if (!"POST".equals(exchange.getRequestMethod()) || !product.find() || product.group(1).isEmpty()) {
            reply = "{\"code\":\"FA_INVALID_PARAMETER\",\"summary\":\"no product\"}";
        } else {
            String url = "http://127.0.0.1:" + getPort() + "/AppClientUpgrade/download.do?productId="
                    + product.group(1) + "&version=" + versionNo;
            reply = "{\"code\":\"S_OK\",\"var\":{\"url\":" + quote(url) + ",\"latestVersionNo\":" + versionNo
                    + ",\"latestVersionName\":" + quote(versionName) + ",\"desc\":" + quote(desc)
                    + ",\"upgradeLevel\":" + level + "}}";
        }
        Http.send(exchange, 200, "application/json; charset=utf-8", reply.getBytes("UTF-8"));
    }

    /** The release's package: here a file that names it. */
    private void download(HttpExchange exchange) throws IOException {
        Http.send(exchange, 200, "application/vnd.android.package-archive",
                ("release " + versionName + " (" + versionNo + ")\n").getBytes("UTF-8"));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = 8090;
        int version = 1;
        String name = "1.0";
        String desc = "";
        int level = 1;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--version": version = Integer.parseInt(args[i + 1]); break;
                case "--name": name = args[i + 1]; break;
                case "--desc": desc = args[i + 1]; break;
                case "--level": level = Integer.parseInt(args[i + 1]); break;
                default: throw new IllegalArgumentException(args[i]);
            }
        }
        UpgradeServer server = new UpgradeServer(port, version, name, desc, level);
        server.start();
        System.out.println("upgrade server on 127.0.0.1:" + server.getPort() + ", release " + name + " (" + version + ")");
    }
}
