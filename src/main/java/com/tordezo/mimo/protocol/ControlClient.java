/*
 * Wraps a shared socket connection in a process-wide singleton that sends JSON control messages
 * and turns device setting strings into display labels and list indices. start must run before
 * sendCommand or sendMessageId do anything, because both return silently while the started flag is
 * false. exit closes the socket and clears the flag, so start can run again later. Every outgoing
 * message carries the public token field, so callers set token before sending. The static helpers
 * use no instance state.
 */
package com.tordezo.mimo.protocol;

import com.alibaba.fastjson.JSONObject;

import com.tordezo.apublic.bus.SocketClient;

public class ControlClient {
    private static ControlClient instance;
    public int token = 0;
    private SocketClient client;
    private boolean started;

    private ControlClient() {
    }

    /**
     * Checks instance once outside and once inside the class lock, so the lock is only taken while
     * no instance exists yet.
     */
    public static ControlClient getInstance() {
        if (instance == null) {
            synchronized (ControlClient.class) {
                if (instance == null) {
                    instance = new ControlClient();
                }
            }
        }
        return instance;
    }

    /**
     * Calls after the first are ignored until exit clears the flag, so the socket is initialised
     * once per start and exit pair.
     */
    public void start() {
        if (started) return;
        started = true;
        client = SocketClient.getInstance();
        client.init();
    }

    public void exit() {
        if (!started) return;
        client.close();
        started = false;
    }

    /**
     * Builds a message with msg_id fixed at 2 plus the given type and param strings.
     */
    public void sendCommand(String type, String param) {
        if (!started) return;
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("msg_id", 2);
        object.put("type", type);
        object.put("param", param);
        client.send(object);
    }

    public void sendMessageId(int msg_id) {
        if (!started) return;
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("msg_id", msg_id);
        client.send(object);
    }

    /**
     * Expects three whitespace-separated fields with the resolution first, so "1920x1080 30P x"
     * gives "1080P". Any other field count, or a resolution not listed, yields an empty string.
     */
    public static String toResolutionLabel(String str) {
        String[] split = str.split("\\s+");
        String res = "";
        if (split.length == 3) {
            switch (split[0]) {
                case "2704x1520":
                    res = "2.7K";
                    break;
                case "1920x1080":
                    res = "1080P";
                    break;
                case "3840x2160":
                    res = "4K";
                    break;
            }
        }
        return res;
    }

    /**
     * Takes the middle field and swaps P for F, so "3840x2160 30P x" gives "30F". The result is
     * empty unless there are exactly three fields.
     */
    public static String toFrameRateLabel(String str) {
        String res = "";
        String[] split = str.split("\\s+");
        if (split.length == 3) {
            res = split[1].replace("P", "F");
        }
        return res;
    }

    /**
     * Values that are not listed fall through to index 0, the same as "5min".
     */
    public static int toRecordDurationIndex(String type) {
        int index = 0;
        switch (type) {
            case "5min":
                break;
            case "10min":
                index = 1;
                break;
            case "20min":
                index = 2;
                break;
            case "30min":
                index = 3;
                break;
            case "60min":
                index = 4;
                break;
            case "120min":
                index = 5;
                break;
            case "180min":
                index = 6;
                break;
            case "240min":
                index = 7;
                break;
        }
        return index;
    }

    /**
     * Each index accepts an "s" form or an "x" form; "60s" has no "x" partner, and unknown values
     * give 0.
     */
    public static int toIntervalIndex(String type) {
        int index = 0;
        switch (type) {
            case "2s":
            case "2x":
                break;
            case "5s":
            case "5x":
                index = 1;
                break;
            case "10s":
            case "10x":
                index = 2;
                break;
            case "20s":
            case "15x":
                index = 3;
                break;
            case "30s":
            case "30x":
                index = 4;
                break;
            case "60s":
                index = 5;
                break;
        }
        return index;
    }
}
