package com.tordezo.idol.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.utils.SharedPrefs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the account and main-screen tests. */
final class Screens {
    private Screens() {
    }

    /**
     * SharedPrefs keeps the first app's preferences in a static field, and Robolectric keeps statics from test
     * to test: point it at this test's app so each test starts with empty preferences.
     */
    static void freshPrefs() throws ReflectiveOperationException {
        Field prefs = SharedPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        SharedPrefs.init(RuntimeEnvironment.getApplication());
    }

    /** Lets the LeanCloud stand-in's background work and the main looper run until both are idle. */
    static void settle() {
        for (int i = 0; i < 6; i++) {
            AVOSCloud.awaitBackgroundWork(10000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        settle();
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The next screen the app asked for, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** An e-mail account made through the stand-in, signed out again. */
    static AVUser emailAccount(String email, String password) {
        AVUser user = new AVUser();
        user.setEmail(email);
        user.setUsername(email);
        user.setPassword(password);
        user.signUpInBackground(null);
        settle();
        AVUser.logOut();
        return user;
    }
}
