package com.tordezo.apublic;

import com.tordezo.apublic.bus.SocketClient;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.idol.ui.LocalVideos;
import com.tordezo.idol2.DeviceTestSupport;

import android.os.Environment;

import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;

import device.DeviceStandIn;

/**
 * The camera on loopback with the app pointed at its card (the addresses are settings) and its JSON
 * session open, as the control screen leaves it; the phone's album and free space.
 */
public final class MediaTestSupport {
    private MediaTestSupport() {
    }

    public static DeviceStandIn startDevice() throws IOException {
        DeviceStandIn device = DeviceTestSupport.startDevice();
        AppPaths.MEDIA_URL = device.mediaHttp.mediaUrl();
        AppPaths.PANORAMA_URL = device.mediaHttp.panoramaUrl();
        AppPaths.MEDIA_BASE = device.mediaHttp.baseUrl();
        SocketClient.getInstance().init();
        return device;
    }

    public static void stopDevice(DeviceStandIn device) {
        SocketClient.getInstance().close();
        device.close();
    }

    /** The phone's album (empty) and megabytes free on its storage. */
    public static void phone(long freeMb) {
        LocalVideos.install();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, (int) (freeMb * 256), (int) (freeMb * 256));
    }
}
