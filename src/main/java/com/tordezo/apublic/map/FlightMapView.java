/*
 * Draws an aircraft workspace on an AMap TextureMapView: a live location marker, an aircraft
 * marker linked to a home point, a circular fence around home, editable numbered route points,
 * nearby restricted airspace shapes and replayed track segments with moving markers. attachTo must
 * run first, because it creates the map and registers the drag, marker click and map click
 * listeners that every other method reaches through aMap. Route points can be added by tapping the
 * map or by sampling a screen path, but both paths require the fence, so addNode must create
 * fenceCircle before any point can appear. pointMarkers and pointList grow and clear together, and
 * a route marker's z-index is its index into pointList. Incoming positions are converted from
 * WGS84 to GCJ-02 before drawing and converted back when read out.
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

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.tordezo.apublic.R;
import com.tordezo.apublic.utils.AirPortBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于高德 TextureMapView 的地图实现
 */
public class FlightMapView implements MapLayer {
    private Context mContext;
    // 地图相关组件
    private AMap aMap;
    private TextureMapView mapView;
    private Marker homeMarker;   // 返航点点位
    private Marker endMarker;
    private Polyline routePolyline;// 航点连线
    private Polyline linkPolyline;// 飞机与返航点连线
    /**
     * Besides being drawn, the fence decides where route points may be placed: taps and path
     * samples outside it are ignored.
     */
    private Circle fenceCircle;      // 返航点围栏
    /**
     * Holds one SmoothMoveMarker per replayed track segment; drawRoute stops and removes them all
     * before drawing again.
     */
    private List<SmoothMoveMarker> smoothMarkers =new ArrayList<>();
    /**
     * Track polylines from drawRoute, kept apart from routePolyline, which joins the editable
     * route points.
     */
    private List<Polyline> routeLines =new ArrayList<>();
    /**
     * White, centred paint of size 32 used to stamp the 1-based point number onto each route
     * marker bitmap.
     */
    private Paint textPaint;
    /**
     * Start and stop icons of replayed track segments, removed together with routeLines.
     */
    private List<Marker> endpointMarkers=new ArrayList<>();
    private Marker locationMarker; // 当前位置点位
    /**
     * Created on the first addNodeAnimated call at z-index 100 and moved on later calls.
     */
    private Marker aircraftMarker;
    /**
     * Latest location fix after conversion, read by startAnimation.
     */
    private LatLng currentPosition;
    /**
     * Route point markers in placement order; index i here matches index i in pointList and the
     * marker's z-index, which the drag and click listeners use to find the RoutePoint.
     */
    private List<Marker> pointMarkers = new ArrayList<>();
    /**
     * Holds the path tangent angle of the most recent sample accepted in setPathMeasure.
     */
    private float pendingHeading;
    private Bitmap interestBitmap;

    private Bitmap startBitmap;
    private Bitmap stopBitmap;
    private Bitmap currentLocationBitmap;
    private Bitmap noFlyBitmap;
    private Bitmap airportBitmap;
    private Bitmap comeBackBitmap;
    /**
     * Reused two-point buffer (aircraft, home) for linkPolyline, cleared and refilled on each
     * aircraft update.
     */
    private List<LatLng> linePoints =new ArrayList<>();

