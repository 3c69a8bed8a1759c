/*
 * Builds JSON command messages with fastjson and hands them to the shared SocketClient, one method
 * per message shape. init obtains and initializes that client once, exit closes it, and every
 * sender checks the initialized flag first, so calls must come between init and exit. Each message
 * carries the current token field and a numeric msg_id; the other keys depend on the sender.
 */
package com.tordezo.idol2.control;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.bus.SocketClient;

/**
 * 类描述：JSON消息发送管理
 */
public class JsonMessenger {
    private static JsonMessenger instance;
    private SocketClient channel;
    /**
     * Read into every outgoing message at send time, so a change applies from the next send on;
     * starts at 0.
     */
    public int token = 0;
    /**
     * Keeps init from running twice and exit from closing a channel that was never opened.
     */
    private boolean initialized;

    private JsonMessenger() {
    }

    /**
     * Double-checked creation: the inner null check stops a thread that waited on the lock from
     * replacing the instance another thread already built.
     */
    public static JsonMessenger getInstance() {
        if (instance == null) {
            synchronized (JsonMessenger.class) {
                if (instance == null) {
                    instance = new JsonMessenger();
                }
            }
        }
        return instance;
    }

    public void init() {
        if (initialized)
            return;

        initialized = true;

        channel = SocketClient.getInstance();
        channel.init();
    }

    public void exit() {
        if (!initialized)
            return;

        channel.close();
        // Clearing the flag lets a later init open the channel again.
        initialized = false;
    }

    /**
     * This method and the other senders silently drop the message when init() has not run.
     */
    public void sendCommand(String type, String param) {
        if (!initialized)
            return;

        JSONObject json = new JSONObject();
        json.put("token", this.token);
        // msg_id 2 carries both a type and a string param; sendType uses 1 with the type only, and
        // sendMsgId sends the bare id with no other keys.
        json.put("msg_id", 2);
        json.put("type", type);
        json.put("param", param);
        channel.send(json);
    }

    public void sendType(final String type) {
        if (!initialized)
            return;

        JSONObject json = new JSONObject();
        json.put("token", this.token);
        json.put("msg_id", 1);
        json.put("type", type);
        channel.send(json);
    }

    public void sendMsgId(int msg_id) {
        if (!initialized)
            return;

        JSONObject json = new JSONObject();
        json.put("token", this.token);
        json.put("msg_id", msg_id);
        channel.send(json);
    }

    // 发送acc值
    public void sendAccValue(int value) {
        if (!initialized)
            return;

        JSONObject json = new JSONObject();
        json.put("token", this.token);
        json.put("msg_id", 800);
        json.put("acc", value);
        channel.send(json);
    }

    public void sendTypeValue(String type, int param) {
        if (!initialized)
            return;

        JSONObject json = new JSONObject();
        json.put("token", this.token);
        // Unlike sendCommand, the param here is an integer and the id is 801.
        json.put("msg_id", 801);
        json.put("type", type);
        json.put("param", param);
        channel.send(json);
    }


    // 通知升级信息
    public void sendFirmwareInfo(final String md5, final int size, final int fwType) {
        if (!initialized)
            return;

        JSONObject json = new JSONObject();
        json.put("token", this.token);
        // Size and md5 are sent as given; no check that size is positive or md5 is non-null
        // happens here.
        json.put("msg_id", 804);
        json.put("fwType", fwType);
        json.put("fwSize", size);
        json.put("md5", md5);
        channel.send(json);
    }

    public void sendPanoType(int type) {
        if (!initialized)
            return;

        JSONObject json = new JSONObject();
        json.put("token", this.token);
        json.put("msg_id", 816);
        json.put("panoType", type);
        channel.send(json);
    }

    public void sendPtzMode(int mode) {
        if (!initialized)
            return;

        JSONObject json = new JSONObject();
        json.put("token", this.token);
        json.put("msg_id", 812);
        json.put("PtzMode", mode);
        channel.send(json);
    }

    public void sendParams(int paramA, int paramB, int paramC, int paramD) {
        if (!initialized)
            return;

        JSONObject json = new JSONObject();
        json.put("token", this.token);
        json.put("msg_id", 811);
        json.put("param_a", paramA);
        json.put("param_b", paramB);
        json.put("param_c", paramC);
        json.put("param_d", paramD);
        channel.send(json);
    }


    // 获取存储卡根目录
    public void sendStorageRoot() {
        if (!initialized)
            return;

        JSONObject json = new JSONObject();
        json.put("token", this.token);
        json.put("msg_id", 4);
        // The param is fixed to the string "C:", so this always asks about that one root.
        json.put("param", "C:");
        channel.send(json);
    }
}
