/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the aircraft. It takes the phone's 31-byte control frames, keeps its
 * flight state from them, moves in small time steps (tick) and describes itself in the 37-byte
 * status packet (§7.2).
 *
 * Control frame: the stick bytes and the level bits (stick mode, gear, headless, optical-flow limit,
 * tracking box, phone position, the slot values) are taken as they come; the command bits are
 * toggles, acted on at each change (an edge): stateB b0 take-off, b1 land / cancel landing, b2
 * return home / cancel, b7 emergency motor stop; stateA b0 magnetometer, b1 six-face (start, then
 * each face done), b3 horizontal calibration; lightLevel b2 waypoint mode, and the flight modes of
 * the app's mode dialog (AircraftControlDialog): lightLevel b0 up, b1 far, b3 round, b7 rotate.
 * lightLevel b4 is set by a freshly started controller: while it is set, and on the first frame after
 * a second of silence, the bits are only taken as the new baseline (no edges).
 *
 * Status: shootMode (b0 flying, b5 returning, b6 taking off, b7 landing), recordState (mode: b0 up,
 * b1 far, b2 round, b3 follow (a tracking box is being sent), b4 rotate, b5 waypoints, b6 the RC record
 * switch; b7 = this
 * packet carries the home point, every 5th packet once a home is set), batteryLevel (b0 GPS, b1 weak
 * optical flow, b3 low battery, b4 forced landing, b5/b6/b7 six-face/magnetometer/horizontal
 * calibration running), subMode (calibration step, 12/13/14 calibration asked, 15 optical-flow limit
 * to accept, else 10/11/0 cycling with byte 31 = return / landing battery threshold / cycles),
 * zoomLevel (sensor errors b0..b6, b0 also strong wind in flight, b7 not activated), speeds,
 * heading, height, distance, satellites, position, cells, battery %, firmware version, ultrasonic. */
package device;

import java.util.ArrayList;
import java.util.List;

public class Drone {
    public enum Mode { NONE, UP, FAR, ROUND, ROTATE }

    public enum Calibration { NONE, HORIZONTAL, MAGNETOMETER, SIX_FACE }

    private static final double METERS_PER_DEGREE = 111320.0;

    // ---- taken from the control frames ----
    public int rightX = 125, rightY = 125, leftY = 125, leftX = 125;
    /** Stick mode: true = America (left stick throttle and yaw), false = Japan (right stick throttle). */
    public boolean americaMode = true;
    public int gear;
    public boolean headless;
    public boolean opticalFlowLimitAccepted;
    /** The tracking box (centre x, centre y, width, height, 0..255), zero or lost when unused. */
    public final int[] trackBox = new int[4];
    public int phoneSatellites;
    /** The target position the phone sends (×1e7): the phone, a map point or the current waypoint. */
    public int targetLon, targetLat;
    public int heightLimit = 50, distanceLimit = 100, returnHeight = 30, orbitRadius = 5;
    public int waypointHeading, waypointWeight;

    // ---- its own state ----
    public boolean flying, takingOff, landing, returning, waypointMode, forcedLanding;
    public Mode mode = Mode.NONE;
    public Calibration calibration = Calibration.NONE;
    /** 12, 13 or 14 while the aircraft asks for a six-face, horizontal or magnetometer calibration. */
    public int calibrationAsked;
    public int sixFaceStep;
    public boolean activated = !"false".equals(System.getProperty("device.activated"));
    public int satellites = Integer.getInteger("device.satellites", 12);
    public int sensorErrors;
    public boolean strongWind;
    /** The remote controller's record switch (recordState b6; the phone starts / stops recording on its edges). */
    public volatile boolean rcRecordSwitch;
    public double battery = Integer.getInteger("device.battery", 90);
    public int returnThreshold = 30, landThreshold = 20, batteryCycles = Integer.getInteger("device.cycles", 12);
    /** Battery use in flight, percent per second. */
    public double drainPerSecond = 0.05;
    public int firmwareVersion = Integer.getInteger("device.firmware", 127);
    /** How long each timed calibration step (horizontal, the two magnetometer turns) lasts. */
    public long calibrationStepMillis = 3000;
    public double height, heading, hSpeed, vSpeed;
    /**
     * Degrees. No GPS receiver here: the aircraft stands at -Ddevice.lat/lon when given, else where the
     * phone's first fix says the pilot is, else (no fix by take-off) at 22.5431, 113.9500.
     */
    public double lat, lon, homeLat, homeLon;
    public boolean positionKnown, homeSet;
    /** Frames taken, frames turned away (bad length, header, tail or checksum). */
    public int frames, badFrames;
    /** What the aircraft did, oldest first (take-off, landed, take-off refused: ...); see events(). */
    private final List<String> events = new ArrayList<>();

