/*
 * Keeps one TCP connection to NetConfig.HOST on port 7878 and exchanges UTF-8 JSON objects over
 * it. init connects on a background thread, starts a reader and a writer thread, and queues a
 * message with msg_id 257. The reader splits incoming text into JSON objects, posts each one on
 * the default EventBus, and keeps the param of the 257 reply as the token. The public send methods
 * build requests stamped with that token and put their bytes on sendQueue, which the writer drains
 * in order. close writes a 258 message directly, stops both threads, then closes the streams and
 * the socket.
 */
package com.tordezo.apublic.bus;

import android.os.SystemClock;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.utils.NetConfig;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class SocketClient {
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile SocketClient instance;

    private Socket socket;

    private final int port = 7878;

    private InputStream inputStream;

    private OutputStream outputStream;

    /**
     * The receive buffer is used only by the reader thread, so a single read decodes at most 2048
     * bytes.
     */
    private byte[] buffer = new byte[2048];

    private WriteThread writeThread;

    private ReadThread readThread;

    /**
     * Holds encoded outgoing messages. Producers offer without blocking, and the writer takes them
     * one at a time in FIFO order.
     */
    private LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<byte[]>();

    /**
     * The token is 0 until the 257 reply arrives, so any request built before then carries 0.
     */
    private int token;

    class ReadThread extends Thread {
        private boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    // The read blocks until bytes arrive. -1 means the peer closed its side, and
                    // the loop then waits a second and reads again while running stays true.
                    int length = inputStream.read(buffer);
                    if (length == -1) {
                        SystemClock.sleep(1000);
                        continue;
                    }
                    // Decodes only the bytes filled by this read, not leftovers in the buffer from
                    // an earlier, longer read.
                    String s = new String(buffer, 0, length, "UTF-8");
                    parseBuffer(s);
                    JSONObject result = (JSONObject) JSONObject.parse(s);
                } catch (Exception e) {
                    // Any exception, including a parse failure, is printed, and the loop continues
                    // with the next read.
                    e.printStackTrace();
                }
            }
        }

        // Splits concatenated JSON objects by counting braces and dispatches each one
        private void parseBuffer(String bufferStr) {

            int openBraces = 0;
            int closeBraces = 0;
            for (int i = 0; i < bufferStr.length(); i++) {
                if (bufferStr.charAt(i) == '{') {
                    openBraces++;
                }
                if (bufferStr.charAt(i) == '}') {
                    closeBraces++;
                }
                // The first index where the counts match ends an object. For example, in
                // {"a":{}}{"b":1} the counts first match at index 7, so the first 8 characters are
                // dispatched and the rest is parsed again. If the text does not start with '{',
                // both counts are zero at index 0 and that single character is parsed alone. An
                // object whose braces never balance within this text is not dispatched.
                if (openBraces == closeBraces) {
                    JSONObject result = (JSONObject) JSONObject.parse(bufferStr.substring(0, i + 1));
                    if (result != null) {
                        dispatch(result);
                    }
                    // Recurses only when characters follow the closing brace. The break then ends
                    // this level, so each object is handled once.
                    if (i < bufferStr.length() - 1) {
                        parseBuffer(bufferStr.substring(i + 1));
                    }
                    break;
                }
            }
        }

        private void dispatch(JSONObject result) {
            // Subscribers get the object before the msg_id check. A missing or non-integer msg_id
            // then throws, and the exception reaches the read loop's catch, so later objects in
            // the same read are skipped.
            EventBus.getDefault().post(result);
            int id = (int) result.get("msg_id");
            // The reply to message 257 carries the session token
            if (id == 257) {
                token = (int) result.get("param");
            }
        }

        public void stopReading() {
            // Clearing running ends the loop after the current pass. A blocked stream read is
            // ended when close closes the input stream.
            running = false;
            interrupt();
        }
    }

    class WriteThread extends Thread {
        private boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    // take blocks until a message is queued. The interrupt from stopWriting makes
                    // it throw, and the loop then sees running as false.
                    byte[] bytes = sendQueue.take();
                    // Locking on the queue keeps this write and the direct write in stopWriting
                    // from interleaving their bytes.
                    synchronized (sendQueue) {
                        outputStream.write(bytes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopWriting() {
            running = false;
            // The 258 message skips the queue and is written straight to the stream, so it goes
            // out before close shuts the stream.
            JSONObject object = new JSONObject();
            object.put("token", token);
            object.put("msg_id", 258);
            try {
                byte[] bytes = String.valueOf(object).getBytes("UTF-8");
                synchronized (sendQueue) {
                    outputStream.write(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            interrupt();
        }
    }

    private SocketClient() {
    }

    public void init() {

        // Drops messages left over from an earlier session before the new connection starts.
        sendQueue.clear();
        // Android forbids network I/O on the main thread, so setup runs on its own thread, and
        // init returns before the socket is connected.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    socket = new Socket();
                    // Times out after 3000 ms. On failure the exception is printed and no reader
                    // or writer is started.
                    socket.connect(new InetSocketAddress(NetConfig.HOST, port), 3000);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    writeThread = new WriteThread();
                    readThread = new ReadThread();
                    // Both threads exist before the 257 request is queued, so the writer picks it
                    // up as soon as it is offered.
                    readThread.start();
                    writeThread.start();
                    JSONObject object = new JSONObject();
                    object.put("msg_id", 257);
                    byte[] bytes = String.valueOf(object).getBytes("UTF-8");
                    sendQueue.offer(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static SocketClient getInstance() {
        if (instance == null) {
            synchronized (SocketClient.class) {
                if (instance == null) {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    public void send(JSONObject object) {
        // Uses the same monitor as getInstance. Offers on this unbounded queue never block.
        synchronized (SocketClient.class) {
            try {
                byte[] bytes = String.valueOf(object).getBytes("UTF-8");
                sendQueue.offer(bytes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {

        try {
            // Order matters: stopWriting still needs the open output stream to send 258, so the
            // streams and socket are closed only after both threads are told to stop.
            if (writeThread != null) {
                writeThread.stopWriting();
            }
            if (readThread != null) {
                readThread.stopReading();
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            // One catch wraps every step, so an exception from an earlier close skips the steps
            // after it.
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The four arguments go into a 777 request along with the current token, unchecked.
     */
    public void sendRecordQuery(long timestamp, int limitCount, int order, int type) {
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("msg_id", 777);
        object.put("timestamp", timestamp);
        object.put("order", order);
        object.put("type", type);
        object.put("limitCount", limitCount);
        send(object);
    }

    /**
     * The list becomes a JSON array stored under the key named by dirName, so the caller chooses
     * the field name.
     */
    public void sendList(List<String> list, String dirName) {
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("msg_id", 784);
        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(list);

        object.put(dirName, jsonArray);
        send(object);

    }

    public void sendQuery(long timestamp, int limitCount, int order) {
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("msg_id", 776);
        object.put("timestamp", timestamp);
        object.put("order", order);
        object.put("limitCount", limitCount);
        send(object);
    }

    /**
     * Uses msg_id 776, the same as sendQuery, but carries only the token and dir.
     */
    public void sendDirection(String dir) {
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("msg_id", 776);
        object.put("dir", dir);
        send(object);
    }

}
