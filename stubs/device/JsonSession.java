/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the TCP JSON session (port 7878). Framing as the app's SocketClient expects it: bare JSON objects
 * back to back, no delimiter; each object the device sends goes out in one write and carries an
 * integer msg_id. Incoming objects are split by bracket counting (strings respected) and handed to
 * the Handler registered for their msg_id; each group of commands registers its handlers from its
 * own file (SessionCommands: the session start). A msg_id with no handler is logged and gets no
 * reply. Several phones may hold a session at once; push() reaches all of them. */
package device;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class JsonSession implements Closeable {

    /** Answers one message; reply through from.send(...) or reach every phone with push(...). */
    public interface Handler {
        void handle(Map<String, Object> message, Client from) throws IOException;
    }

    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /** Every message received, oldest first (the last 500), for the console and for tests. */
    private final List<Map<String, Object>> received = new ArrayList<>();
    private ServerSocket server;
    private volatile boolean running;

    /** Sets (or replaces) the handler of one msg_id. */
    public void register(int msgId, Handler handler) {
        handlers.put(msgId, handler);
    }

    public void start(String host, int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        running = true;
        Thread accept = new Thread(() -> {
            while (running) {
                try {
                    Client client = new Client(server.accept());
                    clients.add(client);
                    DeviceStandIn.tell("json: session opened by " + client.socket.getRemoteSocketAddress());
                    client.start();
                } catch (IOException e) {
                    if (running) {
                        System.err.println("device: json accept: " + e);
                    }
                }
            }
        }, "device-json-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Sends a device-initiated message (a push) to every connected phone. */
    public void push(Map<String, Object> message) {
        for (Client client : clients) {
            client.send(message);
        }
    }

    public int clientCount() {
        return clients.size();
    }

    /** The messages received with this msg_id, oldest first. */
    public List<Map<String, Object>> received(int msgId) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (received) {
            for (Map<String, Object> m : received) {
                if (Json.intValue(m.get("msg_id"), -1) == msgId) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    @Override
    public void close() {
        running = false;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Client client : clients) {
            client.close();
        }
    }

    private void dispatch(Map<String, Object> message, Client from) throws IOException {
        synchronized (received) {
            received.add(message);
            if (received.size() > 500) {
                received.remove(0);
            }
        }
        int msgId = Json.intValue(message.get("msg_id"), -1);
        Handler handler = handlers.get(msgId);
        if (handler == null) {
            System.err.println("device: json: no handler for " + Json.write(message));
            return;
        }
        handler.handle(message, from);
    }

    /** One phone's connection. */
    public class Client extends Thread {
        private final Socket socket;
        private final OutputStream out;
        /** The token this session was given by 257 (0 before it and after 258). */
        public volatile int token;

        Client(Socket socket) throws IOException {
            super("device-json-client");
            setDaemon(true);
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** Writes one object in one write, as the app's reader needs. */
        public void send(Map<String, Object> message) {
            byte[] bytes = Json.write(message).getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                try {
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        @Override
        public void run() {
            StringBuilder pending = new StringBuilder();
            byte[] buffer = new byte[4096];
            try {
                InputStream in = socket.getInputStream();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    pending.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                    int length;
                    while ((length = nextObject(pending)) > 0) {
                        String text = pending.substring(0, length).trim();
                        pending.delete(0, length);
                        Object parsed;
                        try {
                            parsed = Json.parse(text);
                        } catch (IllegalArgumentException e) {
                            System.err.println("device: json: dropped " + e.getMessage());
                            continue;
                        }
                        if (parsed instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> message = (Map<String, Object>) parsed;
                            dispatch(message, this);
                        }
                    }
                }
            } catch (SocketException e) {
                // closed by either side
            } catch (IOException e) {
                System.err.println("device: json client: " + e);
            } finally {
                close();
            }
        }

        /** Skips anything before the next '{' and returns the length up to the end of that object. */
        private int nextObject(StringBuilder pending) {
            int start = pending.indexOf("{");
            if (start < 0) {
                pending.setLength(0);
                return -1;
            }
            pending.delete(0, start);
            return Json.objectLength(pending);
        }

        public void close() {
            if (clients.remove(this)) {
                DeviceStandIn.tell("json: session with " + socket.getRemoteSocketAddress() + " closed");
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
