/*
 * On-screen joystick that reports a normalized two-axis position, driven either by touch or by
 * orientation-sensor readings. In touch mode, a press puts the ring centre where the finger lands,
 * and later moves keep the handle inside the ring. In sensor mode, setSensor fixes the centre and
 * setSensorEvent turns tilt into a handle position. Both modes write the shared touchX/touchY and
 * then call clampToRing and dispatchPosition. Releasing, cancelling or leaving sensor mode reports
 * the centre value 0.5, 0.5.
 */
package com.tordezo.idol2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.utils.FeedbackUtil;
import com.tordezo.idol2.R;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 这个就是控制相机移动的view了
 * @特殊说明 支持陀螺仪模式和普通的模式
 */

public class RockerHideView extends View {
    private PositionListener listener;

    //rockerBg的背景
    public Bitmap bgBitmap;
    //点击的时候出现的小三角形
    public Bitmap triangleBitmap;
    public Bitmap triangleBlueBitmap;
    //未触摸时显示在中间的手柄
    public Bitmap handleBitmap;
    //移动位置展示的位置
    public Bitmap mimoHandleBitmap;
    //外部移动的时候，移动的幅度
    private final int fixedRadius = 100;
    //rocker的绘制的半径
    private final int rockerRadius;
    //移动的位置
    private float touchX, touchY;
    /**
     * centerPoint is the ring centre; originPoint is the top-left corner of the ring's bounds,
     * from which dispatchPosition measures the lower half of each axis.
     */
    private PointF centerPoint;
    private PointF originPoint;
    //中间的圆的半径
    private final int handleRadius;
    private int centerOffsetY;
    //死区
    private int deadZone;
    private int moveRange;

