package com.tordezo.apublic.playback;

import static com.tordezo.apublic.MediaTestSupport.cells;
import static com.tordezo.apublic.MediaTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.apublic.MediaTestSupport;
import com.tordezo.apublic.R;
import com.tordezo.apublic.ui.activity.MediaActivity;
import com.tordezo.apublic.ui.activity.PlaybackPreviewActivity;
import com.tordezo.idol.ui.LocalVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import device.MediaFiles;

/**
 * A 2000dp-tall screen is tall enough that every cell the test counts is laid out and shown, which
 * cells() requires.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class LocalMediaFragmentTest {

    @Test
    public void albumByDayNewestFirstFilteredSelectedAndDeleted() throws Exception {
        // The album starts empty here, with 1000 MB free.
        MediaTestSupport.phone(1000);
        // what was downloaded from the camera and stitched earlier
        MediaFiles card = new MediaFiles();
        // Two videos and two photos spread over two days.
        for (String path : new String[]{"DCIM/100MED/20240502120000_00.MP4", "DCIM/100MED/20240503094200_00.JPG",
                "DCIM/100MED/20240503120000_00.MP4", "DCIM/100MED/20240503094900_00.JPG"}) {
            MediaTestSupport.addToAlbum(card.file(path));
        }
        // The panorama source is copied under a new name in the card's root so it goes into the
        // album as a photo of its own, the one the grid later marks as a panorama.
        File pano = new File(card.root, "20240503143959_04.JPG");
        Files.copy(card.file("PANORAMA/360_0005/20240503143959_00.JPG").toPath(), pano.toPath());
        Uri panoUri = MediaTestSupport.addToAlbum(pano);

        ActivityController<MediaActivity> screen = MediaTestSupport.openGallery(true);
        View root = screen.get().findViewById(R.id.media_fragment);
        // Five cells: the four card files plus the panorama.
        settle(() -> cells(root).size() == 5);
        // May 3rd first, newest first (the 360 panorama, the video, the photos), three a row; then May 2nd's video
        List<View> cells = cells(root);
        // Cells 0 and 2 share a top edge, so the first three fill one row.
        assertEquals(y(cells.get(0)), y(cells.get(2)));
        // Cell 3 opens a new row, and cell 4 lies lower still, in the older day's group.
        assertTrue(y(cells.get(3)) > y(cells.get(2)));
        assertTrue(y(cells.get(4)) > y(cells.get(3)));
        ImageView panoIcon = cells.get(0).findViewById(R.id.v2_hg_childitem_desc_img);
        // getCreatedFromResId tells which drawable resource built the icon.
        assertEquals(R.drawable.pano_360_n, shadowOf(panoIcon.getDrawable()).getCreatedFromResId());
        assertEquals("00:04", ((TextView) cells.get(1).findViewById(R.id.v2_hg_childitem_time)).getText().toString());
        assertEquals(View.GONE, cells.get(2).findViewById(R.id.v2_hg_childitem_desc_img).getVisibility());
        assertEquals("00:03", ((TextView) cells.get(4).findViewById(R.id.v2_hg_childitem_time)).getText().toString());

        // The video filter leaves the two videos. The photo filter leaves the two photos plus the
        // panorama.
        root.findViewById(R.id.rb_video).performClick();
        settle(() -> cells(root).size() == 2);
        root.findViewById(R.id.rb_pic).performClick();
        settle(() -> cells(root).size() == 3);

        // the two photos selected and deleted after the confirm
        root.findViewById(R.id.v2_hgplayback_right).performClick();
        // The right button turns on selecting. Under the photo filter, cells 1 and 2 are the plain
        // photos, after the panorama at 0.
        cells(root).get(1).performClick();
        cells(root).get(2).performClick();
        TextView title = root.findViewById(R.id.v2_hgplayback_title);
        assertEquals("2 selected", title.getText().toString());
        // Nothing is removed until the dialog's confirm is pressed.
        root.findViewById(R.id.v2_hgplayback_leftbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        settle(() -> cells(root).size() == 1);
        assertEquals("0 selected", title.getText().toString());
        // The album folder keeps the panorama and both videos, so the photos' files were deleted
        // along with their rows.
        assertEquals(3, new File(LocalVideos.path(panoUri)).getParentFile().list().length);

        // back in preview mode a tap opens the preview at that item; a delete there reloads the album
        root.findViewById(R.id.v2_hgplayback_right).performClick();
        // The second press of the right button leaves selecting, so this tap opens the preview
        // instead of selecting.
        cells(root).get(0).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaybackPreviewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("local", false));
        assertEquals(0, open.getIntExtra("index", -1));
        // A photo added while the preview is open shows up only after the result makes the album
        // reload, which brings the photo filter to two cells.
        MediaTestSupport.addToAlbum(card.file("DCIM/100MED/20240503093500_00.JPG"));
        // Result code 1 is the code the preview screen sets after a delete.
        shadowOf(screen.get()).receiveResult(open, 1, null);
        settle(() -> cells(root).size() == 2);
        screen.pause().stop().destroy();
        card.close();
    }

    /**
     * The top edge in screen coordinates; cells in one row share it.
     */
    private static int y(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }
}
