/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the program. One aircraft on loopback, playing what the app talks to:
 *   UDP  4648  control frames in, status packets out (UdpLink, Drone)
 *   TCP  7878  the JSON session (JsonSession; its commands register from their own files:
 *              SessionCommands for the session start, CameraCommands for the camera and gimbal,
 *              with FirmwareUpload on TCP 18890)
 *   HTTP 8001  the remote controller / repeater (Repeater)
 *   HTTP 8080  the camera's card (MediaHttp over MediaFiles; MediaCommands answers 777/776/784 from it)
 * Playing the mimo camera instead (--kind mimo, -Ddevice.kind=mimo or playMimo()): its own dialect of
 * the JSON session (MimoCommands over MimoCamera, with the same card).
 * Start: java -cp target/classes device.DeviceStandIn [--host H] [--udp P] [--json P] [--http P] [--kind mimo]
 * (or -Ddevice.host / device.udpPort / device.jsonPort / device.httpPort; defaults 127.0.0.1 and the
 * app's ports). The app finds it through NetConfig (-Dnetconfig.HOST=127.0.0.1 -Dnetconfig.altHost=...).
 * Typed commands play what happens at the aircraft itself; "help" lists them. Tests run it in-process:
 * new DeviceStandIn().start() ... close(). */
package device;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class DeviceStandIn implements Closeable {
    public final String host;
    public final int udpPort, jsonPort, httpPort;
    public final Drone drone = new Drone();
    public final Camera camera = new Camera();
    public final JsonSession session = new JsonSession();
    public final UdpLink link = new UdpLink(drone);
    public final Repeater repeater = new Repeater(drone);
    public final PanoTask pano = new PanoTask(session, drone);
    public final CameraCommands cameraCommands;
    public final MediaFiles media = new MediaFiles();
    public final MediaHttp mediaHttp = new MediaHttp(media);
    public final VideoStream video;
    /** The mimo camera, when it plays that (null otherwise). */
    public MimoCamera mimo;
    /** Set when it runs as its own program: phones' sessions coming and going are then told on the console. */
    static volatile boolean console;

    static void tell(String what) {
        if (console) {
            System.out.println(what);
        }
    }

    public DeviceStandIn() {
        this(System.getProperty("device.host", "127.0.0.1"), Integer.getInteger("device.udpPort", 4648),
                Integer.getInteger("device.jsonPort", 7878), Integer.getInteger("device.httpPort", 8001));
    }

    public DeviceStandIn(String host, int udpPort, int jsonPort, int httpPort) {
        this.host = host;
        this.udpPort = udpPort;
        this.jsonPort = jsonPort;
        this.httpPort = httpPort;
        video = new VideoStream(host);
        SessionCommands.register(session, camera);
        cameraCommands = new CameraCommands(session, camera, drone, media, host);
        MediaCommands.register(session, media);
    }

    /** Answers the JSON session as the mimo camera: its handlers replace the drone's for the msg_ids both use. */
    public DeviceStandIn playMimo() {
        mimo = new MimoCamera();
        MimoCommands.register(session, mimo, media);
        return this;
    }

    public DeviceStandIn start() throws IOException {
        if (mimo == null && "mimo".equals(System.getProperty("device.kind"))) {
            playMimo();
        }
        try {
            link.start(host, udpPort);
            session.start(host, jsonPort);
            repeater.start(host, httpPort);
            mediaHttp.start(host, Integer.getInteger("device.mediaPort", 8080));
            video.start();
        } catch (IOException e) {
            close();
            throw e;
        }
        return this;
    }

    /** The take-off / landing button of the remote controller: the app gets msg 9999. */
    public void pressRcButton() {
        session.push(Json.obj("msg_id", 9999));
    }

    @Override
    public void close() {
        link.close();
        session.close();
        repeater.close();
        mediaHttp.close();
        video.close();
        media.close();
    }

    /** Runs one typed command; returns what to print. */
    public String command(String line) {
        String[] w = line.trim().split("\\s+");
        String arg = w.length > 1 ? w[1] : "";
        synchronized (drone) {
            switch (w[0]) {
                case "":
                case "status":
                    return drone.describe();
                case "events":
                    return String.join("\n", drone.events());
                case "rc":
                    pressRcButton();
                    return "RC button pressed";
                case "activate":
                    drone.activate();
                    return "activated";
                case "battery":
                    drone.battery = Double.parseDouble(arg);
                    return "battery " + arg + "%";
                case "satellites":
                    drone.satellites = Integer.parseInt(arg);
                    return "satellites " + arg;
                case "sensors":
                    drone.sensorErrors = Integer.parseInt(arg, 16) & 0x7f;
                    return "sensor errors 0x" + arg;
                case "wind":
                    drone.strongWind = arg.equals("on");
                    return "strong wind " + drone.strongWind;
                case "ask":
                    drone.askCalibration(arg.equals("six") ? 12 : arg.equals("hor") ? 13 : arg.equals("mag") ? 14 : 0);
                    return "asking for calibration " + arg;
                case "link":
                    link.setLinkUp(!arg.equals("off"));
                    return "link " + (link.isLinkUp() ? "up" : "down");
                case "sd":
                    camera.sdCard = !arg.equals("off");
                    return "SD card " + (camera.sdCard ? "in" : "out");
                default:
                    return "commands: status | events | rc (RC take-off/land button) | activate | battery N | satellites N"
                            + " | sensors HEX (errors b0 gyro .. b6 battery) | wind on|off | ask six|hor|mag | link on|off | sd on|off";
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String host = System.getProperty("device.host", "127.0.0.1");
        int udp = Integer.getInteger("device.udpPort", 4648);
        int json = Integer.getInteger("device.jsonPort", 7878);
        int http = Integer.getInteger("device.httpPort", 8001);
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--host": host = args[i + 1]; break;
                case "--udp": udp = Integer.parseInt(args[i + 1]); break;
                case "--json": json = Integer.parseInt(args[i + 1]); break;
                case "--http": http = Integer.parseInt(args[i + 1]); break;
                case "--kind": System.setProperty("device.kind", args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        console = true;
        DeviceStandIn device = new DeviceStandIn(host, udp, json, http).start();
        Runtime.getRuntime().addShutdownHook(new Thread(device::close));
        System.out.println("device stand-in on " + host + ": UDP " + udp + ", JSON TCP " + json + ", HTTP " + http
                + ", card " + device.mediaHttp.baseUrl() + ", video " + device.video.url() + " (type help)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("quit")) {
                break;
            }
            try {
                System.out.println(device.command(line));
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage());
            }
        }
        if (line == null) {
            Thread.currentThread().join(); // no console: run until stopped
        }
        device.close();
    }
}
