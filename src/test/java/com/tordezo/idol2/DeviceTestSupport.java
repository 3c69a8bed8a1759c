package com.tordezo.idol2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.tordezo.apublic.utils.NetConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import device.DeviceStandIn;

/**
 * Starts the device stand-in in the test's process, points NetConfig at it, puts the phone on a
 * Wi-Fi network, and lets the main looper and the real clock run until something holds.
 */
public final class DeviceTestSupport {
    private DeviceTestSupport() {
    }

    /** On 127.0.0.1, or the loopback address -Ddevice.host names (runs side by side then keep apart). */
    public static DeviceStandIn startDevice() throws IOException {
        String host = System.getProperty("device.host", "127.0.0.1");
        System.setProperty("netconfig.HOST", host);
        System.setProperty("netconfig.altHost", host);
        NetConfig.HOST = host;
        NetConfig.altHost = host;
        NetConfig.socketUrl = "rtsp://" + host + "/live";
        return new DeviceStandIn().start();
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
        settle(condition, 8000);
    }
}