    private int lastA, lastB, lastLight;
    private long lastFrameAt;
    private boolean synced;
    private long calibrationStartedAt;
    private long clock;
    private int packetCount;

    public Drone() {
        String la = System.getProperty("device.lat"), lo = System.getProperty("device.lon");
        if (la != null && lo != null) {
            lat = Double.parseDouble(la);
            lon = Double.parseDouble(lo);
            positionKnown = true;
        }
    }

    public synchronized boolean gps() {
        return satellites >= 6;
    }

    /** Takes one control frame; false (and nothing changes) when it is not a valid frame. */
    public synchronized boolean onFrame(byte[] f, int length, long now) {
        if (length != 31 || (f[0] & 0xff) != 0x55 || (f[30] & 0xff) != 0xAA || (sum(f, 1, 29) & 0xff) != (f[29] & 0xff)) {
            badFrames++;
            return false;
        }
        frames++;
        clock = now;
        rightX = f[2] & 0xff;
        rightY = f[3] & 0xff;
        leftY = f[4] & 0xff;
        leftX = f[5] & 0xff;
        int a = f[6] & 0xff, b = f[7] & 0xff, light = f[8] & 0xff;
        americaMode = bit(a, 4);
        gear = bit(a, 7) ? 2 : bit(a, 5) ? 1 : 0;
        headless = bit(a, 2);
        opticalFlowLimitAccepted = bit(light, 6);
        for (int i = 0; i < 4; i++) {
            trackBox[i] = f[9 + i] & 0xff;
        }
        phoneSatellites = f[13] & 0xff;
        targetLon = le32(f, 14);
        targetLat = le32(f, 18);
        int value = (short) ((f[22] & 0xff) | (f[23] & 0xff) << 8);
        switch (f[28]) {
            case 0: heightLimit = value; break;
            case 1: distanceLimit = value; break;
            case 2: waypointHeading = value; break;
            case 3: waypointWeight = value; break;
            case 4: returnHeight = value; break;
            case 5: orbitRadius = f[22] & 0xff; break;
            default: break;
        }
        if (!positionKnown && targetLon != 0 && targetLat != 0) {
            // No GPS receiver here: the aircraft starts where the pilot's phone is.
            lon = targetLon / 1e7;
            lat = targetLat / 1e7;
            positionKnown = true;
        }
        boolean fresh = !synced || bit(light, 4) || now - lastFrameAt > 1000;
        lastFrameAt = now;
        int ea = a ^ lastA, eb = b ^ lastB, el = light ^ lastLight;
        lastA = a;
        lastB = b;
        lastLight = light;
        synced = true;
        if (fresh) {
            return true;
        }
        if (bit(eb, 7)) emergencyStop();
        if (bit(eb, 0)) takeOff();
        if (bit(eb, 1)) landOrCancel();
        if (bit(eb, 2)) returnOrCancel();
        if (bit(ea, 0)) calibrate(Calibration.MAGNETOMETER, now);
        if (bit(ea, 1)) calibrate(Calibration.SIX_FACE, now);
        if (bit(ea, 3)) calibrate(Calibration.HORIZONTAL, now);
        if (bit(el, 2)) toggleWaypoints();
        if (bit(el, 0)) toggleMode(Mode.UP);
        if (bit(el, 1)) toggleMode(Mode.FAR);
        if (bit(el, 3)) toggleMode(Mode.ROUND);
        if (bit(el, 7)) toggleMode(Mode.ROTATE);
        return true;
    }

    private void takeOff() {
        String refused = flying ? "flying" : !activated ? "not activated" : sensorErrors != 0 ? "sensor error"
                : calibration != Calibration.NONE ? "calibrating" : calibrationAsked != 0 ? "calibration needed"
                : battery <= landThreshold ? "battery low" : !gps() && !opticalFlowLimitAccepted ? "optical-flow limit not accepted" : null;
        if (refused != null) {
            event("take-off refused: " + refused);
            return;
        }
        flying = true;
        takingOff = true;
        heading = 0;
        if (gps() && !positionKnown) {
            // The phone gave no fix: the aircraft is at its default spot (-Ddevice.lat / device.lon).
            lat = Double.parseDouble(System.getProperty("device.lat", "22.5431"));
            lon = Double.parseDouble(System.getProperty("device.lon", "113.9500"));
            positionKnown = true;
        }
        if (gps()) {
            homeLat = lat;
            homeLon = lon;
            homeSet = true;
        }
        event("take-off");
    }

