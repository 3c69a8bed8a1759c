/*
 * Wraps LocationManager to stream fixes from the GPS provider to a LocationCallback and to count
 * satellites that have a usable signal. Construction stores the context, sets the defaults and
 * registers the satellite listener. startLocationUpdates then swaps in a new LocationForwarder,
 * may send the user to location settings, and registers the forwarder; stop unregisters both.
 * satelliteCount is static, so every instance writes the same value.
 */
package com.tordezo.apublic.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.Iterator;

/**
 * GPS工具类
 */
public class LocationHelper {

    /**
     * Written only by gpsStatusListener. It holds the count from the last satellite-status event,
     * or 0 before any event.
     */
    public static int satelliteCount;
    private final String gpsProviderName = LocationManager.GPS_PROVIDER;
    //默认配置
    private String provider;
    private boolean requireGps;
    private long minTime;
    private float minDistance;
    //是否启用GPS
    private boolean gpsEnabled;

    private LocationManager locationManager;
    private LocationForwarder locationListener;
    private Context mContext;

    public LocationHelper(Context context) {
        // The constructor registers the GPS status listener at once; stop() removes it.
        initLocationManager(context);
    }


    /**
     * Defaults: the GPS provider, at most one update per 1000 ms and after 0.1 m of movement, and
     * GPS not forced. gpsStatusListener is a field initializer, so it is already set when this
     * runs from the constructor.
     */
    private void initLocationManager(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        provider = gpsProviderName;
        requireGps = false;
        minTime = 1000L;
        minDistance = 0.1f;
        //默认添加Gps卫星状态监听器
        addGpsStatusListener(gpsStatusListener);
    }


    /**
     * Reuses the force flag from the last startLocationUpdates call, which stays false until a
     * call passes true.
     */
    public void startLocating(LocationCallback listener) {
        startLocationUpdates(listener, requireGps);
    }


    public void startLocationUpdates(LocationCallback callback, boolean force) {
        requireGps = force;
        // The previous forwarder is unregistered first so its callback stops receiving fixes.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationForwarder(callback);
        gpsEnabled = locationManager.isProviderEnabled(gpsProviderName);
        // With force set and GPS off, only the settings screen opens. NEW_TASK lets a non-Activity
        // context start it. Nothing is registered, so the caller must start again after the user
        // returns.
        if (!gpsEnabled && requireGps) {
            // 跳转到GPS设置页面
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return;
        }
        //noinspection MissingPermission
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The cached fix is delivered at once, so the callback does not wait for the first update.
        // A null here is dropped by the forwarder.
        Location location = locationManager.getLastKnownLocation(provider);
        locationListener.onLocationChanged(location);
        // Each call replaces the previous forwarder; stop() removes the current one.
        locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);
    }

    /**
     * 停止定位
     */
    public void stop() {
        // The status listener is added only in the constructor, so after stop a restarted helper
        // no longer updates satelliteCount.
        locationManager.removeUpdates(locationListener);
        locationManager.removeGpsStatusListener(gpsStatusListener);
    }


    /**
     * 添加gps状态变化监听器
     * @param listener 监听器
     */
    public void addGpsStatusListener(GpsStatus.Listener listener) {
        locationManager.addGpsStatusListener(listener);
    }

    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            GpsStatus status = null;
            try {
                // getGpsStatus can throw. A failure leaves status null, and the count from the
                // previous event stays.
                status = locationManager.getGpsStatus(null);
            } catch (Exception e) {
               //ignore
            }
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    //定位启动
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    //定位结束
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    //第一次定位
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    //卫星状态改变
                    if (status != null) {
                        int maxSatellitesCount = status.getMaxSatellites();
                        Iterator<GpsSatellite> iters = status.getSatellites().iterator();
                        // The count is reset, then satellites with a nonzero signal-to-noise ratio
                        // are counted, with the reported maximum as a loop cap. Example: SNRs of
                        // 0, 25 and 31 give 2.
                        satelliteCount = 0;
                        while (iters.hasNext() && satelliteCount <= maxSatellitesCount) {
                            GpsSatellite gpsSatellite = iters.next();
                            if (gpsSatellite.getSnr() != 0.0f) {
                                satelliteCount++;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };
}
