/*
 * Background loop that follows a user-chosen region across video frames with a TLD tracker fed the
 * luminance of each half-size frame. startTracking stores a rectangle in preview coordinates and
 * sets state 1; on the next frame the loop builds a new tracker from that rectangle and switches
 * to state 2, after which every frame is processed. Each result is drawn on the RectView, the
 * label is placed beside it, and a byte-encoded centre and size go to trackingOutput. Between
 * frames the loop waits on frameQueue's monitor, and stopTracking ends it.
 */
package com.tordezo.idol2.vision;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.FrameLayout;
import android.widget.TextView;

import boofcv.abst.tracker.ConfigTld;
import boofcv.abst.tracker.TrackerObjectQuad;
import boofcv.factory.tracker.FactoryTrackerObjectQuad;
import boofcv.struct.image.GrayU8;

import com.tordezo.apublic.ui.view.RectView;
import com.tordezo.apublic.utils.LayoutConfig;
import com.tordezo.idol2.control.RemoteController;
import com.libyuv.util.YuvUtil;
import com.zennora.DeviceStreamHandler;

import georegression.struct.shapes.Quadrilateral_F64;

public class TrackingThread extends Thread {

    public static boolean running;

    /**
     * 0 only redraws the current overlay, 1 means a tracker must be built from initRect, and 2
     * means the tracker is processing frames.
     */
    private int trackState;

    private Activity mActivity;

    private int mVideoWidth;
    private int mVideoHeight;

    private RemoteController trackingOutput;

    private Rect initRect;
    Quadrilateral_F64 targetQuad;

    private int previewWidth;
    private int previewHeight;

    private float scaleX;
    private float scaleY;

    LayoutConfig trackResult;

    private TrackerObjectQuad<GrayU8> tracker;
    /**
     * Sized to the half-size frame; it is given smallFrame, whose first width x height bytes are
     * the Y plane.
     */
    GrayU8 grayImage;

    private RectView mRectView;
    private DeviceStreamHandler frameQueue;

    private TextView label;

    /**
     * Frames are read from frameQueue at twice videoWidth x videoHeight and halved; scaleX/scaleY
     * map frame pixels to the preview (the RectView, previewWidth x previewHeight), the box is drawn
     * on rectView with label beside it, and its centre and size go to trackingOutput.
     */
    public TrackingThread(Activity activity, RectView rectView, TextView label, DeviceStreamHandler frameQueue,
                          RemoteController trackingOutput, int videoWidth, int videoHeight,
                          int previewWidth, int previewHeight, float scaleX, float scaleY) {
        mActivity = activity;
        mRectView = rectView;
        this.label = label;
        this.frameQueue = frameQueue;
        this.trackingOutput = trackingOutput;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        trackResult = new LayoutConfig();
        grayImage = new GrayU8(videoWidth, videoHeight);
        targetQuad = new Quadrilateral_F64();
    }

