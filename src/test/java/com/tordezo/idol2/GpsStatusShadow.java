package com.tordezo.idol2;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The phone as the app targets it (targetSdkVersion 29): Android keeps the GpsStatus listener API
 * for such apps, while Robolectric's LocationManager refuses it on every API level above 30.
 * Use with @Config(shadows = GpsStatusShadow.class) on screens that build a LocationHelper.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
