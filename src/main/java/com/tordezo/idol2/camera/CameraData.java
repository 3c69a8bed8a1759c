/*
 * Holds one shared, mutable set of camera settings in the static instance, with defaults set at
 * construction: a 1080p 30-frame resolution string, zero mode and level values, and firmware and
 * serial strings of "0".
 */
package com.tordezo.idol2.camera;

public class CameraData {
    public static CameraData instance = new CameraData();

    public String videoResolution = "1920x1080 30P 16:9";//分辨率
    public int recordMode = 0; //录像片段模式
    public int balanceValue = 0; //白平衡
    public int styleValue = 0; //拍照风格
    public int evValue; //曝光
    public int isoValue = 0; //ISO
    public int shutterValue; //快门
    public int zoomValue; //光学变焦
    public boolean hdrEnabled; //宽动态
    public int sharpnessValue; //锐度
    public int contrastValue;  //对比度
    public int saturationValue; //饱和度
    public String firmwareVersion = "0";
    public String serialNumber = "0";


    /**
     * Reports only the resolution, record, balance, style, EV, ISO and shutter fields; zoom, HDR,
     * sharpness, contrast, saturation, firmware and serial are left out.
     */
    @Override
    public String toString() {
        return "CameraDataBean{" +
                "mVideoResolution='" + videoResolution + '\'' +
                ", mRecordMode=" + recordMode +
                ", mBalanceValue=" + balanceValue +
                ", mStyleValue=" + styleValue +
                ", mEvValue=" + evValue +
                ", mISOValue=" + isoValue +
                ", mShutterValue=" + shutterValue +
                '}';
    }
}
