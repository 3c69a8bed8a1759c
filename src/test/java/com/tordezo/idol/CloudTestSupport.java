package com.tordezo.idol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;

import java.util.function.BooleanSupplier;

/** Shared steps for the community tests: users in the LeanCloud stand-in, and waiting for background work. */
public final class CloudTestSupport {
    private CloudTestSupport() {
    }

    /** Signs up a user; it becomes the current user. */
    public static AVUser signUp(String name) {
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword("secret-" + name);
        user.signUpInBackground(null);
        settle();
        return user;
    }

    /** Runs background work and the main looper until both are quiet. */
    public static void settle() {
        for (int i = 0; i < 4; i++) {
            AVOSCloud.awaitBackgroundWork(5000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Settles until the condition holds (list pages load on MVCHelper's own thread). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            settle();
        }
    }
}
