package com.tordezo.apublic.utils;

import java.util.List;

/**
 * One airport of assets/air_point.txt (one JSON object per line) with its restricted areas.
 */
public class AirPortBean {
    private double lat;
    private double lng;
    private List<SubAreasBean> sub_areas;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public List<SubAreasBean> getSub_areas() {
        return sub_areas;
    }

    public void setSub_areas(List<SubAreasBean> sub_areas) {
        this.sub_areas = sub_areas;
    }

    /**
     * A polygon (rings of [lng, lat] points) or, without one, a circle of radius meters.
     * A color containing "DE" marks a no-fly area.
     */
    public static class SubAreasBean {
        private List<List<List<Double>>> polygon_points;
        private String color;
        private double lat;
        private double lng;
        private double radius;

        public List<List<List<Double>>> getPolygon_points() {
            return polygon_points;
        }

        public void setPolygon_points(List<List<List<Double>>> polygon_points) {
            this.polygon_points = polygon_points;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getRadius() {
            return radius;
        }

        public void setRadius(double radius) {
            this.radius = radius;
        }
    }
}
