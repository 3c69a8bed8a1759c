package com.tordezo.idol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import com.tordezo.idol2.DeviceTestSupport;
import com.tordezo.idol2.GpsStatusShadow;

/**
 * The app's start under Robolectric (README): the launcher intent from the manifest opens the
 * launcher screen (or the screen named by -Dstart.screen, e.g. a device screen with the device
 * stand-in running), the given time passes (-Dstart.seconds, default 3), and each screen that asks
 * for another is followed until one stays in front; that screen and its visible texts are printed.
 * The host plays the phone as the tests do: the GpsStatus API the app (target 29) may use, frames drawn
 * as the clock moves, and the clock moving at the real clock's pace, so that a screen's timers keep
 * step with the device it talks to. -Dstart.wifi=SSID puts the phone on that Wi-Fi network first.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("start.screen") != null) {
            intent = new Intent().setClassName(app, System.getProperty("start.screen"));
        }
        long seconds = Long.getLong("start.seconds", 3);
        ShadowChoreographer.setPaused(true);
        if (System.getProperty("start.wifi") != null) {
            DeviceTestSupport.joinWifi("\"" + System.getProperty("start.wifi") + "\"");
        }
        Activity front = null;
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Opened " + screen.getSimpleName());
            long start = System.currentTimeMillis();
            for (long ms = 100; ms <= seconds * 1000; ms += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(Math.max(0, start + ms - System.currentTimeMillis()));
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Screen in front: " + front.getClass().getName()
                + (front.isFinishing() ? " (finishing)" : ""));
        printTexts(front.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
