/*
 * Exercises MainActivity through the shared Screens helpers, with the preferences reset before
 * each test. It checks that the bottom radio group selects each of four pager pages, that a second
 * back press exits, and that a dialog points to the location settings when both location providers
 * are off. It also covers two round trips through child screens started for a result: switching
 * account in Settings returns to sign-in, and signing in from the Me tab reloads its header. In
 * both, the test builds the child screen from the captured intent and then hands its result back
 * to MainActivity with receiveResult.
 */
package com.tordezo.idol.ui.activity;

import static com.tordezo.idol.ui.activity.Screens.click;
import static com.tordezo.idol.ui.activity.Screens.nextStarted;
import static com.tordezo.idol.ui.activity.Screens.settle;
import static com.tordezo.idol.ui.activity.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.ui.dialog.NormalResultTipDialog;
import com.tordezo.apublic.ui.view.UnscrollViewPager;
import com.tordezo.idol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshPrefs();
    }

    @Test
    public void radioGroupSwitchesTheFourTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        UnscrollViewPager pager = main.findViewById(R.id.view_pager);
        int[] tabs = {R.id.rb_air, R.id.rb_edit, R.id.rb_community, R.id.rb_me};
        // Each mark is a view id looked up in page i's own view, so finding it shows that the
        // pager index and fragments.get(i) refer to the same page.
        int[] marks = {R.id.tv_connect, R.id.rg_edit_video, R.id.siv_launch, R.id.siv_set};
        // Walking from the last tab back to the first means every click, including the final one
        // for page 0, moves the pager away from the page before it.
        for (int i = tabs.length - 1; i >= 0; i--) {
            click(main, tabs[i]);
            assertEquals(i, pager.getCurrentItem());
            Fragment page = main.fragments.get(i);
            assertNotNull(page.getView().findViewById(marks[i]));
        }
        // Starting the main screen leaves exactly one installation record in the cloud.
        assertEquals(1, AVQuery.getQuery(AVInstallation.class).find().size());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows the toast. The second, made with no simulated time in
        // between, finishes the activity.
        main.onBackPressed();
        assertEquals(string(R.string.leancloud_double_click), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void locationOffAsksToOpenLocationSettings() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Under the default location state the first start shows no dialog. The second start,
        // after both the GPS and network providers are disabled, must show the location prompt.
        assertNull(Screens.dialog());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Screens.dialog() instanceof NormalResultTipDialog);
        assertEquals(string(R.string.need_location), Screens.dialogText(R.id.tv_dialog_message));
        Screens.clickInDialog(R.id.btn_dialog_confirm);
        // Confirming the prompt starts the system location settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void switchAccountInSettingsReturnsToSignIn() {
        Screens.emailAccount("dee@example.com", "password1");
        AVUser.loginByEmailInBackground("dee@example.com", "password1", null);
        // Settling lets the login complete, so the main screen starts with a current user.
        settle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_me);
        click(main, R.id.siv_set);
        // Settings is started for a result; the captured intent is kept so its result can be
        // delivered back to the main screen below.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();
        click(screen, R.id.tv_switch_accout);
        assertEquals(string(R.string.leancloud_sign_out_sure), Screens.dialogText(R.id.tv_dialog_message));
        Screens.clickInDialog(R.id.btn_dialog_confirm);
        assertNull(AVUser.getCurrentUser());
        // Result code 20 comes from confirming sign-out. The main screen reacts to that code by
        // finishing itself and starting SignInActivity.
        assertEquals(20, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        shadowOf(main).receiveResult(settings.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(main.isFinishing());
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signInFromTheMeTabReloadsIt() throws InterruptedException {
        Screens.emailAccount("eve@example.com", "password1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_me);
        // Page 3 is the Me tab. While signed out, its header name reads the sign-in label and acts
        // as the sign-in button.
        TextView name = main.fragments.get(3).getView().findViewById(R.id.tv_name);
        assertEquals(string(R.string.sign_in), name.getText().toString());
        name.performClick();
        settle();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // The sign-in screen is started with request code 100, and on success it returns the same
        // value as its result code.
        assertEquals(100, signIn.requestCode);

        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class, signIn.intent);
        // The calling activity is set before setup, so the sign-in screen has a caller to return
        // its result to when it finishes.
        shadowOf(controller.get()).setCallingActivity(main.getComponentName());
        SignInActivity screen = controller.setup().get();
        Screens.type(screen, R.id.et_email, "eve@example.com");
        Screens.type(screen, R.id.et_password, "password1");
        // The privacy checkbox is ticked before the sign-in button is pressed.
        click(screen, R.id.cb_agree_privacy);
        click(screen, R.id.btn_sign_in);
        assertTrue(screen.isFinishing());
        assertEquals(100, shadowOf(screen).getResultCode());

        shadowOf(main).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), null);
        // The reloaded header comes from MVCHelper's worker thread.
        for (int i = 0; i < 200 && !"eve@example.com".equals(name.getText().toString()); i++) {
            // Tries up to 200 times with 10 ms sleeps, roughly two seconds. Each pass settles so
            // main-thread work posted by the worker runs.
            settle();
            Thread.sleep(10);
        }
        assertEquals("eve@example.com", name.getText().toString());
        // Unlike the switch-account result, a sign-in result keeps the main screen open.
        assertFalse(main.isFinishing());
    }
}
