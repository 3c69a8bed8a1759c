/*
 * On-screen joystick drawn from three bitmaps. While untouched it draws only the background,
 * scaled into the middle half of the view. While pressed it draws the handle bitmap under the
 * finger and a center bitmap rotated toward it. Touch events update the stored position, keep it
 * inside a circle of radius rockerRadius minus handleRadius during moves, and invalidate after
 * every event. A press also posts a reset-all-views EventMessage.
 */
package com.tordezo.mimo.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.mimo.R;

import org.greenrobot.eventbus.EventBus;

public class MimoRockerView extends View {

    public Bitmap handleBitmap;
    public Bitmap backgroundBitmap;
    public Bitmap centerBitmap;

    private boolean pressed = false;
    private float touchX;
    private float touchY;
    private int rockerRadius;
    private int handleRadius;
    private int centerRadius;

    private Rect drawRect = new Rect(0,0,0,0);

    public MimoRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        handleBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mimo_rocker_handle);
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mimo_rocker_bg);
        centerBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mimo_rocker_center);

        handleRadius = context.getResources().getDimensionPixelSize(
                R.dimen.dp_20);
        centerRadius = context.getResources().getDimensionPixelSize(
                R.dimen.dp_10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the width is read, and the rocker center is (rockerRadius, rockerRadius) on both
        // axes, so the height does not enter the geometry.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        rockerRadius = size / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pressed) {
            drawRect.set((int) (touchX - handleRadius), (int) (touchY - handleRadius),
                    (int) (touchX + handleRadius), (int) (touchY + handleRadius));
            canvas.drawBitmap(handleBitmap, null, drawRect, null);

            // The angle from the center to the touch point is turned into degrees and shifted into
            // 0..360; adding 90 turns the center bitmap toward the touch. Example: a touch
            // straight right of the center gives 0 degrees and a rotation of 90.
            double radian = computeAngle(rockerRadius, rockerRadius, touchX, touchY);
            double angle = Math.toDegrees(radian);
            if (angle < 0)
                angle = 360 + angle;
            canvas.save();
            canvas.rotate((float) angle + 90, rockerRadius, rockerRadius);

            drawRect.set(rockerRadius - centerRadius, rockerRadius - centerRadius,
                    rockerRadius + centerRadius, rockerRadius + centerRadius);
            canvas.drawBitmap(centerBitmap, null, drawRect, null);

            canvas.restore();
        } else {
            // Example: a 200 px wide view gives rockerRadius 100 and a background drawn from
            // (50,50) to (150,150).
            drawRect.set(rockerRadius / 2, rockerRadius / 2, 3 * rockerRadius / 2, 3 * rockerRadius / 2);
            canvas.drawBitmap(backgroundBitmap, null, drawRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // The down position is stored without clamping; clampToRim runs only on moves.
                touchX = event.getX();
                touchY = event.getY();
                EventBus.getDefault().post(new EventMessage(EventType.mimo_event_reset_all_view, null));
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                clampToRim();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        invalidate();
        return true;
    }

    private void clampToRim() {
        double distance = Math.sqrt(
                Math.pow(rockerRadius - touchX, 2) +
                        Math.pow(rockerRadius - touchY, 2)
        );

        // Touches on or past rockerRadius minus handleRadius are pulled back along the same angle
        // to one pixel inside that limit. Example: rockerRadius 100 and handleRadius 20 with a
        // touch at (200,100) give distance 100 and angle 0, so the touch becomes (179,100).
        if (distance >= rockerRadius - handleRadius) {
            double angle = computeAngle(rockerRadius, rockerRadius, touchX, touchY);
            moveHandleByAngle(rockerRadius, rockerRadius,
                    rockerRadius - handleRadius - 1, angle);
        }
    }

    public double computeAngle(float centerX, float centerY, float targetX, float targetY) {
        float distance = (float) Math.sqrt(
                Math.pow(targetX - centerX, 2) +
                        Math.pow(centerY - targetY, 2)
        );
        // acos of the x offset over the distance gives 0..pi, and the sign is flipped when the
        // target is above the center, giving -pi..pi in screen coordinates where y grows downward.
        // At the exact center the distance is 0 and the quotient is NaN.
        float radian = (float) Math.acos((targetX - centerX) / distance);
        return targetY < centerY ? -radian : radian;
    }

    public void moveHandleByAngle(float centerX, float centerY, float distance, double angle) {
        touchX = centerX + (float) (distance * Math.cos(angle));
        touchY = centerY + (float) (distance * Math.sin(angle));
    }
}
