/*
 * Drives the preview screen for both sources. setUp gives the phone space, starts the device and
 * records every ShadowMediaPlayer in the order it is created. The first test opens the card's
 * video and plays, pauses and seeks it, then pages to a photo, downloads it and deletes it on the
 * card, after which the gallery reloads. The second opens a phone panorama, shows its sphere view
 * and shares it, then deletes both album items until the screen finishes. The third removes a card
 * file before its download and expects an error toast and no saved file.
 */
package com.tordezo.apublic.ui.activity;

import static com.tordezo.apublic.MediaTestSupport.cells;
import static com.tordezo.apublic.MediaTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.apublic.MediaTestSupport;
import com.tordezo.apublic.R;
import com.tordezo.apublic.ui.dialog.PanoPreviewDialog;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.idol.ui.LocalVideos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PlaybackPreviewActivityTest {
    /**
     * Filled by the create listener, so get(0) is the first player the preview made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.phone(1000);
        device = MediaTestSupport.startDevice();
        // The media info provider that startDevice installed gives each player its duration from
        // the card file's length.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        MediaTestSupport.stopDevice(device);
    }

    @Test
    public void deviceVideoPlaysPhotoIsDownloadedAndDeleteReachesTheCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MediaActivity> gallery = MediaTestSupport.openGallery(false);
        View root = gallery.get().findViewById(R.id.media_fragment);
        settle(() -> cells(root).size() == 12);
        // Cell 0 is the card's newest item, the video.
        cells(root).get(0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<PlaybackPreviewActivity> screen = Robolectric.buildActivity(PlaybackPreviewActivity.class, open).setup();
        PlaybackPreviewActivity preview = screen.get();
        assertEquals("2024-05-03", text(preview, R.id.tv_time));

        // the video streams from the card
        ViewPager pager = preview.findViewById(R.id.view_pager);
        // 100 ms of clock lets the pager lay out its first page before the player view is looked
        // up.
        MediaTestSupport.run(100);
        VideoView player = pager.findViewById(R.id.ijk_player);
        ((View) player.getParent()).findViewById(R.id.iv_play).performClick();
        MediaTestSupport.run(1500);
        assertEquals(VideoView.STATE_PLAYING, player.getCurrentPlayState());
        // The data source is the card's HTTP URL, so the video streams rather than being copied.
        assertEquals(DataSource.toDataSource(device.mediaHttp.mediaUrl() + "/DCIM/100MED/20240503120000_00.MP4"), players.get(0).getDataSource());
        assertEquals("00:01", text(preview, R.id.curr_time));
        assertEquals("00:04", text(preview, R.id.total_time));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bottom_view).getVisibility());
        View playPause = preview.findViewById(R.id.bottom_view).findViewById(R.id.iv_play);
        playPause.performClick();
        assertEquals(VideoView.STATE_PAUSED, player.getCurrentPlayState());
        // a finger on the middle of the seek bar goes to the middle of the video and plays on
        SeekBar seekBar = preview.findViewById(R.id.video_progress);
        // middle is the left padding plus half the track width. A drag there seeks to half of the
        // 4 s video, 2000 ms give or take 200, and playing resumes.
        float middle = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        LocalVideos.drag(seekBar, middle, middle, seekBar.getHeight() / 2f);
        assertEquals(2000, player.getCurrentPosition(), 200);
        assertEquals(VideoView.STATE_PLAYING, player.getCurrentPlayState());

        // next page: the photo, saved to the phone
        MediaTestSupport.swipe(pager, 300, 300, -250, 0);
        assertEquals(1, pager.getCurrentItem());
        preview.findViewById(R.id.iv_share_download).performClick();
        // Waits until the saved copy is as long as the card file, then until the dialog closes.
        // The button then shows the downloaded icon, and the gallery marks cell 1.
        settle(() -> new File(MediaStoreUtils.cameraPath, "20240503094900_00.JPG").length()
                == device.media.file("DCIM/100MED/20240503094900_00.JPG").length());
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.icon_download_p, shadowOf(((android.widget.ImageView) preview.findViewById(R.id.iv_share_download)).getDrawable()).getCreatedFromResId());
        assertTrue(cells(root).get(1).findViewById(R.id.v2_hg_childitem_download).isSelected());

        // deleted: the card loses it, the screen steps back and tells the gallery, which reloads
        preview.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        settle(() -> !device.media.file("DCIM/100MED/20240503094900_00.JPG").exists());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, shadowOf(preview).getResultCode());
        screen.pause().stop().destroy();
        // Once the result reaches the gallery, it reloads: still 12 cells, with cell 1 now an item
        // the phone lacks.
        shadowOf(gallery.get()).receiveResult(open, 1, null);
        settle(() -> cells(root).size() == 12 && !cells(root).get(1).findViewById(R.id.v2_hg_childitem_download).isSelected());
        gallery.pause().stop().destroy();
    }

    @Test
    public void phonePanoramaOpensTheSphereIsSharedAndDeletedUntilNoneIsLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The photo goes in first, so the panorama, put in later, has the larger date_added and
        // becomes cell 0.
        Uri photo = MediaTestSupport.addToAlbum(device.media.file("DCIM/100MED/20240503094900_00.JPG"));
        File stitched = new File(device.media.root, "20240503143959_04.JPG");
        Files.copy(device.media.file("PANORAMA/360_0005/20240503143959_00.JPG").toPath(), stitched.toPath());
        Uri pano = MediaTestSupport.addToAlbum(stitched);
        ActivityController<MediaActivity> gallery = MediaTestSupport.openGallery(true);
        View root = gallery.get().findViewById(R.id.media_fragment);
        settle(() -> cells(root).size() == 2);
        cells(root).get(0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<PlaybackPreviewActivity> screen = Robolectric.buildActivity(PlaybackPreviewActivity.class, open).setup();
        PlaybackPreviewActivity preview = screen.get();
        MediaTestSupport.run(100);

        // the panorama, decoded from the album for the zoomable view, opens on the sphere
        ViewPager pager = preview.findViewById(R.id.view_pager);
        View page = pager.getChildAt(0);
        // Reads the image width the zoomable view got from decoding the album file.
        assertEquals(22 * 24, (int) ReflectionHelpers.getField(page.findViewById(R.id.large_image), "imageWidth"));
        page.findViewById(R.id.iv_360pano).performClick();
        Dialog sphere = ShadowDialog.getLatestDialog();
        assertTrue(sphere instanceof PanoPreviewDialog);
        assertEquals(View.VISIBLE, sphere.findViewById(R.id.gl_panorama).getVisibility());
        sphere.findViewById(R.id.siv_exit).performClick();

        preview.findViewById(R.id.iv_share_download).performClick();
        MediaTestSupport.run(10);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(pano, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Each confirmed delete removes the current item; the URI then resolves to no path. Once
        // the last item is gone, the screen finishes with result 1.
        for (Uri deleted : new Uri[]{pano, photo}) {
            preview.findViewById(R.id.iv_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
            MediaTestSupport.run(100);
            assertNull(LocalVideos.path(deleted));
        }
        assertTrue(preview.isFinishing());
        assertEquals(1, shadowOf(preview).getResultCode());
        screen.pause().stop().destroy();
        shadowOf(gallery.get()).receiveResult(open, 1, null);
        // The reloaded gallery shows its empty view.
        settle(() -> root.findViewById(R.id.hg_empty_center).isShown());
        gallery.pause().stop().destroy();
    }

    @Test
    public void aPhotoGoneFromTheCardIsNotSavedAndTheDownloadEndsWithAnError() throws Exception {
        ActivityController<MediaActivity> gallery = MediaTestSupport.openGallery(false);
        View root = gallery.get().findViewById(R.id.media_fragment);
        settle(() -> cells(root).size() == 12);
        // Cell 1 is the photo. Its card file is deleted after the preview opens, so the download
        // ends with the failure toast, no open dialog and no saved file.
        cells(root).get(1).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PlaybackPreviewActivity> screen = Robolectric.buildActivity(PlaybackPreviewActivity.class, open).setup();
        PlaybackPreviewActivity preview = screen.get();
        MediaTestSupport.run(100);
        assertTrue(device.media.file("DCIM/100MED/20240503094900_00.JPG").delete());
        preview.findViewById(R.id.iv_share_download).performClick();
        settle(() -> preview.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!new File(MediaStoreUtils.cameraPath, "20240503094900_00.JPG").exists());
        screen.pause().stop().destroy();
        gallery.pause().stop().destroy();
    }

    private static String text(PlaybackPreviewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
