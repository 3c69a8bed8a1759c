/*
 * Walks registration by e-mail from the sign-in screen. Two bad submissions are tried first: a
 * password that is too short, then a confirmation that does not match. Neither of them creates a
 * user. A valid submission shows a success dialog, and the screen stays open until the dialog is
 * confirmed. The stored account is then checked, and signing out and back in with the same
 * password proves the password was saved.
 */
package com.tordezo.idol.ui.activity;

import static com.tordezo.idol.ui.activity.Screens.click;
import static com.tordezo.idol.ui.activity.Screens.clickInDialog;
import static com.tordezo.idol.ui.activity.Screens.nextStarted;
import static com.tordezo.idol.ui.activity.Screens.string;
import static com.tordezo.idol.ui.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVQuery;
import com.tordezo.idol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshPrefs();
    }

    @Test
    public void registerEmailAccountFromSignIn() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The register link on SignInActivity launches RegistActivity, whose intent is reused to
        // build the screen.
        click(signIn, R.id.tv_regist);
        Intent next = nextStarted();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        RegistActivity screen = Robolectric.buildActivity(RegistActivity.class, next).setup().get();

        type(screen, R.id.et_email, "bob@example.com");
        // "short7!" has seven characters and is refused with the password tip, before the
        // confirmation is compared.
        type(screen, R.id.et_password, "short7!");
        type(screen, R.id.et_password_confirm, "short7!");
        click(screen, R.id.btn_regist);
        assertEquals(string(R.string.password_tips), ShadowToast.getTextOfLatestToast());
        // "longenough" passes the length check, but the confirmation still holds "short7!", so the
        // mismatch message appears.
        type(screen, R.id.et_password, "longenough");
        click(screen, R.id.btn_regist);
        assertEquals(string(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        // Both refused attempts leave the user store empty.
        assertTrue(AVQuery.getQuery(AVUser.class).find().isEmpty());

        // A confirmation with surrounding spaces is accepted, so it is trimmed before the
        // comparison; the later login proves the stored password is "longenough".
        type(screen, R.id.et_password_confirm, " longenough ");
        click(screen, R.id.btn_regist);
        assertEquals(string(R.string.sign_up_success_tip), Screens.dialogText(R.id.tv_dialog_message));
        assertFalse(screen.isFinishing());
        clickInDialog(R.id.btn_dialog_confirm);
        assertTrue(screen.isFinishing());

        AVUser stored = AVQuery.getQuery(AVUser.class).find().get(0);
        assertEquals("bob@example.com", stored.getEmail());
        // The e-mail is also used as the username.
        assertEquals("bob@example.com", stored.getUsername());
        // A successful registration leaves the new account signed in.
        assertEquals(stored.getObjectId(), AVUser.getCurrentUser().getObjectId());
        // Signing out and back in by e-mail confirms that the password works against the stored
        // account.
        AVUser.logOut();
        AVUser.loginByEmailInBackground("bob@example.com", "longenough", null);
        Screens.settle();
        assertEquals(stored.getObjectId(), AVUser.getCurrentUser().getObjectId());
    }
}
