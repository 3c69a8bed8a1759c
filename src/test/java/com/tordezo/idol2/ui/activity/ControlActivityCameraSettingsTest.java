package com.tordezo.idol2.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.tordezo.idol2.DeviceTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.tordezo.apublic.ui.spinnerwheel.WheelHorizontalView;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.FlightTestSupport;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraData;
import com.tordezo.idol2.view.CameraSetView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import device.DeviceStandIn;

/** The camera settings panel: picture exposure, the video lists (260, set, 259) and the grid overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ControlActivityCameraSettingsTest {
    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;
    private ControlActivity activity;

    @After
    public void closeScreen() {
        FlightTestSupport.close(screen, device);
        CameraData.instance = new CameraData();
        SharedPrefs.putInt("grid_view", 0);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Advancing the looper by 500 ms also runs tasks the click posted with a delay of up to
        // that long; idle() alone would run only the tasks that are already due.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    private View panel() {
        View panel = view(R.id.rg_camera_settings);
        // Climbs the parent chain until it reaches a CameraSetView, so it expects
        // rg_camera_settings to sit somewhere inside one.
        while (!(panel instanceof CameraSetView)) {
            panel = (View) panel.getParent();
        }
        return panel;
    }

    /** Taps row i of the level-2 list. */
    private void pick(int i) {
        ListView list = (ListView) view(R.id.list_view);
        // Builds the row view from the adapter and passes i as both position and id, so the item
        // click listener sees row i even when the list has no laid-out children.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void panelSetsExposureVideoAndGrid() throws Exception {
        device = FlightTestSupport.startDevice();
        screen = FlightTestSupport.openControl(device);
        activity = screen.get();
        settle(() -> !device.session.received(806).isEmpty());
        View panel = panel();
        click(R.id.siv_camera_setting);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // picture page: manual exposure asks the camera for its ISO and shutter, a wheel drag sets them
        click(R.id.rb_manual);
        WheelHorizontalView shutter = (WheelHorizontalView) view(R.id.wheel_shutter);
        // Manual exposure counts as settled once the camera's ae_mode reads "1" and the wheel
        // shows item 7 from the camera's reply, which matches the starting value "1,7" that the
        // next wait compares against.
        settle(() -> "1".equals(String.valueOf(device.camera.get("ae_mode"))) && shutter.getCurrentItem() == 7);
        int width = shutter.getWidth();
        // Drags from the middle of the wheel to a quarter of its width at y 10; the drag has to
        // change the item, because the wait that follows holds until me_shutter_iso leaves "1,7".
        FlightTestSupport.stroke(shutter, width / 2f, 10, width / 4f, 10);
        settle(() -> !"1,7".equals(device.camera.get("me_shutter_iso")));
        // The pair sent to the camera is "1," followed by the wheel's current index.
        assertEquals("1," + shutter.getCurrentItem(), device.camera.get("me_shutter_iso"));
        click(R.id.rb_auto);
        click(R.id.siv_add);
        // In auto mode, siv_add raises the bias; the wait holds until the camera's ae_ve_bias
        // equals the app's evValue, and the assert then shows that the value went above zero.
        settle(() -> Integer.valueOf(CameraData.instance.evValue).equals(device.camera.get("ae_ve_bias")));
        assertTrue(CameraData.instance.evValue > 0);

        // video page, level 2: white balance applies at once, the grid lines come on over the video
        click(R.id.rb_video_setting);
        click(R.id.csi_white_balance);
        pick(2);
        // Picking row 2 must set awb_mode to 2, so the row index goes to the camera as the mode,
        // with no extra confirmation.
        settle(() -> Integer.valueOf(2).equals(device.camera.get("awb_mode")));
        // siv_back returns to the level-1 list, which is where the grid item is opened.
        click(R.id.siv_back);
        click(R.id.csi_grid);
        pick(2);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, SharedPrefs.getInt("grid_view", 0));
        // Reads the grid view's private mType by reflection to show that the overlay took the same
        // index 2 as the stored preference.
        assertEquals(2, (int) ReflectionHelpers.getField(view(R.id.grid_view), "mType"));

        // in video mode the size list: the viewfinder stops (260), the size is set, it starts again (259)
        click(R.id.camera_switch_view);
        // After the switch the panel is closed, so it has to be opened again before the video size
        // list can be reached.
        settle(() -> CameraData.instance.zoomValue == 1 && panel.getVisibility() == View.GONE);
        click(R.id.siv_camera_setting);
        click(R.id.rb_video_setting);
        click(R.id.csi_video_size);
        pick(3);
        // Done when the restart (259) has arrived and the progress view is hidden again.
        settle(() -> !device.session.received(259).isEmpty() && view(R.id.idol_progress).getVisibility() == View.GONE);
        assertEquals("3840x2160 15P 16:9", device.camera.get("video_resolution"));
        assertEquals(1, device.session.received(260).size());
        assertTrue(device.cameraCommands.viewfinder);
    }
}