    private void landOrCancel() {
        if (!flying) {
            return;
        }
        if (landing && !forcedLanding) {
            landing = false;
            event("landing cancelled");
        } else if (!landing) {
            stopTasks();
            landing = true;
            event("landing");
        }
    }

    private void returnOrCancel() {
        if (!flying) {
            return;
        }
        if (returning) {
            returning = false;
            event("return cancelled");
        } else if (!homeSet || !gps()) {
            event("return refused: no home point");
        } else {
            stopTasks();
            landing = false;
            returning = true;
            event("return home");
        }
    }

    private void emergencyStop() {
        if (!flying) {
            return;
        }
        stopTasks();
        flying = takingOff = landing = returning = forcedLanding = false;
        height = hSpeed = vSpeed = 0;
        event("emergency stop");
    }

    private void stopTasks() {
        mode = Mode.NONE;
        waypointMode = false;
    }

    private void calibrate(Calibration kind, long now) {
        if (calibration == kind && kind == Calibration.SIX_FACE) {
            if (++sixFaceStep > 6) {
                endCalibration();
            }
            return;
        }
        if (calibration == kind) {
            event(kind + " calibration cancelled");
            calibration = Calibration.NONE;
            return;
        }
        if (flying || calibration != Calibration.NONE) {
            event(kind + " calibration refused");
            return;
        }
        calibration = kind;
        sixFaceStep = 1;
        calibrationStartedAt = now;
        if (calibrationAsked == askedFor(kind)) {
            calibrationAsked = 0;
        }
        event(kind + " calibration");
    }

    private static int askedFor(Calibration kind) {
        return kind == Calibration.SIX_FACE ? 12 : kind == Calibration.HORIZONTAL ? 13 : 14;
    }

    private void endCalibration() {
        event(calibration + " calibration done");
        calibration = Calibration.NONE;
    }

    private void toggleWaypoints() {
        if (!flying || returning || landing) {
            event("waypoints refused");
            return;
        }
        waypointMode = !waypointMode;
        mode = Mode.NONE;
        event(waypointMode ? "waypoints" : "waypoints ended");
    }

    private void toggleMode(Mode m) {
        if (!flying || takingOff || returning || landing) {
            event(m + " refused");
            return;
        }
        mode = mode == m ? Mode.NONE : m;
        waypointMode = false;
        event("mode " + mode);
    }

    /** The aircraft asks for a calibration: 12 six-face, 13 horizontal, 14 magnetometer. */
    public synchronized void askCalibration(int subMode) {
        calibrationAsked = subMode;
    }

    public synchronized void activate() {
        activated = true;
    }

