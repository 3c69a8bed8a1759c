package com.tordezo.idol2;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The phone as the app targets it (targetSdkVersion 29): Android keeps the GpsStatus listener API
 * for such apps, while Robolectric's LocationManager refuses it on every API level above 30.
 * Use with @Config(shadows = GpsStatusShadow.class) on screens that build a LocationHelper.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
    /** The GPS status listeners added and not yet removed. */
    public final Set<GpsStatus.Listener> listeners = new HashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }
}
