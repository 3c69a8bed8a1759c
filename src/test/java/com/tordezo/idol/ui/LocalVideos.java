package com.tordezo.idol.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.apublic.utils.ThreadPools;
import com.tordezo.idol.R;
import com.tordezo.idol.ui.activity.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Real small MP4s for the video screens. ffmpeg makes them; they reach the phone's album through
 * Robolectric's MediaStore provider. Robolectric's media classes decode nothing, so they are told
 * what ffprobe/ffmpeg read from the very file the app opens (tracks, duration, frames).
 */
public final class LocalVideos {
    private static final Map<String, String> MIMES = Map.of("h264", "avc", "aac", "mp4a-latm", "mp3", "mpeg");

    public static void install() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // The album paths are computed once per process, while each test has its own storage. On a
        // phone the public DCIM folder is the one under the storage root, where MediaStore puts rows.
        String dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).getPath();
        MediaStoreUtils.cameraPath = dcim + MediaStoreUtils.cameraSubDir;
        MediaStoreUtils.createPath = dcim + MediaStoreUtils.createSubDir;
        // A file descriptor handed to MediaExtractor: its content is probed and its tracks registered.
        DataSource.setFileDescriptorTransform(LocalVideos::probe);
        // A fresh bus (an earlier test may have left a main-thread delivery pending that the looper reset
        // dropped, and the old bus then delivers nothing) and ButterKnife's click gate re-armed likewise.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // A source handed to MediaPlayer plays for the duration of its file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String s = ReflectionHelpers.getField(source, "dataSource");
            s = s.startsWith("content:") ? path(Uri.parse(s)) : Uri.parse(s).getPath();
            return s == null ? null : new ShadowMediaPlayer.MediaInfo((int) (duration(new File(s)) * 1000), 0);
        });
    }

    /** Registers the tracks ffprobe finds in what the descriptor reads from offset on (none if it is no media). */
    private static String probe(FileDescriptor fd, long offset) {
        try {
            File copy = File.createTempFile("probe", ".mp4");
            FileChannel in = new FileInputStream(fd).getChannel();
            try (FileChannel out = new FileOutputStream(copy).getChannel()) {
                ByteBuffer buf = ByteBuffer.allocate(1 << 16);
                for (int n; (n = in.read(buf, offset)) > 0; offset += n, buf.clear()) {
                    out.write(buf.flip());
                }
            }
            try {
                for (Map<String, String> s : streams(copy)) {
                    String type = s.get("codec_type");
                    MediaFormat f = new MediaFormat();
                    f.setString(MediaFormat.KEY_MIME, type + "/" + MIMES.getOrDefault(s.get("codec_name"), s.get("codec_name")));
                    if ("video".equals(type)) {
                        f.setInteger(MediaFormat.KEY_WIDTH, Integer.parseInt(s.get("width")));
                        f.setInteger(MediaFormat.KEY_HEIGHT, Integer.parseInt(s.get("height")));
                        String[] rate = s.get("avg_frame_rate").split("/");
                        f.setInteger(MediaFormat.KEY_FRAME_RATE, Math.round(Float.parseFloat(rate[0]) / Float.parseFloat(rate[1])));
                    }
                    f.setLong(MediaFormat.KEY_DURATION, Math.round(Double.parseDouble(s.get("duration")) * 1e6));
                    ShadowMediaExtractor.addTrack(DataSource.toDataSource(copy.getPath()), f, new byte[0]);
                }
            } catch (RuntimeException notMedia) {
                // no tracks
            }
            copy.delete();
            return copy.getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A test-pattern video made by ffmpeg (H.264, no sound). */
    public static File make(File dir, String name, String size, int rate, double seconds) throws Exception {
        File out = new File(dir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=" + rate,
                "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", "-preset", "ultrafast", out.getPath());
        return out;
    }

    /** Puts a file into an album folder of the phone (e.g. "DCIM/ACMECAM/Camera") as the camera app would. */
    public static Uri addToAlbum(File video, String folder) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.RELATIVE_PATH, folder);
        Uri uri = resolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // written at the path MediaStore gave the row (closing a provider stream needs java.io opened to Robolectric)
        File file = new File(path(uri));
        file.getParentFile().mkdirs();
        Files.copy(video.toPath(), file.toPath());
        return uri;
    }

    /** Gives MediaMetadataRetriever the file's real frames, one per whole second. */
    public static void addFrames(String path) throws Exception {
        for (int t = 0; t < duration(new File(path)); t++) {
            File png = File.createTempFile("frame", ".png");
            run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(t), "-i", path, "-frames:v", "1", png.getPath());
            ShadowMediaMetadataRetriever.addFrame(path, t * 1_000_000L, BitmapFactory.decodeFile(png.getPath()));
            png.delete();
        }
    }

    /** The container's duration in seconds, as ffprobe reads it. */
    public static double duration(File media) {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", media.getPath()).trim());
    }

    public static List<Map<String, String>> streams(File media) {
        List<Map<String, String>> streams = new ArrayList<>();
        for (String line : run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,codec_name,width,height,avg_frame_rate,duration", "-of", "compact=p=0", media.getPath()).split("\n")) {
            Map<String, String> s = new HashMap<>();
            for (String kv : line.split("\\|")) {
                s.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
            streams.add(s);
        }
        return streams;
    }

    /** The main screen with its Edit tab opened and the albums listed. */
    public static ActivityController<MainActivity> openEditTab() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_edit).performClick();
        settle();
        return main;
    }

    /** The grid's view of an item, scrolled into sight. */
    public static View item(GridView grid, int position) {
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** A finger's tap at (1,1) in the view; the finger is lifted for 100 ms before anything else. */
    public static void tap(View view) {
        drag(view, 1, 1, 1);
    }

    /** A finger put down at x, moved to x2 and lifted there (y fixed; view coordinates). */
    public static void drag(View view, float x, float x2, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        if (x2 != x) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper and waits for the shared pool until both have been quiet three times in a row. */
    public static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = ThreadPools.executor.getActiveCount() > 0 || !ThreadPools.executor.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** The file behind a MediaStore row, or null when the row is gone. */
    public static String path(Uri uri) {
        try (Cursor c = resolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static String run(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IllegalStateException(Arrays.toString(cmd) + "\n" + out);
            }
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
