/*
 * Stand-in for the push gateway that the app's push SDK (cn.evledex.pns) keeps a TCP session
 * with. Frames are a big-endian u16 total length, a u16 command and (except the heartbeat pair)
 * a u32 sequence number, then the body. It lets in the apps registered with it (id and key, 12
 * bytes each, as hex), gives each new device an id and keeps the addresses bound to it, answers
 * heartbeats, and pushes a message (command 3) to the devices an address is bound to, counting
 * their receipts. It listens on this machine only. Started on its own it reads commands from the
 * console: "push <address> <msgId> <text...>", "drop" (closes every session) and "devices".
 */
package stubs.pns;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServer {

    static final int HEARTBEAT = 2;
    static final int PUSH = 3;
    static final int AUTH = 4;
    static final int BIND = 6;
    static final int UNBIND = 7;
    static final int HEARTBEAT_RESP = 0x7002;
    static final int RECEIPT = 0x7003;
    static final int AUTH_RESP = 0x7004;
    static final int BIND_RESP = 0x7006;
    static final int UNBIND_RESP = 0x7007;
    static final int VERSION = 2;
    static final int MAX_LEN = 5120;

    /** A device known to the server: its app, the addresses bound to it and its session, if any. */
    static final class Device {
        final String id;
        final String appId;
        final Set<String> uids = new LinkedHashSet<String>();
        volatile Session session;

        Device(String id, String appId) {
            this.id = id;
            this.appId = appId;
        }
    }

    private final ServerSocket listener;
    private final Map<String, String> apps = new ConcurrentHashMap<String, String>();
    private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
    private final Map<String, AtomicInteger> receipts = new ConcurrentHashMap<String, AtomicInteger>();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger sequence = new AtomicInteger();
    private final AtomicInteger logins = new AtomicInteger();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean running;

    public PushServer(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Lets the app with this id (24 hex digits) and key sign in. */
    public void addApp(String appId, String appKey) {
        apps.put(appId.toLowerCase(), appKey.toLowerCase());
    }

    public void start() {
        running = true;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Session session = new Session(listener.accept());
                        sessions.add(session);
                        Thread reader = new Thread(session, "pns-session");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "pns-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        running = false;
        try {
            listener.close();
        } catch (IOException e) {
            // already closed
        }
        dropConnections();
    }

    /** Closes every open session, as a gateway restart or a network drop would. */
    public void dropConnections() {
        for (Session session : sessions) {
            session.close();
        }
    }

    /** Successful sign-ins so far. */
    public int logins() {
        return logins.get();
    }

    public int heartbeats() {
        return heartbeats.get();
    }

    /** Sessions open now. */
    public int sessions() {
        return sessions.size();
    }

    /** Whether the address is bound to a device. */
    public boolean isBound(String uid) {
        for (Device device : devices.values()) {
            synchronized (device.uids) {
                if (device.uids.contains(uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many receipts came back for the message id. */
    public int receipts(String msgId) {
        AtomicInteger count = receipts.get(msgId);
        return count == null ? 0 : count.get();
    }

    /**
     * Sends the message to every signed-in device the address is bound to; returns how many it
     * went to.
     */
    public int push(String uid, String msgId, String topic, String text) throws IOException {
        int sent = 0;
        for (Device device : devices.values()) {
            Session session = device.session;
            boolean bound;
            synchronized (device.uids) {
                bound = device.uids.contains(uid);
            }
            if (session != null && bound) {
                session.send(pushFrame(device.appId, uid, msgId, topic, text));
                sent++;
            }
        }
        return sent;
    }

    private byte[] pushFrame(String appId, String uid, String msgId, String topic, String text) {
        byte[] id = msgId.getBytes(StandardCharsets.UTF_8);
        byte[] to = uid.getBytes(StandardCharsets.UTF_8);
        byte[] subject = topic.getBytes(StandardCharsets.UTF_8);
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        if (id.length > 127 || to.length > 127) {
            throw new IllegalArgumentException("message id and address take at most 127 bytes");
        }
        Frame frame = new Frame(PUSH, 8 + 1 + 12 + 1 + id.length + 1 + to.length + 2 + 2 + subject.length
                + body.length + 4);
        frame.u8(2).bytes(hex(appId)).u8(id.length).bytes(id).u8(to.length).bytes(to).u16(0)
                .u16(subject.length).bytes(subject).bytes(body).u32(VERSION);
        return frame.done();
    }

    /** A frame being written: header first, then the body fields in order. */
    private final class Frame {
        final byte[] data;
        int pos;

        Frame(int cmd, int length) {
            if (length >= MAX_LEN) {
                throw new IllegalArgumentException("frame too long: " + length);
            }
            data = new byte[length];
            u16(length).u16(cmd).u32(sequence.incrementAndGet());
        }

        Frame u8(int value) {
            data[pos++] = (byte) value;
            return this;
        }

        Frame u16(int value) {
            return u8(value >> 8).u8(value);
        }

        Frame u32(int value) {
            return u16(value >> 16).u16(value);
        }

        Frame bytes(byte[] value) {
            System.arraycopy(value, 0, data, pos, value.length);
            pos += value.length;
            return this;
        }

        byte[] done() {
            return data;
        }
    }

    /** One device's connection: reads its frames and answers them. */
    private final class Session implements Runnable {
        final Socket socket;
        final OutputStream out;
        Device device;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int length = in.readUnsignedShort();
                    if (length < 4 || length >= MAX_LEN) {
                        break;
                    }
                    byte[] data = new byte[length];
                    data[0] = (byte) (length >> 8);
                    data[1] = (byte) length;
                    in.readFully(data, 2, length - 2);
                    handle(data);
                }
            } catch (IOException e) {
                // the device went away or the session was dropped
            } finally {
                close();
            }
        }

        void handle(byte[] data) throws IOException {
            int cmd = u16(data, 2);
            if (cmd == HEARTBEAT) {
                heartbeats.incrementAndGet();
                send(new byte[] {0, 4, (byte) (HEARTBEAT_RESP >> 8), (byte) HEARTBEAT_RESP});
            } else if (cmd == AUTH) {
                signIn(data);
            } else if (cmd == BIND || cmd == UNBIND) {
                String appId = hex(data, 8, 12);
                int uidLength = u16(data, 20);
                String text = new String(data, 22, uidLength, StandardCharsets.UTF_8);
                boolean ok = device != null && device.appId.equals(appId);
                if (ok) {
                    synchronized (device.uids) {
                        for (String uid : text.trim().split("\\s+")) {
                            if (uid.length() == 0) {
                                continue;
                            }
                            if (cmd == BIND) {
                                device.uids.add(uid);
                            } else {
                                device.uids.remove(uid);
                            }
                        }
                    }
                }
                send(new Frame(cmd == BIND ? BIND_RESP : UNBIND_RESP, 25).bytes(hex(appId)).u8(ok ? 1 : 0)
                        .u32(VERSION).done());
            } else if (cmd == RECEIPT && device != null) {
                String msgId = new String(data, 20, data.length - 24, StandardCharsets.UTF_8);
                receipts.computeIfAbsent(msgId, k -> new AtomicInteger()).incrementAndGet();
            }
        }

        /** platform, appId, appKey, deviceId (zeros the first time), package, IMSI, version. */
        void signIn(byte[] data) throws IOException {
            String appId = hex(data, 9, 12);
            String appKey = hex(data, 21, 12);
            String deviceId = hex(data, 33, 12);
            if (!appKey.equals(apps.get(appId))) {
                send(new Frame(AUTH_RESP, 25).u8(3).bytes(hex(appId)).u32(VERSION).done());
                return;
            }
            Device known = devices.get(deviceId);
            if (known == null || !known.appId.equals(appId)) {
                if (deviceId.equals("000000000000000000000000") || known != null) {
                    byte[] fresh = new byte[12];
                    random.nextBytes(fresh);
                    deviceId = hex(fresh, 0, 12);
                }
                known = new Device(deviceId, appId);
                devices.put(deviceId, known);
            }
            device = known;
            known.session = this;
            logins.incrementAndGet();
            send(new Frame(AUTH_RESP, 37).u8(1).bytes(hex(appId)).bytes(hex(deviceId)).u32(VERSION).done());
        }

        void send(byte[] frame) throws IOException {
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
        }

        void close() {
            sessions.remove(this);
            if (device != null && device.session == this) {
                device.session = null;
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    static int u16(byte[] data, int off) {
        return ((data[off] & 0xff) << 8) | (data[off + 1] & 0xff);
    }

    static String hex(byte[] data, int off, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = off; i < off + length; i++) {
            text.append(String.format("%02x", data[i] & 0xff));
        }
        return text.toString();
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[12];
        for (int i = 0; i < bytes.length && 2 * i + 2 <= text.length(); i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** --port N --app ID:KEY (repeatable); then commands from the console. */
    public static void main(String[] args) throws Exception {
        int port = 7711;
        List<String[]> appList = new ArrayList<String[]>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--app")) {
                appList.add(args[i + 1].split(":", 2));
            }
        }
        PushServer server = new PushServer(port);
        for (String[] app : appList) {
            server.addApp(app[0], app[1]);
        }
        server.start();
        System.out.println("push server on 127.0.0.1:" + server.getPort());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 4);
            if (words[0].equals("push") && words.length == 4) {
                System.out.println("sent to " + server.push(words[1], words[2], "", words[3]) + " device(s)");
            } else if (words[0].equals("drop")) {
                server.dropConnections();
            } else if (words[0].equals("devices")) {
                for (Device device : server.devices.values()) {
                    synchronized (device.uids) {
                        System.out.println(device.id + (device.session != null ? " online " : " offline ")
                                + Arrays.toString(device.uids.toArray()));
                    }
                }
            } else if (words[0].length() > 0) {
                System.out.println("push <address> <msgId> <text...> | drop | devices");
            }
        }
        server.stop();
    }
}
