package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.FlightTestSupport.await;
import static com.tordezo.idol2.FlightTestSupport.click;
import static com.tordezo.idol2.FlightTestSupport.close;
import static com.tordezo.idol2.FlightTestSupport.openControl;
import static com.tordezo.idol2.FlightTestSupport.placePhone;
import static com.tordezo.idol2.FlightTestSupport.startDevice;
import static com.tordezo.idol2.FlightTestSupport.takeOff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.tordezo.apublic.map.CoordinateUtil;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;
import com.tordezo.idol2.control.RemoteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import device.DeviceStandIn;

/** The flight map with the device stand-in flying. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ControlActivityMapTest {

    /**
     * Returns the first marker with this z-index, or null when there is none. The tests pick
     * markers by z-index: 98 is checked against the phone, 99 is the centre of the fence and the
     * polyline's end, and 100 lies within 2 m of 99.
     */
    static Marker marker(AMap map, int zIndex) {
        for (Marker m : map.getMarkers()) {
            if (m.getZIndex() == zIndex) {
                return m;
            }
        }
        return null;
    }

    static AMap amap(ControlActivity activity) {
        ViewGroup container = activity.findViewById(R.id.fl_map_container);
        // The last child of the container is cast to TextureMapView, so this helper serves only
        // the tests where AMap is in use.
        return ((TextureMapView) container.getChildAt(container.getChildCount() - 1)).getMap();
    }

    static double metres(LatLng a, LatLng b) {
        return CoordinateUtil.amapDistance(a, b);
    }

    @Test
    public void mapShowsPhoneAircraftHomeAndFenceAndItsButtonsWork() throws Exception {
        placePhone(39.9087, 116.3975); // Beijing, 20 km from the airports of air_point.txt
        DeviceStandIn device = startDevice();
        ActivityController<ControlActivity> screen = null;
        try {
            screen = openControl(device);
            ControlActivity activity = screen.get();
            takeOff(device);
            click(activity.findViewById(R.id.siv_map));
            AMap map = amap(activity);
            // The map is ready once markers 99 and 100 exist and exactly one polyline has been
            // drawn.
            await(() -> marker(map, 99) != null && marker(map, 100) != null && map.getPolylines().size() == 1);

            // the phone (in AMap's GCJ-02), the aircraft at the home point, the fence of the distance limit
            double[] phone = CoordinateUtil.wgs84ToGcj02(39.9087, 116.3975);
            // AMap works in GCJ-02, so the phone's WGS-84 position is converted before the
            // comparison, which allows half a metre.
            assertTrue(metres(marker(map, 98).getPosition(), new LatLng(phone[0], phone[1])) < 0.5);
            assertTrue(metres(marker(map, 100).getPosition(), marker(map, 99).getPosition()) < 2);
            // The fence is the circle whose centre equals marker 99; if more than one circle
            // matched, the last one would be kept.
            Circle fence = null;
            for (Circle c : map.getCircles()) {
                if (c.getCenter().equals(marker(map, 99).getPosition())) {
                    fence = c;
                }
            }
            assertEquals(RemoteController.getInstance().maxHeight, fence.getRadius(), 0); // 300 m outside no-fly zones
            assertEquals(300, fence.getRadius(), 0);
            // The polyline's second point is marker 99's position.
            assertEquals(marker(map, 99).getPosition(), map.getPolylines().get(0).getPoints().get(1));
            // the two airports near Beijing: two polygon areas and the circle one, with their icons
            assertEquals(2, map.getPolygons().size());
            // With the fence, there are two circles: the fence and the airport's circle area.
            assertEquals(2, map.getCircles().size());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_map_container).getVisibility());

            // big map, map type, compass, my location
            click(activity.findViewById(R.id.iv_map_switch));
            // The big map fills the width of its parent and shows the map control row.
            assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.fl_map_container).getLayoutParams().width);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_map_control).getVisibility());
            click(activity.findViewById(R.id.siv_map_type));
            click(activity.findViewById(R.id.siv_map_type_sate));
            assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
            click(activity.findViewById(R.id.siv_map_type));
            click(activity.findViewById(R.id.siv_map_type_normal));
            assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());
            // Zoom 15, tilt 30 and bearing 70 at a new target; the compass has to bring bearing
            // and tilt back to 0 and leave the target where it is.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(39.95, 116.45), 15, 30, 70)));
            click(activity.findViewById(R.id.siv_map_compass));
            assertEquals(0, map.getCameraPosition().bearing, 0);
            assertEquals(0, map.getCameraPosition().tilt, 0);
            assertEquals(new LatLng(39.95, 116.45), map.getCameraPosition().target);
            click(activity.findViewById(R.id.siv_map_user_location));
            // My location recentres the camera on the phone's marker.
            assertEquals(marker(map, 98).getPosition(), map.getCameraPosition().target);
        } finally {
            close(screen, device);
        }
    }

    @Test
    public void outsideChinaTheGoogleMapShowsPhoneAndAircraft() throws Exception {
        placePhone(47.3769, 8.5417); // Zurich: no AMap data
        DeviceStandIn device = startDevice();
        ActivityController<ControlActivity> screen = null;
        try {
            screen = openControl(device);
            ControlActivity activity = screen.get();
            click(activity.findViewById(R.id.siv_map));
            ViewGroup container = activity.findViewById(R.id.fl_map_container);
            // Outside China, the container's last child is a Google MapView instead of the AMap
            // view.
            assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof MapView);
            // The googleMap field of the activity's mapView is set some time later, so the test
            // reads it by reflection only after it stops being null.
            await(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mapView"), "googleMap") != null);
            GoogleMap map = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mapView"), "googleMap");
            await(() -> map.getMarkers().size() >= 2);
            com.google.android.gms.maps.model.LatLng phone = null;
            for (com.google.android.gms.maps.model.Marker m : map.getMarkers()) {
                if (m.getZIndex() == 98) {
                    phone = m.getPosition();
                }
            }
            // The Google map takes WGS-84 as it is, so the marker sits at the placed coordinates
            // to within 1e-9.
            assertEquals(47.3769, phone.latitude, 1e-9);
            assertEquals(8.5417, phone.longitude, 1e-9);
            assertFalse(ControlActivity.inNoFlyZone);
        } finally {
            close(screen, device);
        }
    }

    @Test
    public void inANoFlyZoneTheCloseLimitsApplyAndTheZonesAreDrawn() throws Exception {
        placePhone(39.5098, 116.4105); // inside the circle area of Beijing Daxing
        DeviceStandIn device = startDevice();
        ActivityController<ControlActivity> screen = null;
        try {
            screen = openControl(device);
            ControlActivity activity = screen.get();
            // The limits arrive some time after the screen opens; inside the zone, both maxHeight
            // and minHeight become 20, against 300 for maxHeight in the Beijing test.
            await(() -> RemoteController.getInstance().maxHeight == 20);
            assertTrue(ControlActivity.inNoFlyZone);
            assertEquals(20, RemoteController.getInstance().minHeight);
            click(activity.findViewById(R.id.siv_map));
            AMap map = amap(activity);
            assertEquals(2, map.getPolygons().size());
            // The first circle drawn has a radius of 5000 m.
            assertEquals(5000, map.getCircles().get(0).getRadius(), 0);
            // the limits page tells it
            click(activity.findViewById(R.id.siv_settings));
            await(() -> activity.getSupportFragmentManager().findFragmentByTag("n") != null);
            // The settings dialog fragment is found by its tag "n", and its window's decor view is
            // the root for the views that follow.
            View settings = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("n")).getDialog().getWindow().getDecorView();
            ListView pages = settings.findViewById(R.id.list_view);
            // Clicks position 0 with no row view, which opens the limits page, and the no-fly
            // notice must be visible there.
            pages.performItemClick(null, 0, 0);
            await(() -> settings.findViewById(R.id.tv_no_fly) != null);
            assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_no_fly).getVisibility());
        } finally {
            close(screen, device);
        }
    }
}
