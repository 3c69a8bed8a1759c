package com.tordezo.apublic.utils;

/**
 * Device addresses and firmware file names. The addresses are settings: a system property
 * "netconfig.&lt;field&gt;" (e.g. -Dnetconfig.HOST=127.0.0.1) replaces the device default, so runs
 * and tests can point the app at a device on loopback.
 */
public class NetConfig {
    /**
     * Extra (debug) features; MyApplication sets it from the locale.
     */
    public static boolean enabled = false;
    /**
     * Aircraft / camera: UDP 4648 control, TCP 7878 JSON session, TCP 18890 firmware upload.
     */
    public static String HOST = setting("HOST", "192.168.42.1");
    /**
     * Repeater (remote controller) serving HTTP on port 8001.
     */
    public static String altHost = setting("altHost", "192.168.42.2");
    /**
     * Live video; an "sf://" URL also sends the start-video message.
     */
    public static String socketUrl = setting("socketUrl", "sf://" + HOST + ":6060");

    /**
     * Firmware files in the app's files directory; the first two are copied from assets.
     */
    public static String smartPilotFileName = "smart_pilot.bin";
    public static String idolFirmwareFileName = "TordezoIdol2SysFW.bin";
    public static String divaPtzFileName = "diva_ptz.bin";

    /**
     * The system property "netconfig." + name, or def when it is not set.
     */
    public static String setting(String name, String def) {
        return System.getProperty("netconfig." + name, def);
    }
}
