/*
 * Holds one telemetry row that AirDataDbHelper.queryRecords reads back: the id, three hex status
 * strings, the coordinates, degree and the local-time timestamp text.
 */
package com.tordezo.idol2.airdata;

/**
 * 航拍数据
 */

public class AirDataRecord {
    public int id;

    public String statusSystem;
    public String statusAir;
    public String statusOther;

    public double longitude;
    public double latitude;
    public short degree;

    public String timestamp;

    /**
     * These three values are never read from the database. Every record starts with 35, 20 and 100
     * and keeps them unless something else changes them.
     */
    public byte batteryBack = 35;
    public byte batteryLanding = 20;
    public byte batteryCapacity = 100;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatusSystem() {
        return statusSystem;
    }

    public void setStatusSystem(String statusSystem) {
        this.statusSystem = statusSystem;
    }

    public String getStatusAir() {
        return statusAir;
    }

    public void setStatusAir(String statusAir) {
        this.statusAir = statusAir;
    }

    public String getStatusOther() {
        return statusOther;
    }

    public void setStatusOther(String statusOther) {
        this.statusOther = statusOther;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setDegree(short degree) {
        this.degree = degree;
    }
}
