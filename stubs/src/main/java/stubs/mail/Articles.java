/*
 * Part of the mail server stand-in (see MailServer): the subscription service's article pages
 * that subscription mail links to. It keeps the .html files of the "articles" folder next to the
 * delivered .eml files and serves each at /rss/<file name>, for GET and POST alike.
 */
package stubs.mail;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Articles {

    private final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();

    /** Keeps the .html files of the folder's "articles" folder, when it has one. */
    void load(File emlFolder) throws IOException {
        File[] files = new File(emlFolder, "articles").listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(".html")) {
                pages.put(file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
    }

    /** Answers a request for /rss/<name>; false when the request is not for an article. */
    boolean serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/rss/")) {
            return false;
        }
        byte[] page = pages.get(path.substring("/rss/".length()));
        if (page == null) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return true;
        }
        Http.send(exchange, 200, "text/html; charset=utf-8", page);
        return true;
    }
}
