/*
 * Follows the path from the main screen's device tab into the guide screen, first with the phone
 * on an ordinary Wi-Fi and then with the camera from startCamera running. Each step takes the
 * intent the previous activity started, checks which class it targets and builds that activity
 * from it. This follows the chain from main screen to guide, help and control screen as the app
 * starts it. The static MimoGuideActivity.wifiReady shows which branch the guide took: false keeps
 * the guide open for the user, and true sends it straight on to the control screen. After each
 * test the device field is handed to MimoTestSupport.close.
 */
package com.tordezo.mimo.ui.activity;

import static com.tordezo.mimo.MimoTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tordezo.idol.application.MyApplication;
import com.tordezo.idol.ui.activity.MainActivity;
import com.tordezo.idol.ui.fragment.home.DeviceFragment;
import com.tordezo.idol2.DeviceTestSupport;
import com.tordezo.mimo.MimoTestSupport;
import com.tordezo.mimo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class MimoGuideActivityTest {
    /**
     * Set only by the second test; the first test leaves it null for the teardown.
     */
    private DeviceStandIn device;

    @After
    public void stopCamera() {
        MimoTestSupport.close(null, device);
    }

    @Test
    public void pocketPageOfTheDeviceTabOpensTheGuideItsHelpAndTheControlScreen() {
        MimoTestSupport.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyApplication.permissions);
        DeviceTestSupport.joinWifi("\"HomeNet\"");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted to the main looper, such as fragment transactions,
        // before its fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null if no DeviceFragment is attached, and the lookup below then fails the test
        // with a NullPointerException.
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) {
                tab = f.getView();
            }
        }
        ViewPager pager = tab.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.flexibleIndicator).getVisibility());
        // Index 1 is the second of the two pages counted above; on it the pocket image shows and
        // the diva image is hidden.
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_pocket).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.iv_diva).getVisibility());
        click(tab.findViewById(R.id.tv_connect));

        // next takes the intent the tapped tab started, and open fails unless that intent names
        // the guide.
        MimoGuideActivity guide = open(MimoGuideActivity.class, next(main));
        assertFalse(guide.isFinishing());
        assertFalse(MimoGuideActivity.wifiReady);
        click(guide.findViewById(R.id.ll_guide));
        MimoGuideTipActivity help = open(MimoGuideTipActivity.class, next(guide));
        click(help.findViewById(R.id.siv_exit));
        assertTrue(help.isFinishing());
        click(guide.findViewById(R.id.ll_enter_devices));
        // One tap on entering the devices both starts the control screen and finishes the guide.
        assertEquals(MimoControlActivity.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // A guide built with no intent still closes on its own exit button.
        MimoGuideActivity again = Robolectric.buildActivity(MimoGuideActivity.class).setup().get();
        click(again.findViewById(R.id.siv_exit));
        assertTrue(again.isFinishing());
    }

    @Test
    public void onTheCameraWifiTheGuideGoesStraightToTheControlScreen() throws Exception {
        // The device must be running before the guide is built, because the guide decides during
        // setup and is already finishing when setup returns.
        device = MimoTestSupport.startCamera();
        MimoGuideActivity guide = Robolectric.buildActivity(MimoGuideActivity.class).setup().get();
        assertTrue(MimoGuideActivity.wifiReady);
        assertTrue(guide.isFinishing());
        assertEquals(MimoControlActivity.class.getName(), next(guide).getComponent().getClassName());
    }

    /**
     * Takes the oldest activity start Robolectric recorded and removes it from the record; null
     * when nothing was started, so a caller's getComponent then fails.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets the expected screen before creating, starting and resuming
     * that screen from the intent.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
