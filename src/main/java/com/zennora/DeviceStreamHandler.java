/*
 * Runs one device stream connection: it opens a stream through a native network API shared by
 * every instance, takes framed packets in computeChecksum and sorts them by header type into a
 * video queue and an audio queue. Each queue is drained by its own playback thread, which decodes,
 * records, paces and outputs the frames. Video goes to the VideoRenderer, except MJPEG, which goes
 * to the registered ReceiveCallbacks; audio goes to one AudioTrack. Control replies arrive through
 * process. The static initLibs must run before any connection and uninitLibs after all of them;
 * each connection goes createConnection, openStream, then disconnect and destroyConnection.
 * Snapshots and recording work through fields such as snapshotSize, recording and recordPending,
 * which the play threads check on every frame.
 */
package com.zennora;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.tordezo.apublic.ui.view.VideoRenderer;
import com.utility.WF_ACodec;
import com.utility.WF_AVRecord;
import com.utility.WF_VCodec;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class DeviceStreamHandler implements ChunkProcessor, Checksum {
    /**
     * One API object for all instances, created by whichever of the constructor or initLibs runs
     * first; every handler registers on it, so callbacks must be filtered by connectionId.
     */
    private static WF_NetAPI netApi;
    /**
     * Recording timeline state is static, so it is shared by every instance; only the video
     * thread's recording branch reads and updates these three fields.
     */
    private static long prevTimestamp = 0L;
    private static long lastTimestamp = 0L;
    /**
     * Static, so at most one AudioTrack exists across all handlers; initAudioTrack refuses to
     * build a second one while this is set.
     */
    private static boolean audioTrackActive = false;
    private static int timeOffset = 0;
    /**
     * Source of connectionId: each constructed handler takes the current value and increments it,
     * so the first handler gets 0, the next 1, and so on.
     */
    private static int instanceCounter = 0;
    int openResult = 0;
    /**
     * Set by disconnect under this object's lock and read under the same lock by the open thread,
     * so a disconnect during a pending open is never missed.
     */
    private volatile boolean disconnected = false;
    /**
     * Each handle is a one-element array so the native create calls can write the handle back; -1
     * means "not created", and checks such as netHandle[0] > -1 depend on it.
     */
    int[] netHandle = new int[1];
    int[] videoDecoderHandle = new int[1];
    int[] audioDecoderHandle = new int[1];
    int[] recordHandle = new int[1];
    int[] spareHandle = new int[1];
    int audioSampleRate = 0;
    int audioCodecType = 0;
    int videoFrameType = 0;
    int connectionId = 0;
    boolean recording = false;
    /**
     * While set, recording waits for a key frame: the video thread re-bases the recording
     * timestamps on every frame until a frame with flags 0 clears this.
     */
    boolean recordPending = false;
    public PacketQueue videoFifo = new PacketQueue();
    public PacketQueue audioFifo = new PacketQueue();
    private AudioPlayThread audioThread = null;
    private VideoPlayThread videoThread = null;
    private AudioTrack audioTrack = null;
    private Object renderLock = new Object();
    private VideoRenderer renderer = null;
    /**
     * Holds a copy of one decoded frame for SnapshotThread; it has the same length as
     * videoFrameBuf, which is the capacity given to the decoder, so the copy of videoDecodeLen
     * bytes fits.
     */
    private byte[] snapshotBuffer = new byte[1382400];
    /**
     * Snapshot state: 0 means a snapshot was requested, 1 (the start value) means idle, and any
     * larger value is the byte count of the captured frame; SnapshotThread waits for a value above
     * 1.
     */
    int snapshotSize = 0x01;
    int videoWidth = 0;
    int videoHeight = 0;
    String snapshotPath = null;
    PacketHeader softApInfo = null;
    FileOutputStream outputStream = null;
    private boolean mpeg4PropertySet = false;
    private LinkedList<ReceiveCallback> m_listIStream = new LinkedList();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * type 0x1 frames reach the callbacks on that thread rather than on the network thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x1) {
                byte[] data = (byte[]) msg.obj;
                DeviceStreamHandler.this.notifyStreamData(0x1, data, data.length);
            }
        }
    };

    /**
     * Every handle starts at -1 so that later "> -1" checks treat it as not yet created.
     */
    public DeviceStreamHandler() {
        this.connectionId = instanceCounter;
        instanceCounter++;
        if (netApi == null) {
            netApi = new WF_NetAPI();
        }
        this.netHandle[0] = -1;
        this.videoDecoderHandle[0] = -1;
        this.audioDecoderHandle[0] = -1;
        this.recordHandle[0] = -1;
        this.spareHandle[0] = -1;
    }

    /**
     * Lazily creates the shared API before initialising it, then initialises the video codec,
     * audio codec and recorder libraries; this must run before createConnection.
     */
    public static void initLibs() {
        if (netApi == null) {
            netApi = new WF_NetAPI();
        }
        netApi.WFNET_Init();
        WF_VCodec.WFVC_Init();
        WF_ACodec.WFAC_Init();
        WF_AVRecord.WFREC_Init();
    }

    public static void uninitLibs() {
        netApi.WFNET_Uninit();
        WF_VCodec.WFVC_Uninit();
        WF_ACodec.WFAC_Uninit();
        WF_AVRecord.WFREC_Uninit();
    }

    /**
     * Null and duplicate callbacks (by equals) are ignored, so each callback is notified once per
     * event, in the order it was added.
     */
    public void addStreamCallback(ReceiveCallback callback) {
        synchronized (this.m_listIStream) {
            if (callback != null && !this.m_listIStream.contains(callback)) {
                this.m_listIStream.addLast(callback);
            }
        }
    }

    /**
     * Matches by identity and removes only the first match; the method returns as soon as it finds
     * one.
     */
    public void removeStreamCallback(ReceiveCallback callback) {
        synchronized (this.m_listIStream) {
            if (callback != null && !this.m_listIStream.isEmpty()) {
                for (int i = 0; i < this.m_listIStream.size(); i++) {
                    if (this.m_listIStream.get(i) == callback) {
                        this.m_listIStream.remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Listeners run while the list lock is held, on the video thread, whenever the decoded size
     * changes.
     */
    private void notifyVideoSize(int width, int height) {
        synchronized (this.m_listIStream) {
            for (int i = 0; i < this.m_listIStream.size(); i++) {
                this.m_listIStream.get(i).onStatus(width, height);
            }
        }
    }

    /**
     * Called from the Looper thread for type 0x1 frames and from the video thread for MJPEG frames
     * (type 0x8); the buffer is passed through without copying.
     */
    private void notifyStreamData(int frameType, byte[] buffer, int length) {
        synchronized (this.m_listIStream) {
            for (int i = 0; i < this.m_listIStream.size(); i++) {
                this.m_listIStream.get(i).onData(frameType, buffer, length);
            }
        }
    }

    /**
     * WFNET_Create writes the new handle into netHandle[0]. Only on a non-negative result is the
     * message callback enabled and this object registered as both kinds of listener; the renderer
     * is stored either way.
     */
    public int createConnection(VideoRenderer renderer) {
        this.renderer = renderer;
        int ret = netApi.WFNET_Create(this.netHandle, this.connectionId);
        System.out.println("API_Create=" + ret);
        if (ret >= 0) {
            netApi.WFNET_MsgSetCallback2(this.netHandle[0], 0x1);
            netApi.regAPIListener(this);
            netApi.regAPIMsgListener(this);
        }
        return ret;
    }

    /**
     * Listeners are removed before the handle is destroyed, so no more frames are delivered for
     * it; the recorder is destroyed only if one was created.
     */
    public void destroyConnection() {
        netApi.unregAPIListener(this);
        netApi.unregAPIMsgListener(this);
        netApi.WFNET_Destroy(this.netHandle);
        if (this.recordHandle[0] > -1) {
            WF_AVRecord.WFREC_Destroy(this.recordHandle);
        }
    }

    public boolean isVideoPlaying() {
        if (this.videoThread == null) {
            return false;
        }
        return this.videoThread.isRunning();
    }

    public int setProperty(String key, String value) {
        return netApi.WFNET_SetProperty(this.netHandle[0], key, value);
    }

    /**
     * The open runs on a new thread, and its outcome is written to openResult when it finishes.
     * The value returned here is whatever openResult holds at the moment of return, which is the
     * -1 set just above unless the thread has already finished.
     */
    public int openStream(String url) {
        this.openResult = -1;
        this.disconnected = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceStreamHandler.this.openResult = DeviceStreamHandler.netApi.WFNET_Open(DeviceStreamHandler.this.netHandle[0], url);
                synchronized (DeviceStreamHandler.this) {
                    if (DeviceStreamHandler.this.disconnected) {
                        // disconnect came while the stream was opening: it is closed again, no playback threads.
                        if (DeviceStreamHandler.this.openResult >= 0) {
                            DeviceStreamHandler.netApi.WFNET_Close(DeviceStreamHandler.this.netHandle[0]);
                        }
                    } else if (DeviceStreamHandler.this.openResult >= 0) {
                        if (url.startsWith("sf://")) {
                            byte[] messageData = PacketBuilder.build(0x1, 0, 0);
                            int sendResult = DeviceStreamHandler.netApi.WFNET_MsgSend2(DeviceStreamHandler.this.netHandle[0], 0x1, messageData, messageData.length);
                            System.out.println("WFNET_MsgSend2(START_VIDEO)=" + sendResult);
                        }
                        // Reset to 0 so snapshot() does not treat the new stream as MJPEG until
                        // the first video frame sets the real type.
                        DeviceStreamHandler.this.videoFrameType = 0x0;
                        // Threads are created only when absent; disconnect sets both to null, so a
                        // later openStream starts fresh ones.
                        if (DeviceStreamHandler.this.videoThread == null) {
                            DeviceStreamHandler.this.videoThread = new VideoPlayThread();
                            DeviceStreamHandler.this.videoThread.start();
                        }
                        if (DeviceStreamHandler.this.audioThread == null) {
                            DeviceStreamHandler.this.audioThread = new AudioPlayThread();
                            DeviceStreamHandler.this.audioThread.start();
                        }
                    }
                }
            }
        }).start();
        return this.openResult;
    }

    /**
     * Flagging under the lock first means an open still in progress will close itself instead of
     * starting the play threads.
     */
    public void disconnect() {
        synchronized (this) {
            this.disconnected = true;
        }
        // A type 0x3 message is sent before closing; stopping the threads joins them, so their
        // codecs are destroyed and the queues drained before this returns.
        if (this.netHandle[0] > -1) {
            netApi.WFNET_MsgSend2(this.netHandle[0], 0x3, null, 0);
            System.out.println("API_Disconnect. 0");
            netApi.WFNET_Close(this.netHandle[0]);
            System.out.println("API_Disconnect. 1");
            if (this.videoThread != null) {
                this.videoThread.stopThread();
                this.videoThread = null;
            }
            if (this.audioThread != null) {
                this.audioThread.stopThread();
                this.audioThread = null;
            }
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.outputStream = null;
        }
        System.out.println("API_Disconnect. end");
    }

    /**
     * The flags are cleared before the close, so the play threads' recording branches stop calling
     * WFREC_Put* on this handle; the handle is then marked -1 so a second call does nothing.
     */
    public void stopRecord() {
        if (this.recordHandle[0] > -1) {
            this.recording = false;
            this.recordPending = false;
            WF_AVRecord.WFREC_Close(this.recordHandle[0]);
            this.recordHandle[0] = -1;
        }
    }

    /**
     * Setting snapshotSize to 0 asks the video thread to capture its next frame. MJPEG streams
     * (type 0x8) need no helper thread, because the decode path writes the JPEG bytes straight to
     * snapshotPath; other streams start a SnapshotThread that encodes the captured YUV frame.
     */
    public void snapshot(String path) {
        if (this.videoThread == null) {
            return;
        }
        this.snapshotSize = 0x0;
        this.snapshotPath = path;
        if (this.videoFrameType != 0x8) {
            new SnapshotThread(path).start();
        }
    }

    public VideoPlayThread getVideoThread() {
        return this.videoThread;
    }

    /**
     * Entry point for incoming frames: drops those for other connections, then sorts by header
     * type. Types below 0x10000 are video, except 0x1, which is posted to the Looper thread;
     * 0x10007 and 0x15002 go to the audio queue; any other type is dropped. It always returns 0
     * for this connection's frames.
     */
    @Override
    public int computeChecksum(byte[] data, int length, int connectionId) {
        if (connectionId != this.connectionId) {
            return -1;
        }
        FrameHeader header = new FrameHeader();
        header.setData(data);
        if (header.getType() < 0x10000) {
            if (header.getType() == 0x1) {
                Message message = this.handler.obtainMessage();
                message.what = 0x1;
                message.obj = data;
                this.handler.sendMessage(message);
            } else {
                this.videoFifo.add(data, length);
            }
        } else if (header.getType() == 0x10007) {
            this.audioFifo.add(data, length);
        } else if (header.getType() == 0x15002) {
            this.audioFifo.add(data, length);
        }
        return 0x0;
    }

    @Override
    public int process(int messageType, byte[] frame, int frameLength, int connectionId) {
        new Pair(Integer.valueOf(messageType), frame);
        switch (messageType) {
            // Retakes a snapshot using the last path given to snapshot(); before any such call the
            // path is null.
            case 0x0045:
                snapshot(this.snapshotPath);
                break;
            case 0x0006:
                // The first reply is parsed and cached; later replies only print the cached name
                // and are not parsed again.
                if (this.softApInfo == null) {
                    this.softApInfo = new PacketHeader(frame);
                }
                System.out.println("IOCTRL_TYPE_GET_SOFT_AP_INFO_RESP, ssid=" + this.softApInfo.getName());
                break;
            case 0x0008:
                // The first payload byte, read as unsigned (0 to 255), is the result code that
                // gets printed.
                int res = frame[0x0] & 0xff;
                System.out.println("IOCTRL_TYPE_SET_SOFT_AP_INFO_RESP, nResult=" + res);
                break;
        }
        return 0x0;
    }

    /**
     * Drains audioFifo, configures the decoder and AudioTrack from the first packet, and then
     * decodes and plays every later packet, also feeding the recorder while recording is on.
     */
    class AudioPlayThread
            extends Thread {
        byte[] audioOutBuf = new byte[8192];
        int audioDecodeResult = 0x0;
        int[] audioOutLen = new int[1];
        FrameHeader audioHeader = new FrameHeader();
        boolean audioRunning = false;
        long audioUnusedLong1 = 0L;
        long audioUnusedLong2 = 0L;
        long audioUnusedLong3 = 0L;
        int audioUnusedInt = 0;
        long audioUnusedLong4 = 0L;
        long audioUnusedLong5 = 0L;
        long audioLastTimestamp = 0L;
        long[] audioTimestampHolder = new long[1];

        AudioPlayThread() {
        }

        @Override
        public void run() {
            // Packets queued before the thread started are discarded, so playback begins with
            // fresh data.
            DeviceStreamHandler.this.audioFifo.removeAll();
            System.out.println("----ThreadPlayAudio going...");
            this.audioRunning = true;
            WF_ACodec.WFAC_Create(DeviceStreamHandler.this.audioDecoderHandle);
            boolean isFirstPacket = true;
            while (this.audioRunning) {
                if (DeviceStreamHandler.this.audioFifo.isEmpty()) {
                    try {
                        Thread.sleep(6L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                byte[] packet = DeviceStreamHandler.this.audioFifo.poll(this.audioTimestampHolder);
                if (packet == null) continue;
                this.audioHeader.setData(packet);
                // Only the first packet sets the sample rate and codec; a codec change later in
                // the stream is not picked up.
                if (isFirstPacket == true) {
                    int flags = this.audioHeader.getFlags();
                    int channelCount = flags & 0x1;
                    // The sample-rate index is flags shifted right by one: 0 gives 8000 Hz, 1
                    // gives 16000, 2 gives 44100, and any other value keeps the 16000 default;
                    // flags 0x5, for example, gives index 2 and 44100 Hz.
                    int sampleRateIndex = flags >> 1;
                    int audioSampleRate = 0x3E80;
                    if (sampleRateIndex == 0x0) {
                        audioSampleRate = 0x1F40;
                    } else if (sampleRateIndex == 0x1) {
                        audioSampleRate = 0x3E80;
                    } else if (sampleRateIndex == 0x2) {
                        audioSampleRate = 0xAC44;
                    }
                    DeviceStreamHandler.this.audioSampleRate = audioSampleRate;
                    DeviceStreamHandler.this.audioCodecType = this.audioHeader.getType();
                    if (DeviceStreamHandler.this.audioCodecType == 0x10007) {
                        WF_ACodec.WFAC_SetProperty(DeviceStreamHandler.this.audioDecoderHandle[0x0], "audio_type", "g711a");
                        // G.711a opens a mono 16-bit track and AAC a stereo 16-bit one; if
                        // initAudioTrack fails, audioTrack stays null and playAudioFrame skips
                        // writing.
                        if (initAudioTrack(audioSampleRate, 0x0, 0x1)) {
                            DeviceStreamHandler.this.audioTrack.play();
                        }
                    } else if (DeviceStreamHandler.this.audioCodecType == 0x15002) {
                        WF_ACodec.WFAC_SetProperty(DeviceStreamHandler.this.audioDecoderHandle[0x0], "audio_type", "aac");
                        if (initAudioTrack(audioSampleRate, 0x1, 0x1)) {
                            DeviceStreamHandler.this.audioTrack.play();
                        }
                    }
                    isFirstPacket = false;
                }
                // Packets shorter than the header are skipped; the others have their payload moved
                // to offset 0, over the header bytes, so the decoder reads it from the start.
                int payloadSize = packet.length - FrameHeader.SIZE;
                if (payloadSize < 0) continue;
                System.arraycopy(packet, FrameHeader.SIZE, packet, 0, payloadSize);
                long timestamp = this.audioHeader.getTimestamp();
                playAudioFrame(this.audioHeader, timestamp, packet, payloadSize);
            }
            WF_ACodec.WFAC_Destroy(DeviceStreamHandler.this.audioDecoderHandle);
            releaseAudioTrack();
            System.out.println("===ThreadPlayAudio exit.");
        }

        /**
         * Builds and starts the AudioTrack and returns false on any failure. channelType 1 selects
         * stereo and any other value mono; bitsPerSample 1 selects 16-bit PCM and 0 selects 8-bit.
         */
        public synchronized boolean initAudioTrack(int sampleRate, int channelType, int bitsPerSample) {
            if (DeviceStreamHandler.audioTrackActive) {
                return false;
            }
            int audioChannel;
            // 0x3 and 0x2 are the legacy AudioFormat stereo and mono channel configurations; the
            // 0x2 and 0x3 encodings are PCM 16-bit and 8-bit.
            if (channelType == 0x1) {
                audioChannel = 0x3;
            } else {
                audioChannel = 0x2;
            }
            int audioFormat = 0x3;
            if (bitsPerSample == 0x1) {
                audioFormat = 0x2;
            } else if (bitsPerSample == 0x0) {
                audioFormat = 0x3;
            }
            // getMinBufferSize returns -2 (bad value) or -1 (error) when the device cannot use
            // this rate and format.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, audioChannel, audioFormat);
            if (bufferSize == -0x2 || bufferSize == -0x1) {
                return false;
            }
            try {
                // Stream type 3 is the music stream and mode 1 is streaming mode, so decoded PCM
                // is pushed in chunks with write().
                DeviceStreamHandler.this.audioTrack = new AudioTrack(0x3, sampleRate, audioChannel, audioFormat, bufferSize, 0x1);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            DeviceStreamHandler.this.audioTrack.play();
            DeviceStreamHandler.audioTrackActive = true;
            return true;
        }

        /**
         * Clears the static flag even when audioTrack is already null, so a later stream can build
         * a new track.
         */
        public synchronized void releaseAudioTrack() {
            if (DeviceStreamHandler.audioTrackActive) {
                if (DeviceStreamHandler.this.audioTrack != null) {
                    DeviceStreamHandler.this.audioTrack.stop();
                    DeviceStreamHandler.this.audioTrack.release();
                    DeviceStreamHandler.this.audioTrack = null;
                }
                DeviceStreamHandler.audioTrackActive = false;
            }
        }

        /**
         * Clearing the flag ends the loop, which then destroys the decoder and releases the track;
         * join waits for that. Any packets left in the queue are then polled away.
         */
        public void stopThread() {
            this.audioRunning = false;
            if (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            long[] timestamp = new long[1];
            while (!DeviceStreamHandler.this.audioFifo.isEmpty()) {
                DeviceStreamHandler.this.audioFifo.poll(timestamp);
            }
        }

        /**
         * Frames whose declared payload length is negative or larger than the bytes present are
         * dropped. Only types 0x10007 and 0x15002 are played; both go to the recorder first, while
         * recording is on, and are then decoded.
         */
        private void playAudioFrame(FrameHeader header, long timestamp, byte[] packet, int payloadSize) {
            int payloadLength = header.getPayloadLength();
            if (payloadLength < 0 || payloadLength > payloadSize) {
                return;
            }
            switch (header.getType()) {
                case 0x10007:
                    if (DeviceStreamHandler.this.recording) {
                        WF_AVRecord.WFREC_PutAudioData(DeviceStreamHandler.this.recordHandle[0x0], packet, header.getPayloadLength(), header.getTimestamp());
                    }
                    // The output length is reset to the buffer capacity before each decode; the
                    // decoder returns the number of bytes it produced in the same cell, and
                    // write() plays exactly that many.
                    this.audioOutLen[0x0] = 8192;
                    this.audioDecodeResult = WF_ACodec.WFAC_Decode(DeviceStreamHandler.this.audioDecoderHandle[0x0], packet, header.getPayloadLength(), this.audioOutBuf, this.audioOutLen);
                    if (this.audioDecodeResult >= 0x0 && DeviceStreamHandler.this.audioTrack != null) {
                        DeviceStreamHandler.this.audioTrack.write(this.audioOutBuf, 0x0, this.audioOutLen[0x0]);
                    }
                    break;
                case 0x15002:
                    if (DeviceStreamHandler.this.recording) {
                        this.audioLastTimestamp = header.getTimestamp();
                        WF_AVRecord.WFREC_PutAudioData(DeviceStreamHandler.this.recordHandle[0x0], packet, header.getPayloadLength(), this.audioLastTimestamp);
                    }
                    this.audioOutLen[0x0] = 8192;
                    this.audioDecodeResult = WF_ACodec.WFAC_Decode(DeviceStreamHandler.this.audioDecoderHandle[0x0], packet, header.getPayloadLength(), this.audioOutBuf, this.audioOutLen);
                    if (this.audioDecodeResult >= 0x0 && DeviceStreamHandler.this.audioTrack != null) {
                        DeviceStreamHandler.this.audioTrack.write(this.audioOutBuf, 0x0, this.audioOutLen[0x0]);
                    }
                    break;
            }
        }
    }

    /**
     * Drains videoFifo, decodes or passes through each frame, feeds the recorder, paces output
     * against the device timestamps, draws on the renderer and tracks the frame rate.
     */
    public class VideoPlayThread
            extends Thread {
        boolean running = false;
        long videoUnusedLong1 = 0L;
        FrameHeader videoHeader = new FrameHeader();
        /**
         * While true, non-key frames (flags other than 0) are dropped, so decoding starts on a key
         * frame; it is set again whenever the queue is flushed.
         */
        boolean waitKeyFrame = true;
        int[] videoDecodeLen = new int[1];
        int[] decodeWidth = new int[1];
        int[] decodeHeight = new int[1];
        /**
         * Decoder output buffer, reused for every frame; getSnapshotBuffer exposes it, so its
         * contents change with every decode.
         */
        byte[] videoFrameBuf = new byte[1382400];
        long fpsStartTime = 0L;
        long fpsElapsed = 0L;
        long frameCount = 0L;
        /**
         * Pacing anchors: the local clock and the device timestamp taken at the same frame; 0 in
         * either one means no anchor yet.
         */
        long baseLocalTime = 0L;
        long localNow = 0L;
        long baseDeviceTime = 0L;
        private float fps;

        @Override
        public void run() {
            super.run();
            // super.run() does nothing, because no Runnable is passed to this thread; the decoder
            // is created before the loop and destroyed after it.
            WF_VCodec.WFVC_Create(DeviceStreamHandler.this.videoDecoderHandle);
            System.out.println("----ThreadPlayVideo going...");
            this.videoDecodeLen[0x0] = 0x0;
            this.decodeWidth[0x0] = 0x0;
            this.decodeHeight[0x0] = 0x0;
            DeviceStreamHandler.this.videoFifo.removeAll();
            this.running = true;
            long[] timestamp = new long[1];
            while (this.running) {
                byte[] frame;
                if (DeviceStreamHandler.this.videoFifo.isEmpty()) {
                    try {
                        Thread.sleep(4L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // A backlog of 80 or more frames is dropped all at once, and decoding waits for
                // the next key frame, so playback catches up instead of lagging further.
                if (DeviceStreamHandler.this.videoFifo.size() >= 80) {
                    DeviceStreamHandler.this.videoFifo.removeAll();
                    this.waitKeyFrame = true;
                    continue;
                }
                frame = DeviceStreamHandler.this.videoFifo.poll(timestamp);
                if (frame == null) continue;
                decodeVideoFrame(frame, timestamp[0x0]);
            }
            WF_VCodec.WFVC_Destroy(DeviceStreamHandler.this.videoDecoderHandle);
            System.out.println("===ThreadPlayVideo exit.");
        }

        public byte[] getSnapshotBuffer() {
            return this.videoFrameBuf;
        }

        public boolean isRunning() {
            return this.running;
        }

        /**
         * Joins the loop so the decoder is destroyed, drains what remains, and zeroes the stored
         * size, so the next stream's first decoded frame triggers notifyVideoSize.
         */
        public void stopThread() {
            this.running = false;
            if (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            long[] timestamp = new long[1];
            while (!DeviceStreamHandler.this.videoFifo.isEmpty()) {
                DeviceStreamHandler.this.videoFifo.poll(timestamp);
            }
            DeviceStreamHandler.this.videoWidth = 0x0;
            DeviceStreamHandler.this.videoHeight = 0x0;
        }

        public float getFps() {
            return this.fps;
        }

        /**
         * Records the frame type for snapshot(), then chooses the path. MPEG-4 (0x0D) and 0x1C are
         * decoded, 0x08 is handled as MJPEG, and any other type is dropped.
         */
        private void decodeVideoFrame(byte[] buffer, long nTimeStamp) {
            this.videoHeader.setData(buffer);
            DeviceStreamHandler.this.videoFrameType = this.videoHeader.getType();
            boolean isJpegFrame = false;
            switch (this.videoHeader.getType()) {
                // The decoder is switched to MPEG-4 input once per handler; the flag is never
                // reset, so a later stream uses the same setting. Then it falls through to the
                // decode path.
                case 0x000D:
                    if (!DeviceStreamHandler.this.mpeg4PropertySet) {
                        DeviceStreamHandler.this.mpeg4PropertySet = true;
                        System.out.println("doPlayVideo, WFVC_SetProperty(.,mpeg4)");
                        WF_VCodec.WFVC_SetProperty(DeviceStreamHandler.this.videoDecoderHandle[0x0], "input_data_type", "mpeg4");
                    }
                    // falls through
                case 0x001C:
                    break;
                case 0x0008:
                    isJpegFrame = true;
                    break;
                default:
                    return;
            }
            int payloadLength = this.videoHeader.getPayloadLength();
            // Rejects headers that declare more payload than the buffer holds after the header,
            // before any copy uses that length.
            if (payloadLength < 0 || payloadLength > buffer.length - FrameHeader.SIZE) {
                return;
            }
            // The JPEG payload is moved over the header and sent to the callbacks as type 0x8; it
            // is also recorded and, on request, written as the snapshot file.
            if (isJpegFrame) {
                // MJPEG frames are passed on as they are, not decoded
                this.baseLocalTime = 1L;
                int length = this.videoHeader.getPayloadLength();
                System.arraycopy(buffer, FrameHeader.SIZE, buffer, 0x0, length);
                DeviceStreamHandler.this.notifyStreamData(0x8, buffer, length);
                // Width and height are taken from the first JPEG that BitmapFactory can decode;
                // after that the check is skipped until stopThread resets them.
                if ((DeviceStreamHandler.this.videoWidth == 0) || (DeviceStreamHandler.this.videoHeight == 0)) {
                    Bitmap bmDecoded = BitmapFactory.decodeByteArray(buffer, 0x0, length);
                    if (bmDecoded != null) {
                        DeviceStreamHandler.this.videoWidth = bmDecoded.getWidth();
                        DeviceStreamHandler.this.videoHeight = bmDecoded.getHeight();
                    }
                    System.out.println("MJpeg, m_nVideoWidth=" + DeviceStreamHandler.this.videoWidth + ", m_nVideoHeight=" + DeviceStreamHandler.this.videoHeight);
                }
                if (DeviceStreamHandler.this.recording) {
                    long timestamp = this.videoHeader.getTimestamp();
                    if (DeviceStreamHandler.this.recordHandle[0x0] > -0x1) {
                        WF_AVRecord.WFREC_PutVideoFrame(DeviceStreamHandler.this.recordHandle[0x0], buffer, length, timestamp, 0x1);
                    }
                }
                // A pending snapshot is served by writing the JPEG bytes unchanged to
                // snapshotPath; snapshotSize then holds the length, even if the write failed.
                if (DeviceStreamHandler.this.snapshotSize == 0x0) {
                    FileOutputStream wrt = null;
                    try {
                        wrt = new FileOutputStream(DeviceStreamHandler.this.snapshotPath);
                        wrt.write(buffer, 0x0, length);
                        wrt.flush();
                        wrt.close();
                        System.out.println("doPlayVideo ok, size=" + length + "," + DeviceStreamHandler.this.snapshotPath);
                    } catch (Exception ex) {
                        System.out.println("doPlayVideo, " + ex.getMessage());
                    } finally {
                        if (wrt != null) {
                            try {
                                wrt.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    DeviceStreamHandler.this.snapshotSize = length;
                }
                return;
            }
            // Once a key frame passes, waitKeyFrame stays false until the next queue flush.
            if (this.waitKeyFrame == true) {
                if (this.videoHeader.getFlags() != 0x0) {
                    return;
                }
            }
            this.waitKeyFrame = false;
            System.arraycopy(buffer, FrameHeader.SIZE, buffer, 0x0, this.videoHeader.getPayloadLength());
            // The capacity handed to the decoder equals videoFrameBuf's length; the decoder writes
            // the produced length back into the same cell.
            this.videoDecodeLen[0x0] = 1382400;
            long timeDecodeStart = System.currentTimeMillis();
            int decodeResult;
            // Decoding holds the handler's monitor and then calls notify(), which wakes any thread
            // waiting on that monitor.
            synchronized (DeviceStreamHandler.this) {
                decodeResult = WF_VCodec.WFVC_Decode(DeviceStreamHandler.this.videoDecoderHandle[0x0], buffer, this.videoHeader.getPayloadLength(), this.videoFrameBuf, this.videoDecodeLen, null, null, null, null, this.decodeWidth,
                        this.decodeHeight);
                DeviceStreamHandler.this.notify();
            }
            long nTimeRender = System.currentTimeMillis() - timeDecodeStart;
            // While waiting to record, each frame re-bases both timestamps on itself and clears
            // the offset; a key frame ends the wait, and that same frame is recorded just below
            // with a gap of 0.
            if (DeviceStreamHandler.this.recordPending) {
                if (this.videoHeader.getFlags() == 0x0) {
                    DeviceStreamHandler.this.recordPending = false;
                }
                DeviceStreamHandler.lastTimestamp = this.videoHeader.getTimestamp();
                DeviceStreamHandler.prevTimestamp = DeviceStreamHandler.lastTimestamp;
                DeviceStreamHandler.timeOffset = 0x0;
            }
            // Key frames are the ones with flags 0. A gap above 100 ms between recorded frames is
            // shortened to 30 ms in the file: with prev 2000, last 2500 and offset 0, the offset
            // becomes 470 and the frame is written at 2030.
            if ((DeviceStreamHandler.this.recordPending == false) && (DeviceStreamHandler.this.recording)) {
                int bKey = 0x0;
                if (this.videoHeader.getFlags() == 0x0) {
                    bKey = 0x1;
                }
                DeviceStreamHandler.lastTimestamp = this.videoHeader.getTimestamp();
                long nTimeDiff = DeviceStreamHandler.lastTimestamp - DeviceStreamHandler.prevTimestamp;
                if (nTimeDiff > 0x64) {
                    DeviceStreamHandler.timeOffset += (nTimeDiff - 0x1E);
                }
                WF_AVRecord.WFREC_PutVideoFrame(DeviceStreamHandler.this.recordHandle[0x0], buffer, this.videoHeader.getPayloadLength(), DeviceStreamHandler.lastTimestamp - DeviceStreamHandler.timeOffset, bKey);
                DeviceStreamHandler.prevTimestamp = DeviceStreamHandler.lastTimestamp;
            }
            // A failed decode still reaches the recorder above, but is not drawn, resized,
            // captured or paced.
            if (decodeResult < 0) {
                return;
            }
            // Listeners hear of size changes only from frames that decode successfully, including
            // the first one after stopThread zeroes the size.
            if (this.decodeWidth[0x0] != DeviceStreamHandler.this.videoWidth || this.decodeHeight[0x0] != DeviceStreamHandler.this.videoHeight) {
                DeviceStreamHandler.this.videoWidth = this.decodeWidth[0x0];
                DeviceStreamHandler.this.videoHeight = this.decodeHeight[0x0];
                DeviceStreamHandler.this.notifyVideoSize(DeviceStreamHandler.this.videoWidth, DeviceStreamHandler.this.videoHeight);
                System.out.println("w=" + DeviceStreamHandler.this.videoWidth + "xh=" + DeviceStreamHandler.this.videoHeight);
            }
            // A pending snapshot request copies the raw decoder output; SnapshotThread then sees a
            // size above 1 and encodes it.
            if (DeviceStreamHandler.this.snapshotSize == 0x0) {
                System.arraycopy(this.videoFrameBuf, 0x0, DeviceStreamHandler.this.snapshotBuffer, 0x0, this.videoDecodeLen[0x0]);
                DeviceStreamHandler.this.snapshotSize = this.videoDecodeLen[0x0];
            }
            long curDeviceTimeStamp = this.videoHeader.getTimestamp();
            this.localNow = System.currentTimeMillis();
            // The first decoded frame, or any frame after an anchor is cleared, becomes the new
            // pacing anchor.
            if ((this.baseDeviceTime == 0) || (this.baseLocalTime == 0)) {
                this.baseDeviceTime = curDeviceTimeStamp;
                this.baseLocalTime = this.localNow;
            }
            // If either clock runs backward past its anchor, for example when the device
            // timestamps restart, both anchors are reset to the current frame.
            if ((this.localNow < this.baseLocalTime) || (curDeviceTimeStamp < this.baseDeviceTime)) {
                this.baseDeviceTime = curDeviceTimeStamp;
                this.baseLocalTime = this.localNow;
            }
            // This is how far the device clock is ahead of the local clock since the anchor. For
            // example, device 1000 to 1100 while local 5000 to 5060 gives 100 - 60 = 40; with a 10
            // ms decode the thread then sleeps 30 ms.
            long nDiffTimeStamp = (curDeviceTimeStamp - this.baseDeviceTime) - (this.localNow - this.baseLocalTime);
            if (DeviceStreamHandler.this.videoFifo.size() > 5) {
                System.out.println("nTimeDecode=" + nTimeRender + ",devDiff=" + (curDeviceTimeStamp - this.baseDeviceTime) + ",localDif=" + (this.localNow - this.baseLocalTime) + ", nDiffTimeStamp=" + nDiffTimeStamp + ", nCurDevTimeStamp=" + curDeviceTimeStamp + ",num=" + DeviceStreamHandler.this.videoFifo.size());
            }
            long timeToSleep = nDiffTimeStamp - nTimeRender;
            // Only waits of 3 to 49 ms are slept; smaller or negative ones, and large jumps, are
            // shown at once so that pacing never stalls the stream.
            if ((timeToSleep > 0x2) && (timeToSleep < 0x32)) {
                try {
                    Thread.sleep(timeToSleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Drawing holds renderLock; the frame is drawn only when a renderer was passed to
            // createConnection.
            synchronized (DeviceStreamHandler.this.renderLock) {
                if (DeviceStreamHandler.this.renderer != null) {
                    DeviceStreamHandler.this.renderer.drawFrame(this.videoFrameBuf, DeviceStreamHandler.this.videoWidth, DeviceStreamHandler.this.videoHeight);
                }
            }
            // Recomputed about every 2000 ms as frames times 1000 divided by elapsed ms: 50 frames
            // in 2000 ms gives 25.00. The first window starts from 0, so its elapsed time is the
            // whole wall-clock value and the first rate reads near zero.
            this.frameCount++;
            this.fpsElapsed = (System.currentTimeMillis() - this.fpsStartTime);
            if (this.fpsElapsed >= 0x7D0) {
                this.fps = this.frameCount * 1000.0F / this.fpsElapsed;
                String fpsText = String.format("fps=%.2f fifoVideo.getNum=%d", new Object[]{Float.valueOf(this.fps), DeviceStreamHandler.this.videoFifo.size()});
                System.out.println(fpsText);
                this.fpsStartTime = System.currentTimeMillis();
                this.frameCount = 0L;
            }
        }
    }

    /**
     * Waits for the video thread to capture a decoded frame into snapshotBuffer, then encodes it
     * as JPEG and writes it to the path it was given.
     */
    class SnapshotThread
            extends Thread {
        String path = null;

        public SnapshotThread(String strPath) {
            this.path = strPath;
        }

        // Reorders the planar U and V quarters behind the Y plane into interleaved VU pairs
        private void convertYuvLayout(byte[] nv12, int width, int height) {
            // Works in place on the bytes after the Y plane. For a 4x2 frame, frameSize is 8 and
            // quarterSize 2: U sits at 8 and 9 and V at 10 and 11, and afterwards bytes 8 to 11
            // hold V0, U0, V1, U1.
            int frameSize = width * height;
            byte[] yValues = new byte[frameSize];
            int quarterSize = frameSize / 0x4;
            byte[] uValues = new byte[quarterSize];
            byte[] vValues = new byte[quarterSize];
            System.arraycopy(nv12, frameSize, uValues, 0x0, quarterSize);
            System.arraycopy(nv12, frameSize + quarterSize, vValues, 0x0, quarterSize);
            for (int i = 0x0; i < quarterSize; i++) {
                int targetOffset = frameSize + i * 0x2;
                nv12[targetOffset] = vValues[i];
                nv12[targetOffset + 0x1] = uValues[i];
            }
        }

        @Override
        public void run() {
            System.out.println("ThreadSnapshot is going...");
            super.run();
            while (true) {
                // Polls every 200 ms until a frame has been captured; if the video thread goes
                // away first, it gives up without writing.
                if (DeviceStreamHandler.this.snapshotSize > 0x1) {
                    byte[] nv21Buffer = DeviceStreamHandler.this.snapshotBuffer;
                    int width = DeviceStreamHandler.this.videoWidth;
                    int height = DeviceStreamHandler.this.videoHeight;
                    // The conversion rewrites the shared snapshotBuffer itself, using the current
                    // video size, so the buffer is no longer in the decoder's layout afterwards.
                    convertYuvLayout(nv21Buffer, width, height);
                    // Format 0x11 is ImageFormat.NV21, matching the interleaved VU order just
                    // produced; the whole frame is compressed at quality 75.
                    YuvImage image = new YuvImage(nv21Buffer, 0x11, width, height, null);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    boolean bToJpg = image.compressToJpeg(new Rect(0, 0, width, height), 0x4B, stream);
                    System.out.println("API_Snapshot, bToJpg=" + bToJpg);
                    if (bToJpg) {
                        FileOutputStream w = null;
                        try {
                            w = new FileOutputStream(this.path);
                            w.write(stream.toByteArray());
                            w.flush();
                            w.close();
                            System.out.println("API_Snapshot(.): OK");
                        } catch (Exception ex) {
                            System.out.println("API_Snapshot(.): " + ex.getMessage());
                            if (w != null) {
                                try {
                                    w.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } finally {
                            if (w != null) {
                                try {
                                    w.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The thread makes a single attempt and exits whether or not the JPEG was
                    // written; a new snapshot() call is needed for another.
                    return;
                }
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A null videoThread means disconnect has run, so waiting longer could never
                // produce a frame.
                if (DeviceStreamHandler.this.videoThread == null) {
                    return;
                }
            }
        }
    }
}
