/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the mimo camera's dialect of the TCP 7878 JSON session, answering from its
 * MimoCamera state and its card (MediaFiles, served over HTTP by MediaHttp at the app's MEDIA_BASE).
 * The camera mounts the card at /mnt/extsd/: a photo is /mnt/extsd/DCIM/100MED/<time>_00.JPG, the part
 * after the mount being the card path the app builds its thumbnail URL from.
 * 257 opens a session and gives its token; every other message must carry that token (else it gets
 * only "rval":-4). 258 ends the session. 815 gives the mode (param) and every mode's settings.
 * 2 sets one setting: the reply repeats type and the value now held (rval -1 and the old value when the
 * camera does not take it; a camera_mode reply carries the new mode's settings, a timelapse_mode reply
 * the interval and duration; a camera_mode the camera cannot take, while recording or for an unknown
 * mode, gets no answer). 769 shoots a photo in photo mode; with a self-timer the camera waits that long,
 * answers then and meanwhile takes no 2, 769 or 513 (no answer). 513 starts recording in video,
 * slow-motion and time-lapse modes, 514 stops it and gives the file (a real clip of the recording's
 * length, at most a minute of test pattern); a time-lapse stops by itself after its duration and says so
 * with 514 to every phone. Without a card 769 and 513 get rval -1. */
package device;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class MimoCommands {
    /** Where the camera mounts its card. */
    public static final String MOUNT = "/mnt/extsd/";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "device-mimo-timer");
        t.setDaemon(true);
        return t;
    });

    private MimoCommands() {
    }

    public static void register(JsonSession session, MimoCamera camera, MediaFiles card) {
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
                if (camera.mode != 0 || camera.recording || !camera.sdCard) {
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
            LocalDateTime started = null;
            int minutes;
            synchronized (camera) {
                if (!camera.recording && camera.mode >= 1 && camera.mode <= 3 && camera.sdCard) {
                    started = camera.now();
                    camera.recording = true;
                    camera.recordingSince = started;
                }
                minutes = camera.mode == 3 ? camera.durationMinutes() : 0;
            }
            from.send(Json.obj("msg_id", 513, "rval", started != null ? 0 : -1));
            if (started != null && minutes > 0) {
                LocalDateTime since = started;
                LATER.schedule(() -> {
                    String saved = stop(camera, card, since);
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

    private static Map<String, Object> photo(MimoCamera camera, MediaFiles card) {
        try {
            return Json.obj("msg_id", 769, "rval", 0, "param", MOUNT + card.addPhoto(camera.now()));
        } catch (IOException e) {
            return Json.obj("msg_id", 769, "rval", -1);
        }
    }

    /** Ends the recording (only the one started then, when given); its file's path, or null if none ran. */
    private static String stop(MimoCamera camera, MediaFiles card, LocalDateTime since) {
        LocalDateTime started;
        synchronized (camera) {
            if (!camera.recording || since != null && !since.equals(camera.recordingSince)) {
                return null;
            }
            camera.recording = false;
            started = camera.recordingSince;
        }
        long seconds = Math.max(1, Duration.between(started, camera.now()).getSeconds());
        try {
            return MOUNT + card.addVideo(started, (int) Math.min(seconds, 60));
        } catch (IOException e) {
            return null;
        }
    }
}
