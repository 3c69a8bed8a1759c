/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the mimo camera's SD card. It lives in a folder here (-Ddevice.mimo.card, else a new temporary
 * folder); the camera sees it as /mnt/extsd/, photos go to /mnt/extsd/DCIM_100MDA/<time>.JPG as
 * small real JPEGs made with the JDK. Its files are served over HTTP from the card's root (the app's
 * AppPaths.MEDIA_BASE): GET /DCIM_100MDA/<time>.JPG. */
package device;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class MimoCard implements Closeable {
    /** Where the camera mounts the card. */
    public static final String MOUNT = "/mnt/extsd/";
    public static final String FOLDER = "DCIM_100MDA";
    public final Path root;
    /** Whether the card is in (-Ddevice.mimo.sdCard=false: no card): without it nothing is shot. */
    public volatile boolean inserted = !"false".equals(System.getProperty("device.mimo.sdCard"));
    /** The camera paths of the files written, oldest first. */
    public final List<String> files = Collections.synchronizedList(new ArrayList<>());
    /** The paths asked for over HTTP, oldest first. */
    public final List<String> served = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public MimoCard() {
        try {
            String dir = System.getProperty("device.mimo.card");
            root = dir != null ? Paths.get(dir) : Files.createTempDirectory("mimo-card");
            Files.createDirectories(root.resolve(FOLDER));
        } catch (IOException e) {
            throw new IllegalStateException("no card folder", e);
        }
    }

    /** The HTTP port (-Ddevice.mimo.httpPort, else 80 as the app's MEDIA_BASE has it; 0 = any free one, set on start). */
    public int port = Integer.getInteger("device.mimo.httpPort", 80);

    public void start(String host) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            served.add(path);
            Path file = root.resolve(path.substring(1)).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            if (found && path.toUpperCase().endsWith(".JPG")) {
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            }
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Writes a photo named stamp (yyyyMMddHHmmss, moved on a second while taken); returns its camera path. */
    public synchronized String takePhoto(MimoCamera camera) throws IOException {
        String name;
        int plus = 0;
        do {
            name = camera.stamp(plus++) + ".JPG";
        } while (Files.exists(root.resolve(FOLDER).resolve(name)));
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 90, 140));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        g.drawString(name, 20, 90);
        g.dispose();
        ImageIO.write(image, "jpg", root.resolve(FOLDER).resolve(name).toFile());
        String path = MOUNT + FOLDER + "/" + name;
        files.add(path);
        return path;
    }

    /** Notes a finished video (the frames themselves are not kept); returns its camera path. */
    public String addVideo(String stamp) {
        String path = MOUNT + FOLDER + "/" + stamp + ".MP4";
        files.add(path);
        return path;
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }
}
