/*
 * Tests push notifications from PushService.receivePush through to PushActivity. Before
 * MainActivity has been set up, a push is refused (the call returns false). Afterwards the push is
 * accepted and posts a notification whose content intent targets PushActivity. PushActivity opens
 * the payload's url with ACTION_VIEW and finishes, or simply finishes when the payload has no url.
 */
package com.tordezo.idol.ui.activity;

import static com.tordezo.idol.ui.activity.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

    /**
     * Gives every test empty preferences, since preference state would otherwise carry over
     * between tests.
     */
    @Before
    public void setUp() throws Exception {
        Screens.freshPrefs();
    }

    @Test
    public void pushedLinkOpensInTheBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        String payload = "{\"title\":\"New firmware\",\"url\":\"https://example.com/news/1\"}";
        // A push that arrives before MainActivity has run is rejected, and the false return says
        // so.
        assertFalse(PushService.receivePush(app, payload));

        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        // Drains the activity that MainActivity started on launch, so the next nextStarted in this
        // test returns only what PushActivity starts.
        nextStarted();
        assertTrue(PushService.receivePush(app, payload));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // The intent saved inside the notification's PendingIntent is what a tap would launch, so
        // it is used to build PushActivity.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), tapped.getComponent().getClassName());

        PushActivity push = Robolectric.buildActivity(PushActivity.class, tapped).setup().get();
        // Building PushActivity is enough for it to start the browser intent; no click is needed.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news/1", view.getDataString());
        assertTrue(push.isFinishing());
    }

    @Test
    public void pushWithoutLinkClosesWithoutOpeningAnything() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        nextStarted();
        assertTrue(PushService.receivePush(app, "{\"title\":\"News\"}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        PushActivity push = Robolectric.buildActivity(PushActivity.class, tapped).setup().get();
        // Without a url, nothing is started, yet the activity still finishes.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(push.isFinishing());
    }
}
