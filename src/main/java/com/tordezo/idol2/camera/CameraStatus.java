package com.tordezo.idol2.camera;

/**
 * 类描述：相机数据bean
 */
public class CameraStatus {
    /**
     * Stays 100 until the first packet that passes the checksum. After that it holds byte 32 of
     * the packet as an unsigned value, 0..255.
     */
    public int version = 100;// 固件协议版本号
    public byte shootMode;// 当前模式
    public byte recordState;// 录像状态
    public byte batteryLevel;// 电池电量
    public byte subMode;// 按键A,B,C,D 对应意义
    public byte zoomLevel;// 当前变焦级别
    public byte powerState;// 充电状态
    public byte connectionState;// 连接状态
    /**
     * Filled from two packet bytes, low byte first. For example, 0x80 then 0x07 gives 1920.
     */
    public short frameWidth;// 视频分辨率宽
    public short frameHeight;// 视频分辨率高
    public short frameRate;// 视频分辨率帧率
    public byte colorMode;// 彩色黑白模式
    public int fileSize;// 数据大小
    public int freeSpace;// 剩余空间
    public byte whiteBalance;// 白平衡模式
    public byte focusMode;
    public byte sceneMode;
    public byte flashMode;
    public byte aperture;// 光圈
    public byte shutterSpeed;// 快门速度
    public byte exposureComp;// 曝光补偿
    public byte iso;// iso
    public byte modeValueA;// 按键A键设定值
    public byte modeValueB;// 同上
    public byte modeValueC;// 同上
    public short extraValue;
}
