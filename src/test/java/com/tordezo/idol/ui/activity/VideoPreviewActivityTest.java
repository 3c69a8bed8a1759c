/*
 * Tests the local video preview screen, which is opened from the Edit tab's grid of album videos.
 * A 3 s clip is added to the album, opened from the grid, then played, paused, resumed, seeked,
 * left to loop, shared and deleted. The create listener set in setUp collects every
 * ShadowMediaPlayer, so a loop shows up as a second player being created. Deletion is checked in
 * the media store and in the Edit tab's grid, so the main activity is kept alive until the end.
 */
package com.tordezo.idol.ui.activity;

import static com.tordezo.idol.ui.LocalVideos.item;
import static com.tordezo.idol.ui.LocalVideos.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.idol.R;
import com.tordezo.idol.ui.LocalVideos;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Players in order of creation: index 0 is the first playback, index 1 the one made when the
     * clip loops.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        LocalVideos.install();
        // The listener is registered before any activity is built, so the first player is caught
        // too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void playsPausesSeeksLoopsSharesAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 3 s clip, which is why the total time later reads 00:03.
        Uri uri = LocalVideos.addToAlbum(LocalVideos.make(tmp.getRoot(), "clip.mp4", "160x120", 10, 3), "DCIM/ACMECAM/Camera");
        ActivityController<MainActivity> main = LocalVideos.openEditTab();
        GridView grid = main.get().findViewById(R.id.grid_view);
        item(grid, 0).findViewById(R.id.gridImageView).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalVideos.path(uri), open.getStringExtra("path"));

        ActivityController<VideoPreviewActivity> screen = Robolectric.buildActivity(VideoPreviewActivity.class, open).setup();
        VideoPreviewActivity preview = screen.get();
        // Advancing the main looper by 1000 ms moves playback forward, so the current time reads
        // 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        VideoView player = preview.findViewById(R.id.ijk_player);
        assertEquals(VideoView.STATE_PLAYING, player.getCurrentPlayState());
        // The player is fed the content Uri rather than the file path.
        assertEquals(DataSource.toDataSource(app, uri), players.get(0).getDataSource());
        assertTrue(players.get(0).isReallyPlaying());
        assertEquals("00:01", text(preview, R.id.curr_time));
        assertEquals("00:03", text(preview, R.id.total_time));
        // iv_play is selected while playing and deselected while paused.
        assertTrue(preview.findViewById(R.id.iv_play).isSelected());

        tap(preview.findViewById(R.id.iv_play));
        assertEquals(VideoView.STATE_PAUSED, player.getCurrentPlayState());
        assertFalse(players.get(0).isReallyPlaying());
        assertFalse(preview.findViewById(R.id.iv_play).isSelected());
        tap(preview.findViewById(R.id.iv_play));
        assertTrue(players.get(0).isReallyPlaying());

        // a finger on the middle of the seek bar goes to the middle of the video and plays on
        SeekBar seekBar = preview.findViewById(R.id.seekBar);
        // The x of the track's middle is the left padding plus half the width left between the two
        // paddings. For the 3000 ms clip this maps to about 1500 ms, checked within 150 ms.
        float middle = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        // Start and end at the same x, so the touch acts like a tap at the middle.
        LocalVideos.drag(seekBar, middle, middle, seekBar.getHeight() / 2f);
        assertEquals(1500, player.getCurrentPosition(), 150);
        assertTrue(players.get(0).isReallyPlaying());

        // at the end it starts again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, players.size());
        assertTrue(players.get(1).isReallyPlaying());
        assertEquals(VideoView.STATE_PLAYING, player.getCurrentPlayState());

        // A tap on the video toggles the control overlay. The 300 ms wait lets its fade reach
        // alpha 0, and the second tap brings it back to 1.
        tap(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, preview.findViewById(R.id.fl_control).getAlpha(), 0);
        tap(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, preview.findViewById(R.id.fl_control).getAlpha(), 0);

        tap(preview.findViewById(R.id.tv_share));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete first asks for confirmation, so the screen stays open until the dialog's confirm
        // button is pressed.
        tap(preview.findViewById(R.id.tv_delete));
        assertFalse(preview.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(preview.isFinishing());
        screen.pause().stop().destroy(); // closes cleanly, its player released
        // A null path means the clip's media store entry is gone.
        assertNull(LocalVideos.path(uri));
        // the Edit tab heard of it
        assertEquals(0, grid.getCount());
        main.pause().stop().destroy();
    }

    /**
     * Reads a TextView's text from the preview screen by view id.
     */
    private static String text(VideoPreviewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