    /**
     * Creates the map view and icon bitmaps, then calls onCreate and onResume directly so the map
     * is live as soon as it joins the container; the host still forwards later onResume, onPause
     * and onDestroy calls.
     */
    @Override
    public void attachTo(Context context, ViewGroup container) {
        mContext = context;
        mapView = new TextureMapView(context);
        textPaint = new Paint();
        textPaint.setTextSize(32);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        airportBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_airport);
        currentLocationBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.current_location);
        comeBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.come_back_point);
        // 禁飞区图标
        noFlyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_fly);
 // 兴趣点图标
        interestBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_interest);
        // 轨迹起点图标
        startBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_map_start);
        // 轨迹终点图标
        stopBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_map_stop);
        // 初始化地图视图并配置 UI 设置
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false); // 隐藏缩放按钮
        uiSettings.setScaleControlsEnabled(true); // 显示比例尺
        uiSettings.setLogoPosition(0);
        // onCreate receives null, so no saved map state is restored.
        mapView.onCreate(null);
        mapView.onResume(); // 触发地图生命周期

        // 将地图视图添加到容器中
        container.addView(mapView);

        // Dragging a route marker writes its live position back into the RoutePoint at the
        // marker's z-index and rebuilds routePolyline from all points, so the line follows the
        // finger; drag start and drag do the same work and drag end does nothing. Only markers
        // created draggable, the route points, trigger this, and routePolyline already exists
        // because placing a point calls redrawRoute.
        aMap.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                pointList.get((int)marker.getZIndex()).amapPosition=marker.getPosition();

                ArrayList<LatLng> geoPoints = new ArrayList<>();
                for (RoutePoint mapPoint : pointList) {
                    geoPoints.add(mapPoint.amapPosition);
                }

                routePolyline.setPoints(geoPoints);
            }
            @Override
            public void onMarkerDrag(Marker marker) {
                pointList.get((int)marker.getZIndex()).amapPosition=marker.getPosition();

                ArrayList<LatLng> geoPoints = new ArrayList<>();
                for (RoutePoint mapPoint : pointList) {
                    geoPoints.add(mapPoint.amapPosition);
                }

                routePolyline.setPoints(geoPoints);

            }
            @Override
            public void onMarkerDragEnd(Marker marker) {

            }
        });

        // The z-index doubles as an index, so a marker whose z-index is below the route length
        // opens PointParamDialog for that RoutePoint; the no-fly (97), location (98), home (99)
        // and aircraft (100) markers stay above any route of up to 20 points and do nothing.
        // Returning true consumes every marker click.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                int zIndex = (int)marker.getZIndex();
                if (zIndex < pointList.size()) {
                    PointParamDialog pointParamDialog = new PointParamDialog(mContext);
                    pointParamDialog.setNode(pointList.get(zIndex));
                    pointParamDialog.show();
                    pointParamDialog.setDegreesListener(new PointParamDialog.OnDegreesChangedListener() {
                        @Override
                        public void onDegreesChanged(int degrees) {
                            // The dialog's degrees use the same 360 minus heading rotation as
                            // every marker here; for example 90 degrees gives a rotate angle of
                            // 270.
                            marker.setRotateAngle(360-degrees);
                        }
                    });
                }
                return true;
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tap-to-add needs the global addPointMode switch, an existing fence, a tap inside
                // it and fewer than 20 markers.
                if(MapConstants.addPointMode&&fenceCircle!=null&&(fenceCircle.contains(latLng)&& pointMarkers.size() <20)){
                    RoutePoint routePoint = new RoutePoint(pointList.size()+1);
                    routePoint.amapPosition=latLng;
                    // The round drawable is copied as a mutable ARGB_8888 bitmap so the number can
                    // be drawn on it, with the baseline 10 px below centre; for example the third
                    // point gets the label "3" and z-index 2.
                    Bitmap round = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.round).copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(round);
                    canvas.drawText(String.valueOf(pointList.size()+1), round.getWidth() / 2, round.getHeight() / 2 + 10, textPaint);
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .draggable(true).position(routePoint.amapPosition)
                            .visible(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(round))
                            .zIndex(pointList.size())
                            .anchor(0.5f, 0.5f)
                            .setFlat(true));
                    pointMarkers.add(marker);
                    pointList.add(routePoint);
                    // 重新绘制航线
                    redrawRoute();
                }
            }
        });

    }

    /**
     * Reads assets/air_point.txt as one JSON AirPortBean per line and draws the restricted areas
     * of each airport within 500000 of location as measured by CoordinateUtil.amapDistance;
     * farther airports are skipped before their areas are parsed. Called once, on the first
     * addMarker fix. An IOException is printed and ends the load, leaving shapes drawn so far on
     * the map.
     */
    private void loadAirspaces(LatLng location) {
        try {
            InputStream inputStream = mContext.getAssets().open("air_point.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null){
                AirPortBean airPortBean = JSON.parseObject(line, AirPortBean.class);
                LatLng amapPoint = new LatLng(airPortBean.getLat(), airPortBean.getLng());
                double v = CoordinateUtil.amapDistance(amapPoint, location);
                if(v>500000){
                    continue;
                }

                List<AirPortBean.SubAreasBean> sub_areas = airPortBean.getSub_areas();
                if (sub_areas != null) {
                    for (AirPortBean.SubAreasBean sub_area : sub_areas) {
                        List<List<List<Double>>> polygon_points = sub_area.getPolygon_points();
                        if(polygon_points!=null){
                            // Only the first ring of each polygon is drawn; any further rings are
                            // ignored.
                            List<List<Double>> lists = polygon_points.get(0);

                            PolygonOptions polygonOpts = new PolygonOptions();
                            for (List<Double> list : lists) {
                                polygonOpts.add(new LatLng(list.get(1), list.get(0))); // 坐标顺序为 [经度, 纬度]
                            }
                            // Colour strings containing "DE" get a red outline of width 2 and red
                            // fill; every other colour gets grey of width 1.
                            if(sub_area.getColor().contains("DE")){
                                polygonOpts.strokeWidth(2).strokeColor(Color.argb(100,255  ,0,0)).fillColor(Color.argb(20,  255  ,0,0));
                            }else{
                                polygonOpts.strokeWidth(1).strokeColor(Color.argb(100,100  ,100,100)).fillColor(Color.argb(20,  100  ,100,100));
                            }

                            aMap.addPolygon(polygonOpts);
                        }else{
                            // A sub-area without polygon points is drawn as a red circle from its
                            // own centre and radius.
                            aMap.addCircle(new CircleOptions()
                                    .center(new LatLng(sub_area.getLat(),sub_area.getLng()))
                                    .radius(sub_area.getRadius())
                                    .strokeColor(Color.argb(100,255  ,0,0)).fillColor(Color.argb(20,  255  ,0,0)).strokeWidth(2));

                        }

                    }

                    // The no-fly icon marks the airport centre at z-index 97, and only for
                    // airports that have a sub_areas list.
                    aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(airPortBean.getLat(),airPortBean.getLng()))
                            .icon(BitmapDescriptorFactory.fromBitmap(noFlyBitmap))
                            .zIndex(97.0f));
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The first fix sets currentPosition, animates the camera there at zoom 19 through
     * startAnimation, creates the location marker at z-index 98 and loads nearby airspaces; later
     * fixes only move and rotate that marker. currentPosition is assigned before startAnimation
     * because that method reads it.
     */
    @Override
    public void addMarker(double latitude, double longitude, float heading) {

        double[] amapCoords = CoordinateUtil.wgs84ToGcj02(longitude,latitude);

        currentPosition = new LatLng(amapCoords[0], amapCoords[1]);
        if (locationMarker == null) {
            startAnimation();
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .position(currentPosition)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(currentLocationBitmap))
                    .zIndex(98f).setFlat(true)
                    .rotateAngle(360-heading));

                loadAirspaces(currentPosition);

        } else {
            locationMarker.setPosition(currentPosition);
            locationMarker.setRotateAngle(360 - heading);
        }
    }

    @Override
    public void startAnimation() {
        // Uses the position from the latest addMarker call.
        CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(currentPosition, 19);
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Keeps the current target and zoom but animates bearing and tilt back to 0, giving a
     * north-up, flat view.
     */
    @Override
    public void stopAnimation() {
        CameraPosition currentPosition1 = aMap.getCameraPosition();
        CameraPosition cameraPosition = CameraPosition.builder(currentPosition1).bearing(0).tilt(0).build();
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    /**
     * true selects the normal map type and false the satellite type; the flag changes nothing
     * else.
     */
    @Override
    public void setClickable(boolean clickable) {

        if(clickable){
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }else{
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);      //地图类型，卫星地图
        }
    }

    /**
     * Samples the path every 120 units of length, turns each screen sample into a map position
     * through the projection, and keeps it as a numbered draggable marker when it lies inside the
     * fence and fewer than 20 points exist. For example a path of length 500 is sampled at 0, 120,
     * 240, 360 and 480, giving at most 5 new points. Samples outside the fence are dropped without
     * using up a number.
     */
    @Override
    public void setPathMeasure(PathMeasure pathMeasure) {
        for (float i = 0; i < pathMeasure.getLength(); i += 120) {

            // scratchPosA receives the screen x and y at distance i, and scratchPosB the tangent
            // there.
            pathMeasure.getPosTan(i, scratchPosA, scratchPosB);

            Point point = new Point((int) scratchPosA[0], (int) scratchPosA[1]);

            RoutePoint routePoint;
                    routePoint=new RoutePoint(pointList.size()+1);
                    routePoint.amapPosition = aMap.getProjection().fromScreenLocation(point);


            if (fenceCircle != null && fenceCircle.contains(routePoint.amapPosition)&& pointList.size() <20) {

                // Tangent angle in degrees from atan2; a tangent of (0, 1) gives 90.
                float heading = (float) (Math.atan2(scratchPosB[1], scratchPosB[0]) * 180 / Math.PI);

                Bitmap round = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.round).copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(round);
                canvas.drawText(String.valueOf(pointList.size()+1), round.getWidth() / 2, round.getHeight() / 2 + 10, textPaint);

                Marker marker = aMap.addMarker(new MarkerOptions()
                        .draggable(true).position(routePoint.amapPosition)
                        .visible(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(round))
                        .zIndex(pointList.size())
                        .anchor(0.5f, 0.5f)
                        .setFlat(true));

                pointMarkers.add(marker);

                pointList.add(routePoint);

                pendingHeading = heading;
            }
        }
        // 基于当前点与下一点的位置重算航向
        for (int i = 0; i < pointMarkers.size(); i++) {
            // Each point except the last is rotated toward the next point and stores that bearing;
            // the loop covers the whole route, so points added earlier are recomputed too. A
            // one-point route enters neither branch and keeps its rotation.
            if (i < pointMarkers.size() - 1) {
                LatLng currentPoint = pointMarkers.get(i).getPosition();
                LatLng nextPoint = pointMarkers.get(i + 1).getPosition();

                // 计算当前点到下一个点的航向
                float heading = (float) CoordinateUtil.calculateBearing(currentPoint.longitude, currentPoint.latitude, nextPoint.longitude, nextPoint.latitude);
                pointMarkers.get(i).setRotateAngle(360-heading);
                pointList.get(i).heading=(short) heading;
            } else if (pointMarkers.size() > 1) {
                // 最后一个点，复用前一个点的航向
                float finalHeading = pointMarkers.get(i - 1).getRotateAngle();
                // The previous marker's rotate angle is already 360 minus its heading, so it is
                // copied as is and the stored heading is converted back: a previous heading of 90
                // gives rotate 270 and a last heading of 90.
                pointMarkers.get(i).setRotateAngle(finalHeading);
                pointList.get(i).heading=(short) (360-finalHeading);
            }
        }
        redrawRoute();
    }

    /**
     * Rebuilds the route line from pointList in order; the first call creates a 14 px cyan
     * polyline and later calls replace its points. clearRoute nulls routePolyline so the next call
     * creates a fresh one.
     */
    private void redrawRoute() {
        ArrayList<LatLng> geoPoints = new ArrayList<>();
        for (RoutePoint mapPoint : pointList) {
            geoPoints.add(mapPoint.amapPosition);

        }

        if (routePolyline == null) {
            routePolyline = aMap.addPolyline(
                    new PolylineOptions()
                            .width(14)
                            .color(Color.parseColor("#00D8FF"))
                            .addAll(geoPoints)
            );
        } else {
            routePolyline.setPoints(geoPoints);
        }

    }

    /**
     * The first call only creates the aircraft marker. Later calls rotate and move it, and once a
     * home point exists they optionally recentre the camera without animation and redraw the
     * two-point link from aircraft to home.
     */
    @Override
    public void addNodeAnimated(double latitude, double longitude, short heading, boolean moveCamera) {
        double[] amapCoords = CoordinateUtil.wgs84ToGcj02(longitude,latitude);
        LatLng newPosition = new LatLng(amapCoords[0], amapCoords[1]);
        if (aircraftMarker == null) {
            aircraftMarker = aMap.addMarker(new MarkerOptions()
                    .position(newPosition)
                    .icon(BitmapDescriptorFactory.fromBitmap(airportBitmap))
                    .rotateAngle(360-heading)
                    .anchor(0.5f, 0.5f)
                    .setFlat(true)
                    .zIndex(100));
        } else {
            aircraftMarker.setRotateAngle(360-heading);
            aircraftMarker.setPosition(newPosition);
            if(homeMarker!=null){
                if(moveCamera){
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(newPosition));
                }
                // The link line is created lazily, on the first update that finds a home point.
                if(linkPolyline==null){
                    linkPolyline = aMap.addPolyline(new PolylineOptions()
                            .width(8).color(Color.parseColor("#00D8FF")));
                }
                linePoints.clear();
                linePoints.add(newPosition);
                linePoints.add(homeMarker.getPosition());
                linkPolyline.setPoints(linePoints);
            }


        }

    }

    /**
     * Replaces any previous replay: old lines, endpoint icons and moving markers are removed
     * first, then each segment with at least 3 entries gets a polyline, a start icon, a stop icon
     * when it ends with the sentinel, and a SmoothMoveMarker that replays it. The camera is
     * fitted, with 200 px padding, only when the segment at index 0 is drawn.
     */
    @Override
    public void drawRoute(List<List<MapPoint>> points, Activity activity) {

        for (Polyline routeLine : routeLines) {
            routeLine.remove();
        }
        routeLines.clear();
        for (Marker endpointMarker : endpointMarkers) {
            endpointMarker.remove();
        }
        endpointMarkers.clear();

        for (SmoothMoveMarker smoothMarker : smoothMarkers) {
            smoothMarker.stopMove();
            smoothMarker.removeMarker();
        }
        smoothMarkers.clear();

        // 遍历所有轨迹线段，在地图上绘制
        for (int i = 0; i < points.size(); i++) {
            List<MapPoint> segment = points.get(i);
            // 跳过无效线段（点数量不足）
            if (segment.size() < 3) {
                continue;
            }

            // 转换坐标并创建平滑标记（模拟轨迹回放动画）
            List<LatLng> latLngList = new ArrayList<>();
            // A last entry with latitude exactly 0 is the end marker sentinel and is left out of the drawn line.
            int count = segment.get(segment.size() - 1).latitude == 0 ? segment.size() - 1 : segment.size();
            for (int j = 0; j < count; j++) {
                MapPoint mapPoint = segment.get(j);
                double[] transform = CoordinateUtil.wgs84ToGcj02(mapPoint.latitude, mapPoint.longitude);
                LatLng latLng = new LatLng(transform[0],transform[1]);
                latLngList.add(latLng);
            }

            if(i==0){
                LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                for (int j = 0; j < latLngList.size(); j++) {
                    boundsBuilder.include(latLngList.get(j));
                }

                LatLngBounds latLngBounds = boundsBuilder.build();
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 200));
            }

            SmoothMoveMarker smoothMarker = new SmoothMoveMarker(aMap);
            smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.icon_airport));
            // The moving marker starts at the first point; the index that calShortestDistancePoint
            // finds nearest to it is overwritten with that point, and the replay runs from that
            // index to the end of latLngList.
            LatLng drawMarkerPosition = latLngList.get(0);
            Pair<Integer, LatLng> nearestPointPair = SpatialRelationUtil.calShortestDistancePoint(latLngList, drawMarkerPosition);
            latLngList.set(nearestPointPair.first,drawMarkerPosition);

            List<LatLng> subList = latLngList.subList(nearestPointPair.first, latLngList.size());

            smoothMarker.setPoints(subList);
            // The value 20 sets the length of the whole replay of this segment, whatever its point
            // count.
            smoothMarker.setTotalDuration(20);
            smoothMarker.startSmoothMove();

            smoothMarker.getMarker().setFlat(true);

            smoothMarkers.add(smoothMarker);

            smoothMarker.startSmoothMove();
            // On each move the marker's current index is used to look up that entry's bearing in
            // segment, and the rotation is applied on the UI thread through activity.
            smoothMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
                @Override
                public void move(double v) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            smoothMarker.setRotate(segment.get(smoothMarker.getIndex()).bearing);
                        }
                    });
                }
            });

            // 添加当前线段到地图，并保存引用
            Polyline polyline = aMap.addPolyline(new PolylineOptions()
                    .width(8)
                    .color(Color.parseColor("#00D8FF")) // 蓝色线段
                    .addAll(latLngList));
            routeLines.add(polyline);

            double[] startTransform = CoordinateUtil.wgs84ToGcj02(segment.get(0).latitude, segment.get(0).longitude);
            Marker startMarker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(startTransform[0],startTransform[1]))
                    .icon(BitmapDescriptorFactory.fromBitmap(startBitmap)));
            endpointMarkers.add(startMarker);

            // When the segment ends with the sentinel, the stop icon goes on the entry before it;
            // endMarker keeps the last such marker across segments and is what getCurrentPoint
            // reports.
            if(segment.get(segment.size()-1).latitude==0){
                double[] endTransform = CoordinateUtil.wgs84ToGcj02(segment.get(segment.size()-2).latitude, segment.get(segment.size()-2).longitude);
                endMarker = aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(endTransform[0],endTransform[1]))
                        .icon(BitmapDescriptorFactory.fromBitmap(stopBitmap)));
                endpointMarkers.add(endMarker);
            }

        }

    }


    /**
     * The first call creates the home marker at z-index 99 and a fence circle of radius
     * defaultRadius around it; later calls move both and reset the radius. Route editing depends
     * on this, since both ways of adding points check the fence.
     */
    @Override
    public void addNode(double homeLat, double homeLng, short defaultRadius) {

        double[] amapCoords = CoordinateUtil.wgs84ToGcj02(homeLng,homeLat);
        LatLng homePosition = new LatLng(amapCoords[0], amapCoords[1]);
        if (homeMarker == null) {
            // 创建家点Marker
            homeMarker = aMap.addMarker(new MarkerOptions()
                    .position(homePosition)
                    .icon(BitmapDescriptorFactory.fromBitmap(comeBackBitmap)).setFlat(true)
                    .zIndex(99));

            fenceCircle = aMap.addCircle(new CircleOptions()
                    .center(homePosition)
                    .radius(defaultRadius)
                    .strokeColor(MapConstants.NO_FLY_STROKE_COLOR)
                    .fillColor(MapConstants.NO_FLY_FILL_COLOR)
                    .strokeWidth(5));


        } else {
            // 更新家点位置和围栏半径
            homeMarker.setPosition(homePosition);
            fenceCircle.setCenter(homePosition);
            fenceCircle.setRadius(defaultRadius);
        }

    }

    /**
     * Sets the fence radius to v; before addNode has run there is no fence and the call does
     * nothing.
     */
    @Override
    public void setDefaultHeight(short v) {

        if(fenceCircle!=null){
            fenceCircle.setRadius(v);
        }

    }

    /**
     * Removes the route markers and route line and empties both parallel lists, so numbering
     * restarts at 1 for the next point. Replay tracks, home, fence and aircraft stay in place.
     */
    @Override
    public void clearRoute() {
        for (Marker nodeMarker : pointMarkers) {
            nodeMarker.remove();
        }

        if(routePolyline !=null){
            routePolyline.remove();
            routePolyline =null;
        }

        pointMarkers.clear();
        pointList.clear();

    }

    /**
     * Counts route markers, which always matches the size of pointList here.
     */
    @Override
    public int getNodeCount() {
        return pointMarkers.size();
    }

    /**
     * Reads marker i's current position, including any drag, and returns it converted back to
     * WGS84 as the two values from gcj02ToWgs84; null when i is past the last point.
     */
    @Override
    public Pair<Double, Double> getPoint(int i) {
        if (i >= pointMarkers.size()) {
            return null;
        } else {
            LatLng position = pointMarkers.get(i).getPosition();
            double[] doubles = CoordinateUtil.gcj02ToWgs84(position.latitude, position.longitude);
            return new Pair<>(doubles[0],doubles[1]);
        }
    }

    /**
     * Returns the stop icon from drawRoute converted to WGS84, or null when no segment has ended
     * with the sentinel yet.
     */
    @Override
    public Pair<Double, Double> getCurrentPoint() {
        if(endMarker!=null){
            LatLng position = endMarker.getPosition();
            double[] doubles = CoordinateUtil.gcj02ToWgs84(position.latitude, position.longitude);
            return new Pair<>(doubles[0],doubles[1]);
        }else{
            return null;
        }
    }

    /**
     * Returns true once addNode has created the fence circle; it checks nothing else.
     */
    @Override
    public boolean isAnimating() {
        return fenceCircle!=null;
    }

    /**
     * Returns true once the first addMarker call has created the location marker, false before
     * that.
     */
    @Override
    public boolean isEmpty() {
        return locationMarker !=null;
    }


    // 生命周期方法（与 Activity 绑定）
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
}
