/*
 * Tests SignInActivity in both of its layouts. Under the zh qualifier, a privacy dialog shows
 * until it is accepted, and sign-in is by phone and SMS code (ll_sign_in_one). In the default
 * locale, sign-in is by e-mail and password (ll_sign_in_two), with registration and password
 * reset. Each sign-in path is checked for when it signs in, starts MainActivity and finishes, and
 * for when it refuses. Further tests cover declining privacy, the agreement links, skipping and
 * exiting.
 */
package com.tordezo.idol.ui.activity;

import static com.tordezo.idol.ui.activity.Screens.click;
import static com.tordezo.idol.ui.activity.Screens.clickInDialog;
import static com.tordezo.idol.ui.activity.Screens.nextStarted;
import static com.tordezo.idol.ui.activity.Screens.settle;
import static com.tordezo.idol.ui.activity.Screens.string;
import static com.tordezo.idol.ui.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVSMS;
import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.utils.LocaleUtils;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol.R;
import com.tordezo.idol.ui.dialog.PrivacyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    /**
     * One number is used both to request a code and to read back the last code issued for it.
     */
    private static final String PHONE = "13800138000";

    /**
     * Resetting preferences leaves SignInActivity.PRIVACY unset, which is why the privacy dialog
     * appears in the tests that do not preset it.
     */
    @Before
    public void setUp() throws Exception {
        Screens.freshPrefs();
    }

    @Test
    @Config(qualifiers = "zh")
    public void phoneAndSmsCodeSignInAfterAcceptingPrivacy() {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // With PRIVACY unset, the privacy dialog opens as soon as the screen is set up.
        assertTrue(Screens.dialog() instanceof PrivacyDialog && Screens.dialog().isShowing());
        clickInDialog(R.id.btn_dialog_confirm);
        // Accepting stores PRIVACY as true, so later starts skip the dialog.
        assertTrue(SharedPrefs.getBoolean(SignInActivity.PRIVACY, false));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_sign_in_one).getVisibility());

        type(screen, R.id.et_phone_1, PHONE);
        click(screen, R.id.btn_send);
        Button send = screen.findViewById(R.id.btn_send);
        // Sending disables the button and starts a countdown that begins at "60s".
        assertFalse(send.isEnabled());
        assertEquals("60s", send.getText().toString());
        // Advancing the main looper clock by 60 s runs the countdown to its end, which re-enables
        // the button with the get-again label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals(string(R.string.verify_num_get_again), send.getText().toString());

        // The code is read from AVSMS for this number, so the test needs no fixed value.
        type(screen, R.id.et_verify, AVSMS.lastIssuedCode(PHONE));
        // The privacy box must be ticked before sign-in, as the next test shows.
        click(screen, R.id.cb_agree_privacy);
        click(screen, R.id.btn_sign_in);
        assertEquals(PHONE, AVUser.getCurrentUser().getMobilePhoneNumber());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void badInputsDoNotSignIn() {
        // PRIVACY is preset to true, so no dialog blocks the form.
        SharedPrefs.putBoolean(SignInActivity.PRIVACY, true);
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(screen, R.id.et_phone_1, PHONE);
        click(screen, R.id.btn_send);
        String issued = AVSMS.lastIssuedCode(PHONE);

        // privacy box not ticked
        type(screen, R.id.et_verify, issued);
        click(screen, R.id.btn_sign_in);
        // With a valid phone and code but the box unticked, only the agree-privacy toast appears.
        assertEquals(string(R.string.agree_pravicy_first), ShadowToast.getTextOfLatestToast());
        // a code that is not six characters
        click(screen, R.id.cb_agree_privacy);
        // Dropping the first character leaves five characters, and the refusal is shown as the
        // field's error rather than as a toast.
        type(screen, R.id.et_verify, issued.substring(1));
        click(screen, R.id.btn_sign_in);
        assertEquals(string(R.string.sign_in_verify_tip), ((EditText) screen.findViewById(R.id.et_verify)).getError().toString());
        // a number that is not a phone number
        type(screen, R.id.et_phone_1, "12345");
        click(screen, R.id.btn_sign_in);
        assertEquals(string(R.string.sign_in_phone_error), ShadowToast.getTextOfLatestToast());
        // a six-digit code the server did not issue
        type(screen, R.id.et_phone_1, PHONE);
        // The code always differs from the issued one: "111111" is used only when the issued code
        // is "000000".
        type(screen, R.id.et_verify, issued.equals("000000") ? "111111" : "000000");
        click(screen, R.id.btn_sign_in);
        // The server's refusal text is shown verbatim in the toast.
        assertEquals("Invalid SMS code.", ShadowToast.getTextOfLatestToast());

        // After all four attempts no user is signed in, nothing is started and the screen stays
        // open.
        assertNull(AVUser.getCurrentUser());
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void decliningPrivacyClosesSignIn() {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Declining the dialog finishes the screen and never stores PRIVACY.
        clickInDialog(R.id.btn_dialog_cancel);
        assertTrue(screen.isFinishing());
        assertFalse(SharedPrefs.getBoolean(SignInActivity.PRIVACY, false));
    }

    @Test
    public void emailSignInAndPasswordReset() {
        // The account exists but is signed out, so the sign-in below has to create the session
        // itself.
        Screens.emailAccount("ann@example.com", "secret123");
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The default locale shows the e-mail form with registration and hides the phone form.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_sign_in_two).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_regist).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_sign_in_one).getVisibility());

        type(screen, R.id.et_email, "ann@example.com");
        // The reset uses the e-mail typed into the field; it asks for confirmation first and
        // toasts once the mail is sent.
        click(screen, R.id.tv_forget_password);
        assertEquals(string(R.string.reset_password_by_email), Screens.dialogText(R.id.tv_dialog_message));
        clickInDialog(R.id.btn_dialog_confirm);
        assertEquals(string(R.string.send_email_success), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_password, "wrong-pass");
        click(screen, R.id.cb_agree_privacy);
        click(screen, R.id.btn_sign_in);
        // A wrong password leaves no current user and lets the test retry on the same screen.
        assertNull(AVUser.getCurrentUser());
        type(screen, R.id.et_password, "secret123");
        click(screen, R.id.btn_sign_in);
        assertEquals("ann@example.com", AVUser.getCurrentUser().getEmail());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void agreementLinksSkipAndClose() {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        click(screen, R.id.tv_protocol_user);
        Intent user = nextStarted();
        assertEquals(Intent.ACTION_VIEW, user.getAction());
        assertEquals(LocaleUtils.getUserAgreementUrl(screen), user.getDataString());
        click(screen, R.id.tv_protocol_privacy);
        assertEquals(LocaleUtils.getPrivacyUrl(screen), nextStarted().getDataString());

        // Skipping goes to MainActivity without signing in and finishes the screen.
        click(screen, R.id.tv_skip_sign);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A second instance checks that exit only finishes: the first instance's start was drained
        // already, so null here means exit started nothing.
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        click(again, R.id.siv_exit);
        assertTrue(again.isFinishing());
        assertNull(nextStarted());
    }
}
