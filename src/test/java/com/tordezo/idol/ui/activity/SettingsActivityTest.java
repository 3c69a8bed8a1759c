/*
 * Checks the settings screen. The version label ends in "_r" in the default locale and in "_d"
 * under the zh qualifier, where an approval link also appears. Reset-guide clears the "guide_help"
 * preference and shows a success dialog. The agreement links open LocaleUtils' URLs. Account
 * deletion removes the signed-in user, signs out, and finishes with result code 20.
 */
package com.tordezo.idol.ui.activity;

import static com.tordezo.idol.ui.activity.Screens.click;
import static com.tordezo.idol.ui.activity.Screens.nextStarted;
import static com.tordezo.idol.ui.activity.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.utils.LocaleUtils;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Fresh preferences for each test, so "guide_help" holds only what the test sets.
     */
    @Before
    public void setUp() throws Exception {
        Screens.freshPrefs();
    }

    @Test
    public void versionGuideResetAndAgreementLinks() {
        // "guide_help" is set to true so the reset is visible: the read at 510 defaults to true
        // and passes only if the value was stored as false.
        SharedPrefs.putBoolean("guide_help", true);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(LocaleUtils.getVersionName(screen) + "_r", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        // In the default locale the approval link is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_approve).getVisibility());

        click(screen, R.id.fl_reset_guide);
        assertFalse(SharedPrefs.getBoolean("guide_help", true));
        assertEquals(string(R.string.reset_guide_success), Screens.dialogText(R.id.tv_dialog_message));

        click(screen, R.id.tv_protocol_user);
        Intent user = nextStarted();
        assertEquals(Intent.ACTION_VIEW, user.getAction());
        assertEquals(LocaleUtils.getUserAgreementUrl(screen), user.getDataString());
        click(screen, R.id.tv_protocol_privacy);
        assertEquals(LocaleUtils.getPrivacyUrl(screen), nextStarted().getDataString());
    }

    /**
     * The zh qualifier switches the version suffix and shows the approval link.
     */
    @Test
    @Config(qualifiers = "zh")
    public void chineseBuildShowsTheApprovalLink() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_version)).getText().toString().endsWith("_d"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_approve).getVisibility());
        click(screen, R.id.tv_approve);
        // The approval link opens a fixed address that does not come from LocaleUtils.
        assertEquals("https://uas.caac.gov.cn/login", nextStarted().getDataString());
    }

    @Test
    public void deleteAccountRemovesTheUserAndSignsOut() throws Exception {
        // emailAccount leaves the account signed out, so the explicit e-mail login is what makes
        // it the current user for the screen.
        Screens.emailAccount("fay@example.com", "password1");
        AVUser.loginByEmailInBackground("fay@example.com", "password1", null);
        Screens.settle();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Deleting first asks for confirmation; the dialog's message is checked before the confirm
        // button is clicked.
        click(screen, R.id.tv_delete_accout);
        assertEquals(string(R.string.leancloud_delete_account_sure), Screens.dialogText(R.id.tv_dialog_message));
        Screens.clickInDialog(R.id.btn_dialog_confirm);
        // the delete runs on the shared pool
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); !screen.isFinishing() && System.nanoTime() < end; ) {
            Thread.sleep(10);
        }

        assertNull(AVUser.getCurrentUser());
        assertTrue(AVQuery.getQuery(AVUser.class).find().isEmpty());
        // Result code 20 is what the deletion returns to the screen that opened settings.
        assertEquals(20, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
