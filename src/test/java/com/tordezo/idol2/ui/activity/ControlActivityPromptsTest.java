package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.DeviceTestSupport.aircraft;
import static com.tordezo.idol2.DeviceTestSupport.click;
import static com.tordezo.idol2.DeviceTestSupport.settle;
import static com.tordezo.idol2.DeviceTestSupport.showing;
import static com.tordezo.idol2.DeviceTestSupport.shownDialog;
import static com.tordezo.idol2.DeviceTestSupport.shownMessage;
import static com.tordezo.idol2.DeviceTestSupport.soundPlayed;
import static com.tordezo.idol2.DeviceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.DeviceTestSupport;
import com.tordezo.idol2.FlightTestSupport;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;
import com.tordezo.idol2.ui.dialog.ActiveDialog;
import com.tordezo.idol2.ui.dialog.AdjustTipDialog;
import com.tordezo.idol2.ui.dialog.AircraftLightLimitTipDialog;
import com.tordezo.idol2.ui.dialog.SensorTipDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import device.DeviceStandIn;
import device.Drone;

/** What the aircraft asks of the pilot through its status: calibrations, sensor errors, activation, the optical-flow limit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ControlActivityPromptsTest {
    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;

    /**
     * Runs after every test, so each test starts without a stored light_limit.
     */
    @After
    public void close() {
        FlightTestSupport.close(screen, device);
        DeviceTestSupport.forgetPrefs("light_limit");
    }

    /**
     * Returns the drawable resource id the adjust image was created from, so a step's picture can
     * be compared with R.drawable ids.
     */
    private static int picture(Dialog dialog) {
        return shadowOf(((ImageView) dialog.findViewById(R.id.iv_adjust)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void askedCalibrationsAreGuidedStepByStep() throws Exception {
        device = DeviceTestSupport.startDevice();
        screen = DeviceTestSupport.openControl();
        // Asking for 12 leads to the "SIX_FACE calibration done" event checked below, and 14
        // further down leads to the magnetometer one.
        device.drone.askCalibration(12);
        settle(() -> text(R.string.adjust_six_require).equals(shownMessage()));
        click(shownDialog().findViewById(R.id.btn_dialog_confirm));
        settle(() -> showing(AdjustTipDialog.class));
        Dialog adjust = shownDialog();
        assertEquals(text(R.string.set_dialog_six_compass), shownMessage());
        // The pictures are listed in step order, with steps 4 and 5 showing adjust_5 and then
        // adjust_4.
        int[] faces = {R.drawable.adjust_1, R.drawable.adjust_2, R.drawable.adjust_3, R.drawable.adjust_5, R.drawable.adjust_4, R.drawable.adjust_6};
        for (int step = 1; step <= 6; step++) {
            // A copy of step for each pass, because the lambda can only capture an effectively
            // final local.
            int face = step;
            // The click waits until the drone reports this step, the dialog shows its picture and
            // the confirm button is enabled.
            settle(() -> aircraft(device, d -> d.sixFaceStep == face) && picture(adjust) == faces[face - 1]
                    && adjust.findViewById(R.id.btn_dialog_confirm).isEnabled());
            click(adjust.findViewById(R.id.btn_dialog_confirm)); // the aircraft lies on this face
        }
        settle(() -> !adjust.isShowing());
        assertTrue(aircraft(device, d -> d.calibration == Drone.Calibration.NONE));
        assertTrue(device.drone.events().contains("SIX_FACE calibration done"));
        assertTrue(soundPlayed(R.raw.dock));

        // The magnetometer: turn it flat, then upright; the aircraft times the turns.
        synchronized (device.drone) {
            device.drone.calibrationStepMillis = 1500;
        }
        device.drone.askCalibration(14);
        settle(() -> text(R.string.adjust_mag_require).equals(shownMessage()));
        click(shownDialog().findViewById(R.id.btn_dialog_confirm));
        // The same AdjustTipDialog comes back for the second calibration, so the adjust reference
        // from above is still valid.
        settle(() -> adjust.isShowing() && picture(adjust) == R.drawable.anim_horizontall);
        assertEquals(text(R.string.set_dialog_mag_compass), shownMessage());
        settle(() -> picture(adjust) == R.drawable.anim_vertical);
        settle(() -> !adjust.isShowing());
        assertTrue(device.drone.events().contains("MAGNETOMETER calibration done"));
    }

    @Test
    public void sensorErrorsAreShownOnTheGround() throws Exception {
        device = DeviceTestSupport.startDevice();
        synchronized (device.drone) {
            // Only two bits are set, so the gyroscope line below must not read as an error.
            device.drone.sensorErrors = 0b0001100; // magnetometer and GPS
        }
        screen = DeviceTestSupport.openControl();
        settle(() -> showing(SensorTipDialog.class));
        Dialog dialog = shownDialog();
        assertEquals(text(R.string.sensor_error), ((TextView) dialog.findViewById(R.id.tv_sensor_mag)).getText().toString());
        assertEquals(text(R.string.sensor_error), ((TextView) dialog.findViewById(R.id.tv_sensor_gps)).getText().toString());
        assertFalse(text(R.string.sensor_error).equals(((TextView) dialog.findViewById(R.id.tv_sensor_gyc)).getText().toString()));
    }

    @Test
    public void activationIsAskedForUntilTheAircraftIsActivated() throws Exception {
        System.setProperty("device.activated", "false");
        try {
            device = DeviceTestSupport.startDevice();
        } finally {
            System.clearProperty("device.activated");
        }
        screen = DeviceTestSupport.openControl();
        settle(() -> showing(ActiveDialog.class));
        Dialog dialog = shownDialog();
        assertEquals(text(R.string.air_active_tip), shownMessage());
        // While the aircraft is unactivated, the prompt has no confirm button to dismiss it.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_confirm).getVisibility());

        // After activation, the same dialog switches to the success message, and its confirm
        // button closes it.
        device.drone.activate();
        settle(() -> text(R.string.air_active_success).equals(shownMessage()));
        click(dialog.findViewById(R.id.btn_dialog_confirm));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void opticalFlowLimitIsOfferedOnceAndItsAcceptanceReachesTheAircraft() throws Exception {
        device = DeviceTestSupport.startDevice();
        synchronized (device.drone) {
            // With the satellite count set to 4, the screen offers the optical-flow take-off tip.
            device.drone.satellites = 4;
        }
        screen = DeviceTestSupport.openControl();
        settle(() -> showing(AircraftLightLimitTipDialog.class));
        Dialog tip = shownDialog();
        assertEquals(text(R.string.light_stream_take_off_tip), shownMessage());
        // The check box is ticked before confirming. The acceptance is checked twice below: on the
        // drone's flag and in the stored light_limit preference.
        click(tip.findViewById(R.id.check_box));
        click(tip.findViewById(R.id.btn_dialog_confirm));
        settle(() -> aircraft(device, d -> d.opticalFlowLimitAccepted));
        assertEquals(text(R.string.light_stream_take_off_complete), shownMessage());
        assertTrue(SharedPrefs.getBoolean("light_limit", false));
    }
}
