/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the JSON session start of the aircraft camera: 257 opens a session and
 * gives its token, 258 ends it, 3 lists every setting, 2 sets one (camera_clock among them), 806 the
 * SD card, 808 the firmware versions, 815 the aircraft's Wi-Fi name. Tokens are handed out but not
 * required: the phone builds some messages (808 on connecting) before the 257 reply reaches it. */
package device;

import java.security.SecureRandom;
import java.util.Map;

public final class SessionCommands {
    private static final SecureRandom RANDOM = new SecureRandom();

    private SessionCommands() {
    }

    public static void register(JsonSession session, Camera camera) {
        session.register(257, (m, from) -> {
            from.token = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            from.send(Json.obj("msg_id", 257, "rval", 0, "param", from.token));
        });
        session.register(258, (m, from) -> {
            from.token = 0;
            from.send(Json.obj("msg_id", 258, "rval", 0));
        });
        session.register(3, (m, from) ->
                from.send(Json.obj("msg_id", 3, "rval", 0, "param", camera.allSettings())));
        session.register(2, (m, from) -> {
            String type = String.valueOf(m.get("type"));
            String param = String.valueOf(m.get("param"));
            boolean done;
            if (type.equals("camera_clock")) {
                camera.clock = param;
                done = true;
            } else {
                done = camera.set(type, param);
            }
            Map<String, Object> reply = Json.obj("msg_id", 2, "rval", done ? 0 : -1, "type", type,
                    "param", done ? param : camera.get(type)); // refused: what the camera still has
            from.send(reply);
        });
        session.register(806, (m, from) -> from.send(camera.sdCard
                ? Json.obj("msg_id", 806, "status", "ok", "freeSize", camera.freeMB, "totalSize", camera.totalMB)
                : Json.obj("msg_id", 806, "status", "no_sdcard")));
        session.register(808, (m, from) ->
                from.send(Json.obj("msg_id", 808, "ambaVersion", camera.ambaVersion, "ptzVersion", camera.ptzVersion)));
        session.register(815, (m, from) -> from.send(Json.obj("msg_id", 815, "ssid", camera.ssid)));
    }
}
