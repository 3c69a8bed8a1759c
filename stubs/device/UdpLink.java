/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the UDP link of the aircraft (port 4648). Control frames come in from the phone's own (ephemeral)
 * port; every 100 ms the aircraft moves one step and sends its status packet back to the address
 * and port the last valid frame came from, as long as frames keep coming (3 s). setLinkUp(false)
 * plays an aircraft out of range: nothing is taken or sent until it is up again. */
package device;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UdpLink implements Closeable {
    private static final long PERIOD_MS = 100;

    private final Drone drone;
    private DatagramSocket socket;
    private ScheduledExecutorService clock;
    private volatile SocketAddress phone;
    private volatile long lastFrameAt;
    private volatile boolean linkUp = true;
    /** Status packets sent so far. */
    public volatile int packetsSent;

    public UdpLink(Drone drone) {
        this.drone = drone;
    }

    public void start(String host, int port) throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        Thread receiver = new Thread(this::receive, "device-udp");
        receiver.setDaemon(true);
        receiver.start();
        clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "device-flight");
            t.setDaemon(true);
            return t;
        });
        clock.scheduleAtFixedRate(this::step, PERIOD_MS, PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public void setLinkUp(boolean up) {
        linkUp = up;
    }

    public boolean isLinkUp() {
        return linkUp;
    }

    /** Sends these bytes as they are to the phone (a packet garbled on the way, say), link up or not. */
    public void sendToPhone(byte[] packet) throws IOException {
        socket.send(new DatagramPacket(packet, packet.length, phone));
    }

    private void receive() {
        byte[] buffer = new byte[64];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                break;
            }
            long now = System.currentTimeMillis();
            if (linkUp && drone.onFrame(packet.getData(), packet.getLength(), now)) {
                phone = packet.getSocketAddress();
                lastFrameAt = now;
            }
        }
    }

    private void step() {
        try {
            long now = System.currentTimeMillis();
            drone.tick(now, PERIOD_MS);
            SocketAddress to = phone;
            if (linkUp && to != null && now - lastFrameAt < 3000) {
                byte[] status = drone.statusPacket();
                socket.send(new DatagramPacket(status, status.length, to));
                packetsSent++;
            }
        } catch (IOException e) {
            // the phone's port is gone; it will send from a new one
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        if (clock != null) {
            clock.shutdownNow();
        }
        if (socket != null) {
            socket.close();
        }
    }
}
