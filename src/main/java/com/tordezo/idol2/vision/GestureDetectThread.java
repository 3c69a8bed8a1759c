/*
 * Background loop that reads each frame from the device stream, halves its size, rearranges the
 * chroma from separate U and V planes into interleaved VU pairs, and runs a gesture detector on
 * the result. The first detected gesture's box is scaled to display coordinates and posted to the
 * RectView on the UI thread, while counters record gestures of type 1 and of types 3 or 4. About
 * once a second, a counter above 10 fires one listener callback and sets actionTriggered.
 * configure must be called before the thread starts; between frames the loop waits on frameQueue's
 * monitor, and stopDetection ends it.
 */
package com.tordezo.idol2.vision;

import android.app.Activity;

import com.tordezo.apublic.ui.view.RectView;
import com.tordezo.apublic.utils.LayoutConfig;
import com.libyuv.util.YuvUtil;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.zennora.DeviceStreamHandler;

import java.util.ArrayList;
import java.util.List;

public class GestureDetectThread extends Thread {
    /**
     * Static, so every instance reads the same flag; stopDetection clears it.
     */
    public static boolean running;

    private final DeviceStreamHandler frameQueue;
    private final Activity mActivity;
    private final RectView mRectView;
    private ZHThinkjoyGesture gestureDetector;
    LayoutConfig trackResult = new LayoutConfig();

    private long lastTriggerTime;
    List<GestureInfo> gestures = new ArrayList<>();
    /**
     * Static and set only here; while true, the once-a-second check below is skipped, so no
     * further callback fires and the counters are not reset.
     */
    public static boolean actionTriggered;
    private int mVideoWidth;
    private int mVideoHeight;
    private float scaleX;
    private float scaleY;
    private GestureListener listener;
    public int gestureThreeFourCount;
    public int gestureOneCount;

    public GestureDetectThread(Activity activity, RectView rectView, DeviceStreamHandler frameQueue) {
        mActivity = activity;
        mRectView = rectView;
        this.frameQueue = frameQueue;
    }

    public void configure(int width, int height, float displayScaleX, float displayScaleY, GestureListener listener) {
        mVideoWidth = width;
        mVideoHeight = height;
        scaleX = displayScaleX;
        scaleY = displayScaleY;
        this.listener = listener;
    }

    @Override
    public void run() {
        mRectView.selectMode = true;
        running = true;

        // The detector is obtained and initialised once per thread object.
        if (gestureDetector == null) {
            gestureDetector = ZHThinkjoyGesture.getInstance();
            gestureDetector.init();
        }

        // Buffers are sized for a YUV 4:2:0 frame; for 640x360, frameSize is 230400, totalSize
        // 345600 and each chroma plane uvSize 57600.
        int frameSize = mVideoWidth * mVideoHeight;
        int totalSize = frameSize * 3 / 2;
        byte[] smallFrame = new byte[totalSize];
        byte[] gestureFrame = new byte[totalSize];

        // UV
        int uvSize = frameSize / 4;
        byte[] uAvr = new byte[uvSize];
        byte[] vAvr = new byte[uvSize];

        while (running) {
            gestures.clear();

            DeviceStreamHandler.VideoPlayThread videoPlayThread = frameQueue.getVideoThread();
            if (videoPlayThread == null) {
                // Returning here skips the final UI reset at the end of run.
                return;
            }
            byte[] bfr = videoPlayThread.getSnapshotBuffer();

            // The snapshot is scaled while holding frameQueue's monitor, the same lock used for
            // waiting; the source is taken as twice the configured width and height, so the output
            // is half size.
            synchronized (frameQueue) {
                YuvUtil.scaleYUV(bfr, mVideoWidth * 2, mVideoHeight * 2, smallFrame, mVideoWidth, mVideoHeight, 0);
            }

            // The Y plane is copied unchanged.
            System.arraycopy(smallFrame, 0, gestureFrame, 0, frameSize);
            // YYYYYYYYYYUUUUUUUUVVVVVVVV=>YYYYYYYYYYVUVUVUVU
            System.arraycopy(smallFrame, frameSize, uAvr, 0, uvSize);
            System.arraycopy(smallFrame, frameSize + uvSize, vAvr, 0, uvSize);

            // Interleaves chroma as VU pairs: for k = 0, gestureFrame[frameSize] gets V0 and
            // gestureFrame[frameSize + 1] gets U0.
            for (int k = 0; k < uvSize; k++) {

                gestureFrame[frameSize + 2 * k] = vAvr[k];

                gestureFrame[frameSize + 2 * k + 1] = uAvr[k];
            }

            gestureDetector.gestureDetect(gestureFrame, 1, mVideoWidth, mVideoHeight, gestures);

            if (gestures.size() > 0) {
                GestureInfo gesture = gestures.get(0);
                trackResult.columns = 1;
                // Corners 0 and 1 of the detected rectangle become left, top, right and bottom
                // after scaling by scaleX and scaleY into display coordinates.
                trackResult.bounds.set(
                        (int) (gesture.gestureRectangle[0].x * scaleX),
                        (int) (gesture.gestureRectangle[0].y * scaleY),
                        (int) (gesture.gestureRectangle[1].x * scaleX),
                        (int) (gesture.gestureRectangle[1].y * scaleY));

                mRectView.mode = gesture.type;
                // Types other than 1, 3 and 4 are drawn but not counted.
                switch (gesture.type) {
                    case 1:
                        gestureOneCount++;
                        break;
                    case 3:
                    case 4:
                        gestureThreeFourCount++;
                        break;
                }
            }
            else {
                // With no gesture, columns 0 and an empty box clear the overlay.
                trackResult.columns = 0;
                trackResult.bounds.setEmpty();
            }

            // Fire a callback once a gesture was seen more than 10 times within a second
            if (System.currentTimeMillis() - lastTriggerTime > 1000 && !actionTriggered) {
                // Types 3 and 4 are checked first, so when both counters pass 10 (say 12 and 15)
                // only onGestureThreeFourDetected fires; both counters reset at every window
                // whether or not a callback fired.
                lastTriggerTime = System.currentTimeMillis();
                if (gestureThreeFourCount > 10) {
                    actionTriggered = true;
                    listener.onGestureThreeFourDetected();
                }
                else if (gestureOneCount > 10) {
                    actionTriggered = true;
                    listener.onGestureOneDetected();
                }

                gestureThreeFourCount = 0;
                gestureOneCount = 0;
            }


            // The same trackResult object is handed to the UI thread each frame while this loop
            // keeps changing it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRectView.setRect(trackResult);
                }
            });

            synchronized (frameQueue) {
                try {
                    // Blocks until frameQueue is notified, so the loop runs once per notification;
                    // stopDetection's notify wakes it to exit.
                    frameQueue.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // After the loop ends, columns 3 and an empty box are posted to the RectView.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                trackResult.columns = 3;
                trackResult.bounds.setEmpty();
                mRectView.setRect(trackResult);
            }
        });
    }


    public void stopDetection() {
        // The flag is cleared before notifying so the woken loop fails its condition and leaves.
        running = false;
        synchronized (frameQueue) {
            frameQueue.notify();
        }

    }

    public interface GestureListener {
        void onGestureThreeFourDetected();

        void onGestureOneDetected();
    }
}
