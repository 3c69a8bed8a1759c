/*
 * Opens the settings dialog of the control screen against a running device and walks its pages:
 * limits, sticks and calibration; the flight log list; the general page backed by the camera; and
 * firmware upload. Each test opens the screen itself after preparing what it needs, such as prefs,
 * a log file or firmware files. The helpers click or tap through the dialog's own view tree and
 * then advance the main looper's clock, so that page changes and delayed sends run. The after
 * method resets static state and the saved prefs, which would otherwise reach the next test.
 */
package com.tordezo.idol2.ui.dialog;

import static android.os.Looper.getMainLooper;
import static com.tordezo.idol2.DeviceTestSupport.settle;
import static com.tordezo.idol2.DeviceTestSupport.shownMessage;
import static com.tordezo.idol2.DeviceTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.FlightTestSupport;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;
import com.tordezo.idol2.airdata.AirDataDbHelper;
import com.tordezo.idol2.camera.CameraData;
import com.tordezo.idol2.camera.CameraStatus;
import com.tordezo.idol2.control.RemoteController;
import com.tordezo.idol2.ui.activity.ControlActivity;
import com.tordezo.idol2.ui.fragment.set.UpdateFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import device.Drone;
import device.DeviceStandIn;

/** The settings dialog of the control screen (TopView siv_settings), page by page, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class AircraftSettingsDialogTest {
    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;
    private ControlActivity activity;
    private AircraftSettingsDialog dialog;

    /**
     * Only the device starts here; the screen opens in openSettings, after a test has put its
     * prefs, files or camera values in place.
     */
    @Before
    public void openScreen() throws Exception {
        device = FlightTestSupport.startDevice();
    }

    /**
     * CameraData, the updating and enabled flags and the prefs are static or persistent, so they
     * are put back here after the screen and the device are closed.
     */
    @After
    public void closeScreen() {
        FlightTestSupport.close(screen, device);
        CameraData.instance = new CameraData();
        UpdateFragment.updating = false;
        NetConfig.enabled = false;
        SharedPrefs.putInt("limit_distance", 0); // the defaults (SharedPrefs outlives a test)
        SharedPrefs.putInt("limit_height", 1);
        SharedPrefs.putInt("come_back_h", 1);
        SharedPrefs.putInt("round_radius", 0);
        SharedPrefs.putInt("rocker_speed", 1);
        SharedPrefs.putBoolean("rocker_america", true);
        SharedPrefs.putBoolean("pano_qual", false);
        SharedPrefs.putBoolean("cloud_control", false);
    }

    /**
     * Opens the dialog from the settings button, idles half a second for it to show, then finds it
     * by the tag "n" and waits until the camera has reported a firmware version other than "0".
     */
    private void openSettings() throws InterruptedException {
        screen = FlightTestSupport.openControl(device);
        activity = screen.get();
        activity.findViewById(R.id.siv_settings).performClick();
        idle(500);
        dialog = (AircraftSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("n");
        settle(() -> !"0".equals(CameraData.instance.firmwareVersion)); // the home page's 808
    }

    private View find(int id) {
        return dialog.getDialog().findViewById(id);
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due within it, so
     * delayed UI work happens without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Row i of the home list. */
    private View row(int i) {
        // Builds row i fresh from the adapter with no recycled view, so it reflects the adapter's
        // current data rather than what is on screen.
        ListView list = (ListView) find(R.id.list_view);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Clicks row i the way the list would, then allows 600 ms for the page to open.
     */
    private void openPage(int i) {
        ListView list = (ListView) find(R.id.list_view);
        list.performItemClick(row(i), i, i);
        idle(600);
    }

    private void back() {
        find(R.id.siv_back).performClick();
        idle(600);
    }

    private void click(int id) {
        find(id).performClick();
        idle(100);
    }

    /**
     * Waits for layout, since the width is 0 before it, then taps 2 px inside the given fraction
     * of the width, but never left of 2 px: on a 300-px bar a fraction of 1 gives x 298 and 0
     * gives 2, at half height.
     */
    private void tap(int id, float xFraction) throws InterruptedException {
        View view = find(id);
        settle(view::isLaidOut);
        FlightTestSupport.tap(view, Math.max(2, view.getWidth() * xFraction - 2), view.getHeight() / 2f);
        idle(300);
    }

    @Test
    public void limitsSticksAndCalibrationReachTheAircraft() throws Exception {
        openSettings();
        openPage(0);
        // Height, distance and radius are set to their ends and the come-back height to its start;
        // the settle below checks the four values the aircraft stores.
        tap(R.id.sb_height, 1);
        tap(R.id.sb_distance, 1);
        tap(R.id.sb_radius, 1);
        tap(R.id.sb_come_back_height, 0);
        RemoteController rc = RemoteController.getInstance();
        Drone drone = device.drone;
        settle(() -> {
            synchronized (drone) {
                return drone.heightLimit == rc.minHeight && drone.distanceLimit == rc.maxHeight
                        && drone.orbitRadius == 30 && drone.returnHeight == 20;
            }
        });
        // The prefs record the full height bar as 4 and the empty come-back bar as 0.
        assertEquals(4, SharedPrefs.getInt("limit_height", -1));
        assertEquals(0, SharedPrefs.getInt("come_back_h", -1));

        back();
        openPage(1);
        // The Japan stick layout clears americaMode, and speed 3 is stored as gear 2.
        click(R.id.rb_japan);
        click(R.id.rb_speed_3);
        settle(() -> {
            synchronized (drone) {
                return !drone.americaMode && drone.gear == 2;
            }
        });
        assertFalse(SharedPrefs.getBoolean("rocker_america", true));

        back();
        openPage(2);
        // IMU calibration is confirmed only by the message on screen; motor and magnetometer
        // calibration are then checked on the device.
        click(R.id.btn_cloud_imu_cali);
        settle(() -> text(R.string.set_dialog_adjust_success).equals(shownMessage()));
        click(R.id.btn_cloud_motor_cali);
        click(R.id.btn_adjust_mag);
        settle(() -> {
            synchronized (drone) {
                return drone.calibration == Drone.Calibration.MAGNETOMETER && device.cameraCommands.motorCalibrations == 1;
            }
        });
    }

    @Test
    public void flightHistoryListsSharesDeletesAndDrawsLogs() throws Exception {
        // An older log database with one table and one record is written before the screen opens,
        // so the history lists two files.
        AirDataDbHelper older = new AirDataDbHelper(RuntimeEnvironment.getApplication(), "_2024_05_01.db");
        older.openTable("_09_00_00");
        older.insertRecord(new CameraStatus(), "_09_00_00");
        older.release();
        openSettings();
        openPage(3);
        ExpandableListView list = (ExpandableListView) find(R.id.expand_list_view);
        android.widget.ExpandableListAdapter files = list.getExpandableListAdapter();
        assertEquals(2, files.getGroupCount()); // today's log and the older one
        File olderFile = (File) files.getGroup(1);
        assertEquals("_2024_05_01.db", olderFile.getName());

        // Both groups are expanded first, so their child rows have flat positions for clickTable.
        list.expandGroup(0);
        list.expandGroup(1);
        clickTable(list, 0); // today's, while connected: refused
        assertEquals(text(R.string.disconnect_first), ShadowToast.getTextOfLatestToast());
        clickTable(list, 1); // the older one goes to the map (which is not open)
        assertEquals(text(R.string.open_map_first), ShadowToast.getTextOfLatestToast());

        // The group view is built from the adapter; its share button sends the file as a stream
        // content URI.
        View group = files.getGroupView(1, true, null, list);
        group.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tordezo.idol", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("_2024_05_01.db"));

        // Deleting asks for confirmation; after it the file is gone and the list shrinks to one
        // group.
        group.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(olderFile.exists());
        assertEquals(1, files.getGroupCount());
    }

    /**
     * Clicks the first table of a group by its flat position, which exists only while the group is
     * expanded, and passes a child view built from the adapter.
     */
    private static void clickTable(ExpandableListView list, int group) {
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        list.performItemClick(list.getExpandableListAdapter().getChildView(group, 0, true, null, list), position, 0);
        idle(100);
    }

    @Test
    public void generalSettingsAnswerFromTheCamera() throws Exception {
        // NetConfig.enabled is switched on and the camera's EIS is preset before the screen opens.
        NetConfig.enabled = true;
        device.camera.set("video_eis", "2");
        openSettings();
        openPage(4);
        // The card size is shown in GB with two decimals, so 30720 MB would read "30.00G"; the
        // contrast value and message 813 are awaited along with it.
        settle(() -> ((TextView) find(R.id.tv_sd_total)).getText().toString().equals(String.format("%.2fG", device.camera.totalMB / 1024f))
                && CameraData.instance.contrastValue == 2 && !device.session.received(813).isEmpty());
        assertEquals(String.format("%.2fG", device.camera.freeMB / 1024f), ((TextView) find(R.id.tv_sd_remain)).getText().toString());
        assertEquals(0, CameraData.instance.isoValue); // the EIS answer (msg 1) is not taken for ISO and shutter
        assertEquals(String.valueOf(device.drone.batteryCycles), ((TextView) find(R.id.tv_battery_loop)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.tv_battery_1).getVisibility());
        // chargeLevel is private, so it is read by reflection.
        int level = ReflectionHelpers.getField(find(R.id.battery_1), "chargeLevel");
        assertTrue(level > 10 && level < 100); // the cell voltage of a 90 % battery

        // Each switch is tapped at its middle; the settle below awaits the watermark, photo
        // quality, EIS and gimbal mode values on the camera.
        tap(R.id.switch_button, 0.5f); // watermark on
        tap(R.id.switch_img_qual, 0.5f); // photo quality: from super fine to normal
        tap(R.id.switch_button_eis, 0.5f); // EIS (on, as the camera said): off
        tap(R.id.switch_button_fpv, 0.5f);
        tap(R.id.switch_pano_qual, 0.5f);
        tap(R.id.switch_cloud, 0.5f); // the gimbal goes where the finger leaves the dot
        settle(() -> Integer.valueOf(4).equals(device.camera.get("video_stamp")) && "normal".equals(device.camera.get("photo_quality"))
                && Integer.valueOf(0).equals(device.camera.get("video_eis")) && device.cameraCommands.ptzMode == 13);
        assertTrue(SharedPrefs.getBoolean("pano_qual", false));
        assertTrue(SharedPrefs.getBoolean("cloud_control", false));

        // Fields a to d are filled with 1 to 4 and sent; the device keeps them as gimbalParams.
        String[] values = {"1", "2", "3", "4"};
        int[] fields = {R.id.et_a, R.id.et_b, R.id.et_c, R.id.et_d};
        for (int i = 0; i < 4; i++) {
            ((EditText) find(fields[i])).setText(values[i]);
        }
        click(R.id.btn_set_cloud_parm);
        settle(() -> device.cameraCommands.gimbalParams[3] == 4);
        assertArrayEquals(new int[]{1, 2, 3, 4}, device.cameraCommands.gimbalParams);
        ((EditText) find(R.id.et_a)).setText("9");
        ((EditText) find(R.id.et_b)).setText(""); // a field left empty: nothing is sent
        // The later assert still finds 1, 2, 3, 4 in gimbalParams after this send.
        click(R.id.btn_set_cloud_parm);

        // Formatting is confirmed in a dialog and given up to 30 s; it is done once the message
        // shows and the remaining space equals the total, and exactly one 811 message must have
        // gone out.
        click(R.id.btn_format_sd);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        settle(() -> text(R.string.set_dialog_SD_format_success).equals(shownMessage())
                && ((TextView) find(R.id.tv_sd_remain)).getText().equals(((TextView) find(R.id.tv_sd_total)).getText()), 30000);
        assertEquals(device.camera.totalMB, device.camera.freeMB);
        assertEquals(1, device.session.received(811).size());
        assertArrayEquals(new int[]{1, 2, 3, 4}, device.cameraCommands.gimbalParams);
    }

    @Test
    public void firmwareUpdatesUploadToTheAircraft() throws Exception {
        // Old versions are saved first so the update page finds newer files; the finally block
        // sets them back to "0".
        SharedPrefs.putString("aircraft_version", "V1.2.8");
        SharedPrefs.putString("camera_verison", "V20210301");
        SharedPrefs.putString("gimbal_verison", "V1.0.4");
        try {
            File dir = RuntimeEnvironment.getApplication().getFilesDir();
            // 40000 random bytes from a fixed seed make the aircraft image repeatable, and its
            // size is what the device must report receiving.
            byte[] air = new byte[40000];
            new Random(7).nextBytes(air);
            Files.write(new File(dir, NetConfig.smartPilotFileName).toPath(), air);
            Files.write(new File(dir, NetConfig.idolFirmwareFileName).toPath(), new byte[20000]);
            // The gimbal file is deleted, which the failing gimbal update below relies on.
            new File(dir, NetConfig.divaPtzFileName).delete();
            openSettings();
            settle(() -> row(5).findViewById(R.id.iv_point).getVisibility() == View.VISIBLE); // newer firmware: the dot
            assertEquals(View.GONE, row(4).findViewById(R.id.iv_point).getVisibility());
            openPage(5);

            click(R.id.btn_update_gimbal); // its file was never downloaded: the aircraft refuses
            settle(() -> text(R.string.set_dialog_update_fail).equals(shownMessage()));

            click(R.id.btn_update_air);
            settle(() -> text(R.string.set_dialog_update_air_success).equals(shownMessage()), 15000);
            assertTrue(device.cameraCommands.firmware.receivedOk);
            assertEquals(40000, device.cameraCommands.firmware.receivedBytes);

            click(R.id.btn_update_camera); // the camera flashes itself: the phone counts down
            settle(() -> text(R.string.set_dialog_update_camera_success, 25).equals(shownMessage()), 15000);
            // The success text is formatted with 25, and the camera image arrives on the device as
            // type 2.
            assertEquals(2, device.cameraCommands.firmware.receivedType);
            // Dismissing the success dialog finishes the control activity.
            ShadowDialog.getLatestDialog().dismiss();
            idle(100);
            assertTrue(activity.isFinishing());
        } finally {
            SharedPrefs.putString("aircraft_version", "0");
            SharedPrefs.putString("camera_verison", "0");
            SharedPrefs.putString("gimbal_verison", "0");
        }
    }
}
