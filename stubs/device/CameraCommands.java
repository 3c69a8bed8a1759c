/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the camera, gimbal and maintenance commands of the aircraft's JSON session,
 * answered from the camera's state (Camera, its card MediaFiles, and what this file keeps: the
 * viewfinder, the gimbal, the received firmware):
 *   1        one setting (video_eis is -1, not available, at 3840x2160; me_shutter_iso is "iso,shutter")
 *   4        format the SD card: all of it free again, no files (refused while the card is locked)
 *   259/260  restart / stop the viewfinder (the phone stops it around a resolution or time-lapse change)
 *   513/514  start / stop recording: refused without a card, on a full card, or when already so;
 *            a stopped recording becomes a video on the card and takes its room there
 *   515      seconds recorded so far
 *   769      take a photo: refused without a card or on a full card
 *   800      gimbal pitch speed (acc -20..20), 801 pitch_angle (0 level .. 90 straight down): the gimbal
 *            turns at its own pace and pushes its angle (818) while it moves
 *   804      firmware update: "start", then the file on TCP 18890 (FirmwareUpload), then "success" or
 *            "failed"; a camera firmware that arrived whole is flashed by the camera itself (no answer)
 *   809/814  gimbal motor / roll calibration, 810 IMU calibration ("imu not static" while flying),
 *   811      gimbal debug parameters, 812/813 set / ask the FPV gimbal mode (PtzMode 13 or 0)
 * The remote controller's record switch is Drone.rcRecordSwitch (status recordState b6). */