    @Override
    public void run() {
        // Gesture detection sets this flag true; tracking sets it false.
        mRectView.selectMode = false;
        running = true;

        int frameSize = mVideoWidth * mVideoHeight;
        int totalSize = frameSize * 3 / 2;
        byte[] smallFrame = new byte[totalSize];

        while (running) {

            DeviceStreamHandler.VideoPlayThread videoPlayThread = frameQueue.getVideoThread();
            if (videoPlayThread == null) {
                // Returning here skips the final UI update at the end of run.
                return;
            }
            byte[] bfr = videoPlayThread.getSnapshotBuffer();

            synchronized (frameQueue) {
                // The source is read at twice the stored width and height and scaled down to
                // smallFrame while holding frameQueue's monitor.
                YuvUtil.scaleYUV(bfr, mVideoWidth * 2, mVideoHeight * 2, smallFrame, mVideoWidth, mVideoHeight, 0);
            }

            if (trackState == 1) {
                // Each startTracking call leads to a new tracker here, replacing any earlier one.
                if (initRect != null) {
                    grayImage.setData(smallFrame);

                    ConfigTld configTld = new ConfigTld(false);

                    tracker = FactoryTrackerObjectQuad.tld(configTld, GrayU8.class);

                    // Dividing by the scales maps the preview rectangle back to frame pixels; with
                    // scaleX 2, a left edge of 300 becomes 150.
                    RectF rectF = new RectF(initRect.left / scaleX, initRect.top / scaleY, initRect.right / scaleX, initRect.bottom / scaleY);

                    // Corners run clockwise from top-left, so a and c are opposite corners, which
                    // is what the success branch reads.
                    targetQuad.a.set(rectF.left, rectF.top);
                    targetQuad.b.set(rectF.right, rectF.top);
                    targetQuad.c.set(rectF.right, rectF.bottom);
                    targetQuad.d.set(rectF.left, rectF.bottom);

                    tracker.initialize(grayImage, targetQuad);
                    trackState = 2;
                    // Clearing initRect means initialisation runs once per startTracking call.
                    initRect = null;
                }
            }
            else if (trackState == 2) {
                if (tracker != null) {
                    grayImage.setData(smallFrame);

                    boolean success = tracker.process(grayImage, targetQuad);
                    if (success) {
                        // Corners a and c are scaled back to preview coordinates for drawing.
                        int rectL = (int) (targetQuad.a.x * scaleX);
                        int rectT = (int) (targetQuad.a.y * scaleY);
                        int rectR = (int) (targetQuad.c.x * scaleX);
                        int rectB = (int) (targetQuad.c.y * scaleY);

                        trackResult.columns = 1;
                        trackResult.bounds.set(rectL, rectT, rectR, rectB);
                        // Each value is the box's centre or size as a fraction of the preview
                        // times 256, narrowed to a byte; a centerX of 240 in a 960-wide preview
                        // gives 64, while results of 128 to 255 wrap to negative byte values.
                        byte x1 = (byte) (trackResult.bounds.centerX() * 256 / previewWidth);
                        byte y1 = (byte) (trackResult.bounds.centerY() * 256 / previewHeight);
                        byte w = (byte) (trackResult.bounds.width() * 256 / previewWidth);
                        byte h = (byte) (trackResult.bounds.height() * 256 / previewHeight);
                        trackingOutput.setEffects(x1, y1, w, h);
                    }
                    else {
                        // When the target is lost the overlay is cleared and fixed values, -128
                        // for position and 0 for size, are sent.
                        trackResult.columns = 0;
                        trackResult.bounds.setEmpty();
                        byte x1 = -128;
                        byte y1 = -128;
                        byte w = 0;
                        byte h = 0;
                        trackingOutput.setEffects(x1, y1, w, h);
                    }
                }
            }

            // Posted on every pass, including state 0, where trackResult is unchanged.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRectView.setRect(trackResult);

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) label.getLayoutParams();
                    // Places the label 20 px to the right of the box, vertically centred on it;
                    // the cast requires the label's parent to be a FrameLayout.
                    layoutParams.setMargins(trackResult.bounds.right + 20, trackResult.bounds.centerY() - label.getHeight() / 2, 0, 0);
                    label.setLayoutParams(layoutParams);
                }
            });

            synchronized (frameQueue) {
                try {
                    // Blocks until frameQueue is notified, so one frame is handled per
                    // notification; stopTracking's notify lets the loop exit.
                    frameQueue.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike GestureDetectThread, the bounds are left as they are when columns is set
                // to 3.
                trackResult.columns = 3;
                mRectView.setRect(trackResult);
            }
        });
    }

    public void stopTracking() {
        // Clearing the flag before notifying makes the woken loop exit at its condition check.
        running = false;
        synchronized (frameQueue) {
            frameQueue.notify();
        }
    }


    public void startTracking(Rect rect) {
        // A copy is kept so later changes to the caller's Rect do not affect initialisation.
        initRect = new Rect(rect);
        trackState = 1;
    }


}
