/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the firmware upload of the aircraft (TCP 18890). After an accepted 804 it
 * listens for one phone connection, takes the raw file until the phone closes (or 30 s pass), and
 * checks it against the size and MD5 the 804 announced. What it got is kept (received*) and the
 * outcome is handed back to CameraCommands, which answers the phone. */
package device;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FirmwareUpload {
    private static final int TIMEOUT_MS = 30000;

    /** Told when an upload has ended: the firmware type and whether it arrived whole. */
    public interface Done {
        void uploaded(int type, boolean ok);
    }

    private final String host;
    private final int port;
    private ServerSocket server;
    /** The last firmware received: type (1 aircraft, 2 camera, 3 gimbal), bytes, MD5, and whether it matched. */
    public volatile int receivedType;
    public volatile long receivedBytes;
    public volatile String receivedMd5;
    public volatile boolean receivedOk;
    /** Uploads finished so far (whole or not). */
    public volatile int uploads;

    public FirmwareUpload(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Opens the port for one upload; false while another upload is still open or the port is taken. */
    public synchronized boolean receive(int type, long size, String md5, Done done) {
        if (server != null) {
            return false;
        }
        ServerSocket listening = null;
        try {
            listening = new ServerSocket();
            listening.setReuseAddress(true);
            listening.bind(new InetSocketAddress(InetAddress.getByName(host), port));
            listening.setSoTimeout(TIMEOUT_MS);
        } catch (IOException e) {
            System.err.println("device: firmware upload: " + e);
            try {
                if (listening != null) {
                    listening.close();
                }
            } catch (IOException ignored) {
            }
            return false;
        }
        ServerSocket open = listening;
        server = open;
        Thread thread = new Thread(() -> {
            boolean ok = false;
            try (ServerSocket s = open; Socket phone = s.accept()) {
                phone.setSoTimeout(TIMEOUT_MS);
                MessageDigest digest = MessageDigest.getInstance("MD5");
                InputStream in = phone.getInputStream();
                byte[] buffer = new byte[16384];
                long count = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                    count += n;
                }
                String hex = hex(digest.digest());
                receivedType = type;
                receivedBytes = count;
                receivedMd5 = hex;
                ok = count == size && (md5 == null || md5.equalsIgnoreCase(hex));
                receivedOk = ok;
            } catch (IOException | NoSuchAlgorithmException e) {
                System.err.println("device: firmware upload: " + e);
            } finally {
                synchronized (this) {
                    server = null;
                }
                uploads++;
                done.uploaded(type, ok);
            }
        }, "device-firmware");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
