/*
 * Holds camera capture options with defaults in a mutable object, with one shared instance in the
 * static field; most options are kept as display strings.
 */
package com.tordezo.mimo.setting;

public class CameraSettings {
    public static CameraSettings instance = new CameraSettings();

    public String delay = "0s";
    public String resolution = "1080P";
    public String frameRate = "25F";
    public String recordMode = "staticlapse";
    public String shootInterval = "2s";
    public String maxDuration = "5min";
    public String shutterAngle = "180";
    public int imageQuality = 4;
    public String evValue = "0";
    public String zoomLevel = "X4";

    public byte mode;
    public int videoWidth;
    public int videoHeight;
    public int index;

}
