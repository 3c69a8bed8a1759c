/*
 * Receives fixes and provider events from LocationForwarder. The short constants are the codes
 * passed to onProviderAvailability, and their values differ from LocationProvider's own status
 * numbers.
 */
package com.tordezo.apublic.map;

import android.location.Location;
import android.os.Bundle;

public interface LocationCallback {
    static final short PROVIDER_ENABLED = 0;
    static final short PROVIDER_DISABLED = 1;
    static final short OUT_OF_SERVICE = 2;
    static final short TEMPORARILY_UNAVAILABLE = 3;
    static final short AVAILABLE = 4;

    void onProviderStatus(String provider, int status, Bundle bundle);

    void onLocation(Location location);

    void onProviderAvailability(int availability);
}
