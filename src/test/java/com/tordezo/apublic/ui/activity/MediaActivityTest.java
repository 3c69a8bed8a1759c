/*
 * Checks that the camera control screen's media button picks the gallery by Wi-Fi state. While
 * connected to the camera, it starts MediaActivity holding RemoteMediaFragment, which loads the
 * card's 12 items over the control screen's session. With MimoGuideActivity.wifiReady false, the
 * same button starts MediaActivity holding LocalMediaFragment, which shows the empty view.
 * tearDown closes the control screen and the device together.
 */
package com.tordezo.apublic.ui.activity;

import static com.tordezo.apublic.MediaTestSupport.cells;
import static com.tordezo.apublic.MediaTestSupport.settle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tordezo.apublic.MediaTestSupport;
import com.tordezo.apublic.R;
import com.tordezo.apublic.playback.LocalMediaFragment;
import com.tordezo.apublic.playback.RemoteMediaFragment;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.mimo.MimoTestSupport;
import com.tordezo.mimo.ui.activity.MimoControlActivity;
import com.tordezo.mimo.ui.activity.MimoGuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MediaActivityTest {
    private DeviceStandIn device;
    /**
     * Opened inside the test; tearDown closes it along with the device.
     */
    private ActivityController<MimoControlActivity> control;

    @After
    public void tearDown() {
        MimoTestSupport.close(control, device);
    }

    @Test
    public void theCameraScreensMediaButtonOpensTheCardOnItsWifiElseThePhoneAlbum() throws Exception {
        MediaTestSupport.phone(1000);
        device = MimoTestSupport.startCamera();
        AppPaths.MEDIA_URL = device.mediaHttp.mediaUrl();
        AppPaths.PANORAMA_URL = device.mediaHttp.panoramaUrl();
        control = MimoTestSupport.openControl(device);
        View button = control.get().findViewById(com.tordezo.mimo.R.id.siv_media);

        // on the camera's Wi-Fi: its card, over the session the control screen opened
        button.performClick();
        // The intent the button started is built into a real activity, so the extras the button
        // chose decide which fragment appears.
        Intent intent = shadowOf(control.get()).getNextStartedActivity();
        ActivityController<MediaActivity> media = Robolectric.buildActivity(MediaActivity.class, intent).setup();
        View root = media.get().findViewById(R.id.media_fragment);
        assertTrue(media.get().getSupportFragmentManager().findFragmentById(R.id.media_fragment) instanceof RemoteMediaFragment);
        settle(() -> cells(root).size() == 12);
        media.pause().stop().destroy();

        // off it: the phone's album (empty)
        MimoGuideActivity.wifiReady = false;
        // Runs 40 ms of main-thread clock after the flag changes, before the button is pressed
        // again.
        MediaTestSupport.run(40);
        button.performClick();
        intent = shadowOf(control.get()).getNextStartedActivity();
        media = Robolectric.buildActivity(MediaActivity.class, intent).setup();
        View album = media.get().findViewById(R.id.media_fragment);
        assertTrue(media.get().getSupportFragmentManager().findFragmentById(R.id.media_fragment) instanceof LocalMediaFragment);
        // The empty view shows, and there are no cells.
        settle(() -> album.findViewById(R.id.hg_empty_center).isShown());
        assertFalse(cells(album).size() > 0);
        media.pause().stop().destroy();
    }
}
