package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.FlightTestSupport.await;
import static com.tordezo.idol2.FlightTestSupport.click;
import static com.tordezo.idol2.FlightTestSupport.close;
import static com.tordezo.idol2.FlightTestSupport.openControl;
import static com.tordezo.idol2.FlightTestSupport.placePhone;
import static com.tordezo.idol2.FlightTestSupport.startDevice;
import static com.tordezo.idol2.FlightTestSupport.takeOff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tordezo.apublic.utils.TaskProgress;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;
import com.tordezo.idol2.control.RemoteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

import device.DeviceStandIn;

/** The panorama task picked in the flight-mode dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ControlActivityPanoTest {

    @Test
    public void aWidePanoramaCountsItsSixShotsAndOneOnTheGroundIsAborted() throws Exception {
        placePhone(39.9087, 116.3975);
        DeviceStandIn device = startDevice();
        device.pano.shotMillis = 300;
        ActivityController<ControlActivity> screen = null;
        try {
            screen = openControl(device);
            ControlActivity activity = screen.get();
            takeOff(device);
            click(activity.findViewById(R.id.siv_aircraft_mode));
            View modes = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("none")).getView();
            click(modes.findViewById(R.id.cb_pano));
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            click(picker.findViewById(R.id.rb_pano_wide));
            click(picker.findViewById(R.id.btn_dialog_confirm));
            TextView progress = activity.findViewById(R.id.tv_stitch);
            // A TreeSet keeps each progress text once, however many polls see it, so containsAll
            // only asks that every step from "0 / 6" to "5 / 6" was seen at least once.
            Set<String> shown = new TreeSet<>();
            await(() -> {
                if (progress.getVisibility() == View.VISIBLE) {
                    shown.add(progress.getText().toString());
                }
                // The wait ends when the TaskProgress singleton stops running, so by then the
                // progress text is expected to be hidden.
                return !TaskProgress.getInstance().isRunning();
            });
            assertEquals(1, device.session.received(816).size());
            assertEquals(1L, device.session.received(816).get(0).get("panoType"));
            assertTrue(shown.toString(), shown.containsAll(Set.of("0 / 6", "1 / 6", "2 / 6", "3 / 6", "4 / 6", "5 / 6")));
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals(6, device.pano.panoramas().get(0).frames.size());

            // landed: the aircraft aborts the next one (817 status -1)
            RemoteController rc = RemoteController.getInstance();
            // Flipping bit 1 of stateB leads to the landing awaited on the next line, with up to
            // 15 s allowed.
            rc.stateB = rc.toggleBit(rc.stateB, 1);
            await(() -> device.drone.events().contains("landed"), 15000);
            click(modes.findViewById(R.id.cb_pano)); // the box still shows the first task
            click(modes.findViewById(R.id.cb_pano));
            // No choice is clicked this time, so the picker is confirmed as it opens.
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_dialog_confirm));
            await(() -> !TaskProgress.getInstance().isRunning());
            TextView message = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_dialog_message);
            assertEquals(activity.getString(R.string.pano_abort), message.getText().toString());
            assertEquals(View.GONE, progress.getVisibility());
            assertFalse(device.pano.isRunning());
        } finally {
            // The singleton is exited even when an assertion fails, so a half-run task is not left
            // running.
            TaskProgress.getInstance().exit();
            close(screen, device);
        }
    }
}
