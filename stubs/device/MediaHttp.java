/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the camera's HTTP file service over the memory card (MediaFiles), -Ddevice.mediaPort (default 8080; the real
 * camera serves on port 80). Whole-file GETs with Content-Length, single byte ranges for the video player:
 *   .../TORDEZO/<card path>          a photo or video    (AppPaths.MEDIA_URL  = mediaUrl())
 *   .../PANORAMA/<dir>/<name>        a panorama's preview or frame (AppPaths.PANORAMA_URL = panoramaUrl())
 *   .../<name>.JPEG                  the thumbnail of photo or video <name> (the app derives it from the
 *                                    media URL: TORDEZO -> THUMB, MP4 -> JPEG, folder cut out)
 *   /<card path>                     any other file on the card (AppPaths.MEDIA_BASE = baseUrl()). */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaHttp implements Closeable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final MediaFiles card;
    private HttpServer server;
    private String base;

    public MediaHttp(MediaFiles card) {
        this.card = card;
    }

    public void start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://" + host + ":" + server.getAddress().getPort();
    }

    /** http://host:port, the card's root. */
    public String baseUrl() {
        return base;
    }

    public String mediaUrl() {
        return base + "/SD0/TORDEZO";
    }

    public String panoramaUrl() {
        return base + "/SD0/PANORAMA";
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            String name = path.substring(path.lastIndexOf('/') + 1);
            File file;
            if (name.endsWith(".JPEG")) {
                file = card.file(MediaFiles.THUMB_DIR + name);
            } else if (path.contains("/TORDEZO/")) {
                file = card.file(path.substring(path.indexOf("/TORDEZO/") + 9));
            } else if (path.contains("/PANORAMA/")) {
                file = card.file(MediaFiles.PANORAMA_DIR + path.substring(path.indexOf("/PANORAMA/") + 10));
            } else {
                file = card.file(path.substring(1));
            }
            if (file == null || !file.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            send(ex, file);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, File file) throws IOException {
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        String lower = file.getName().toLowerCase();
        ex.getResponseHeaders().set("Content-Type", lower.endsWith(".mp4") ? "video/mp4"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[16384];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }
}
