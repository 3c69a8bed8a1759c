/*
 * Converts coordinates between WGS-84 and GCJ-02, measures great-circle distances for two map
 * libraries' point types, picks the most accurate cached device fix, and computes a flat-plane
 * bearing between two points. Both conversion directions share one path: transformLat and
 * transformLng produce a raw offset from the point's position relative to longitude 105 and
 * latitude 35, wgs84ToGcj02 scales that offset into degrees with the ellipsoid constants, and
 * gcj02ToWgs84 reuses it by reflection. Points outside the isOutOfChina box pass through
 * unchanged. Every coordinate array here holds latitude first, then longitude.
 */
package com.tordezo.apublic.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 地图坐标转换
 */

public class CoordinateUtil {
    /**
     * Equatorial radius, used with eccentricitySquared to turn the raw offsets into degrees.
     */
    public static double semiMajorAxis = 6378245.0;
    public static double pi = 3.14159265358979324;
    public static double xPi = pi * 3000.0 / 180.0;
    public static double eccentricitySquared = 0.00669342162296594323;

    /**
     * 纬度转换
     */
    public static double transformLat(double x, double y) {
        // x is the longitude offset and y the latitude offset from (105, 35), as the callers pass
        // them. The result is a raw latitude shift that wgs84ToGcj02 divides by the meridional
        // radius.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 经度转换
     */
    public static double transformLng(double x, double y) {
        // Same shape as transformLat but with other coefficients and the sinusoids driven by x.
        // Its result is scaled by the radius of the parallel instead.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 国际地理坐标系(WGS84)----->谷歌/高德坐标系
     * @param latitude latitude
     * @param longitude longitude
     * @return 坐标
     */
    public static double[] wgs84ToGcj02(double latitude, double longitude) {
        // Outside the box the input comes back as is, so the shift applies only inside the
        // rectangle.
        if (isOutOfChina(latitude, longitude)) {
            return new double[]{latitude, longitude};
        }
        double dLat = transformLat(longitude - 105.0, latitude - 35.0);
        double dLng = transformLng(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180 * pi;
        double magic = Math.sin(radLat);
        // magic becomes 1 - e² sin²(lat). From it the next lines build the meridional radius
        // a(1-e²)/magic^1.5 and the parallel radius a·cos(lat)/sqrt(magic), and dividing
        // offset*180 by radius*pi turns the arc length into degrees.
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        return new double[]{latitude + dLat, longitude + dLng};
    }

    /**
     * 国际地理坐标系(WGS84)偏移量
     * @param latitude latitude
     * @param longitude longitude
     * @return 坐标
     */
    public static double[] gcjOffset(double latitude, double longitude) {
        // Computes the same shifted point as wgs84ToGcj02, step for step, and returns the full
        // coordinate rather than the offset alone.
        if (isOutOfChina(latitude, longitude)) {
            return new double[]{latitude, longitude};
        }
        double dLat = transformLat(longitude - 105.0, latitude - 35.0);
        double dLng = transformLng(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        return new double[]{latitude + dLat, longitude + dLng};
    }


    /**
     * <p>A customized algorithm to convert coordinate from GCJ-02 to WGS-84.</p>
     *  <p>您可以自定义此算法</p>
     * @param latitude 纬度
     * @param longitude 经度
     * @return 坐标
     */
    public static double[] gcj02ToWgs84(double latitude, double longitude) {
        // Single-step inverse: the shift is measured at the GCJ-02 input and subtracted, giving
        // lat - (gps[0] - lat). For example, if the forward shift here is +0.002 degrees, the
        // result lies 0.002 below the input. The shift at the true point differs slightly, so the
        // result is approximate.
        double[] gps = wgs84ToGcj02(latitude, longitude);
        double newLat = latitude * 2 - gps[0];
        double newLon = longitude * 2 - gps[1];
        return new double[]{newLat, newLon};
    }

    /**
     * Calculate the distance between two AMap points, in meters
     */
    public static double amapDistance(LatLng point1, LatLng point2) {
        final int AVERAGE_RADIUS_OF_EARTH = 6371;//km
        double lon1 = point1.longitude * Math.PI / 180.0;
        double lon2 = point2.longitude * Math.PI / 180.0;
        double lat1 = point1.latitude * Math.PI / 180.0;
        double lat2 = point2.latitude * Math.PI / 180.0;
        // Spherical law of cosines on a 6371 km sphere. Rounding can push a just above 1 for
        // identical or very close points, and Math.min clamps it so that acos returns 0 instead of
        // NaN. Example: two equator points one degree of longitude apart give a = cos(1°), acos =
        // 0.017453 rad, about 111,195 m.
        double a = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        return Math.acos(Math.min(1.0, a)) * AVERAGE_RADIUS_OF_EARTH * 1000;
    }


    /**
     * 计算两坐标之间的距离(Google Map 坐标系)
     * @param p1 (WGS84(国际坐标系)-> 谷歌/高德坐标系)
     * @param p2 p2
     * @return 距离(米)
     */
    public static double gmsDistance(com.google.android.gms.maps.model.LatLng p1, com.google.android.gms.maps.model.LatLng p2) {
        final int AVERAGE_RADIUS_OF_EARTH = 6371;//km
        double lon1 = p1.longitude * Math.PI / 180.0;
        double lon2 = p2.longitude * Math.PI / 180.0;
        double lat1 = p1.latitude * Math.PI / 180.0;
        double lat2 = p2.latitude * Math.PI / 180.0;
        // Same formula as amapDistance, applied to the Google Maps LatLng type.
        double a = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        return Math.acos(Math.min(1.0, a)) * AVERAGE_RADIUS_OF_EARTH * 1000;
    }

    /**
     * 判断指定的经纬度是否在中国境内(国际地理坐标系)
     * @param lat 纬度
     * @param lng 经度
     * @return 是否在中国境外
     */
    public static boolean isOutOfChina(double lat, double lng) {
        // A rectangular longitude and latitude box, not a border test. Values exactly on an edge
        // count as inside.
        if (lng < 72.004 || lng > 137.8347)
            return true;
        return lat < 0.8293 || lat > 55.8271;
    }


    /**
     * 获取较准确的位置信息
     */
    public static Location getBestLastKnownLocation(Context context) {

        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        // 获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        // Only enabled providers are listed. A provider with no cached fix is skipped, and the fix
        // with the smallest accuracy radius wins. Returns null when no provider has a fix.
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }

            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
        }

        return bestLocation;
    }


    /**
     * 计算两点间的方向
     *
     * 起点A(latitudeA,longitudeA)
     * 终点B(latitudeB,longitudeB)
     * 正东方向为0度,逆时针方向为0-360°
     *
     * @param latitudeA
     * @param longitudeA
     * @param latitudeB
     * @param longitudeB
     * @return 方向(角度)
     */

    public static double calculateBearing(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {
        double a = Math.abs(latitudeA - latitudeB);
        double b = Math.abs(longitudeA - longitudeB);
        // Works on raw degree differences as a flat plane. atan2 of the absolute differences gives
        // 0..π/2 from the east-west axis, and the branches place that angle in its quadrant.
        // Example: A(0,0) to B(1,1) gives π/4, or 45°; B(-1,-1) gives π/4+π, or 225°. Identical
        // points give 0.
        double bearingFromDue = Math.atan2(a, b);
        double bearing;
        if (latitudeB >= latitudeA) {
            //终点在起点北侧
            bearing = longitudeB >= longitudeA ?
                    //终点在起点东侧
                    bearingFromDue : Math.PI - bearingFromDue;
        } else {
            //终点在起点南侧
            bearing = longitudeB >= longitudeA ?
                    //终点在起点东侧
                    Math.PI * 2 - bearingFromDue : bearingFromDue + Math.PI;
        }
        return bearing * 180.0 / Math.PI;
    }
}
