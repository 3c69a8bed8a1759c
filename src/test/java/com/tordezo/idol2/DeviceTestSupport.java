package com.tordezo.idol2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.tordezo.apublic.utils.FeedbackUtil;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.control.RemoteController;
import com.tordezo.idol2.ui.activity.ControlActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import device.DeviceStandIn;
import device.Drone;

/**
 * Starts the device stand-in in the test's process, points NetConfig at it, puts the phone on a
 * Wi-Fi network, and lets the main looper and the real clock run until something holds.
 */
public final class DeviceTestSupport {
    private DeviceTestSupport() {
    }

    /** On 127.0.0.1, or the loopback address -Ddevice.host names (runs side by side then keep apart). */
    public static DeviceStandIn startDevice() throws IOException {
        // Frames are drawn as the test moves the clock: the control screen keeps an animation
        // running (its progress view), which would otherwise advance the clock on its own.
        ShadowChoreographer.setPaused(true);
        // A fresh app process has a fresh EventBus: the default one of an earlier test may hold a
        // main-thread delivery that the looper reset between tests dropped, and then never delivers.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Likewise ButterKnife's one-click-at-a-time flag, re-armed by a post an earlier test may have dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        String host = System.getProperty("device.host", "127.0.0.1");
        System.setProperty("netconfig.HOST", host);
        System.setProperty("netconfig.altHost", host);
        NetConfig.HOST = host;
        NetConfig.altHost = host;
        NetConfig.socketUrl = "rtsp://" + host + "/live";
        if (System.getProperty("netconfig.socketUrl") == null) {
            System.setProperty("netconfig.socketUrl", "sf://127.0.0.1:0"); // its video on a free port
        }
        return new DeviceStandIn().start();
    }

    /** Removes these preferences (SharedPrefs keeps one preferences object from test to test). */
    public static void forgetPrefs(String... keys) {
        SharedPreferences.Editor editor = ((SharedPreferences) ReflectionHelpers.getStaticField(SharedPrefs.class, "prefs")).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    /** The phone joins this Wi-Fi network (the SSID as Android reports it, in quotes). */
    public static void joinWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (its clock in steps of 100 ms) and waits in real time until the condition holds. */
    public static void settle(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    public static void settle(BooleanSupplier condition) throws InterruptedException {
        settle(condition, 15000);
    }

    /** The control screen, once the aircraft's first status has come in and the start-up bit is cleared. */
    public static ActivityController<ControlActivity> openControl() throws InterruptedException {
        ActivityController<ControlActivity> screen = Robolectric.buildActivity(ControlActivity.class).setup();
        settle(() -> screen.get().connected && (RemoteController.getInstance().lightLevel & 16) == 0);
        return screen;
    }

    /** Reads the aircraft's state under its lock (its flight thread moves it). */
    public static boolean aircraft(DeviceStandIn device, Predicate<Drone> test) {
        synchronized (device.drone) {
            return test.test(device.drone);
        }
    }

    /** FlightTestSupport's click once the screen is drawn. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the screen as drawn
        FlightTestSupport.click(view);
    }

    /** Whether the app has asked for this sound: its load finishes now, and it must then play. */
    public static boolean soundPlayed(int rawId) {
        SoundPool sounds = ReflectionHelpers.getStaticField(FeedbackUtil.class, "soundPool");
        try {
            shadowOf(sounds).notifyResourceLoaded(rawId, true);
        } catch (IllegalArgumentException notLoaded) {
            return false;
        }
        return shadowOf(sounds).wasResourcePlayed(rawId);
    }

    /** Whether the newest dialog is of this kind and on screen. */
    public static boolean showing(Class<? extends Dialog> kind) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return kind.isInstance(dialog) && dialog.isShowing();
    }

    /** The newest dialog on screen. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog on screen", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Slides the knob of the shown dialog's slide-to-unlock bar to its end, as a finger does. */
    public static void slideToUnlock() throws InterruptedException {
        Dialog dialog = shownDialog();
        settle(() -> dialog.findViewById(R.id.slide_view).getWidth() > 0);
        View bar = dialog.findViewById(R.id.slide_view);
        float r = bar.getHeight() / 2f - 1;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? r : bar.getWidth();
            MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, r, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The message of the newest dialog on screen that has one (tv_dialog_message), or null. */
    public static String shownMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            TextView message = dialog.isShowing() ? dialog.findViewById(R.id.tv_dialog_message) : null;
            if (message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    /** The text of a string resource. */
    public static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
