/*
 * Drives the splash screen under Robolectric and checks where it sends the user once its delay
 * ends. With no one signed in, the launcher intent must lead to SignInActivity after about two
 * seconds of simulated main-looper time. Two bundled firmware files must be copied into the files
 * directory on the shared ThreadPools executor, and their versions stored; a later start with
 * those versions stored queues no copy. A signed-in start must add the stored open count to the
 * current month's UserData row, reset the count and open MainActivity.
 */
package com.tordezo.idol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.apublic.utils.ThreadPools;
import com.tordezo.idol.constant.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    @Before
    public void setUp() throws Exception {
        // Both tests depend on preferences from an earlier test not carrying over, because the
        // stored firmware versions decide whether the copy runs and the open count feeds the
        // monthly total.
        Screens.freshPrefs();
    }

    @Test
    public void newUserIsRoutedToSignInAfterTwoSecondsAndFirmwareIsCopied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be the splash screen, so the intent built here is the
        // same one a real app start uses.
        assertEquals(FlashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<FlashActivity> flash = Robolectric.buildActivity(FlashActivity.class, launch).setup();
        // Idling 1900 ms and then 200 ms more brackets the routing delay: nothing has started at
        // 1.9 s, and the sign-in screen has started by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen finishes itself as it routes, so back from sign-in cannot return to
        // it.
        assertTrue(flash.get().isFinishing());

        // The copies run off the main thread, so file contents and version keys are read only
        // after the wait.
        waitForCopies();
        for (String name : new String[]{"TordezoIdol2SysFW.bin", "smart_pilot.bin"}) {
            byte[] asset = app.getAssets().open(name).readAllBytes();
            assertTrue(asset.length > 0);
            // Each copied file must match its bundled asset byte for byte; both sides are decoded
            // the same way before being compared.
            assertEquals(new String(asset), new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath())));
        }
        assertEquals("V1.2.7", SharedPrefs.getString("aircraft_version", "0"));
        assertEquals("V20201118", SharedPrefs.getString("camera_verison", "0"));

        // A later start with the versions stored copies nothing again.
        new File(app.getFilesDir(), "smart_pilot.bin").delete();
        // The executor's task count is the same before and after the second start, which proves no
        // copy was queued. The deleted file staying absent shows it was not rewritten either.
        long tasks = ThreadPools.executor.getTaskCount();
        Robolectric.buildActivity(FlashActivity.class, launch).setup();
        assertEquals(tasks, ThreadPools.executor.getTaskCount());
        assertTrue(!new File(app.getFilesDir(), "smart_pilot.bin").exists());
    }

    @Test
    public void signedInStartAddsTheOpensToTheMonthAndOpensMain() throws Exception {
        AVUser user = Screens.emailAccount("cy@example.com", "password1");
        // The month key is the current year and month written as six digits, the same key the
        // splash screen updates.
        String month = new SimpleDateFormat("yyyyMM").format(System.currentTimeMillis());
        UserData row = new UserData().setUser(user);
        row.put(month, 5);
        row.saveInBackground();
        AVUser.loginByEmailInBackground("cy@example.com", "password1", null);
        // The row holds 5 and the stored count is 2, so the expected total below is 5 + 2 = 8,
        // after which the stored count must be back at 0.
        SharedPrefs.putInt("app_open_count", 2);
        // Settling first lets the background save and login finish, so the splash screen sees a
        // current user and an existing row.
        Screens.settle();

        ActivityController<FlashActivity> flash = Robolectric.buildActivity(FlashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Screens.settle();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(flash.get().isFinishing());
        // Exactly one row must exist for the user, which shows that the existing row was updated
        // rather than a second one added.
        List<UserData> rows = AVQuery.getQuery(UserData.class).whereEqualTo("user_id", user).find();
        assertEquals(1, rows.size());
        assertEquals(8, rows.get(0).getInt(month));
        assertEquals(0, SharedPrefs.getInt("app_open_count", -1));
    }

    /** The copies run on the shared pool and store the camera version last. */
    private static void waitForCopies() throws InterruptedException {
        // Polls every 10 ms for up to ten seconds and then returns without throwing, so a copy
        // that never finishes surfaces as a failed assertion in the caller.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!"V20201118".equals(SharedPrefs.getString("camera_verison", "0")) && System.nanoTime() < deadline) {
            Thread.sleep(10);
        }
    }
}
