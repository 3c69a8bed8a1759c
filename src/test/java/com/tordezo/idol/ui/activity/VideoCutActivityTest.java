/*
 * Tests the video cutter from clip selection through to export. openCutter makes camera clips of
 * the given lengths and ticks them on MainActivity's Edit tab, taps next, and builds
 * VideoCutActivity from the intent it starts; "video_path" names the joined file. The strip
 * ll_container_video holds one TimeRangeBar per clip, with widths proportional to duration.
 * Scrolling my_scroll_view moves the player inside the joined video, siv_cut splits the clip under
 * the playhead, and tv_save exports into MediaStoreUtils.createPath. The fields main, cutter and
 * cut are set by openCutter and used by every helper, so openCutter must run first; thumbnails
 * must be set before that call.
 */
package com.tordezo.idol.ui.activity;

import static com.tordezo.idol.ui.LocalVideos.item;
import static com.tordezo.idol.ui.LocalVideos.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.apublic.utils.MediaItem;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.idol.R;
import com.tordezo.idol.adapter.VideoAdapter;
import com.tordezo.idol.ui.LocalVideos;
import com.tordezo.idol2.view.TimeRangeBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {
    /**
     * Holds the generated source clips for the length of one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can take MainActivity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<VideoCutActivity> cutter;
    private VideoCutActivity cut;
    /**
     * Read by openCutter: when false, no frames are added, so the bars are built without a
     * thumbnail bitmap.
     */
    private boolean thumbnails = true;

    @Before
    public void setUp() {
        // LocalVideos is set up before every test, including the one that never opens the cutter.
        LocalVideos.install();
    }

    @After
    public void tearDown() {
        // main stays null in the test that only measures a bar, because that test never calls
        // openCutter.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void joinsPicksThenTrimsSplitsAndExportsToTheCreateAlbum() throws Exception {
        String joined = openCutter(2, 3);
        assertEquals(5.0, LocalVideos.duration(new File(joined)), 0.1);
        List<TimeRangeBar> bars = bars();
        assertEquals(2, bars.size());
        // Clips of 2 s and 3 s give bar widths in the ratio 2:3, so 2 × the second width equals 3
        // × the first, within 3 px.
        assertEquals(2 * bars.get(1).getCurrentWidth(), 3 * bars.get(0).getCurrentWidth(), 3);
        assertNotNull(bars.get(1).backgroundBitmap);
        assertEquals("00:05", text(R.id.total_time));

        // the right handle of the first clip pulled left keeps 1..2 s of it
        TimeRangeBar first = bars.get(0);
        tap(first);
        // The right handle is grabbed 2 px inside the bar and moved 38 px left in 10 steps. On a 2
        // s clip this keeps an end between 1000 and 1900 ms and leaves the start at 0.
        LocalVideos.drag(first, first.getCurrentWidth() - 2, first.getCurrentWidth() - 40, 10);
        assertTrue(first.endTime >= 1000 && first.endTime < 1900);
        assertEquals(0, first.startTime);

        // the playhead in the middle of the second clip splits it in two
        scrubTo(first.getCurrentWidth() + bars.get(1).getCurrentWidth() / 2);
        assertEquals(3500, player().getCurrentPosition(), 100);
        tap(cut.findViewById(R.id.siv_cut));
        bars = bars();
        assertEquals(3, bars.size());
        // Splitting the 3 s clip at 1.5 s makes a new third bar of 1500 ms.
        assertEquals(1500, bars.get(2).getTotalTime(), 100);

        tap(cut.findViewById(R.id.tv_save));
        LocalVideos.settle();
        assertEquals(app.getString(R.string.video_edit_save_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
        List<MediaItem> created = MediaStoreUtils.queryVideos(app.getContentResolver(), MediaStoreUtils.createPath);
        assertEquals(1, created.size());
        // whole seconds of each kept part: 1 + 1 + 1
        assertEquals(3.0, LocalVideos.duration(new File(created.get(0).path)), 0.1);
        // The export has a single stream when no music is chosen; the music test expects an audio
        // stream as its second.
        assertEquals(1, LocalVideos.streams(new File(created.get(0).path)).size());
        // the Edit tab lists it among the productions
        main.get().findViewById(R.id.rb_production).performClick();
        // The Edit tab's production grid lists exactly the exported video.
        assertEquals(1, ((GridView) main.get().findViewById(R.id.grid_view)).getCount());

        // leaving the cutter closes it cleanly and drops its joined working copy
        tap(cut.findViewById(R.id.siv_exit));
        assertTrue(cut.isFinishing());
        // The joined file is gone only after the activity has been destroyed, not merely once it
        // is finishing.
        cutter.pause().stop().destroy();
        assertFalse(new File(joined).exists());
    }

    @Test
    public void playbackFollowsTheStripAndSkipsWhatIsCut() throws Exception {
        openCutter(2, 2);
        // The cutter opens paused.
        assertEquals(VideoView.STATE_PAUSED, player().getCurrentPlayState());
        TimeRangeBar first = bars().get(0);
        tap(first);
        LocalVideos.drag(first, first.getCurrentWidth() - 2, first.getCurrentWidth() - 40, 10);
        int end = first.endTime;
        // On this 2 s clip, the same drag keeps an end between 1000 and 1600 ms.
        assertTrue(end >= 1000 && end < 1600);

        // the middle of the second clip on the strip is 3 s into the joined video
        scrubTo(first.getCurrentWidth() + bars().get(1).getCurrentWidth() / 2);
        // Half of the second 2 s bar is 2000 + 1000 = 3000 ms in the joined video, and scrolling
        // does not start playback.
        assertEquals(3000, player().getCurrentPosition(), 100);
        assertEquals(VideoView.STATE_PAUSED, player().getCurrentPlayState());

        // At 0 the playhead is on the first clip's start edge, so the cut below changes nothing.
        scrubTo(0);
        assertEquals(0, player().getCurrentPosition(), 100);
        // a cut at a clip's edge is refused: nothing splits
        tap(cut.findViewById(R.id.siv_cut));
        assertEquals(2, bars().size());
        tap(cut.findViewById(R.id.siv_play));
        assertEquals(VideoView.STATE_PLAYING, player().getCurrentPlayState());
        // Idling for the kept end plus 300 ms runs playback past the trimmed end. The player then
        // jumps on into the second clip, which starts at 2000 ms in the joined video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end + 300));
        // past the cut end of the first clip it plays on in the second clip, and the strip follows
        assertTrue(player().getCurrentPosition() > 2000);
        assertTrue(cut.findViewById(R.id.my_scroll_view).getScrollX() > first.getCurrentWidth());
        tap(cut.findViewById(R.id.siv_play));
        assertEquals(VideoView.STATE_PAUSED, player().getCurrentPlayState());
    }

    @Test
    public void musicIsPickedAndMixedIntoTheExport() throws Exception {
        for (String name : new String[]{"BackInTime.mp3", "beach.mp3"}) {
            // Writes two 10 s 440 Hz sine files into filesDir with ffmpeg, under the names the
            // music choices load. ffmpeg must be on the PATH, and run fails the test on a non-zero
            // exit.
            run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=10",
                    new File(app.getFilesDir(), name).getPath());
        }
        openCutter(3);
        tap(cut.findViewById(R.id.iv_music_beach));
        // Choosing a track gives the audio view a width, and choosing none takes it back to 0.
        assertTrue(cut.findViewById(R.id.audio_view).getWidth() > 0);
        tap(cut.findViewById(R.id.iv_music_none));
        assertEquals(0, cut.findViewById(R.id.audio_view).getWidth());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so players.get(0) is the first one made
        // after this line, which plays the chosen track.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        tap(cut.findViewById(R.id.iv_music_back_in_time));
        // it plays along with the video
        tap(cut.findViewById(R.id.siv_play));
        ShadowMediaPlayer music = players.get(0);
        assertEquals(DataSource.toDataSource(new File(app.getFilesDir(), "BackInTime.mp3").getPath()), music.getDataSource());
        assertTrue(music.isReallyPlaying());
        tap(cut.findViewById(R.id.siv_play));
        // The music pauses together with the video.
        assertFalse(music.isReallyPlaying());

        tap(cut.findViewById(R.id.tv_save));
        LocalVideos.settle();
        List<MediaItem> created = MediaStoreUtils.queryVideos(app.getContentResolver(), MediaStoreUtils.createPath);
        File out = new File(created.get(0).path);
        // The export keeps the video's 3 s although the music is 10 s long, and the music becomes
        // the second stream.
        assertEquals(3.0, LocalVideos.duration(out), 0.1);
        assertEquals("audio", LocalVideos.streams(out).get(1).get("codec_type"));
    }

    @Test
    public void aClipIsSplitBeforeItsThumbnailStripExists() throws Exception {
        // Must be set before openCutter, which reads it while adding frames.
        thumbnails = false;
        openCutter(2);
        TimeRangeBar only = bars().get(0);
        assertNull(only.backgroundBitmap);
        scrubTo(only.getCurrentWidth() / 2);
        tap(cut.findViewById(R.id.siv_cut));
        List<TimeRangeBar> bars = bars();
        assertEquals(2, bars.size());
        // Splitting a 2 s clip at its middle leaves 1000 ms in the new second bar.
        assertEquals(1000, bars.get(1).getTotalTime(), 100);
    }

    @Test
    public void aClipOfSevenAndAHalfMinutesKeepsItsFullStripWidth() {
        // 450 s on a 1080 px screen: 16 s per sixth of the screen, 28 sixths of 180 px
        TimeRangeBar bar = new TimeRangeBar(app);
        // Sets a width of 5040 px for 450000 ms. The unspecified width spec below lets the bar
        // report its own width, which must stay 5040 rather than being cut down.
        bar.setWidthAndTotal(5040, 450000);
        bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(5040, bar.getCurrentWidth());
        assertEquals(5040, bar.getMeasuredWidth());
    }

    /** Picks new camera videos of these lengths (in this order) on the Edit tab, taps next and opens the cutter it asks for. */
    private String openCutter(int... seconds) throws Exception {
        // Each clip is named "v" plus its index, is 160x120, and goes into the camera album so
        // that the Edit tab lists it.
        for (int i = 0; i < seconds.length; i++) {
            LocalVideos.addToAlbum(LocalVideos.make(tmp.getRoot(), "v" + i + ".mp4", "160x120", 10, seconds[i]), "DCIM/ACMECAM/Camera");
        }
        main = LocalVideos.openEditTab();
        GridView grid = main.get().findViewById(R.id.grid_view);
        // For each requested length, the first unticked item whose label reads "00:0" plus that
        // length is ticked. Lengths must be under 10 s, and equal lengths such as (2, 2) pick
        // different items because ticked ones are skipped.
        for (int s : seconds) {
            for (int i = 0; ; i++) {
                View v = item(grid, i);
                if (!((CheckBox) v.findViewById(R.id.cb_bg)).isChecked()
                        && ((TextView) v.findViewById(R.id.tv_video_time)).getText().toString().equals("00:0" + s)) {
                    tap(v.findViewById(R.id.cb_bg));
                    break;
                }
            }
        }
        tap(main.get().findViewById(R.id.tv_next));
        LocalVideos.settle();
        // The intent MainActivity started on next; it carries the joined path.
        Intent open = shadowOf(app).getNextStartedActivity();
        // Frames are added for every clip in VideoAdapter's static selection before the cutter is
        // built, so the bars get thumbnail bitmaps.
        for (MediaItem clip : VideoAdapter.selectedItems) {
            if (thumbnails) {
                LocalVideos.addFrames(clip.path);
            }
        }
        cutter = Robolectric.buildActivity(VideoCutActivity.class, open).setup();
        cut = cutter.get();
        LocalVideos.settle();
        return open.getStringExtra("video_path");
    }

    /**
     * The scroll alone does not move the player: idling the main looper runs the scroll handling
     * that seeks.
     */
    private void scrubTo(int x) {
        cut.findViewById(R.id.my_scroll_view).scrollTo(x, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts every child of the strip, so any child that is not a TimeRangeBar would fail the test
     * here.
     */
    private List<TimeRangeBar> bars() {
        ViewGroup strip = cut.findViewById(R.id.ll_container_video);
        List<TimeRangeBar> bars = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            bars.add((TimeRangeBar) strip.getChildAt(i));
        }
        return bars;
    }

    private VideoView player() {
        return cut.findViewById(R.id.video_view);
    }

    private String text(int id) {
        return ((TextView) cut.findViewById(id)).getText().toString();
    }

    /**
     * inheritIO sends the command's output to the test log; any exit code other than 0 fails the
     * test.
     */
    private static void run(String... cmd) throws Exception {
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }
}
