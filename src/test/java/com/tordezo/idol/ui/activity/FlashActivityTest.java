package com.tordezo.idol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.apublic.utils.ThreadPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    @Test
    public void newUserIsRoutedToSignInAfterTwoSecondsAndFirmwareIsCopied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FlashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<FlashActivity> flash = Robolectric.buildActivity(FlashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(flash.get().isFinishing());

        waitForCopies();
        for (String name : new String[]{"TordezoIdol2SysFW.bin", "smart_pilot.bin"}) {
            byte[] asset = app.getAssets().open(name).readAllBytes();
            assertTrue(asset.length > 0);
            assertEquals(new String(asset), new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath())));
        }
        assertEquals("V1.2.7", SharedPrefs.getString("aircraft_version", "0"));
        assertEquals("V20201118", SharedPrefs.getString("camera_verison", "0"));

        // A later start with the versions stored copies nothing again.
        new File(app.getFilesDir(), "smart_pilot.bin").delete();
        long tasks = ThreadPools.executor.getTaskCount();
        Robolectric.buildActivity(FlashActivity.class, launch).setup();
        assertEquals(tasks, ThreadPools.executor.getTaskCount());
        assertTrue(!new File(app.getFilesDir(), "smart_pilot.bin").exists());
    }

    /** The copies run on the shared pool and store the camera version last. */
    private static void waitForCopies() throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!"V20201118".equals(SharedPrefs.getString("camera_verison", "0")) && System.nanoTime() < deadline) {
            Thread.sleep(10);
        }
    }
}
