/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the mimo camera's dialect of the TCP 7878 JSON session (survey mimo.md §7.1), answering from its
 * MimoCamera state and MimoCard. 257 opens a session and gives its token; every other message must
 * carry that token (else it gets only "rval":-4). 258 ends the session. 815 gives the mode (param)
 * and every mode's settings. 2 sets one setting: the reply repeats type and the value now held
 * (rval -1 and the old value when the camera does not take it; a camera_mode reply carries the
 * new mode's settings, a timelapse_mode reply the interval and duration; a camera_mode the camera
 * cannot take, while recording or for an unknown mode, gets no answer). 769 shoots a photo in
 * photo mode; with a self-timer the camera waits that long, answers then and takes no 2, 769, 513
 * meanwhile (no answer). 513 starts recording in video, slow-motion and time-lapse modes, 514
 * stops it and gives the file; a time-lapse stops by itself after its duration and says so with
 * 514 to every phone. Without a card 769 and 513 get rval -1. */
package device;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class MimoCommands {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "device-mimo-timer");
        t.setDaemon(true);
        return t;
    });

    private MimoCommands() {
    }

    public static void register(JsonSession session, MimoCamera camera, MimoCard card) {
        session.register(257, (m, from) -> {
            from.token = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            from.send(Json.obj("msg_id", 257, "rval", 0, "param", from.token));
        });
        session.register(258, (m, from) -> {
            if (inSession(m, from)) {
                from.token = 0;
                from.send(Json.obj("msg_id", 258, "rval", 0));
            }
        });
        session.register(815, (m, from) -> {
            if (inSession(m, from)) {
                from.send(camera.state(815));
            }
        });
        session.register(2, (m, from) -> {
            if (!inSession(m, from) || camera.busy()) {
                return;
            }
            String type = String.valueOf(m.get("type"));
            String param = String.valueOf(m.get("param"));
            Map<String, Object> reply;
            synchronized (camera) {
                boolean done = camera.set(type, param);
                if (type.equals("camera_mode")) {
                    if (!done) {
                        return;
                    }
                    reply = camera.state(2);
                    reply.put("type", type);
                } else {
                    Object now = camera.value(type);
                    reply = Json.obj("msg_id", 2, "rval", done ? 0 : -1, "type", type, "param", done || now == null ? param : now);
                    if (type.equals("timelapse_mode")) {
                        reply.put("timelapse_interval", camera.lapseInterval());
                        reply.put("timelapse_duratime", camera.duration);
                    }
                }
            }
            from.send(reply);
        });
        session.register(769, (m, from) -> {
            if (!inSession(m, from) || camera.busy()) {
                return;
            }
            int delay;
            synchronized (camera) {
                if (camera.mode != 0 || camera.recording || !card.inserted) {
                    from.send(Json.obj("msg_id", 769, "rval", -1));
                    return;
                }
                delay = Integer.parseInt(camera.selfTimer.replace("s", ""));
                camera.busyUntil = System.currentTimeMillis() + delay * 1000L;
            }
            LATER.schedule(() -> from.send(photo(camera, card)), delay, TimeUnit.SECONDS);
        });
        session.register(513, (m, from) -> {
            if (!inSession(m, from) || camera.busy()) {
                return;
            }
            String stamp = null;
            int minutes;
            synchronized (camera) {
                if (!camera.recording && camera.mode >= 1 && camera.mode <= 3 && card.inserted) {
                    stamp = camera.stamp(0);
                    camera.recording = true;
                    camera.recordingStamp = stamp;
                }
                minutes = camera.mode == 3 ? camera.durationMinutes() : 0;
            }
            from.send(Json.obj("msg_id", 513, "rval", stamp != null ? 0 : -1));
            if (stamp != null && minutes > 0) {
                String started = stamp;
                LATER.schedule(() -> {
                    String saved = stop(camera, card, started);
                    if (saved != null) {
                        session.push(Json.obj("msg_id", 514, "rval", 0, "param", saved));
                    }
                }, minutes, TimeUnit.MINUTES);
            }
        });
        session.register(514, (m, from) -> {
            if (inSession(m, from)) {
                String saved = stop(camera, card, null);
                from.send(saved != null ? Json.obj("msg_id", 514, "rval", 0, "param", saved)
                        : Json.obj("msg_id", 514, "rval", -1));
            }
        });
    }

    /** True when the message carries this session's token; otherwise it is answered with rval -4. */
    private static boolean inSession(Map<String, Object> m, JsonSession.Client from) {
        if (from.token != 0 && Json.intValue(m.get("token"), 0) == from.token) {
            return true;
        }
        from.send(Json.obj("msg_id", Json.intValue(m.get("msg_id"), -1), "rval", -4));
        return false;
    }

    private static Map<String, Object> photo(MimoCamera camera, MimoCard card) {
        try {
            return Json.obj("msg_id", 769, "rval", 0, "param", card.takePhoto(camera));
        } catch (IOException e) {
            return Json.obj("msg_id", 769, "rval", -1);
        }
    }

    /** Ends the recording (only the one started at stamp, when given); its file's path, or null if none ran. */
    private static String stop(MimoCamera camera, MimoCard card, String stamp) {
        synchronized (camera) {
            if (!camera.recording || stamp != null && !stamp.equals(camera.recordingStamp)) {
                return null;
            }
            camera.recording = false;
            return card.addVideo(camera.recordingStamp);
        }
    }
}
