/*
 * Flies the device, opens the flight-mode dialog and checks that each box sends its mode and then
 * follows the aircraft's report. Up and rotate replace each other, and a second click on rotate
 * returns to no mode. Headless is set on the aircraft, follow turns on box drawing, panorama opens
 * its own dialog, and exit removes the dialog fragment. The device and the screen are created
 * inside the test and closed after it.
 */
package com.tordezo.idol2.ui.dialog;

import static com.tordezo.idol2.DeviceTestSupport.aircraft;
import static com.tordezo.idol2.DeviceTestSupport.click;
import static com.tordezo.idol2.DeviceTestSupport.settle;
import static com.tordezo.idol2.DeviceTestSupport.slideToUnlock;
import static com.tordezo.idol2.DeviceTestSupport.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.tordezo.apublic.ui.dialog.PanoSelectDialog;
import com.tordezo.apublic.ui.view.RectView;
import com.tordezo.idol2.DeviceTestSupport;
import com.tordezo.idol2.FlightTestSupport;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;
import com.tordezo.idol2.ui.activity.ControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import device.DeviceStandIn;
import device.Drone;

/** The flight-mode dialog on the control screen, with the device stand-in flying. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class AircraftControlDialogTest {
    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;

    @After
    public void close() {
        FlightTestSupport.close(screen, device);
    }

    @Test
    public void modesAreSentAndShownAsTheAircraftReportsThem() throws Exception {
        device = DeviceTestSupport.startDevice();
        screen = DeviceTestSupport.openControl();
        ControlActivity activity = screen.get();
        TextView status = activity.findViewById(R.id.tv_status);
        click(activity.findViewById(R.id.siv_take_off));
        slideToUnlock();
        settle(() -> aircraft(device, d -> d.flying && !d.takingOff));

        click(activity.findViewById(R.id.siv_aircraft_mode));
        // The dialog is added as a fragment under the tag "none", and its boxes are looked up in
        // its view.
        AircraftControlDialog dialog = (AircraftControlDialog) activity.getSupportFragmentManager().findFragmentByTag("none");
        CheckBox up = dialog.getView().findViewById(R.id.cb_up);
        CheckBox rotate = dialog.getView().findViewById(R.id.cb_rotate);
        up.performClick();
        // Both conditions are awaited, because the mode reaching the device and the status text
        // showing it happen at different times.
        settle(() -> aircraft(device, d -> d.mode == Drone.Mode.UP)
                && status.getText().toString().startsWith(text(R.string.air_status_tip_mode_up)));
        assertTrue(up.isChecked());

        // Another mode replaces it on the aircraft, and the boxes follow its report.
        rotate.performClick();
        settle(() -> aircraft(device, d -> d.mode == Drone.Mode.ROTATE)
                && status.getText().toString().startsWith(text(R.string.air_status_tip_mode_rotate)));
        // Only one mode holds at a time, so up is cleared once rotate is in force.
        assertFalse(up.isChecked());
        // Clicking rotate again sends no mode; the box is awaited along with the aircraft, since
        // it clears only after the report.
        rotate.performClick();
        settle(() -> aircraft(device, d -> d.mode == Drone.Mode.NONE) && !rotate.isChecked());

        dialog.getView().findViewById(R.id.cb_head).performClick();
        settle(() -> aircraft(device, d -> d.headless));
        dialog.getView().findViewById(R.id.cb_follow).performClick();
        assertTrue(((RectView) activity.findViewById(R.id.rect_view)).drawEnabled);
        dialog.getView().findViewById(R.id.cb_pano).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PanoSelectDialog);

        // The panorama dialog is dismissed first, so that exit is clicked on the mode dialog.
        ShadowDialog.getLatestDialog().dismiss();
        click(dialog.getView().findViewById(R.id.siv_exit));
        assertFalse(dialog.isAdded());
    }
}
