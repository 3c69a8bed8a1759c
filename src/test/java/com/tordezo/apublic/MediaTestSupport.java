package com.tordezo.apublic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.DebouncingOnClickListener;

import com.tordezo.apublic.bus.SocketClient;
import com.tordezo.apublic.ui.activity.MediaActivity;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.idol.ui.LocalVideos;
import com.tordezo.idol2.DeviceTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import device.DeviceStandIn;

/**
 * The camera on loopback with the app pointed at its card (the addresses are settings) and its JSON
 * session open, as the control screen leaves it; the phone's album and free space; finding and
 * touching the gallery's cells.
 */
public final class MediaTestSupport {
    private static final int[] CELLS = {R.id.v2_bg_childitem1, R.id.v2_bg_childitem2, R.id.v2_bg_childitem3,
            R.id.v2_bg_childitem4, R.id.v2_bg_childitem5, R.id.v2_bg_childitem6};

    private MediaTestSupport() {
    }

    public static DeviceStandIn startDevice() throws Exception {
        DeviceStandIn device = DeviceTestSupport.startDevice();
        AppPaths.MEDIA_URL = device.mediaHttp.mediaUrl();
        AppPaths.PANORAMA_URL = device.mediaHttp.panoramaUrl();
        AppPaths.MEDIA_BASE = device.mediaHttp.baseUrl();
        // the player plays a device video for as long as the card's file lasts
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String s = ReflectionHelpers.getField(source, "dataSource");
            File file = s.startsWith("http") ? device.media.file(s.substring(s.indexOf("/TORDEZO/") + 9))
                    : new File(s.startsWith("content:") ? LocalVideos.path(Uri.parse(s)) : s);
            return new ShadowMediaPlayer.MediaInfo((int) (LocalVideos.duration(file) * 1000), 0);
        });
        SocketClient.getInstance().close(); // one an earlier test left open would read along
        SocketClient.getInstance().init();
        settle(() -> device.session.clientCount() > 0);
        return device;
    }

    public static void stopDevice(DeviceStandIn device) {
        SocketClient.getInstance().close();
        device.close();
    }

    /** The phone's album (empty; LocalVideos teaches Robolectric's media classes its videos) and the megabytes free on its storage. */
    public static void phone(long freeMb) {
        // a test that ended within a click's frame leaves ButterKnife's clicks shut
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        LocalVideos.install();
        PhoneAlbum.install();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, (int) (freeMb * 256), (int) (freeMb * 256));
    }

    /** Puts a photo (.JPG) or video into the camera album of the phone. */
    public static Uri addToAlbum(File file) throws Exception {
        if (!file.getName().endsWith("JPG")) {
            return LocalVideos.addToAlbum(file, "DCIM/ACMECAM/Camera");
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/ACMECAM/Camera");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File copy = new File(LocalVideos.path(uri));
        copy.getParentFile().mkdirs();
        Files.copy(file.toPath(), copy.toPath());
        return uri;
    }

    /** The media screen as the control screens' media buttons open it: the phone's album or the device's card. */
    public static ActivityController<MediaActivity> openGallery(boolean local) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class).putExtra("isLocal", local);
        return Robolectric.buildActivity(MediaActivity.class, intent).setup();
    }

    /**
     * The shown media cells of a gallery, in the order on screen, as a finger resting on the list finds
     * them: a list reloaded while the loading view stood in its place lays out its new rows only when
     * it is touched (or a thumbnail arrives), so it is touched first.
     */
    public static List<View> cells(View root) {
        View list = root.findViewById(R.id.playbackmain_elv);
        if (list != null && list.isShown()) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 1, 1, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 1, 1, 0));
            run(20);
        }
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<View> out) {
        for (int id : CELLS) {
            if (view.getId() == id) {
                if (view.isShown()) {
                    out.add(view);
                }
                return;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A finger put down at (x, y), moved by (dx, dy) in steps, then lifted. */
    public static void swipe(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        run(500);
    }

    /**
     * Lets the main thread's clock run ms in steps of 1 ms, running what falls due (the pull-to-refresh
     * header animates by re-posting itself at once, which never ends inside one idle()).
     */
    public static void run(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long i = 0; i < ms; i++) {
            for (int n = 0; n < 50 && !main.isIdle(); n++) {
                main.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    /** Runs the main thread and waits in real time (for the device and the downloads) until the condition holds. */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            run(20);
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
