/*
 * Part of the mail server stand-in (see MailServer), and shared by the other replacement HTTP
 * servers: an HTTP server on this machine's loopback address, with the start, stop and port
 * that their callers use. Each server adds its own handlers to http.
 */
package stubs.mail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public abstract class LoopbackServer {

    protected final HttpServer http;

    /** A server on this machine's loopback address; port 0 picks a free one. */
    protected LoopbackServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    }

    /** A server on another one's port: it adds its handlers to that server's, which starts and stops them. */
    protected LoopbackServer(LoopbackServer host) {
        http = host.http;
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
}
