package com.tordezo.apublic.playback;

import static com.tordezo.apublic.MediaTestSupport.cells;
import static com.tordezo.apublic.MediaTestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.apublic.MediaTestSupport;
import com.tordezo.apublic.R;
import com.tordezo.apublic.ui.activity.MediaActivity;
import com.tordezo.apublic.utils.MediaStoreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.List;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RemoteMediaFragmentTest {
    private DeviceStandIn device;
    /**
     * Set only by open(); tearDown destroys it, so every test has to call open().
     */
    private ActivityController<MediaActivity> screen;
    private View root;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.phone(1000);
        device = MediaTestSupport.startDevice();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        MediaTestSupport.stopDevice(device);
    }

    private void open() throws Exception {
        screen = MediaTestSupport.openGallery(false);
        root = screen.get().findViewById(R.id.media_fragment);
        settle(() -> cells(root).size() == 12);
    }

    @Test
    public void pagesRefreshAndFiltersWithPhoneCopiesMarked() throws Exception {
        // Putting the copy in the album before the gallery opens lets the gallery mark that cell
        // as already on the phone.
        MediaTestSupport.addToAlbum(device.media.file("DCIM/100MED/20240503094900_00.JPG"));
        open();
        // newest first: the video of May 3rd, then its photos; the one on the phone is marked
        List<View> cells = cells(root);
        assertEquals(View.VISIBLE, cells.get(0).findViewById(R.id.v2_hg_childitem_desc_img).getVisibility());
        // The download mark is selected only on the photo the phone has; the next photo stays
        // unmarked.
        assertTrue(cells.get(1).findViewById(R.id.v2_hg_childitem_download).isSelected());
        assertFalse(cells.get(2).findViewById(R.id.v2_hg_childitem_download).isSelected());

        ListView list = root.findViewById(R.id.playbackmain_elv);
        // The footer is the list's last child. Clicking it loads the next page, bringing the list
        // to 19 cells, after which the footer reports no more items.
        TextView footer = (TextView) list.getChildAt(list.getChildCount() - 1);
        footer.performClick();
        settle(() -> cells(root).size() == 19);
        assertTrue(footer.getText().toString().startsWith("No more items"));

        // pulled down, it asks for what was shot since it opened (in a later second than that)
        device.media.addPhoto(LocalDateTime.now().plusSeconds(1));
        // A finger moved 600 px down on the header frame pulls the list to refresh. swipe then
        // runs the clock 500 ms so the header can finish.
        MediaTestSupport.swipe(root.findViewById(R.id.rotate_header_list_view_frame), 100, 50, 0, 600);
        // 20 cells: the 19 from before plus the photo just added.
        settle(() -> cells(root).size() == 20);

        // The video filter leaves 3 cells and the panorama filter 5, each panorama cell showing
        // its type icon.
        root.findViewById(R.id.rb_video).performClick();
        settle(() -> cells(root).size() == 3);
        root.findViewById(R.id.rb_pano).performClick();
        settle(() -> cells(root).size() == 5);
        for (View cell : cells(root)) {
            assertEquals(View.VISIBLE, cell.findViewById(R.id.v2_hg_childitem_desc_img).getVisibility());
        }
    }

    @Test
    public void selectedItemsAreDeletedOnTheCardAndDownloadedOneByOne() throws Exception {
        open();
        root.findViewById(R.id.v2_hgplayback_right).performClick();
        // Cells 1 and 2 are the two photos whose card files are checked below.
        cells(root).get(1).performClick();
        cells(root).get(2).performClick();
        assertEquals("2 selected", title());
        root.findViewById(R.id.v2_hgplayback_leftbutton).performClick();
        confirm();
        settle(() -> cells(root).size() == 10);
        assertFalse(device.media.file("DCIM/100MED/20240503094900_00.JPG").exists());
        assertFalse(device.media.file("DCIM/100MED/20240503094200_00.JPG").exists());

        // After the delete, cells 0 and 1 are the video and photo named in the loop below, and the
        // download needs its own confirm.
        cells(root).get(0).performClick();
        cells(root).get(1).performClick();
        root.findViewById(R.id.iv_download).performClick();
        confirm();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog keeps its last title once closed, so it still reads 2/2 when both
        // items have finished.
        settle(() -> !progress.isShowing());
        assertEquals("Downloading… (2/2)", ((TextView) progress.findViewById(R.id.tv_title)).getText().toString());
        for (String name : new String[]{"20240503120000_00.MP4", "20240503093500_00.JPG"}) {
            File copy = new File(MediaStoreUtils.cameraPath, name);
            assertArrayEquals(Files.readAllBytes(device.media.file("DCIM/100MED/" + name).toPath()), Files.readAllBytes(copy.toPath()));
        }
        // The first cell is now marked as on the phone, and the title is back to "Gallery", so
        // selecting has ended.
        assertTrue(cells(root).get(0).findViewById(R.id.v2_hg_childitem_download).isSelected());
        assertEquals("Gallery", title());
    }

    @Test
    public void aFailedDownloadInABatchDoesNotStopTheOthers() throws Exception {
        open();
        root.findViewById(R.id.v2_hgplayback_right).performClick();
        cells(root).get(1).performClick();
        cells(root).get(2).performClick();
        // gone from the card after the list was read: the camera answers 404 for it
        assertTrue(device.media.file("DCIM/100MED/20240503094200_00.JPG").delete());
        root.findViewById(R.id.iv_download).performClick();
        confirm();
        Dialog progress = ShadowDialog.getLatestDialog();
        settle(() -> !progress.isShowing());
        String saved = "20240503094900_00.JPG";
        assertArrayEquals(Files.readAllBytes(device.media.file("DCIM/100MED/" + saved).toPath()),
                Files.readAllBytes(new File(MediaStoreUtils.cameraPath, saved).toPath()));
        // The failed item leaves no file behind on the phone.
        assertFalse(new File(MediaStoreUtils.cameraPath, "20240503094200_00.JPG").exists());
    }

    @Test
    public void downloadWithoutSpaceAndDeleteOnALockedCardAreRefused() throws Exception {
        // This call replaces setUp's 1000 MB with 200 MB, so the download is refused with a toast
        // and no progress dialog.
        MediaTestSupport.phone(200);
        open();
        root.findViewById(R.id.v2_hgplayback_right).performClick();
        cells(root).get(1).performClick();
        root.findViewById(R.id.iv_download).performClick();
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Not enough storage space", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // A write-protected card: the delete is sent, yet the list keeps 12 cells and the file
        // stays.
        device.media.writeProtected = true;
        root.findViewById(R.id.v2_hgplayback_leftbutton).performClick();
        confirm();
        // Waits until the session has recorded exactly one message under 784 and the loading view
        // is hidden.
        settle(() -> device.session.received(784).size() == 1
                && root.findViewById(R.id.playback_loading).getVisibility() == View.GONE);
        assertEquals(12, cells(root).size());
        assertTrue(device.media.file("DCIM/100MED/20240503094900_00.JPG").exists());
        // The camera folder was never created, because nothing was downloaded.
        assertFalse(new File(MediaStoreUtils.cameraPath).exists());
    }

    private String title() {
        return ((TextView) root.findViewById(R.id.v2_hgplayback_title)).getText().toString();
    }

    /**
     * Presses confirm in the most recent dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
    }
}
