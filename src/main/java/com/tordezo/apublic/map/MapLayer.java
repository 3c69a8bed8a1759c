/*
 * Contract for a map view that draws routes, animates along a path and edits route nodes with
 * heights, so that different map libraries can sit behind one type.
 */
package com.tordezo.apublic.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.PathMeasure;
import android.util.Pair;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图接口
 */
public interface MapLayer {
    /**
     * Interface fields are implicitly public static final. This list and both arrays are therefore
     * single instances shared by every implementation, and only their references are fixed.
     */
    ArrayList<RoutePoint> pointList = new ArrayList<>();
    float[] scratchPosA = new float[2];
    float[] scratchPosB = new float[2];

    void attachTo(Context context, ViewGroup parent);

    void onResume();

    void onDestroy();

    void onPause();

    void stopAnimation();

    void startAnimation();

    void drawRoute(List<List<MapPoint>> routePoints, Activity activity);

    void clearRoute();

    void setPathMeasure(PathMeasure mMeasure);

    Pair<Double, Double> getPoint(int step);

    Pair<Double, Double> getCurrentPoint();

    /**
     * 设置增加节点时的默认高度
     *
     * @param height 海拔高度
     */
    void setDefaultHeight(short height);

    void addNode(double latitude, double longitude, short height);

    void addNodeAnimated(double latitude, double longitude, short height, boolean isStartNode);

    int getNodeCount();

    boolean isEmpty();

    boolean isAnimating();

    void setClickable(boolean value);

    void addMarker(double locLatitude, double locLongitude, float angle);
}
