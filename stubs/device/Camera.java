/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the aircraft camera's state that the JSON session answers from. The settings keep the order of
 * the msg 3 reply, which the app reads by position: [1] video_resolution,
 * [5] timelapse_mode ... [15] rec_status, [16] photo_quality; me_shutter_iso holds the app's wheel
 * indexes "iso,shutter" (iso 1..6, shutter 0..13). The mode does not change while recording.
 * Values start from -Ddevice.* settings. */
package device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Camera {
    /** The aircraft's own Wi-Fi name (msg 815). */
    public volatile String ssid = System.getProperty("device.ssid", "DIVA_A1B2C3");
    /** Camera firmware (its digits are a date) and gimbal firmware (msg 808). */
    public volatile String ambaVersion = System.getProperty("device.cameraVersion", "V20201118");
    public volatile String ptzVersion = System.getProperty("device.gimbalVersion", "V1.0.3");
    /** The SD card (msg 806), sizes in MB. */
    public volatile boolean sdCard = !"false".equals(System.getProperty("device.sdCard"));
    public volatile int totalMB = Integer.getInteger("device.sdTotalMB", 30436);
    public volatile int freeMB = Integer.getInteger("device.sdFreeMB", 21760);
    /** The last camera_clock the phone set, "yyyy-MM-dd HH:mm:ss"; null until then. */
    public volatile String clock;
    public volatile boolean recording;

    private final Map<String, Object> settings = new LinkedHashMap<>();

    public Camera() {
        settings.put("camera_type", "IDOL2");
        settings.put("video_resolution", "1920x1080 30P 16:9");
        settings.put("video_quality", "S.Fine");
        settings.put("video_standard", "NTSC");
        settings.put("photo_size", "12M (4000x3000 4:3)");
        settings.put("timelapse_mode", 0);
        settings.put("ae_iso", 0);
        settings.put("ae_ve_bias", 0);
        settings.put("awb_mode", 0);
        settings.put("awb_digital_effect", 0);
        settings.put("ae_mode", 0);
        settings.put("me_shutter_iso", "1,7");
        settings.put("video_stamp", 0);
        settings.put("video_eis", 0);
        settings.put("camera_mode", 0);
        settings.put("rec_status", 0);
        settings.put("photo_quality", "sfine");
    }

    public synchronized Object get(String key) {
        return key.equals("rec_status") ? (recording ? 1 : 0) : settings.get(key);
    }

    /**
     * Stores a setting the phone sent (msg 2 carries every value as a string): numeric settings
     * stay numbers. False for a key the camera does not have.
     */
    public synchronized boolean set(String key, String value) {
        Object old = settings.get(key);
        if (old == null || key.equals("rec_status") || key.equals("camera_mode") && recording) {
            return false;
        }
        if (old instanceof Integer) {
            try {
                settings.put(key, Integer.parseInt(value.trim()));
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            settings.put(key, value);
        }
        return true;
    }

    /** The msg 3 list: one single-key object per setting, in the fixed order. */
    public synchronized List<Object> allSettings() {
        List<Object> list = new ArrayList<>();
        for (String key : settings.keySet()) {
            list.add(Json.obj(key, get(key)));
        }
        return list;
    }
}
