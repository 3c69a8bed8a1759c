/*
 * Tests the Device tab's connect button, using the DeviceTestSupport helpers. The first test goes
 * through the button's checks in order: the runtime permission request with code 100, the dialog
 * shown when permissions are denied, the user approval dialog that needs its box ticked, and
 * finally the guide screen when not on the drone's Wi-Fi. The second test starts a DeviceStandIn,
 * joins a pairing network, confirms the pairing prompt and picks a station, then checks the SSID
 * the device's repeater recorded. close() stops the device and forgets the user_approve
 * preference, so approval given in one test does not carry into the next.
 */
package com.tordezo.idol.ui.fragment.home;

import static com.tordezo.idol2.DeviceTestSupport.click;
import static com.tordezo.idol2.DeviceTestSupport.settle;
import static com.tordezo.idol2.DeviceTestSupport.showing;
import static com.tordezo.idol2.DeviceTestSupport.shownDialog;
import static com.tordezo.idol2.DeviceTestSupport.shownMessage;
import static com.tordezo.idol2.DeviceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol.R;
import com.tordezo.idol.application.MyApplication;
import com.tordezo.idol.ui.activity.MainActivity;
import com.tordezo.idol.ui.dialog.UserApproveDialog;
import com.tordezo.idol2.DeviceTestSupport;
import com.tordezo.idol2.ui.activity.IdolGuideActivity;
import com.tordezo.idol2.ui.dialog.StaSettingsDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.DeviceStandIn;

/** The Device tab's connect button: permissions, approval, the remote controller's pairing, the guide. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in the first test, which does not start a device.
     */
    private DeviceStandIn device;

    @After
    public void close() {
        if (device != null) {
            device.close();
        }
        DeviceTestSupport.forgetPrefs("user_approve");
    }

    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Returns the started screen's class name, or the action for an intent without a component
        // (the permission request or ACTION_VIEW), or null if nothing was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    @Config(qualifiers = "zh")
    public void connectAsksForPermissionsThenApprovalThenOpensTheGuide() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View connect = main.findViewById(R.id.tv_connect);
        click(connect);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextScreen());
        // Every requested permission is answered as denied.
        int[] answers = new int[asked.requestedPermissions.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(100, asked.requestedPermissions, answers);
        // Idling the main looper lets the denial dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog denied = shownDialog(); // points to the app's settings
        assertEquals(text(R.string.permission_tip), ((TextView) denied.findViewById(android.R.id.message)).getText().toString());
        denied.dismiss();

        // With all permissions granted, the next click moves on to the approval check.
        shadowOf(app).grantPermissions(MyApplication.permissions);
        click(connect);
        assertTrue(showing(UserApproveDialog.class));
        Dialog approve = shownDialog();
        click(approve.findViewById(R.id.btn_approve)); // not ticked: the registration page opens
        assertEquals(Intent.ACTION_VIEW, nextScreen());
        assertTrue(approve.isShowing());
        click(approve.findViewById(R.id.cb_approve));
        click(approve.findViewById(R.id.btn_approve));
        assertFalse(approve.isShowing());
        assertTrue(SharedPrefs.getBoolean("user_approve", false));

        click(connect); // not on the drone's Wi-Fi
        assertEquals(IdolGuideActivity.class.getName(), nextScreen());
    }

    @Test
    public void onAPairingNetworkTheRemoteControllerIsPairedFirst() throws Exception {
        device = DeviceTestSupport.startDevice();
        // The SSID is given in double quotes, the way Android reports a connected network's name.
        // The station list later shows names without the STA part.
        DeviceTestSupport.joinWifi("\"DIVA_STA_A1B2C3\"");
        shadowOf(app).grantPermissions(MyApplication.permissions);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> main.findViewById(R.id.tv_connect) != null);
        View connect = main.findViewById(R.id.tv_connect);
        click(connect);
        settle(() -> text(R.string.devices_pair_tip).equals(shownMessage()));
        click(shownDialog().findViewById(R.id.btn_dialog_confirm));
        settle(() -> showing(StaSettingsDialog.class));
        ViewGroup stations = shownDialog().findViewById(R.id.ll_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stations.getChildCount(); i++) {
            names.add(((TextView) stations.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        // Both stations are listed in this order; the second one is paired.
        assertEquals("[DIVA_A1B2C3, DIVA_D4E5F6]", names.toString());
        click(stations.getChildAt(1).findViewById(R.id.tv_pair));
        settle(() -> text(R.string.sta_settings_success).equals(shownMessage()));
        assertEquals("DIVA_D4E5F6", device.repeater.pairedSsid);

        Thread.sleep(2000); // taps within 2 s of the last check are ignored
        click(connect);
        // With the pairing done, the connect button goes on to the guide screen.
        settle(() -> IdolGuideActivity.class.getName().equals(nextScreen()));
    }
}
