/*
 * Exchanges UDP datagrams with the NetConfig host: send transmits caller frames to port 4648, and
 * start opens the socket and launches a background thread that reads status packets of up to 37
 * bytes. The thread drops packets that arrive within 200 ms of the last accepted one or fail the
 * checksum, decodes the rest into one reused CameraStatus and posts it on the EventBus. close
 * clears the running flag and closes the socket, which ends the loop.
 */
package com.tordezo.idol2.net;

import com.tordezo.apublic.utils.ByteUtils;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.idol2.camera.CameraStatus;

import org.greenrobot.eventbus.EventBus;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * 类描述：Udp通信管理
 */
public class UdpClient {

    private static UdpClient mInstance = new UdpClient();
    private final String HOST = NetConfig.HOST;
    private final int remotePort = 4648;
    private final int localPort = 54198;
    private volatile DatagramSocket socket;
    public volatile boolean running;
    //数据缓冲区
    private byte[] buffer = new byte[37];
    //当前相机状态
    CameraStatus cameraStatus = new CameraStatus();

    private UdpClient() {
        socket = null;
        running = false;
    }

    public void start() {
        try {
            socket = new DatagramSocket();
            // A receive that waits 10 s throws a timeout, which the loop catches before retrying
            // while running is true.
            socket.setSoTimeout(10000);//设置接收等待时间，10s（不设置时一直等待有报文）
            running = true;

            startReceiving();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public static UdpClient getInstance() {
        return mInstance;
    }

    /**
     * 发送数据到服务端
     *
     * @param bye 要发送的数据帧
     */
    public final void send(byte[] bye) {
        try {
            // The host name is resolved on each send; if start has not run, socket is null and the
            // exception is caught and printed, dropping the frame.
            DatagramPacket packet = new DatagramPacket(bye, bye.length, InetAddress.getByName(HOST), remotePort);
            socket.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startReceiving() {
        new Thread(new Runnable() {
            private long lastReceiveTime;

            @Override
            public void run() {
                while (running) {
                    // The same buffer is reused each time, so bytes past a short packet's length
                    // keep the previous packet's values.
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);//接收器
                    try {
                        socket.receive(packet);
                        //限制接收到的UDP消息的频率, 200ms接收一次
                        long currentTime = System.currentTimeMillis();
                        // lastReceiveTime starts at 0, so the first packet always passes; later
                        // ones within 200 ms of an accepted packet are read and discarded.
                        if (currentTime - lastReceiveTime < 200) {
                            continue;
                        }
                        //求取校验和
                        byte check = 0;
                        // Byte addition wraps, so the check is the sum of bytes 1 to 34 modulo 256
                        // compared with byte 35; bytes 0 and 36 are not covered.
                        for (int i = 1; i < 35; i++) {
                            check += buffer[i];
                        }
                        //如果对比校验和不一致，则丢弃该包
                        if (check != buffer[35]) {
                            continue;
                        }

                        //将数据保存到对象
                        cameraStatus.shootMode = buffer[1];
                        // The same object is filled and posted each time, so a subscriber holding
                        // it sees fields change when the next packet is decoded.
                        cameraStatus.recordState = buffer[2];
                        cameraStatus.batteryLevel = buffer[3];
                        cameraStatus.subMode = buffer[4];
                        cameraStatus.zoomLevel = buffer[5];
                        cameraStatus.powerState = buffer[6];
                        cameraStatus.connectionState = buffer[7];
                        // Two-byte fields are low byte first: byte 8 = 0x80 and byte 9 = 0x07 give
                        // 0x0780 = 1920.
                        cameraStatus.frameWidth = combineShort(buffer[9], buffer[8]);
                        cameraStatus.frameHeight = combineShort(buffer[11], buffer[10]);
                        cameraStatus.frameRate = combineShort(buffer[13], buffer[12]);
                        cameraStatus.colorMode = buffer[14];
                        cameraStatus.fileSize = ByteUtils.bytesToInt(
                                buffer[15], buffer[16], buffer[17], buffer[18]);
                        cameraStatus.freeSpace = ByteUtils.bytesToInt(
                                buffer[19], buffer[20], buffer[21], buffer[22]);
                        cameraStatus.whiteBalance = buffer[23];
                        cameraStatus.focusMode = buffer[24];
                        cameraStatus.sceneMode = buffer[25];
                        cameraStatus.flashMode = buffer[26];
                        cameraStatus.aperture = buffer[27];
                        cameraStatus.shutterSpeed = buffer[28];
                        cameraStatus.exposureComp = buffer[29];
                        cameraStatus.iso = buffer[30];
                        //保存按键A,B,C值
                        if (buffer[4] == 10) {
                            // Byte 4 also selects where byte 31 goes: 10 stores it as modeValueA,
                            // 11 as modeValueB, anything else as modeValueC.
                            cameraStatus.modeValueA = buffer[31];
                        } else if (buffer[4] == 11) {
                            cameraStatus.modeValueB = buffer[31];
                        } else {
                            cameraStatus.modeValueC = buffer[31];
                        }
                        // Masking reads the byte as unsigned, so version ranges 0 to 255 instead
                        // of going negative.
                        int aInt = buffer[32] & 0xff;
                        cameraStatus.version = aInt;
                        cameraStatus.extraValue = combineShort(buffer[34], buffer[33]);


                        //以事件的形式发送给UI
                        EventBus.getDefault().post(cameraStatus);
                        //更新上次接收时间
                        lastReceiveTime = currentTime;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void close() {
        if (socket != null) {
            // Clearing running first means the receive that close interrupts ends in a caught
            // exception, after which the loop test fails and the thread exits.
            running = false;
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = null;
            running = false;
        }
    }

    private short combineShort(byte highByte, byte lowByte) {
        return (short) (((highByte & 0xff) << 8) | (lowByte & 0xff));
    }
}
