/*
 * Hosts a GLSurfaceView and turns finger drags into view angles for a PanoramaRenderer.
 * setGLDrawable or setGLBitmap must run before any touch arrives: each selects OpenGL ES 2, builds
 * a renderer from a resource or a bitmap, and attaches it. Touch handling then writes the
 * renderer's public yaw and pitch, which its draw thread reads on each frame.
 */
package com.branerex.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

public class GLPanorama extends RelativeLayout {

	private GLSurfaceView mGlSurfaceView;
	private Context mContext;
	private PanoramaRenderer renderer;

	private float lastTouchY;
	private float lastTouchX;
	private float lastRotation = 0;
	
	public GLPanorama(Context context) {
		super(context);
		mContext = context;

		initView();
	}

	public GLPanorama(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;

		initView();
	}

	public GLPanorama(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		mContext = context;

		initView();
	}

	private void initView() {
		mGlSurfaceView = new GLSurfaceView(mContext);
		addView(mGlSurfaceView);
	}

	int touchCount = 0;

	/**
	 * Returning true for every event keeps this view receiving the move events that follow a
	 * press.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		float x = event.getX();

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = y - lastTouchY;
			float dx = x - lastTouchX;

			// Each pixel of drag turns the view 0.3 degrees, so a 100 px swipe to the right adds
			// 30 to yaw. Pitch is then held within -50..50.
			renderer.yaw = renderer.yaw + dx * 0.3f;
			
			renderer.pitch = renderer.pitch + dy * 0.3f;
			if(renderer.pitch < -50f){
				renderer.pitch = -50f;
			}else if(renderer.pitch > 50f){
				renderer.pitch = 50f;
			}
			
			startRotationAnimation();
		}

		// These are stored on every action, including the press, so the first move is measured
		// from where the finger went down.
		lastTouchY = y;
		lastTouchX = x;

		return true;
	}

	public void setGLDrawable(int id) {
		mGlSurfaceView.setEGLContextClientVersion(2);
		renderer = new PanoramaRenderer(mContext, id);
		mGlSurfaceView.setRenderer(renderer);
	}
	
	public void setGLBitmap(Bitmap bitmap) {
		mGlSurfaceView.setEGLContextClientVersion(2);
		renderer = new PanoramaRenderer(mContext, bitmap);
		mGlSurfaceView.setRenderer(renderer);
	}
	
	private void startRotationAnimation(){
		RotateAnimation rotateBall = new RotateAnimation(lastRotation, -renderer.yaw,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateBall.setDuration(200);
		lastRotation = -renderer.yaw;
	}

}
