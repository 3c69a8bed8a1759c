/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the aircraft's panorama task (msg 816/817/769).
 * {"msg_id":816,"panoType":t} starts one: the camera takes 3 shots (t = 0 vertical), 6 (1 wide, 4 arc)
 * or 22 (2 ball, 3 360), one every shotMillis (the first after it), and answers each with the take-photo reply
 * {"msg_id":769,"rval":0,"param":"<dir>/<name>.JPG"}; when all are taken it pushes
 * {"msg_id":817,"status":0}. A panorama needs the aircraft in the air: when it is not flying, or
 * lands or returns home meanwhile, the device pushes {"msg_id":817,"status":-1} (task aborted) and
 * stops. The phone's own 817 stops the task without a reply. Finished panoramas stay in panoramas()
 * (a folder "PANO/<yyyyMMddHHmmss>" of frames "<yyyyMMddHHmmss>_NN.JPG"). */
package device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PanoTask {
    /** One panorama: its folder, its type (the 816 panoType) and the frames taken, in order. */
    public static class Panorama {
        public final String dir;
        public final int type;
        public final List<String> frames = new ArrayList<>();

        Panorama(String dir, int type) {
            this.dir = dir;
            this.type = type;
        }
    }

    private final JsonSession session;
    private final Drone drone;
    private final List<Panorama> panoramas = Collections.synchronizedList(new ArrayList<>());
    /** Time from one shot to the next. */
    public volatile long shotMillis = Long.getLong("device.panoShotMillis", 400);
    private volatile Thread running;

    public PanoTask(JsonSession session, Drone drone) {
        this.session = session;
        this.drone = drone;
        session.register(816, (m, from) -> start(Json.intValue(m.get("panoType"), 0)));
        session.register(817, (m, from) -> running = null);
    }

    /** The number of shots of a panorama type. */
    public static int shots(int type) {
        return type == 2 || type == 3 ? 22 : type == 1 || type == 4 ? 6 : 3;
    }

    public boolean isRunning() {
        return running != null;
    }

    /** The panoramas finished so far, oldest first. */
    public List<Panorama> panoramas() {
        synchronized (panoramas) {
            return new ArrayList<>(panoramas);
        }
    }

    private void start(int type) {
        Thread task = new Thread(() -> run(type), "device-pano");
        task.setDaemon(true);
        running = task;
        task.start();
    }

    private void run(int type) {
        Thread self = Thread.currentThread();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Panorama pano = new Panorama("PANO/" + stamp, type);
        for (int i = 1; i <= shots(type); i++) {
            try {
                Thread.sleep(shotMillis); // turning to the next direction
            } catch (InterruptedException e) {
                return;
            }
            if (running != self) {
                return; // stopped by the phone, or replaced by a new task
            }
            boolean inAir;
            synchronized (drone) {
                inAir = drone.flying && !drone.landing && !drone.returning;
            }
            if (!inAir) {
                running = null;
                session.push(Json.obj("msg_id", 817, "status", -1));
                return;
            }
            String frame = String.format("%s/%s_%02d.JPG", pano.dir,
                    new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), i);
            pano.frames.add(frame);
            session.push(Json.obj("msg_id", 769, "rval", 0, "param", frame));
        }
        if (running == self) {
            running = null;
            panoramas.add(pano);
            session.push(Json.obj("msg_id", 817, "status", 0));
        }
    }
}
