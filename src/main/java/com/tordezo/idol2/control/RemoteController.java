/*
 * Streams a 31-byte control frame over UDP every 20 ms and posts a refresh event on the EventBus
 * every 150 frames. loadSettings must run before start: it builds the frame with its header, tail
 * and starting bytes and turns stored preferences into height, radius and light values. Setters
 * and applyPreset change fields that the timer thread copies into the frame on each tick;
 * sendFrame rotates one two-byte slot through six values, adds a checksum and passes the frame to
 * UdpClient. exit stops the timer, closes UDP and drops the singleton.
 */
package com.tordezo.idol2.control;

import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.map.LocationHelper;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.net.UdpClient;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：遥控器控制
 */
public class RemoteController {
    private static RemoteController instance;
    private static UdpClient udpClient;
    private static Timer timer;

    /**
     * Raw bytes copied into frame bytes 6, 7 and 8 on every tick; lightLevel bit 6 is set by
     * loadSettings when the light_limit preference is on.
     */
    public byte stateA, stateB, lightLevel;
    private int posX, posY;
    public short minDistance = 50;
    public short minHeight = 50;
    public short maxDistance = 100;
    public short maxHeight = 100;
    public byte roundRadius = 5;
    public short comeBackHeight = 30;
    public short offsetX = 0, offsetY = 0;
    public boolean forceSlot;
    private byte effectA, effectB, effectC, effectD;
    private EventMessage eventMessage = new EventMessage(EventType.event_refresh_signal, ClickState.none);
    private int mCount;

    private RemoteController() {
    }

    public static RemoteController getInstance() {
        if (instance == null) {
            synchronized (RemoteController.class) {
                if (instance == null) {
                    instance = new RemoteController();
                }
            }
        }
        return instance;
    }

    // 从SharedPreferences中读取数据
    public void loadSettings() {
        // packetBuffer is never rebuilt, so its tail byte is written only here; frames sent before
        // loadSettings run without it and with a zero header.
        packetBuffer[30] = (byte) 0xAA;
        //将模式、状态、摇杆值都置0
        sendBuffer = new byte[31];
        //帧头
        sendBuffer[0] = (byte) 0x55;
        // Bytes 2 to 5 start at 125; no method here writes them again, though getData exposes the
        // array.
        sendBuffer[2] = 125;
        sendBuffer[3] = 125;
        sendBuffer[4] = 125;
        sendBuffer[5] = 125;
        lightLevel = 16;
        //帧尾
        sendBuffer[30] = (byte) 0xAA;
        //获取设置参数
        int radius = SharedPrefs.getInt("round_radius", 0);
        // Index 4 maps to 30; any other index n gives (n + 1) * 5, so 0 to 3 yield 5, 10, 15 and
        // 20.
        if (radius == 4) {
            roundRadius = 30;
        } else {
            roundRadius = (byte) ((radius + 1) * 5);
        }

        int comeBackWith = SharedPrefs.getInt("come_back_h", 1);
        // An index outside 0 to 4 leaves comeBackHeight at its previous value, 30 on a fresh
        // instance.
        switch (comeBackWith) {
            case 0:
                comeBackHeight = 20;
                break;
            case 1:
                comeBackHeight = 30;
                break;
            case 2:
                comeBackHeight = 50;
                break;
            case 3:
                comeBackHeight = 100;
                break;
            case 4:
                comeBackHeight = 200;
                break;
        }
        if (SharedPrefs.getBoolean("light_limit", false)) {
            // With the starting value 16 (bit 4), setting bit 6 gives 80.
            lightLevel = setBit(lightLevel, 6);
        }
    }

