/*
 * Read-only view of the backend VersionControl record. It holds three pairs of firmware file and
 * version string, for aircraft, camera and gimbal, plus an integer assets version with its file.
 * Each getter reads one column by key; there are no setters, so the app only reads these records.
 */
package com.tordezo.idol.constant;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

@AVClassName("VersionControl")
public class VersionControl extends AVObject {

    public AVFile getAircraftBin() {
        return getAVFile("aircraft_bin");
    }

    public AVFile getCameraBin(){
        return getAVFile("camera_bin");
    }

    public AVFile getGimbalBin() {
        return getAVFile("gimbal_bin");
    }

    public String getAircraftVersion() {
        return getString("aircraft_version");
    }

    public String getCameraVersion() {
        return getString("camera_version");
    }

    public String getGimbalVersion() {
        return getString("gimbal_version");
    }

    public int getAssetsVersion() {
        return getInt("assets_version");
    }

    public AVFile getAssetsFile() {
        return getAVFile("assets_file");
    }

}