    /** One step of flight: dtMillis after the previous one. */
    public synchronized void tick(long now, long dtMillis) {
        double dt = dtMillis / 1000.0;
        clock = now;
        if (calibration == Calibration.HORIZONTAL && now - calibrationStartedAt >= calibrationStepMillis
                || calibration == Calibration.MAGNETOMETER && now - calibrationStartedAt >= 2 * calibrationStepMillis) {
            endCalibration();
        }
        if (!flying) {
            hSpeed = vSpeed = 0;
            return;
        }
        battery = Math.max(0, battery - drainPerSecond * dt);
        if (battery <= landThreshold && !landing) {
            stopTasks();
            returning = false;
            landing = forcedLanding = true;
            event("forced landing");
        }
        double vz = 0, forward = 0, right = 0;
        double[] target = null;
        double speed = 0;
        if (takingOff) {
            vz = 1;
            if (height >= 1.5) {
                takingOff = false;
            }
        } else if (landing) {
            vz = height > 3 ? -1.5 : -0.6;
        } else if (returning) {
            if (height < returnHeight - 0.5) {
                vz = 2;
            } else if (distanceFromHome() > 1) {
                target = new double[]{homeLat, homeLon};
                speed = 5;
            } else {
                returning = false;
                landing = true;
                event("home reached, landing");
            }
        } else if (waypointMode) {
            target = new double[]{targetLat / 1e7, targetLon / 1e7};
            speed = 5;
            heading = waypointHeading;
        } else if (mode == Mode.UP) {
            vz = 1.5;
            if (height >= limitHeight()) {
                mode = Mode.NONE;
            }
        } else if (mode == Mode.FAR) {
            double[] away = metersFrom(targetLat / 1e7, targetLon / 1e7);
            double d = Math.hypot(away[0], away[1]);
            if (d < 1 || homeSet && distanceFromHome() >= distanceLimit) {
                mode = Mode.NONE;
            } else {
                move(away[0] / d * 3 * dt, away[1] / d * 3 * dt);
                hSpeed = 3;
            }
        } else if (mode == Mode.ROUND) {
            double[] from = metersFrom(targetLat / 1e7, targetLon / 1e7);
            double angle = Math.atan2(from[1], from[0]) + 2.0 / Math.max(1, orbitRadius) * dt;
            double[] spot = {orbitRadius * Math.cos(angle), orbitRadius * Math.sin(angle)};
            double dn = spot[0] - from[0], de = spot[1] - from[1], step = Math.hypot(dn, de), most = 3 * dt;
            if (step > most) {
                dn = dn / step * most;
                de = de / step * most;
            }
            move(dn, de);
            hSpeed = Math.min(step, most) / dt;
        } else if (mode == Mode.ROTATE) {
            heading = normal(heading + 30 * dt);
        } else {
            double throttle = stick(americaMode ? leftY : rightY), yaw = stick(leftX);
            double pitch = stick(americaMode ? rightY : leftY), roll = stick(rightX);
            double maxH = new double[]{2, 5, 8}[gear], maxV = new double[]{1, 2, 3}[gear];
            vz = throttle * maxV;
            forward = pitch * maxH;
            right = roll * maxH;
            heading = normal(heading + yaw * 90 * dt);
            if (trackBox[2] != 0 && trackBox[3] != 0) {
                heading = normal(heading + (trackBox[0] - 128) / 128.0 * 45 * dt);
            }
        }
        if (target != null) {
            double[] to = metersFrom(lat, lon, target[0], target[1]);
            double d = Math.hypot(to[0], to[1]);
            double step = Math.min(d, speed * dt);
            if (d > 0) {
                move(to[0] / d * step, to[1] / d * step);
            }
            hSpeed = step / dt;
        } else if (forward != 0 || right != 0) {
            double rad = Math.toRadians(headless ? 0 : heading);
            double north = forward * Math.cos(rad) - right * Math.sin(rad);
            double east = forward * Math.sin(rad) + right * Math.cos(rad);
            move(north * dt, east * dt);
            hSpeed = Math.hypot(forward, right);
        } else if (mode != Mode.FAR && mode != Mode.ROUND) {
            hSpeed = 0;
        }
        double before = height;
        double ceiling = limitHeight(), next = height + vz * dt;
        if (next > ceiling) {
            // Above the ceiling (a lower limit, or GPS lost above the optical-flow height) it sinks to it.
            next = height > ceiling ? Math.max(ceiling, height - dt) : ceiling;
        }
        height = Math.max(0, next);
        vSpeed = (height - before) / dt;
        if (landing && height <= 0) {
            flying = landing = forcedLanding = false;
            stopTasks();
            hSpeed = vSpeed = 0;
            event("landed");
        }
    }

