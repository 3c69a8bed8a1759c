/*
 * Adapts the platform LocationListener to LocationCallback: fixes are passed through, and provider
 * events are translated into the callback's own availability codes.
 */
package com.tordezo.apublic.map;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

public class LocationForwarder implements LocationListener {
    private LocationCallback callback;

    public LocationForwarder(LocationCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are dropped. LocationHelper feeds getLastKnownLocation here, and that can be
        // null.
        if (location != null) {
            callback.onLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // The raw status is always passed on first. A status outside the three cases below gets no
        // availability call.
        callback.onProviderStatus(provider, status, extras);
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE://不可用状态
                callback.onProviderAvailability(LocationCallback.OUT_OF_SERVICE);
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE://暂时不可用状态
                callback.onProviderAvailability(LocationCallback.TEMPORARILY_UNAVAILABLE);
                break;
            case LocationProvider.AVAILABLE://可用状态
                callback.onProviderAvailability(LocationCallback.AVAILABLE);
                break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Enable and disable events pass on only the code, not the provider name.
        callback.onProviderAvailability(LocationCallback.PROVIDER_ENABLED);
    }

    @Override
    public void onProviderDisabled(String provider) {
        callback.onProviderAvailability(LocationCallback.PROVIDER_DISABLED);
    }
}