package device;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CameraCommands {
    /** Room a photo and a second of video take on the card (MB). */
    private static final int PHOTO_MB = 5, VIDEO_MB_PER_SECOND = 6;
    /** Gimbal: degrees per second per unit of acc, top speed towards an angle, motor step. */
    private static final double DEGREES_PER_ACC = 1.5, DEGREES_PER_SECOND = 60;
    private static final long STEP_MS = 100;

    private final JsonSession session;
    private final Camera camera;
    private final MediaFiles card;
    public final FirmwareUpload firmware;

    public volatile boolean viewfinder = true;
    /** Gimbal pitch in degrees, 0 level .. 90 straight down. */
    public volatile double gimbalAngle;
    private int gimbalSpeed;
    private double gimbalTarget = Double.NaN;
    private Thread gimbalMotor;
    public volatile int ptzMode;
    public final int[] gimbalParams = new int[4];
    public volatile int motorCalibrations, rollCalibrations;
    private volatile long recordingSince;

    public CameraCommands(JsonSession session, Camera camera, Drone drone, MediaFiles card, String host) {
        this.session = session;
        this.camera = camera;
        this.card = card;
        this.firmware = new FirmwareUpload(host, Integer.getInteger("device.uploadPort", 18890));
        session.register(1, (m, from) -> {
            String type = String.valueOf(m.get("type"));
            Object value = camera.get(type);
            if (type.equals("video_eis") && String.valueOf(camera.get("video_resolution")).startsWith("3840x2160")) {
                value = -1;
            }
            from.send(value == null ? Json.obj("msg_id", 1, "rval", -1, "type", type)
                    : Json.obj("msg_id", 1, "rval", 0, "type", type, "param", value));
        });
        session.register(4, (m, from) -> from.send(Json.obj("msg_id", 4, "rval", format() ? 0 : -1)));
        session.register(259, (m, from) -> {
            viewfinder = true;
            from.send(Json.obj("msg_id", 259, "rval", 0));
        });
        session.register(260, (m, from) -> {
            viewfinder = false;
            from.send(Json.obj("msg_id", 260, "rval", 0));
        });
        session.register(513, (m, from) -> from.send(Json.obj("msg_id", 513, "rval", startRecording() ? 0 : -1)));
        session.register(514, (m, from) -> from.send(Json.obj("msg_id", 514, "rval", stopRecording() ? 0 : -1)));
        session.register(515, (m, from) -> from.send(camera.recording
                ? Json.obj("msg_id", 515, "rval", 0, "param", recordedSeconds())
                : Json.obj("msg_id", 515, "rval", -1)));
        session.register(769, (m, from) -> {
            String path = takePhoto();
            from.send(path == null ? Json.obj("msg_id", 769, "rval", -1) : Json.obj("msg_id", 769, "rval", 0, "param", path));
        });
        session.register(800, (m, from) -> turnGimbal(Math.max(-20, Math.min(20, Json.intValue(m.get("acc"), 0)))));
        session.register(801, (m, from) -> {
            if ("pitch_angle".equals(m.get("type"))) {
                pitchGimbalTo(Json.intValue(m.get("param"), 0));
            }
        });
        session.register(804, (m, from) -> {
            int type = Json.intValue(m.get("fwType"), 0);
            int size = Json.intValue(m.get("fwSize"), 0);
            Object md5 = m.get("md5");
            if (camera.sdCard && size > 0 && firmware.receive(type, size, md5 == null ? null : md5.toString(), this::flashed)) {
                from.send(Json.obj("msg_id", 804, "fwType", type, "status", "start"));
            } else {
                from.send(Json.obj("msg_id", 804, "fwType", type, "status", "failed"));
            }
        });
        session.register(809, (m, from) -> motorCalibrations++);
        session.register(810, (m, from) -> {
            boolean flying;
            synchronized (drone) {
                flying = drone.flying;
            }
            from.send(Json.obj("msg_id", 810, "status", flying ? "imu not static" : "success"));
        });
        session.register(811, (m, from) -> {
            String[] keys = {"param_a", "param_b", "param_c", "param_d"};
            for (int i = 0; i < 4; i++) {
                gimbalParams[i] = Json.intValue(m.get(keys[i]), 0);
            }
        });
        session.register(812, (m, from) -> {
            ptzMode = Json.intValue(m.get("PtzMode"), 0);
            from.send(Json.obj("msg_id", 812, "PtzMode", ptzMode));
        });
        session.register(813, (m, from) -> from.send(Json.obj("msg_id", 813, "PtzMode", ptzMode)));
        session.register(814, (m, from) -> {
            rollCalibrations++;
            from.send(Json.obj("msg_id", 814));
        });
    }

    public synchronized boolean format() {
        if (!camera.sdCard) {
            return false;
        }
        List<String> dirs = new ArrayList<>();
        for (Object pano : card.panoramas(Long.MAX_VALUE, 1, Integer.MAX_VALUE)) {
            String name = String.valueOf(((Map<?, ?>) pano).get("filename"));
            dirs.add(name.substring(0, name.indexOf('/')));
        }
        if (!card.delete(card.page(3, Long.MAX_VALUE, 1, Integer.MAX_VALUE)) || !card.deletePanoramas(dirs)) {
            return false;
        }
        camera.freeMB = camera.totalMB;
        return true;
    }

    public synchronized boolean startRecording() {
        if (!camera.sdCard || camera.recording || camera.freeMB < VIDEO_MB_PER_SECOND) {
            return false;
        }
        recordingSince = System.currentTimeMillis();
        camera.recording = true;
        return true;
    }

    public synchronized boolean stopRecording() {
        if (!camera.recording) {
            return false;
        }
        int seconds = Math.max(1, recordedSeconds());
        camera.recording = false;
        camera.freeMB = Math.max(0, camera.freeMB - seconds * VIDEO_MB_PER_SECOND);
        try {
            card.addVideo(LocalDateTime.now().minusSeconds(seconds), seconds);
        } catch (IOException e) {
            System.err.println("device: cannot write the video: " + e.getMessage());
        }
        return true;
    }

    public int recordedSeconds() {
        return (int) ((System.currentTimeMillis() - recordingSince) / 1000);
    }

    /** The new photo's path on the card, or null when there is no room for it. */
    public synchronized String takePhoto() {
        if (!camera.sdCard || camera.freeMB < PHOTO_MB) {
            return null;
        }
        try {
            String path = card.addPhoto(LocalDateTime.now());
            camera.freeMB -= PHOTO_MB;
            return path;
        } catch (IOException e) {
            return null;
        }
    }

    /** Turns the gimbal at a speed (acc); 0 stops it. */
    public synchronized void turnGimbal(int acc) {
        gimbalSpeed = acc;
        gimbalTarget = Double.NaN;
        runMotor();
    }

    /** Turns the gimbal to an angle (0..90), as the phone's 801 or the aircraft itself does. */
    public synchronized void pitchGimbalTo(int angle) {
        gimbalSpeed = 0;
        gimbalTarget = Math.max(0, Math.min(90, angle));
        runMotor();
    }

    private void runMotor() {
        if (gimbalMotor != null && gimbalMotor.isAlive()) {
            return;
        }
        gimbalMotor = new Thread(() -> {
            while (stepGimbal()) {
                session.push(Json.obj("msg_id", 818, "angle", (int) Math.round(gimbalAngle)));
                try {
                    Thread.sleep(STEP_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "device-gimbal");
        gimbalMotor.setDaemon(true);
        gimbalMotor.start();
    }

    /** Moves the gimbal one step; false when it has nothing left to do. */
    private synchronized boolean stepGimbal() {
        double before = gimbalAngle;
        double step = DEGREES_PER_SECOND * STEP_MS / 1000;
        if (gimbalSpeed != 0) {
            gimbalAngle = Math.max(0, Math.min(90, gimbalAngle + gimbalSpeed * DEGREES_PER_ACC * STEP_MS / 1000));
        } else if (!Double.isNaN(gimbalTarget)) {
            gimbalAngle = Math.abs(gimbalTarget - gimbalAngle) <= step ? gimbalTarget
                    : gimbalAngle + Math.signum(gimbalTarget - gimbalAngle) * step;
            if (gimbalAngle == gimbalTarget) {
                gimbalTarget = Double.NaN;
            }
        }
        boolean moved = gimbalAngle != before;
        if (!moved && Double.isNaN(gimbalTarget)) {
            gimbalMotor = null;
            return false;
        }
        return true;
    }

    /** A firmware upload ended: whole (ok) or not. */
    private void flashed(int type, boolean ok) {
        if (!ok) {
            session.push(Json.obj("msg_id", 804, "fwType", type, "status", "failed"));
        } else if (type != 2) {
            session.push(Json.obj("msg_id", 804, "fwType", type, "status", "success"));
        }
    }
}