    /**
     * 开启连接并开启定时周期发送到UI
     */
    public void start() {
        //获取并开启UDP连接
        udpClient = UdpClient.getInstance();
        udpClient.start();
        /*
          定时器任务
          每20ms发送一次摇杆值
          每达到3秒钟更新一次UI
         */
        timer = new Timer();
        // Fixed-delay schedule with no initial delay, run on the Timer's background thread rather
        // than the caller's.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendFrame();
                mCount++;
                //每3s会发送一次UI
                if (mCount % 150 == 0) {
                    EventBus.getDefault().post(eventMessage);
                }
            }
        }, 0, 20);
    }

    private byte[] sendBuffer = new byte[31];
    private byte[] packetBuffer = new byte[31];

    //往服务器发送数据帧
    private void sendFrame() {
        //计数器加1
        sendBuffer[1]++;
        sendBuffer[6] = stateA;
        sendBuffer[7] = stateB;
        sendBuffer[8] = lightLevel;
        sendBuffer[9] = effectA;
        sendBuffer[10] = effectB;
        sendBuffer[11] = effectC;
        sendBuffer[12] = effectD;
        //发送卫星搜索到的数量
        sendBuffer[13] = (byte) LocationHelper.satelliteCount;

        //设置位置值
        for (int i = 0; i < 4; ++i) {
            // Least significant byte first: posX 0x01020304 gives bytes 14 to 17 as 04 03 02 01.
            sendBuffer[14 + i] = (byte) (posX >> (i * 8));
        }
        for (int i = 0; i < 4; ++i) {
            sendBuffer[18 + i] = (byte) (posY >> (i * 8));
        }
        //数据帧计数对6取模，用于循环改变每次所发送的数据
        int loop = sendBuffer[1] % 6;
        // The counter byte wraps from 127 to -128, where the remainder turns negative (-128 % 6 =
        // -2), so abs keeps loop in 0..5; counter 7 selects slot 1, maxHeight.
        loop = Math.abs(loop);
        // While forceSlot is set (point mode), bytes 22..23 alternate between offsetX (heading) and
        // offsetY (weight), the two values setOffset gives for the current waypoint.
        if (forceSlot) loop = 2 + loop % 2;
        if (loop == 0) {
            // Each two-byte value goes low byte first: maxHeight 300 (0x012C) is sent as 0x2C then
            // 0x01.
            sendBuffer[22] = (byte) (minHeight & 0xFF);
            sendBuffer[23] = (byte) ((minHeight >> 8) & 0xFF);
        } else if (loop == 1) {
            sendBuffer[22] = (byte) (maxHeight & 0xFF);
            sendBuffer[23] = (byte) ((maxHeight >> 8) & 0xFF);
        } else if (loop == 2) {
            sendBuffer[22] = (byte) (offsetX & 0xFF);
            sendBuffer[23] = (byte) ((offsetX >> 8) & 0xFF);
        } else if (loop == 3) {
            sendBuffer[22] = (byte) (offsetY & 0xFF);
            sendBuffer[23] = (byte) ((offsetY >> 8) & 0xFF);
        } else if (loop == 4) {
            sendBuffer[22] = (byte) (comeBackHeight & 0xFF);
            sendBuffer[23] = (byte) ((comeBackHeight >> 8) & 0xFF);
        } else if (loop == 5) {
            sendBuffer[22] = (byte) (roundRadius & 0xFF);
        }
        sendBuffer[28] = (byte) loop;

        //copy前29个数据
        System.arraycopy(sendBuffer, 0, packetBuffer, 0, 29);
        // Bytes 29 and 30 lie outside the copy, so only the checksum is rebuilt here and the tail
        // from loadSettings stays.
        packetBuffer[29] = 0;
        //校验和，从下标1累加到下标28
        for (int i = 1; i < 29; i++) {
            // Byte addition wraps, so the checksum is the sum of bytes 1 to 28 modulo 256; header
            // byte 0 is excluded.
            packetBuffer[29] += packetBuffer[i];
        }

        //发送该数据帧
        udpClient.send(packetBuffer);
    }

    public void exit() {
        //关闭定时任务
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //关闭UDP连接
        if (udpClient != null) {
            udpClient.close();
        }
        // The next getInstance builds a new controller with field defaults, so loadSettings and
        // start must run again.
        instance = null;
    }

    public void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public void setOffset(short offsetX, short offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public byte[] getData() {
        // Returns the working array itself, not a copy, so the caller's writes reach later frames.
        return sendBuffer;
    }

    public void setEffects(byte effectA, byte effectB, byte effectC, byte effectD) {
        this.effectA = effectA;
        this.effectB = effectB;
        this.effectC = effectC;
        this.effectD = effectD;
    }

    public void applyPreset(boolean isDefault, boolean isRecommend) {
        // limit_distance feeds maxHeight and limit_height feeds minHeight; maxDistance and
        // minDistance only take fixed values.
        int value1 = SharedPrefs.getInt("limit_distance", 0);
        int value2 = SharedPrefs.getInt("limit_height", 1);
        if (isDefault) {
            maxDistance = 100;
            minDistance = 50;
            // Index 2 gives maxHeight 60 and minHeight 30; this branch and the final else compute
            // the same values.
            maxHeight = (short) ((value1 + 1) * 20);
            minHeight = (short) ((value2 + 1) * 10);
        } else if (isRecommend) {
            maxDistance = 1500;
            minDistance = 500;
            // Index 2 gives maxHeight 900; a limit_height index outside 0 to 4 leaves minHeight
            // unchanged.
            maxHeight = (short) ((value1 + 1) * 300);
            switch (value2) {
                case 0:
                    minHeight = 20;
                    break;
                case 1:
                    minHeight = 50;
                    break;
                case 2:
                    minHeight = 100;
                    break;
                case 3:
                    minHeight = 200;
                    break;
                case 4:
                    minHeight = 500;
                    break;
            }
        } else {
            maxDistance = 100;
            minDistance = 50;
            maxHeight = (short) ((value1 + 1) * 20);
            minHeight = (short) ((value2 + 1) * 10);
        }
    }

    public byte toggleBit(byte b, int bit) {
        // Shifts right and masks to read the bit; setting bit 7 yields a negative byte, since the
        // compound assignment narrows from int.
        if ((b >> bit & 1) == 0) {
            // 如果当前位为0，则将其置1
            b |= 1 << bit;
        } else {
            // 否则，将其置0
            b &= ~(1 << bit);
        }
        return b;
    }

    public byte setBit(byte b, int bit) {
        // 将第bit位置1
        b |= 1 << bit;
        return b;
    }

    public byte clearBit(byte b, int bit) {
        // 将第bit位置0
        b &= ~(1 << bit);
        return b;
    }
}