    /** The status packet for now; every 5th one carries the home point (recordState b7). */
    public synchronized byte[] statusPacket() {
        byte[] p = new byte[37];
        int n = ++packetCount;
        boolean homePacket = homeSet && n % 5 == 0;
        p[0] = 0x55;
        p[1] = (byte) ((flying ? 1 : 0) | (returning ? 1 << 5 : 0) | (takingOff ? 1 << 6 : 0) | (landing ? 1 << 7 : 0));
        int modeBits = mode == Mode.UP ? 1 : mode == Mode.FAR ? 2 : mode == Mode.ROUND ? 4 : mode == Mode.ROTATE ? 16 : 0;
        if (flying && trackBox[2] != 0 && trackBox[3] != 0) {
            modeBits |= 8;
        }
        p[2] = (byte) (modeBits | (waypointMode ? 1 << 5 : 0) | (rcRecordSwitch ? 1 << 6 : 0) | (homePacket ? 1 << 7 : 0));
        boolean flowWeak = !gps() && height > 5;
        p[3] = (byte) ((gps() ? 1 : 0) | (flowWeak ? 2 : 0) | (battery <= returnThreshold ? 8 : 0) | (forcedLanding ? 16 : 0)
                | (calibration == Calibration.SIX_FACE ? 32 : 0) | (calibration == Calibration.MAGNETOMETER ? 64 : 0)
                | (calibration == Calibration.HORIZONTAL ? 128 : 0));
        int subMode, modeValue;
        if (calibration == Calibration.SIX_FACE) {
            subMode = sixFaceStep;
            modeValue = batteryCycles;
        } else if (calibration == Calibration.MAGNETOMETER) {
            subMode = clock - calibrationStartedAt < calibrationStepMillis ? 7 : 8;
            modeValue = batteryCycles;
        } else if (calibrationAsked != 0) {
            subMode = calibrationAsked;
            modeValue = batteryCycles;
        } else if (!gps() && !flying && !opticalFlowLimitAccepted) {
            subMode = 15;
            modeValue = batteryCycles;
        } else {
            int turn = n % 3;
            subMode = turn == 0 ? 10 : turn == 1 ? 11 : 0;
            modeValue = turn == 0 ? returnThreshold : turn == 1 ? landThreshold : batteryCycles;
        }
        p[4] = (byte) subMode;
        p[5] = (byte) (sensorErrors & 0x7f | (flying && strongWind ? 1 : 0) | (activated ? 0 : 0x80));
        p[6] = (byte) Math.round(hSpeed * 10);
        p[7] = (byte) Math.round(vSpeed * 10);
        putShort(p, 8, (int) Math.round(heading * 100));
        putShort(p, 10, (int) Math.round(height * 10));
        putShort(p, 12, (int) Math.round(homeSet ? distanceFromHome() : 0));
        p[14] = (byte) satellites;
        boolean located = gps() && positionKnown;
        putInt(p, 15, !located ? 0 : (int) Math.round((homePacket ? homeLon : lon) * 1e7));
        putInt(p, 19, !located ? 0 : (int) Math.round((homePacket ? homeLat : lat) * 1e7));
        int cell = (int) Math.round((3.6 + 0.6 * battery / 100) * 255 / 5);
        p[27] = p[28] = p[29] = (byte) cell;
        p[30] = (byte) Math.ceil(battery);
        p[31] = (byte) modeValue;
        p[32] = (byte) firmwareVersion;
        putShort(p, 33, height < 4 ? (int) Math.round(height * 100) : 0);
        p[35] = (byte) sum(p, 1, 35);
        p[36] = (byte) 0xAA;
        return p;
    }

    public synchronized double distanceFromHome() {
        double[] d = metersFrom(homeLat, homeLon, lat, lon);
        return Math.hypot(d[0], d[1]);
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** A short line of the state, for the console. */
    public synchronized String describe() {
        return String.format("flying=%b takingOff=%b landing=%b returning=%b waypoints=%b mode=%s height=%.1fm "
                        + "distance=%.0fm heading=%.0f battery=%.0f%% gps=%b(%d) activated=%b sensors=0x%02x calibration=%s/%d "
                        + "gear=%d america=%b headless=%b flowLimit=%b frames=%d bad=%d",
                flying, takingOff, landing, returning, waypointMode, mode, height, homeSet ? distanceFromHome() : 0, heading,
                battery, gps(), satellites, activated, sensorErrors, calibration, calibrationAsked, gear, americaMode, headless,
                opticalFlowLimitAccepted, frames, badFrames);
    }

    private double limitHeight() {
        return gps() ? heightLimit : Math.min(heightLimit, 5);
    }

    private void event(String what) {
        events.add(what);
        if (events.size() > 200) {
            events.remove(0);
        }
    }

    private double[] metersFrom(double fromLat, double fromLon) {
        return metersFrom(fromLat, fromLon, lat, lon);
    }

    /** North and east metres from one point to another (flat earth, fine for a few km). */
    private static double[] metersFrom(double fromLat, double fromLon, double toLat, double toLon) {
        return new double[]{(toLat - fromLat) * METERS_PER_DEGREE,
                (toLon - fromLon) * METERS_PER_DEGREE * Math.cos(Math.toRadians(fromLat))};
    }

    private void move(double north, double east) {
        double newLat = lat + north / METERS_PER_DEGREE;
        double newLon = lon + east / (METERS_PER_DEGREE * Math.cos(Math.toRadians(lat)));
        if (homeSet) {
            double[] d = metersFrom(homeLat, homeLon, newLat, newLon);
            if (Math.hypot(d[0], d[1]) > distanceLimit && Math.hypot(d[0], d[1]) > distanceFromHome()) {
                return; // the distance limit holds it back
            }
        }
        lat = newLat;
        lon = newLon;
    }

    private static double stick(int value) {
        double v = (value - 125) / 125.0;
        return Math.abs(v) < 0.04 ? 0 : Math.max(-1, Math.min(1, v));
    }

    private static double normal(double degrees) {
        double d = degrees % 360;
        return d > 180 ? d - 360 : d <= -180 ? d + 360 : d;
    }

    private static boolean bit(int value, int bit) {
        return (value >> bit & 1) == 1;
    }

    private static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) {
            s += b[i];
        }
        return s & 0xff;
    }

    private static int le32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> 8 * i);
        }
    }
}
