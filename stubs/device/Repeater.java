/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the remote controller / Wi-Fi repeater's HTTP service (port 8001):
 *   GET /goform/WifiChkPair -> {"result":"1"} once it is paired with a station network, else "0"
 *   GET /goform/WifiInfo    -> {"result":{"wifi":[the networks it sees]}}
 *   GET /goform/Wifiwlan?wlanssid=S&wlanpasswd=P -> pairs with S when it sees S: "success", else "fail"
 *   GET /goform/WifiRssi    -> {"result": dBm}, weaker as the aircraft flies away from home.
 * The networks it sees: -Ddevice.networks (comma-separated). */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Repeater implements Closeable {
    private final Drone drone;
    public final List<String> networks = new ArrayList<>(Arrays.asList(
            System.getProperty("device.networks", "DIVA_A1B2C3,DIVA_STA_A1B2C3,DIVA_D4E5F6,HomeNet").split(",")));
    /** The station network it is paired with (null until Wifiwlan pairs it), and the password it got. */
    public volatile String pairedSsid = System.getProperty("device.paired");
    public volatile String pairedPassword;
    private HttpServer server;

    public Repeater(Drone drone) {
        this.drone = drone;
    }

    public void start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/goform/WifiChkPair", ex -> reply(ex, "{\"result\":\"" + (pairedSsid != null ? 1 : 0) + "\"}"));
        server.createContext("/goform/WifiInfo", ex -> reply(ex, Json.write(Json.obj("result", Json.obj("wifi", networks)))));
        server.createContext("/goform/WifiRssi", ex -> reply(ex, Json.write(Json.obj("result", rssi()))));
        server.createContext("/goform/Wifiwlan", ex -> {
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String ssid = query.get("wlanssid");
            boolean seen = ssid != null && networks.contains(ssid);
            if (seen) {
                pairedSsid = ssid;
                pairedPassword = query.get("wlanpasswd");
            }
            reply(ex, seen ? "success" : "fail");
        });
        server.start();
    }

    /** Signal at the phone: about -35 dBm near home, 1 dB less per 10 m, down to -95. */
    public int rssi() {
        double distance;
        synchronized (drone) {
            distance = drone.homeSet ? drone.distanceFromHome() : 0;
        }
        return (int) Math.max(-95, -35 - distance / 10);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }
}