    public RockerHideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //初始化中心点
        bgBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        centerPoint = new PointF(0, 0);
        originPoint = new PointF(0, 0);
        triangleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rocker_triangle);
        triangleBlueBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rocker_triangle_blue);
        handleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.handle);
        mimoHandleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mimo_rocker_handle);

        rockerRadius = context.getResources().getDimensionPixelSize(R.dimen.dp_100);
        handleRadius = context.getResources().getDimensionPixelSize(R.dimen.dp_18);
        centerOffsetY = rockerRadius / 3;
        deadZone = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
        // Travel beyond the dead zone on one side, doubled so each side covers half of 0..1. With
        // rockerRadius 100, handleRadius 18 and deadZone 10 px this is 144.
        moveRange = (rockerRadius - handleRadius - deadZone) * 2;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private Rect rect = new Rect(0, 0, 0, 0);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At rest only the handle is drawn, at the view's middle shifted down by centerOffsetY,
        // the same spot setSensor uses as its centre.
        if (centered) {
            rect.set(getWidth() / 2 - handleRadius, getHeight() / 2 - handleRadius + centerOffsetY, getWidth() / 2 + handleRadius, getHeight() / 2 + handleRadius + centerOffsetY);
            canvas.drawBitmap(handleBitmap, null, rect, null);
        } else {
            rect.set((int) (centerPoint.x - rockerRadius), (int) (centerPoint.y - rockerRadius), (int) (centerPoint.x + rockerRadius), (int) (centerPoint.y + rockerRadius));
            canvas.drawBitmap(bgBitmap, null, rect, null);
            double angle = angleBetween(centerPoint.x, centerPoint.y, touchX, touchY);
            double a = Math.toDegrees(angle);
            if (a < 0) {
                a += 360;
            }
            // realA is the angle's distance to the nearest horizontal or vertical axis, from 0 to
            // 45. Under 8 degrees the blue triangle is drawn: 95 degrees gives 5 and blue, while
            // 120 gives 30 and the plain one.
            double realA = a % 90;
            if (realA > 45) {
                realA = 90 - realA;
            }
            Bitmap needDrawnTriangle = realA < 8 ?
                    triangleBlueBitmap : triangleBitmap;
            canvas.save();
            // The triangle's rectangle lies straight above the centre, at -90 degrees, so rotating
            // by a + 90 turns it toward the touch. A touch straight above gives a = 270 and a
            // full-turn rotation.
            canvas.rotate((float) a + 90, centerPoint.x, centerPoint.y);
            rect.set((int) (centerPoint.x - (rockerRadius / 2)), (int) (centerPoint.y - rockerRadius - handleRadius),
                    (int) (centerPoint.x + (rockerRadius / 2)), (int) (centerPoint.y - rockerRadius + deadZone));
            canvas.drawBitmap(needDrawnTriangle, null, rect, null);
            canvas.restore();
            rect.set((int) (touchX - handleRadius), (int) (touchY - handleRadius),
                    (int) (touchX + handleRadius), (int) (touchY + handleRadius));
            canvas.drawBitmap(mimoHandleBitmap, null, rect, null);
        }
    }

    private final Vibrator vibrator;

    private boolean sensorMode = false;
    private boolean centered = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // In sensor mode, touches are refused so that only tilt moves the handle.
                if (sensorMode) {
                    return false;
                }
                centered = false;
                centerPoint.x = event.getX();
                centerPoint.y = event.getY();
                originPoint.x = centerPoint.x - rockerRadius;
                originPoint.y = centerPoint.y - rockerRadius;
                touchX = event.getX();
                touchY = event.getY();
                EventBus.getDefault().post(new EventMessage(EventType.event_camera_set, ClickState.unchecked));
                FeedbackUtil.vibrate(vibrator);
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                // Near an axis the offset is shrunk to a fifth, damping small drift: horizontally
                // within deadZone, vertically within half of handleRadius. With deadZone 10, a
                // touch 8 px right of centre becomes 1.6 px.
                if (Math.abs(touchX - centerPoint.x) < deadZone) {
                    touchX = centerPoint.x + (touchX - centerPoint.x) / 5;
                }
                if (Math.abs(touchY - centerPoint.y) < handleRadius / 2) {
                    touchY = centerPoint.y + (touchY - centerPoint.y) / 5;
                }
                clampToRing();
                dispatchPosition();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Puts the handle back at rest and reports 0.5, 0.5, wherever the finger was.
                centered = true;
                if (listener != null) {
                    listener.onPositionChanged(0.5f, 0.5f);
                }
                break;
        }
        // Every handled action redraws; only a refused sensor-mode press skips this.
        invalidate();
        return true;
    }

    //将touchX与touchY返回
    private void dispatchPosition() {
        if (listener != null) {
            float vPos = 0.5f;
            // x drives vPos and y drives hPos, each staying 0.5 inside the dead zone. With the
            // numbers above, touchX = centre - 81 gives (100 - 81 - 18)/144 ≈ 0.007, and centre -
            // 10 gives 72/144 = 0.5. The far side mirrors this, rising to about 1.
            if (touchX < centerPoint.x - deadZone) {
                vPos = (touchX - originPoint.x - handleRadius) / moveRange;
            } else if (touchX > centerPoint.x + deadZone) {
                vPos = 0.5f + (touchX - centerPoint.x - deadZone) / moveRange;
            }
            float hPos = 0.5f;
            if (touchY < centerPoint.y - deadZone) {
                hPos = (touchY - originPoint.y - handleRadius) / moveRange;
            } else if (touchY > centerPoint.y + deadZone) {
                hPos = 0.5f + (touchY - centerPoint.y - deadZone) / moveRange;
            }
            listener.onPositionChanged(vPos, hPos);
        }
    }


    //将触摸点限制在摇杆的范围内
    private void clampToRing() {
        double dist = Math.sqrt(Math.pow(centerPoint.x - touchX, 2) + Math.pow(centerPoint.y - touchY, 2));
        // Keeps the handle's centre within rockerRadius - handleRadius so the whole handle stays
        // in the ring. A point on or beyond that circle is pulled back along the same angle to 1
        // px inside it.
        if (dist >= rockerRadius - handleRadius) {
            double angle = angleBetween(centerPoint.x, centerPoint.y, touchX, touchY);
            setPolarPosition(centerPoint.x, centerPoint.y, rockerRadius - handleRadius - 1, angle);
        }
    }


    public void setBmpRockerBg(Bitmap bitmap) {
        this.bgBitmap = bitmap;
    }

    //计算角度
    public double angleBetween(float originX, float originY, float x, float y) {
        float dx = x - originX;
        float dy = originY - y;
        // acos yields 0 to π from the x component alone, and the sign is flipped for points above
        // the origin. The result is the angle in screen space, with y pointing down, that
        // setPolarPosition expects; straight above gives -π/2.
        float inA = (float) Math.acos(dx / (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)));
        inA *= y < originY ? -1 : 1;
        return inA;
    }

    //设置点
    public void setPolarPosition(float orgineX, float originY, float radius, double angle) {
        // Inverse of angleBetween: an angle of -π/2 with radius 81 lands 81 px straight above the
        // origin.
        this.touchX = (float) (radius * Math.cos(angle)) + orgineX;
        this.touchY = (float) (radius * Math.sin(angle)) + originY;
    }

    //设置是否使用陀螺仪模式
    public void setSensor(boolean useSensor) {
        this.sensorMode = useSensor;
        // Reads getWidth and getHeight, so it needs the view laid out; otherwise the centre lands
        // near the top-left.
        if (sensorMode) {
            centerPoint.x = getWidth() / 2;
            centerPoint.y = getHeight() / 2 + centerOffsetY;
            originPoint.x = centerPoint.x - rockerRadius;
            originPoint.y = centerPoint.y - rockerRadius;
            centered = false;
        } else {
            centered = true;
            if (listener != null) {
                listener.onPositionChanged(0.5f, 0.5f);
            }
        }
        invalidate();
    }

    //感应器模式
    public void setSensorEvent(SensorEvent event) {
        float[] values = event.values;
        Sensor sensor = event.sensor;
        // Only TYPE_ORIENTATION events move the handle. The offset is (rockerRadius + fixedRadius)
        // times the sine of the angle, so 30 degrees in values[1] with rockerRadius 100 moves
        // touchX 100 px left, which clampToRing pulls back to 81.
        if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float roll = values[1];
            float pitch = values[2];
            touchX = (float) (centerPoint.x - (rockerRadius + fixedRadius) * Math.sin(Math.toRadians(roll)));
            touchY = (float) (centerPoint.y + (rockerRadius + fixedRadius) * Math.sin(Math.toRadians(pitch)));
            clampToRing();
            dispatchPosition();
            invalidate();
        }
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    public interface PositionListener {
        void onPositionChanged(float vPos, float hPos);
    }

}
