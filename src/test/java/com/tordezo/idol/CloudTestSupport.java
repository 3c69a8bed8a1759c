package com.tordezo.idol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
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

    /**
     * Call first in each test. Frames run only as settle() moves the clock: the app's progress views loop their
     * animation for ever, which an automatically advancing clock would chase without end. Butterknife's click
     * debouncing is static and re-armed by a main-looper post, which a test that ended right after a click leaves
     * undone: it is re-armed here. FileProvider keeps the storage roots it first saw in a static map, which
     * would point into an earlier test's directories: it is emptied.
     */
    public static void begin() {
        ShadowChoreographer.setPaused(true);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs background work and the main looper (with a few frames) until both are quiet. */
    public static void settle() {
        for (int i = 0; i < 4; i++) {
            AVOSCloud.awaitBackgroundWork(5000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Pulls the list in an ultra-ptr frame down with the finger, far enough to refresh. Its Scroller animations
     * are made instant first: the paused test clock would never let them end.
     */
    public static void pullDown(PtrFrameLayout ptr) {
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        swipe(ptr, 10, 1010);
    }

    /** A finger down at fromY, moved in steps to toY, and lifted. */
    public static void swipe(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * steps + 10, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** The row at that position of a list, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses "confirm" on the confirmation dialog in front. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
    }

    /** The fragment of that class among those the manager holds (or null). */
    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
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
