package com.tordezo.mimo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.FeedbackUtil;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.DeviceTestSupport;
import com.tordezo.mimo.setting.CameraSettings;
import com.tordezo.mimo.ui.activity.MimoControlActivity;
import com.tordezo.mimo.ui.activity.MimoGuideActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import device.DeviceStandIn;

/**
 * The device stand-in playing the mimo camera, the phone on its Wi-Fi, and the control screen opened
 * the way the guide opens it; plus the touches the screen's wheels and radio buttons need.
 */
public final class MimoTestSupport {
    private MimoTestSupport() {
    }

    /** A loopback address of this test run's own: device stand-ins of other runs on this machine stay apart. */
    public static final String HOST = "127.0.10." + (1 + ProcessHandle.current().pid() % 250);

    /** The addresses the app had before startCamera, put back by close. */
    private static final String[] before = new String[4];

    /** Starts the camera (set its state before opening the screen), with NetConfig and MEDIA_BASE pointed at it. */
    public static DeviceStandIn startCamera() throws IOException {
        before[0] = NetConfig.HOST;
        before[1] = NetConfig.altHost;
        before[2] = NetConfig.socketUrl;
        before[3] = AppPaths.MEDIA_BASE;
        NetConfig.HOST = HOST;
        NetConfig.altHost = HOST;
        System.setProperty("netconfig.socketUrl", "sf://" + HOST + ":0"); // its video on a free port
        DeviceStandIn device;
        try {
            device = new DeviceStandIn(HOST, 4648, 7878, 8001).playMimo().start();
        } finally {
            System.clearProperty("netconfig.socketUrl");
        }
        AppPaths.MEDIA_BASE = device.mediaHttp.baseUrl();
        try (ServerSocket free = new ServerSocket(0)) {
            NetConfig.socketUrl = "sf://" + HOST + ":" + free.getLocalPort(); // no live video in these tests
        }
        DeviceTestSupport.joinWifi("\"" + device.mimo.ssid + "\"");
        freshApp();
        CameraSettings.instance = new CameraSettings();
        // Frames come only as the test moves the clock: the record timer's blink animation starts again
        // each second, and with frames moving the clock themselves an idle would never end.
        ShadowChoreographer.setPaused(true);
        return device;
    }

    /**
     * Statics the app keeps across tests, made new: this test's own preferences; a bus and ButterKnife's
     * click gate whose main-thread post an earlier test ended with would never run (no delivery, no click).
     */
    public static void freshApp() {
        ReflectionHelpers.setStaticField(SharedPrefs.class, "prefs", null);
        SharedPrefs.init(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** The guide on the camera's Wi-Fi starts the control screen; it is opened and its session set up. */
    public static ActivityController<MimoControlActivity> openControl(DeviceStandIn device) throws InterruptedException {
        MimoGuideActivity guide = Robolectric.buildActivity(MimoGuideActivity.class).setup().get();
        Intent next = shadowOf(guide).getNextStartedActivity();
        ActivityController<MimoControlActivity> control = Robolectric.buildActivity(MimoControlActivity.class, next).setup();
        DeviceTestSupport.settle(() -> device.mimo.clock != null);
        pass(600); // the mode wheel takes no turn for half a second after the camera's state came
        return control;
    }

    /** Leaves the screen (if open) and stops the camera; resets what the screens keep in statics. */
    public static void close(ActivityController<MimoControlActivity> control, DeviceStandIn device) {
        if (control != null && !control.get().isDestroyed()) {
            control.pause().stop().destroy();
        }
        if (device != null) {
            device.close();
            NetConfig.HOST = before[0];
            NetConfig.altHost = before[1];
            NetConfig.socketUrl = before[2];
            AppPaths.MEDIA_BASE = before[3];
        }
        MimoGuideActivity.wifiReady = false;
        MimoControlActivity.recording = false;
    }

    /** Lets ms of the main looper's time pass in small steps, so timers and animations repeat as they would. */
    public static void pass(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A click, then a frame passes (ButterKnife takes one click per frame). */
    public static void click(View view) {
        view.performClick();
        pass(40);
    }

    /** A finger down and up on the view, at x, y within it (the press state a real touch gives). */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap as a radio button gets it: pressed while it clicks. */
    public static void press(View button) {
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    /** A slow drag from the view's centre by dx, dy (no fling). */
    public static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** How many times the app has loaded (and so played) this sound so far. */
    public static int soundsPlayed(int rawId) {
        org.robolectric.shadows.ShadowSoundPool pool = shadowOf(FeedbackUtil.soundPool);
        pool.clearPlayed();
        try {
            pool.notifyResourceLoaded(rawId, true);
        } catch (IllegalArgumentException none) {
            return 0;
        }
        int n = pool.getResourcePlaybacks(rawId).size();
        pool.clearPlayed();
        return n;
    }
}
