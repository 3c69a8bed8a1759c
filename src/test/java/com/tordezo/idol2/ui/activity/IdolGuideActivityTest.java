/*
 * Opens the guide activity on different Wi-Fi networks and checks where it leads. On one SSID it
 * starts the control screen at once, finishes and sets the static connectedOnStart. On another it
 * stays open, opens a help page for each of two entries with the matching title and image, and
 * enters the control screen when asked. connectedOnStart is static, so it is reset after every
 * test.
 */
package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.DeviceTestSupport.click;
import static com.tordezo.idol2.DeviceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.idol2.DeviceTestSupport;
import com.tordezo.idol2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connection guide: straight to the control screen on the drone's Wi-Fi, else help pages and "enter device". */
@RunWith(RobolectricTestRunner.class)
public class IdolGuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        IdolGuideActivity.connectedOnStart = false;
    }

    /**
     * Takes the next activity start recorded by the application's shadow; each call consumes one
     * intent, so the calls must follow the clicks in order.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void onTheDronesWifiTheControlScreenOpensAtOnce() {
        // The SSID is given in quotes, the form in which Android reports it.
        DeviceTestSupport.joinWifi("\"DIVA_A1B2C3\"");
        IdolGuideActivity guide = Robolectric.buildActivity(IdolGuideActivity.class).setup().get();
        assertEquals(ControlActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(IdolGuideActivity.connectedOnStart);
    }

    @Test
    public void elsewhereTheGuideOffersHelpPagesAndEntry() {
        DeviceTestSupport.joinWifi("\"HomeNet\"");
        IdolGuideActivity guide = Robolectric.buildActivity(IdolGuideActivity.class).setup().get();
        assertFalse(guide.isFinishing());
        assertFalse(IdolGuideActivity.connectedOnStart);

        // false opens the phone help page and true the rocker one; each page is built from the
        // recorded intent, so what it shows depends on what the guide put in that intent.
        for (boolean rocker : new boolean[]{false, true}) {
            click(guide.findViewById(rocker ? R.id.ll_guide_rocker : R.id.ll_guide));
            Intent help = next();
            assertEquals(GuideTipActivity.class.getName(), help.getComponent().getClassName());
            GuideTipActivity tip = Robolectric.buildActivity(GuideTipActivity.class, help).setup().get();
            assertEquals(text(rocker ? R.string.guide_how_connect_device_rocker : R.string.guide_how_connect_device),
                    ((TextView) tip.findViewById(R.id.tv_guide_title)).getText().toString());
            assertEquals(rocker ? R.drawable.guide_tip_all : R.drawable.guide_tip_phone,
                    shadowOf(((ImageView) tip.findViewById(R.id.iv_guide_tip)).getDrawable()).getCreatedFromResId());
            click(tip.findViewById(R.id.siv_exit));
            assertTrue(tip.isFinishing());
        }

        // Entering the device also goes to the control screen and finishes the guide, as in the
        // direct case.
        click(guide.findViewById(R.id.ll_enter_devices));
        assertEquals(ControlActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void exitLeavesTheGuide() {
        IdolGuideActivity guide = Robolectric.buildActivity(IdolGuideActivity.class).setup().get();
        click(guide.findViewById(R.id.siv_exit));
        assertTrue(guide.isFinishing());
    }
}
