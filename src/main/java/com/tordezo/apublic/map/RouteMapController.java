/*
 * Runs a Google map for planning a route inside a circular area around a home point. attachTo
 * creates the MapView, and onMapReady later supplies googleMap, so most calls need the map to be
 * ready first. Waypoints come from map taps or from sampling a screen path in setPathMeasure. Each
 * waypoint is kept both as a draggable Marker in pointMarkers and as a RoutePoint in pointList at
 * the same index, and each marker's zIndex holds that index. The drag and click listeners use this
 * zIndex to find the matching RoutePoint, and refreshRoute redraws the route line from pointList.
 */
package com.tordezo.apublic.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.util.Pair;
import android.view.ViewGroup;

import com.tordezo.apublic.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 到这编辑规划的地图
 */
public class RouteMapController implements MapLayer , OnMapReadyCallback{

    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Called once from onMapReady, before the marker and map listeners are installed.
     */
    private MapReadyListener readyListener;
    private Context mContext;
    private Paint textPaint;

    public void setReadyListener(MapReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public interface MapReadyListener{

        void onReady();

    }
    private Marker airportMarker, locationMarker, endMarker, homeMarker;
    private Polyline routePolyline , guidePolyline;
    private Bitmap airportIcon  , locationIcon ,comeBackIcon, interestIcon, startIcon, stopIcon;
    private Circle radiusCircle;
    /**
     * Set from the path tangent of the last accepted sample in setPathMeasure.
     */
    private float lastHeading;
    private LatLng currentLatLng;
    private List<Marker> pointMarkers = new ArrayList<>();
    private List<Polyline> routeLines = new ArrayList<>();
    private List<Marker> endpointMarkers = new ArrayList<>();
    private List<LatLng> guideLinePoints = new ArrayList<>();


    /**
     * Distance limit used to accept new waypoints; it is set only by addNode, not by
     * setDefaultHeight.
     */
    private short radiusMeters;


    @Override
    public void attachTo(Context context, ViewGroup parent) {
        this.mContext = context;
        // The map arrives later through getMapAsync, so googleMap stays null until onMapReady
        // runs.
        mapView = new MapView(context);

        airportIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_airport);
        locationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.current_location);
        comeBackIcon =  BitmapFactory.decodeResource(context.getResources(), R.drawable.come_back_point);
        interestIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_interest);
        startIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_map_start);
        stopIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_map_stop);

        // Shared paint for the white, centred waypoint numbers drawn onto marker bitmaps.
        textPaint = new Paint();
        textPaint.setTextSize(32);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);


        // The MapView is created and resumed by hand before it is added to the parent view.
        mapView.onCreate(null);
        mapView.onResume();
        parent.addView(mapView);
        mapView.getMapAsync(this);
    }

    @Override
    public void addMarker(double lon, double lat, float bearing) {

        if(googleMap==null)
            return;

        // Stored before startAnimation runs, because that method centres the camera on this value.
        currentLatLng = new LatLng(lat, lon);

        if (locationMarker == null) {
            //第一次添加地图，进行地图的移动动画
            startAnimation();
            locationMarker = googleMap.addMarker(new MarkerOptions().position(currentLatLng).anchor(0.5f, 0.5f).
                    icon(BitmapDescriptorFactory.fromBitmap(locationIcon)).zIndex(98f).flat(true));
        } else {
            locationMarker.setPosition(currentLatLng);
            locationMarker.setRotation(bearing);
        }
    }

    @Override
    public void addNodeAnimated(double lon, double lat, short bearing, boolean isNew) {

        LatLng latLng = new LatLng(lat, lon);

        if (airportMarker == null) {
            airportMarker = googleMap.addMarker(new MarkerOptions().position(latLng).
                    icon(BitmapDescriptorFactory.fromBitmap(airportIcon)).rotation(bearing).
                    anchor(0.5f, 0.5f).flat(true).zIndex(100f));
        } else {
            airportMarker.setRotation(bearing);
            airportMarker.setPosition(latLng);

            if (homeMarker != null) {
                if (isNew) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                }
                if (guidePolyline == null) {
                    guidePolyline = googleMap.addPolyline(new PolylineOptions().width(8).color(Color.parseColor("#00D8FF")));
                }
                // The guide line is rebuilt from two points on each call: the current position,
                // then home.
                guideLinePoints.clear();
                guideLinePoints.add(latLng);
                guideLinePoints.add(homeMarker.getPosition());
                guidePolyline.setPoints(guideLinePoints);
            }
        }
    }

    @Override
    public void drawRoute(List<List<MapPoint>> paths, Activity activity) {
        // Lines and markers from the previous route are removed from the map before the new route
        // is drawn.
        for (Polyline l : routeLines) {
            l.remove();
        }
        for (Marker marker : endpointMarkers) {
            marker.remove();
        }
        routeLines.clear();
        endpointMarkers.clear();
        for (List<MapPoint> points : paths) {
            // A path with fewer than two points is skipped, and the next path is tried instead.
            if (points.size() < 2) continue;
            ArrayList<LatLng> ps = new ArrayList<>();
            // A last point with latitude exactly 0 is the end marker sentinel and is left out of the polyline.
            int count = points.get(points.size() - 1).latitude == 0 ? points.size() - 1 : points.size();
            for (int i = 0; i < count; i++) {
                MapPoint mapPoint = points.get(i);
                ps.add(new LatLng(mapPoint.latitude, mapPoint.longitude));
            }
            Polyline aLine = googleMap.addPolyline(new PolylineOptions().
                    width(8).color(Color.parseColor("#00D8FF")).addAll(ps));
            routeLines.add(aLine);
            MapPoint start = points.get(0);
            Marker startMarker = googleMap.addMarker(new MarkerOptions().
                    position(new LatLng(start.latitude, start.longitude)).
                    icon(BitmapDescriptorFactory.fromBitmap(startIcon)).zIndex(97f));
            endpointMarkers.add(startMarker);
            if (points.get(points.size() - 1).latitude == 0) {
                MapPoint end = points.get(points.size() - 2);
                endMarker = googleMap.addMarker(new MarkerOptions().
                        position(new LatLng(end.latitude, end.longitude)).
                        icon(BitmapDescriptorFactory.fromBitmap(stopIcon)).zIndex(97f));
                endpointMarkers.add(endMarker);
            }
            // The loop stops after the first path that has at least two points.
            break;// 只绘制一条航线
        }

        // The camera moves only if a route was drawn, and then goes to its start marker.
        if (endpointMarkers.size() > 0) {
            CameraPosition cp = CameraPosition.fromLatLngZoom(endpointMarkers.get(0).getPosition(), 18);//移动至起点
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
        }
    }

    @Override
    public void addNode(double lon, double lat, short heightLimit) {
        radiusMeters = heightLimit;
        LatLng latLng = new LatLng(lat, lon);
        if (homeMarker == null) {
            homeMarker = googleMap.addMarker(new MarkerOptions().position(latLng).
                    icon(BitmapDescriptorFactory.fromBitmap(comeBackIcon)).zIndex(99f));
            radiusCircle = googleMap.addCircle(new CircleOptions().center(latLng).radius(heightLimit).
                    strokeColor(MapConstants.NO_FLY_STROKE_COLOR).fillColor(MapConstants.NO_FLY_FILL_COLOR).strokeWidth(5));
        } else {
            homeMarker.setPosition(latLng);
            radiusCircle.setCenter(latLng);
            radiusCircle.setRadius(heightLimit);
        }
    }

    @Override
    public void setDefaultHeight(short height) {
        if (radiusCircle != null) {
            radiusCircle.setRadius(height);// 半径
        }
    }

    @Override
    public void setPathMeasure(PathMeasure pathMeasure) {

        int step = 120;
        for (int i = 0; i < pathMeasure.getLength(); i += step) {

            pathMeasure.getPosTan(i, scratchPosA, scratchPosB);
            Point point = new Point((int) scratchPosA[0], (int) scratchPosA[1]);
            RoutePoint node = new RoutePoint(pointList.size() + 1);

            //记录地理坐标
            node.position = googleMap.getProjection().fromScreenLocation(point);
            // This reads radiusCircle, so addNode must have run before this method.
            boolean valid = CoordinateUtil.gmsDistance(node.position, radiusCircle.getCenter()) < radiusMeters;
            if (!valid || pointList.size() >= 20) {
                continue;
            }
            float bearing = (float) (Math.atan2(scratchPosB[1], scratchPosB[0]) * 180 / Math.PI);


            // A mutable copy of the round drawable is needed because the waypoint number is drawn
            // onto it. The y offset of 10 moves the 32-pixel text down toward the middle.
            Bitmap copy = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.round).copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(copy).drawText(String.valueOf(pointList.size() + 1), copy.getWidth() / 2, copy.getHeight() / 2 + 10, textPaint);
            // The zIndex equals the waypoint's index in pointList (the third waypoint gets 2 and
            // the label 3). The drag and click listeners depend on this.
            Marker marker = googleMap.addMarker(new MarkerOptions().draggable(true).position(node.position).visible(true).
                    icon(BitmapDescriptorFactory.fromBitmap(copy)).zIndex(pointList.size()).
                    anchor(0.5f, 0.5f).flat(true));

            pointMarkers.add(marker);
            pointList.add(node);
            lastHeading = bearing;
        }

        // Each marker points toward the next marker, and that bearing is stored as a whole number
        // in the RoutePoint heading.
        for(int i=0;i<pointMarkers.size();i++){

            if(i < pointMarkers.size()-1){
                LatLng start = pointMarkers.get(i).getPosition();
                LatLng end = pointMarkers.get(i+1).getPosition();
                float bearing = (float) CoordinateUtil.calculateBearing(start.longitude, start.latitude,
                        end.longitude, end.latitude);
                pointMarkers.get(i).setRotation(bearing);
                pointList.get(i).heading = (short)bearing;
            }else{
                //最后一个，需要取前面一个的角度
                if(pointMarkers.size()>1){
                    // The last marker copies the rotation of the marker before it. A single marker
                    // keeps its rotation.
                    float bearing = pointMarkers.get(i-1).getRotation();
                    pointMarkers.get(i).setRotation(bearing);
                    pointList.get(i).heading = (short)bearing;
                }

            }

        }

        refreshRoute();
    }

    /**
     * The route line follows pointList order. It is created on first use and updated in place
     * after that.
     */
    private void refreshRoute() {
        ArrayList<LatLng> ps = new ArrayList<>();
        for (RoutePoint node : pointList) {
            ps.add(node.position);
        }
        if (routePolyline == null) {
            routePolyline = googleMap.addPolyline(new PolylineOptions().width(14).color(Color.parseColor("#00D8FF")).addAll(ps));
        } else {
            routePolyline.setPoints(ps);
        }
    }

    @Override
    public void clearRoute() {
        for (Marker node : pointMarkers) {
            node.remove();
        }
        if (routePolyline != null) {
            routePolyline.remove();
            // Set to null so that the next refreshRoute creates a new polyline.
            routePolyline = null;
        }
        pointList.clear();
        pointMarkers.clear();
    }

    @Override
    public int getNodeCount() {
        return pointMarkers.size();
    }

    @Override
    public Pair<Double, Double> getPoint(int i) {
        if (i >= pointMarkers.size()) return null;
        LatLng p = pointMarkers.get(i).getPosition();
        return new Pair<>(p.latitude, p.longitude);
    }

    @Override
    public Pair<Double, Double> getCurrentPoint() {
        // Gives the stop marker position from drawRoute, or null if drawRoute never placed one.
        if (endMarker != null) {
            LatLng p = endMarker.getPosition();
            return new Pair<>(p.latitude, p.longitude);
        }
        return null;
    }

    @Override
    public void startAnimation() {
        // Keeps the current zoom target but sets zoom to 18.
        CameraPosition cp = CameraPosition.fromLatLngZoom(currentLatLng, 18);//移动至当前位置
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
    }

    @Override
    public void stopAnimation() {
        // Keeps the camera target and zoom, and animates tilt and bearing back to 0.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(googleMap.getCameraPosition()).tilt(0).bearing(0).build()));
    }

    @Override
    public void setClickable(boolean modeSwitch) {
        // True selects the normal map and false selects satellite imagery.
        if (modeSwitch) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    @Override
    public boolean isAnimating() {
        return radiusCircle!=null;
    }

    @Override
    public boolean isEmpty() {
        return locationMarker!=null;
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }



    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        if(readyListener!=null){
            readyListener.onReady();
        }
        //获取GoogleMap实例成功
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);

        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                // During a drag the RoutePoint at the marker's zIndex follows the marker, and the
                // route line is redrawn. The headings are not recalculated.
                pointList.get((int)marker.getZIndex()).position = marker.getPosition();
                ArrayList<LatLng> ps = new ArrayList<>();

                for (RoutePoint node : pointList) {
                    ps.add(node.position);
                }
                routePolyline.setPoints(ps);
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                pointList.get((int)marker.getZIndex()).position = marker.getPosition();

                ArrayList<LatLng> ps = new ArrayList<>();

                for (RoutePoint node : pointList) {
                    ps.add(node.position);
                }
                routePolyline.setPoints(ps);
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
            }
        });

        // Markers whose zIndex is below the waypoint count are waypoints. The other markers use
        // zIndex 97 to 100, which is above the 20-waypoint cap, so they fail this check.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                float zIndex = marker.getZIndex();
                if (zIndex < pointList.size()) {
                    PointParamDialog dialog = new PointParamDialog(mContext);
                    dialog.setNode(pointList.get((int) zIndex));
                    dialog.show();
                    dialog.setDegreesListener(new PointParamDialog.OnDegreesChangedListener() {
                        @Override
                        public void onDegreesChanged(int degrees) {
                            // A change in the dialog rotates only the marker here; the RoutePoint
                            // is handed to the dialog itself.
                            marker.setRotation(degrees);
                        }
                    });
                }
                // Returning true consumes every marker click, so the map's default behaviour of
                // showing an info window and centring the camera does not run.
                return true;
            }
        });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap adds a waypoint only after addNode has created the circle. The tap must be
                // in add mode, inside radiusMeters, and there must be fewer than 20 markers. A
                // waypoint added this way keeps the default heading of 0.
                if (radiusCircle != null) {
                    boolean valid = CoordinateUtil.gmsDistance(latLng, radiusCircle.getCenter()) < radiusMeters;
                    if (MapConstants.addPointMode && valid && pointMarkers.size() < 20) {

                        RoutePoint node = new RoutePoint(pointList.size() + 1);
                        //记录地理坐标
                        node.position = latLng;

                        Bitmap copy = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.round).copy(Bitmap.Config.ARGB_8888, true);
                        new Canvas(copy).drawText(String.valueOf(pointList.size() + 1), copy.getWidth() / 2, copy.getHeight() / 2 + 10, textPaint);
                        // Uses the same zIndex-equals-index scheme as setPathMeasure, so drags and
                        // clicks find this point.
                        Marker marker = googleMap.addMarker(new MarkerOptions().draggable(true).position(node.position).visible(true).
                                icon(BitmapDescriptorFactory.fromBitmap(copy)).zIndex(pointList.size()).anchor(0.5f, 0.5f).flat(true));
                        pointMarkers.add(marker);
                        pointList.add(node);
                        refreshRoute();
                    }
                }
            }
        });
    }
}
