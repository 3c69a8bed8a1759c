package com.tordezo.apublic.ui.dialog;

import static com.tordezo.apublic.MediaTestSupport.cells;
import static com.tordezo.apublic.MediaTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tordezo.apublic.MediaTestSupport;
import com.tordezo.apublic.R;
import com.tordezo.apublic.ui.activity.MediaActivity;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.MediaStoreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import device.DeviceStandIn;
import device.MediaFiles;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class StitchingDialogTest {
    private DeviceStandIn device;
    private ActivityController<MediaActivity> screen;
    /**
     * This is the media fragment's view, and cells(root) reads its grid cells from it.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.phone(1000);
        device = MediaTestSupport.startDevice();
        screen = MediaTestSupport.openGallery(false);
        root = screen.get().findViewById(R.id.media_fragment);
        // The full list of 12 must be loaded before rb_pano is clicked, so that the filter acts on
        // a filled gallery; afterwards only the 5 panoramas remain.
        settle(() -> cells(root).size() == 12);
        root.findViewById(R.id.rb_pano).performClick();
        settle(() -> cells(root).size() == 5);
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        MediaTestSupport.stopDevice(device);
    }

    @Test
    public void framesAreFetchedStitchedInOrderSavedAndShownThenPreviewedFromThePhone() throws Exception {
        // newest first: 360 and CIR of May 3rd, then 2x3, 3x2 and 1x3 of May 2nd
        cells(root).get(4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This is the name the dialog is expected to save the 1x3 panorama under in the camera
        // folder.
        File saved = new File(MediaStoreUtils.cameraPath, "20240502135959_01.JPG");
        settle(() -> dialog.findViewById(R.id.large_image).getVisibility() == View.VISIBLE);
        // The device must have received a message with code 776 naming the 1x3_0001 folder, and
        // all three frames must sit in the cache folder named after the panorama's time.
        assertTrue(device.session.received(776).stream().anyMatch(m -> "1x3_0001".equals(m.get("dir"))));
        assertEquals(3, new File(AppPaths.cacheDir, "pano_2024-05-02 13:59:59").list().length);
        // three 160x120 frames a quarter over each other, at half size, turned upright: first frame on top
        BufferedImage pano = ImageIO.read(saved);
        // Each 160x120 frame halved is 80x60, and turned upright it is 60x80. Each following frame
        // overlaps the previous one by a quarter, which is 20 rows, so the height is 80 + 60 + 60
        // = 200 and the width is 60.
        assertEquals(60, pano.getWidth());
        assertEquals(200, pano.getHeight());
        // The frames cover rows 0-79, 60-139 and 120-199, so rows 5, 100 and 195 each lie where
        // only the first, second or third frame shows.
        assertColor(MediaFiles.frameColor(0, 3), pano.getRGB(30, 5));
        assertColor(MediaFiles.frameColor(1, 3), pano.getRGB(30, 100));
        assertColor(MediaFiles.frameColor(2, 3), pano.getRGB(30, 195));
        dialog.findViewById(R.id.siv_exit).performClick();

        // now on the phone, it is shown from there
        cells(root).get(4).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof PanoPreviewDialog);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.large_image).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.gl_panorama).getVisibility());
    }

    @Test
    public void a360PanoramaTakesTheChosenSkyAndIsShownOnTheSphere() throws Exception {
        // A white 200x100 image saved as cloud.jpg in the app's files folder is the cloud sky the
        // stitched 360 panorama is expected to carry at its top.
        BufferedImage cloud = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        cloud.getGraphics().setColor(Color.WHITE);
        cloud.getGraphics().fillRect(0, 0, 200, 100);
        ImageIO.write(cloud, "jpg", new File(RuntimeEnvironment.getApplication().getFilesDir(), "cloud.jpg"));
        cells(root).get(0).performClick();
        PanoSelectDialog sky = (PanoSelectDialog) ShadowDialog.getLatestDialog();
        // For the 360 panorama the select dialog hides view_group. Choosing the cloud sky and
        // confirming then opens the stitching dialog.
        assertEquals(View.GONE, sky.findViewById(R.id.view_group).getVisibility());
        sky.findViewById(R.id.rb_sky_cloud).performClick();
        sky.findViewById(R.id.btn_dialog_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StitchingDialog);
        settle(() -> dialog.findViewById(R.id.gl_panorama).getVisibility() == View.VISIBLE);
        assertNotNull(ReflectionHelpers.getField(dialog.findViewById(R.id.gl_panorama), "renderer"));
        BufferedImage pano = ImageIO.read(new File(MediaStoreUtils.cameraPath, "20240503143959_04.JPG"));
        // The result must be twice as wide as it is high. Near the top the white sky must show,
        // and 20 pixels above the middle the first frame's colour must show.
        assertEquals(pano.getWidth(), 2 * pano.getHeight());
        assertColor(0xffffff, pano.getRGB(10, 5));
        assertColor(MediaFiles.frameColor(0, 22), pano.getRGB(10, pano.getHeight() / 2 - 20));
        dialog.findViewById(R.id.siv_exit).performClick();
    }

    @Test
    public void aDamagedFrameEndsInTheStitchError() throws Exception {
        // The third frame of 3x2_0002 is replaced by three bytes. With invalid image data refused,
        // decoding it yields nothing, so stitching must fail and no file is saved.
        Files.write(device.media.file("PANORAMA/3x2_0002/20240502141002_03.JPG").toPath(), new byte[]{1, 2, 3});
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a phone's decoder finds nothing in it
        cells(root).get(3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView work = dialog.findViewById(R.id.tv_work);
        settle(() -> work.getText().toString().equals("Panorama stitching failed"));
        assertTrue(!new File(MediaStoreUtils.cameraPath, "20240502140959_02.JPG").exists());
        dialog.findViewById(R.id.siv_exit).performClick();
    }

    @Test
    public void aPanoramaWithoutFramesOnTheCardEndsInTheStitchError() throws Exception {
        // Only the _00 file is kept in the 1x3 folder, so the listed frames cannot be fetched from
        // the card.
        for (File frame : device.media.file("PANORAMA/1x3_0001").listFiles()) {
            if (!frame.getName().endsWith("_00.JPG")) {
                assertTrue(frame.delete());
            }
        }
        cells(root).get(4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView work = dialog.findViewById(R.id.tv_work);
        settle(() -> work.getText().toString().equals("Panorama stitching failed"));
        assertTrue(!new File(MediaStoreUtils.cameraPath, "20240502135959_01.JPG").exists());
        dialog.findViewById(R.id.siv_exit).performClick();
    }

    @Test
    public void aCardLostDuringTheDownloadEndsInTheStitchError() throws Exception {
        // Closing the media HTTP server after setUp has read the list makes every frame download
        // fail.
        device.mediaHttp.close(); // the card's Wi-Fi drops after the list was read
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a phone's decoder finds no file
        cells(root).get(4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView work = dialog.findViewById(R.id.tv_work);
        settle(() -> work.getText().toString().equals("Panorama stitching failed"));
        dialog.findViewById(R.id.siv_exit).performClick();
    }

    /**
     * Blue, green and red (shifts 0, 8 and 16) are each compared with a tolerance of 24, and alpha
     * is ignored, because the JPEG encoding shifts colours slightly.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 24);
        }
    }
}
