/*
 * Overlays rectangles on a view: a target frame from LayoutConfig, a rectangle the user drags out,
 * and, in select mode, a gesture icon beside the configured bounds. With drawEnabled, a drag
 * builds drawingRect; on release a large enough rectangle goes to RectSelectListener while a small
 * one raises a toast. setRect swaps in a new LayoutConfig and redraws, while the public
 * drawEnabled, selectMode and mode fields are read directly at touch and draw time, so changes to
 * them show on the next draw.
 */
package com.tordezo.apublic.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tordezo.apublic.R;
import com.tordezo.apublic.utils.LayoutConfig;

public class RectView extends View {

    public boolean drawEnabled;
    public boolean selectMode;
    LayoutConfig layoutConfig = new LayoutConfig();
    public int mode = -1;
    private Bitmap okIcon, firstIcon, scissorIcon, palmIcon;
    private Paint paint;
    private int cornerLength, iconOffset;
    private Rect targetRect = new Rect(), drawingRect = new Rect(), iconRect = new Rect();
    private float downX, downY;
    private RectSelectListener listener;

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    private void initResources(Context context) {
        paint = new Paint();
        paint.setStrokeWidth(2);
        iconOffset = context.getResources().getDimensionPixelSize(R.dimen.dp_16);
        cornerLength = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
        firstIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable
                .icon_first);
        scissorIcon = BitmapFactory.decodeResource(context.getResources(), R
                .drawable.icon_scissor);
        palmIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable
                .icon_palm);
        okIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable
                .icon_ok);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // columns 0 shows a fixed 200 by 200 pixel red frame centred in the view; columns 1 shows
        // the configured bounds in green; any other value draws no target frame.
        if (layoutConfig.columns == 0) {
            int width = this.getMeasuredWidth();
            int height = this.getMeasuredHeight();
            targetRect.set(width / 2 - 100, height / 2 - 100, width / 2 + 100, height / 2 + 100);
            drawRectFrame(canvas, targetRect, Color.RED);
        } else if (layoutConfig.columns == 1) {
            drawRectFrame(canvas, layoutConfig.bounds, Color.GREEN);
        }
        if (!selectMode) {
            // Outside select mode the user's drag rectangle is drawn; it is empty before the first
            // drag and after a rectangle has been accepted.
            drawRectFrame(canvas, drawingRect, Color.WHITE);
        } else if (!layoutConfig.bounds.isEmpty()) {
            // Computes an iconOffset-sized square sitting just above the top-right corner of
            // layoutConfig.bounds. The icon is drawn into that square.
            iconRect.set(layoutConfig.bounds.right, layoutConfig.bounds.top - iconOffset,
                    layoutConfig.bounds.right + iconOffset, layoutConfig.bounds.top);
            // Only mode 1 (palmIcon) and modes 3 or 4 (scissorIcon) draw anything here.
            switch (mode) {
                case 1:
                    canvas.drawBitmap(palmIcon, null, iconRect, null);
                    break;
                case 3:
                case 4:
                    canvas.drawBitmap(scissorIcon, null, iconRect, null);
                    break;
            }
        }
    }

    private void drawRectFrame(Canvas canvas, Rect rect, int color) {
        // setColor resets the alpha, so each setAlpha must follow its setColor; the first pass
        // fills the rect with faint white using the paint's default fill style, the second strokes
        // eight corner ticks cornerLength long.
        paint.setColor(Color.WHITE);
        paint.setAlpha(30);
        canvas.drawRect(rect, paint);
        paint.setColor(color);
        paint.setAlpha(200);
        canvas.drawLine(rect.left, rect.top, rect.left + cornerLength, rect.top, paint);
        canvas.drawLine(rect.left, rect.top, rect.left, rect.top + cornerLength, paint);
        canvas.drawLine(rect.right - cornerLength, rect.top, rect.right, rect.top, paint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.top + cornerLength, paint);
        canvas.drawLine(rect.left, rect.bottom - cornerLength, rect.left, rect.bottom, paint);
        canvas.drawLine(rect.left, rect.bottom, rect.left + cornerLength, rect.bottom, paint);
        canvas.drawLine(rect.right - cornerLength, rect.bottom, rect.right, rect.bottom, paint);
        canvas.drawLine(rect.right, rect.bottom - cornerLength, rect.right, rect.bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX(), y = event.getY();
                    // min and max normalise the rectangle so dragging in any direction works: down
                    // at (100, 200) and a move to (40, 260) gives (40, 200, 100, 260).
                    drawingRect.set((int) Math.min(x, downX), (int) Math.min(y, downY), (int) Math
                            .max(x, downX), (int) Math.max(y, downY));
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        // The test is in pixels on both sides; the example above is 60 by 60 and
                        // is accepted. Without a listener nothing happens on release and the
                        // rectangle stays drawn.
                        if (drawingRect.width() > 50 && drawingRect.height() > 50) {
                            // The listener receives drawingRect itself, which is emptied right
                            // after the call, so it must copy the rect to keep it.
                            listener.onRectSelected(drawingRect);
                            drawingRect.setEmpty();
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string
                                    .lp_tk_failed_too_small), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            // Returning true while drawing is enabled keeps the view receiving the MOVE and UP
            // events of the gesture.
            return true;
        }
        return false;
    }

    public void setRect(LayoutConfig layoutConfig) {
        this.layoutConfig = layoutConfig;
        invalidate();
    }

    public void setListener(RectSelectListener listener) {
        this.listener = listener;
    }

    public interface RectSelectListener {
        void onRectSelected(Rect rect);
    }
}
