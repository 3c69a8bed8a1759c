/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the mimo camera gimbal's camera state that its JSON session (MimoCommands) answers from.
 * Capture modes: 0 photo, 1 video, 2 slow motion, 3 time-lapse, 4 panorama. Settings with the values
 * the camera takes: photo_selftimer 0s|3s|5s|10s; video_resolution "<1920x1080|2704x1520|3840x2160>
 * <25|30|50|60|120>P 16:9"; timelapse_mode staticlapse|motionlapse|hyperlapse; timelapse_interval
 * 2s..60s (static and motion lapse) or the hyperlapse speed 2x..30x, each kept apart;
 * timelapse_duratime 5min..240min; panoram (the pano type, 180|320|3x3); camera_clock
 * "yyyy-MM-dd HH:mm:ss", the clock its files are named by. Without a card (sdCard false) it shoots
 * nothing. Starting values from -Ddevice.mimo.* */
package device;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MimoCamera {
    static final List<String> SELF_TIMERS = Arrays.asList("0s", "3s", "5s", "10s");
    static final List<String> SIZES = Arrays.asList("1920x1080", "2704x1520", "3840x2160");
    static final List<String> RATES = Arrays.asList("25P", "30P", "50P", "60P", "120P");
    static final List<String> LAPSE_MODES = Arrays.asList("staticlapse", "motionlapse", "hyperlapse");
    static final List<String> INTERVALS = Arrays.asList("2s", "5s", "10s", "20s", "30s", "60s");
    static final List<String> SPEEDS = Arrays.asList("2x", "5x", "10x", "15x", "30x");
    static final List<String> DURATIONS = Arrays.asList("5min", "10min", "20min", "30min", "60min", "120min", "180min", "240min");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The camera's own Wi-Fi name, which the phone joins. */
    public volatile String ssid = System.getProperty("device.mimo.ssid", "iPocket_A1B2C3");
    public int mode = Integer.getInteger("device.mimo.mode", 0);
    public String selfTimer = System.getProperty("device.mimo.selftimer", "0s");
    public String resolution = System.getProperty("device.mimo.resolution", "1920x1080 30P 16:9");
    public String lapseMode = System.getProperty("device.mimo.lapse", "staticlapse");
    public String interval = "2s";
    public String speed = "2x";
    public String duration = "5min";
    public String panorama = "180";
    public volatile boolean sdCard = !"false".equals(System.getProperty("device.mimo.sdCard"));
    public boolean recording;
    /** When the running recording started, by the camera's clock (it names the file). */
    public LocalDateTime recordingSince;
    /** Until this time (ms) a self-timer photo is pending: the camera takes no other command. */
    public long busyUntil;
    /** The last camera_clock (null until the phone sets it) and when it came, by this machine's clock. */
    public String clock;
    private long clockSetAt;

    /** The mode (param) and every mode's settings, as the 815 and camera_mode replies carry them. */
    public synchronized Map<String, Object> state(int msgId) {
        return Json.obj("msg_id", msgId, "rval", 0, "param", mode, "photo_selftimer", selfTimer,
                "video_resolution", resolution, "timelapse_mode", lapseMode, "timelapse_interval", lapseInterval(),
                "timelapse_duratime", duration, "panoram", panorama);
    }

    /** A hyperlapse steps by speed, the other lapses by seconds. */
    public synchronized String lapseInterval() {
        return lapseMode.equals("hyperlapse") ? speed : interval;
    }

    public synchronized boolean busy() {
        return System.currentTimeMillis() < busyUntil;
    }

    /** The value of one setting, or null for a type the camera does not have. */
    public synchronized Object value(String type) {
        switch (type) {
            case "camera_mode": return mode;
            case "photo_selftimer": return selfTimer;
            case "video_resolution": return resolution;
            case "timelapse_mode": return lapseMode;
            case "timelapse_interval": return lapseInterval();
            case "timelapse_duratime": return duration;
            case "camera_clock": return clock;
            default: return null;
        }
    }

    /** Takes a setting the phone sent; false (nothing changes) for a value it does not take or while it records. */
    public synchronized boolean set(String type, String param) {
        if (recording && !type.equals("camera_clock")) {
            return false;
        }
        switch (type) {
            case "camera_mode":
                int m = Json.intValue(param, -1);
                if (m < 0 || m > 4) {
                    return false;
                }
                mode = m;
                return true;
            case "photo_selftimer":
                if (!SELF_TIMERS.contains(param)) {
                    return false;
                }
                selfTimer = param;
                return true;
            case "video_resolution":
                String[] f = param.trim().split(" ");
                if (f.length != 3 || !SIZES.contains(f[0]) || !RATES.contains(f[1]) || !f[2].equals("16:9")) {
                    return false;
                }
                resolution = param.trim();
                return true;
            case "timelapse_mode":
                if (!LAPSE_MODES.contains(param)) {
                    return false;
                }
                lapseMode = param;
                return true;
            case "timelapse_interval":
                if (INTERVALS.contains(param)) {
                    interval = param;
                } else if (SPEEDS.contains(param)) {
                    speed = param;
                } else {
                    return false;
                }
                return true;
            case "timelapse_duratime":
                if (!DURATIONS.contains(param)) {
                    return false;
                }
                duration = param;
                return true;
            case "camera_clock":
                try {
                    LocalDateTime.parse(param, CLOCK);
                } catch (DateTimeParseException e) {
                    return false;
                }
                clock = param;
                clockSetAt = System.currentTimeMillis();
                return true;
            default:
                return false;
        }
    }

    /** The camera's time now: the phone's clock as set, run on since; this machine's before that. */
    public synchronized LocalDateTime now() {
        return clock == null ? LocalDateTime.now()
                : LocalDateTime.parse(clock, CLOCK).plusNanos((System.currentTimeMillis() - clockSetAt) * 1000000L);
    }

    /** Minutes of the time-lapse duration. */
    public synchronized int durationMinutes() {
        return Integer.parseInt(duration.replace("min", ""));
    }
}
