/*
 * Exercises the control screen's right-side panels against the device from startCamera. It covers
 * the exposure panel with its EV buttons, ISO wheel and EV ruler, the system settings pages shown
 * as fragments, and the ways open panels close. Results are read from CameraSettings.instance and
 * from the labels on screen; as the asserted numbers show, the EV lands in videoWidth and the ISO
 * in imageQuality. Private members of the custom views (getItemSize, textSize, touchX) are reached
 * through ReflectionHelpers to size drags and check positions. Each test starts from open, and the
 * teardown hands the controller and device to close.
 */
package com.tordezo.mimo.ui.view;

import static com.tordezo.mimo.MimoTestSupport.click;
import static com.tordezo.mimo.MimoTestSupport.close;
import static com.tordezo.mimo.MimoTestSupport.drag;
import static com.tordezo.mimo.MimoTestSupport.openControl;
import static com.tordezo.mimo.MimoTestSupport.pass;
import static com.tordezo.mimo.MimoTestSupport.press;
import static com.tordezo.mimo.MimoTestSupport.soundsPlayed;
import static com.tordezo.mimo.MimoTestSupport.startCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tordezo.apublic.ui.view.GridView;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.mimo.R;
import com.tordezo.mimo.setting.CameraSettings;
import com.tordezo.mimo.ui.activity.MimoControlActivity;
import com.tordezo.mimo.ui.fragment.MimoSettingsSDFragment;
import com.tordezo.mimo.ui.fragment.MimoSettingsVersionFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelsTest {
    /**
     * Filled by open at the start of each test and handed to close after it.
     */
    private DeviceStandIn device;
    private ActivityController<MimoControlActivity> control;
    private MimoControlActivity screen;

    @After
    public void closeScreenAndCamera() {
        close(control, device);
    }

    private void open() throws Exception {
        device = startCamera();
        control = openControl(device);
        screen = control.get();
    }

    @Test
    public void exposurePanelSetsEvIsoAndShutterWithATickAndTheReadOutFollows() throws Exception {
        open();
        // Counted before any press, so only the ticks this test causes are compared: one per EV
        // step, then one for the ISO step.
        int ticks = soundsPlayed(R.raw.tip);
        press(view(R.id.cb_camera_settings));
        pass(100);
        // The exposure panel is the parent of the picture-mode group; while it is open the left
        // panel's background darkens to black_60P_longan, and it returns to black_alpha on close.
        View panel = (View) view(R.id.rg_picture_mode).getParent();
        View left = (View) view(R.id.left_home_view).getParent();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(screen.getColor(R.color.black_60P_longan), ((ColorDrawable) left.getBackground()).getColor());
        // Auto starts checked: the ISO wheel is hidden and ISO 800 is only a read-out.
        assertTrue(((RadioButton) view(R.id.rb_auto)).isChecked());
        assertEquals(View.GONE, view(R.id.wheel_iso).getVisibility());
        assertEquals("800", text(R.id.tv_value_iso));
        for (int i = 0; i < 3; i++) {
            click(view(R.id.siv_add));
        }
        // Three EV steps take the stored value to 32 and the label to 1.0.
        assertEquals(32, CameraSettings.instance.videoWidth);
        assertEquals("1.0", text(R.id.tv_ev));
        assertEquals(ticks + 3, soundsPlayed(R.raw.tip));

        press(view(R.id.rb_manual));
        pass(100);
        assertEquals(View.VISIBLE, view(R.id.wheel_iso).getVisibility());
        // The manual page shows the EV that the auto page set.
        assertEquals("1.0", text(R.id.tv_value_ev));
        View iso = view(R.id.wheel_iso);
        // The wheel's private item size, so the drag below moves it exactly one item: ISO 800
        // becomes 1600, stored as 5.
        int item = ReflectionHelpers.callInstanceMethod(iso, "getItemSize");
        drag(iso, -item, 0);
        pass(100);
        assertEquals(5, CameraSettings.instance.imageQuality);
        assertEquals("1600", text(R.id.tv_iso));
        assertEquals(ticks + 4, soundsPlayed(R.raw.tip));

        press(view(R.id.cb_camera_settings));
        pass(100);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(screen.getColor(R.color.black_alpha), ((ColorDrawable) left.getBackground()).getColor());
    }

    @Test
    public void draggingTheEvRulerRightStepsTheEvUp() throws Exception {
        open();
        press(view(R.id.cb_camera_settings));
        pass(100);
        View ruler = view(R.id.ruler_view);
        ViewGroup row = (ViewGroup) ruler.getParent();
        // The ruler's private textSize is used as the drag unit; a drag of 1.5 units to the right
        // moves the EV one step up, to 10 stored and 0.3 shown.
        int step = ReflectionHelpers.getField(ruler, "textSize");
        // The ruler's centre in the row's coordinates, since getLeft and getTop are relative to
        // that parent.
        float x = ruler.getLeft() + ruler.getWidth() / 2f, y = ruler.getTop() + ruler.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // through the parent, as a finger's touch comes: the ruler gets the moves only if it took the down
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + step * 1.5f, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + step * 1.5f, y, 0));
        pass(100);
        assertEquals(10, CameraSettings.instance.videoWidth);
        assertEquals("0.3", text(R.id.tv_ev));
    }

    @Test
    public void systemSettingsPagesAndTheGridThatIsKeptAndDrawn() throws Exception {
        open();
        press(view(R.id.cb_system_settings));
        pass(500);
        // Opens the grid page; each pass of 500 ms lets a page change finish before the next
        // lookup.
        click(shown().getView().findViewById(R.id.csi_mimo_grid));
        pass(500);
        assertEquals(screen.getString(R.string.camera_settings_video_grid), shownText(R.id.tv_title));
        ListView grids = shown().getView().findViewById(R.id.list_view);
        assertEquals(4, grids.getAdapter().getCount());
        // Picks the third of the four grid choices, which is saved under grid_view as 2.
        grids.performItemClick(null, 2, 2);
        pass(100);
        assertEquals(2, SharedPrefs.getInt("grid_view", 0));
        GridView grid = view(R.id.grid_view);
        // Draws the grid onto a bitmap of its own size so that Robolectric's canvas shadow can
        // count the lines.
        Canvas drawn = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888));
        grid.draw(drawn);
        assertEquals(4 + 4 + 2, shadowOf(drawn).getLinePaintHistoryCount()); // rows, columns, diagonals
        click(shown().getView().findViewById(R.id.siv_back));
        pass(500);
        View gridRow = shown().getView().findViewById(R.id.csi_mimo_grid);
        // Back on the list, the grid row names the choice that was kept.
        assertEquals("Grid and diagonals", ((TextView) gridRow.findViewById(R.id.tv_value)).getText().toString());

        // Each pair is a settings row and the number of choices its page lists.
        int[][] rows = {{R.id.csi_mimo_filter, 5}, {R.id.csi_rocker_speed, 3}, {R.id.csi_rocker_adjust, 1}};
        for (int[] row : rows) {
            click(shown().getView().findViewById(row[0]));
            pass(500);
            assertEquals(row[1], ((ListView) shown().getView().findViewById(R.id.list_view)).getAdapter().getCount());
            click(shown().getView().findViewById(R.id.siv_back));
            pass(500);
        }
        click(shown().getView().findViewById(R.id.csi_rocker_sd));
        pass(500);
        // The SD and version rows open pages of their own fragment classes instead of a choice
        // list.
        assertTrue(shown() instanceof MimoSettingsSDFragment);
        click(shown().getView().findViewById(R.id.siv_back));
        pass(500);
        click(shown().getView().findViewById(R.id.csi_rocker_version));
        pass(500);
        assertTrue(shown() instanceof MimoSettingsVersionFragment);
    }

    @Test
    public void joystickTouchAndBackgroundTapCloseThePanels() throws Exception {
        open();
        // Opening the self-timer picker hides the home view, so the later check shows that
        // touching the joystick closed the picker.
        click(view(R.id.tv_count_down));
        assertEquals(View.GONE, view(R.id.left_home_view).getVisibility());
        ViewGroup root = view(R.id.root_view);
        MimoRockerView rocker = null;
        // Keeps the last joystick among root's direct children; if there is none, rocker stays
        // null and the width lookup fails.
        for (int i = 0; i < root.getChildCount(); i++) {
            rocker = root.getChildAt(i) instanceof MimoRockerView ? (MimoRockerView) root.getChildAt(i) : rocker;
        }
        long t = SystemClock.uptimeMillis();
        float r = rocker.getWidth() / 2f;
        // Presses at (r, r) and then moves three radii further right, well past the rim.
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r, r, 0));
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, r + 3 * r, r, 0));
        // touchX must land beyond the start but below 2r, which shows the move was held back at
        // the rim.
        float x = ReflectionHelpers.getField(rocker, "touchX");
        assertTrue("handle kept inside the rim: " + x, x < 2 * r && x > r);
        // After the touch the count-down picker has closed and the home view is back.
        pass(300);
        assertEquals(View.VISIBLE, view(R.id.left_home_view).getVisibility());
        assertEquals(View.GONE, view(R.id.left_count_down_view).getVisibility());

        CheckBox settings = view(R.id.cb_system_settings);
        press(settings);
        pass(300);
        View panel = (View) view(R.id.fl_fragment).getParent();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // One tap on the root background both unchecks the settings box and hides its panel.
        click(view(R.id.root_view));
        assertFalse(settings.isChecked());
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** The settings page in front. */
    private Fragment shown() {
        // Takes the last visible fragment in the manager's order; it is null when none is visible,
        // and the callers then fail with a NullPointerException.
        Fragment front = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            front = f.isVisible() ? f : front;
        }
        return front;
    }

    private String shownText(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    /**
     * Same unchecked cast as in LeftPanelsTest: a wrong type fails at the caller, and an unknown
     * id gives null.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
