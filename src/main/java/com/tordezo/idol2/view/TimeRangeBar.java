/*
 * Draws one clip of a timeline as a bar whose width is its share of a full width, and lets the
 * user trim its start and end times by dragging handles. The bar has three states. NORMAL ignores
 * touches, a tap in SELECT switches to DRAG, and in DRAG a press near either edge starts a handle
 * drag. While a handle is dragged, the view measures itself at the full width with time zero at
 * its left edge, shifts the stored touch position to match, and reports how far the origin moved
 * through onScroll. On release it shrinks back and reports onRangeReleased from the next draw, and
 * moves near the screen edges start a repeating onScroll from the handler; setWidthAndTotal must
 * run before the first measure or draw, since totalTime is a divisor.
 */
package com.tordezo.idol2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.apublic.utils.DimensionUtils;
import com.tordezo.apublic.utils.MediaUtil;
import com.tordezo.idol2.R;

public class TimeRangeBar extends View {
    /**
     * Pixel width that stands for the whole of totalTime; the bar itself is only the selected
     * share of it.
     */
    public int viewWidth;
    public int handleWidth;
    /**
     * Selected range in milliseconds within 0..totalTime; shiftHandle keeps endTime at least 1000
     * ms after startTime.
     */
    public int startTime, endTime;
    private int totalTime;
    /**
     * Width of the grab zone at each edge for starting a handle drag; doubled, it also sets the
     * screen-edge auto-scroll zone.
     */
    public int touchSlop;
    public int screenWidth;
    /**
     * Current measured size; mWidth is the selected range's share of viewWidth, recomputed on each
     * measure.
     */
    public int mWidth, mHeight;
    /**
     * X of the last handled touch in view coordinates; onMeasure shifts it when the view's origin
     * moves to time zero.
     */
    private float lastTouchX;
    /**
     * Milliseconds per pixel (totalTime / viewWidth), used to turn a finger move into a time
     * change.
     */
    private float timePerPixel;
    private Paint strokePaint;
    private Paint textPaint;
    /**
     * True only between a DRAG-state handle press and ACTION_UP or ACTION_CANCEL; it selects the
     * full-width layout and drawing.
     */
    private boolean isDragging;
    /**
     * Which handle is held: true for the start time, false for the end time.
     */
    private boolean leftDragging;
    /**
     * Set on release from DRAG so the next draw, which follows the shrunken layout, calls
     * onRangeReleased once.
     */
    private boolean pendingCallback;
    public Bitmap backgroundBitmap;
    private Bitmap handleBitmap;
    private Rect bounds = new Rect();

    private OnRangeBarChangeListener listener;//range 改变监听
    private RangeBarState state = RangeBarState.NORMAL;
    /**
     * Pixels the origin moved when the view grew to full width; onDraw passes it to onScroll once
     * and then resets it to zero.
     */
    private int pendingScrollDelta;
    /**
     * Guards the origin shift so it is applied once per drag even if onMeasure runs several times.
     */
    private boolean scrollShifted;
    /**
     * Each message reposts itself every 50 ms until removed. Removal happens on detach, on
     * ACTION_UP or ACTION_CANCEL and when the finger leaves the screen edges. It is only started
     * while a listener is set.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 scrolls by -10 and message 2 by +10, each reposting itself so the scroll
            // continues until the messages are removed.
            switch (msg.what) {
                case 1:
                    listener.onScroll(-10);
                    sendEmptyMessageDelayed(1, 50L);
                    break;

                case 2:
                    listener.onScroll(10);
                    sendEmptyMessageDelayed(2, 50L);
                    break;
            }
        }
    };

    /**
     * NORMAL takes no touches, SELECT draws a blue frame and becomes DRAG after a tap, and DRAG
     * draws handles and allows trimming.
     */
    public enum RangeBarState {
        NORMAL,
        SELECT,
        DRAG
    }

    public TimeRangeBar(Context context) {
        super(context);
        init();
    }

    private void init() {

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DimensionUtils.sp2px(getContext(), 10));
        textPaint.setTextAlign(Paint.Align.CENTER);

        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_range_bar);
        handleWidth = (int) getResources().getDimension(R.dimen.dp_6);
        // The edge grab zone is three handle widths on each side.
        touchSlop = handleWidth * 3;
        screenWidth = MediaUtil.getScreenWidth(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any auto-scroll chain so the handler no longer calls the listener after the view
        // leaves the window.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Long math keeps viewWidth times the range from overflowing int; e.g. viewWidth 1000,
        // total 20000 ms and a 4000 ms range give 200 px. A zero totalTime throws here.
        mWidth = (int) (((long) TimeRangeBar.this.viewWidth * (endTime - startTime)) / totalTime);
        mHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // During a handle drag the view takes the full viewWidth so both handles can move anywhere
        // on the timeline.
        if (state == RangeBarState.DRAG && isDragging) {
            setMeasuredDimension(TimeRangeBar.this.viewWidth, heightMeasureSpec);
            if (!scrollShifted) {
                // This is the pixel count left of the start time, which is how far content moves
                // right when the origin becomes time zero; e.g. startTime 3000 ms at 50 ms/px
                // gives 60, so the stored touch X grows by 60 to stay under the finger.
                pendingScrollDelta = (int) (startTime / timePerPixel);
                lastTouchX += pendingScrollDelta;//scroll布局手动滑动，矫正位置
                scrollShifted = true;
            }
        } else {
            setMeasuredDimension(mWidth, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state) {
            case NORMAL:
            case SELECT:

                bounds.set(0, 0, mWidth, mHeight);
                if (backgroundBitmap != null) {
                    // The source rectangle is the slice of the full-timeline bitmap for the
                    // selected range; e.g. a 500 px bitmap, total 10000 ms and range 2000..6000 ms
                    // take pixels 100..300, which are stretched over the bar.
                    Rect newBounds = new Rect((int) ((long) startTime * backgroundBitmap.getWidth() / totalTime),
                            0,
                            (int) ((long) endTime * backgroundBitmap.getWidth() / totalTime),
                            backgroundBitmap.getHeight());
                    canvas.drawBitmap(backgroundBitmap, newBounds, bounds, null);
                }

                if (state == RangeBarState.SELECT) {
                    strokePaint.setColor(getResources().getColor(R.color.my_blue));
                    canvas.drawRect(bounds, strokePaint);
                }

                // Duration text is drawn only when the bar is wider than four handle widths, and
                // it is placed four handle widths from the right edge.
                if (mWidth > handleWidth * 4) {
                    int t = endTime - startTime;
                    // Formats the range as minutes:seconds with milliseconds dropped; e.g. 75400
                    // ms becomes 01:15.
                    canvas.drawText(String.format("%02d:%02d", t / 1000 / 60, t / 1000 % 60),
                            mWidth - handleWidth * 4,
                            mHeight - handleWidth,
                            textPaint);
                }
                break;

            case DRAG:

                if (isDragging) {
                    //总图
                    bounds.set(0, 0, viewWidth, mHeight);
                    if (backgroundBitmap != null) {
                        canvas.drawBitmap(backgroundBitmap, null, bounds, null);
                    }
                    strokePaint.setColor(getResources().getColor(R.color.white_60P));
                    canvas.drawRect(bounds, strokePaint);

                    //调剪区域框
                    strokePaint.setColor(getResources().getColor(R.color.my_blue));
                    // The range frame edges are the start and end times scaled to viewWidth,
                    // because the origin is now time zero.
                    bounds.set((int) ((long) startTime * viewWidth / totalTime),
                            0,
                            (int) ((long) endTime * viewWidth / totalTime),
                            mHeight);
                    canvas.drawRect(bounds, strokePaint);
                    //调剪左手柄
                    bounds.set((int) ((long) startTime * viewWidth / totalTime),
                            0,
                            (int) ((long) startTime * viewWidth / totalTime) + handleWidth,
                            mHeight);
                    // Each handle is a handleWidth-wide strip just inside the range frame.
                    canvas.drawBitmap(handleBitmap, null, bounds, strokePaint);
                    //调剪右手柄
                    bounds.set((int) ((long) endTime * viewWidth / totalTime) - handleWidth,
                            0,
                            (int) ((long) endTime * viewWidth / totalTime),
                            mHeight);
                    canvas.drawBitmap(handleBitmap, null, bounds, strokePaint);

                    //调剪区域时长文字
                    int t = endTime - startTime;
                    canvas.drawText(String.format("%02d:%02d", t / 1000 / 60, t / 1000 % 60),
                            viewWidth - handleWidth * 3,
                            mHeight - handleWidth,
                            textPaint);

                    // Reports the origin shift from onMeasure once, so a scrolling parent can move
                    // by the same amount and the timeline stays in place on screen.
                    if (pendingScrollDelta != 0 && listener != null) {
                        listener.onScroll(pendingScrollDelta);
                        pendingScrollDelta = 0;
                    }
                } else {
                    // After release in DRAG, the bar is back at its own width and draws its slice
                    // with a handle at each end.
                    bounds.set(0, 0, mWidth, mHeight);
                    if (backgroundBitmap != null) {
                        Rect newBounds = new Rect((int) ((long) startTime * backgroundBitmap.getWidth() / totalTime),
                                0,
                                (int) ((long) endTime * backgroundBitmap.getWidth() / totalTime),
                                backgroundBitmap.getHeight());
                        canvas.drawBitmap(backgroundBitmap, newBounds, bounds, null);
                    }
                    strokePaint.setColor(getResources().getColor(R.color.my_blue));
                    canvas.drawRect(bounds, strokePaint);

                    //调剪左手柄
                    bounds.set(0, 0, handleWidth, mHeight);
                    canvas.drawBitmap(handleBitmap, null, bounds, strokePaint);

                    //调剪右手柄
                    bounds.set(mWidth - handleWidth, 0, mWidth, mHeight);
                    canvas.drawBitmap(handleBitmap, null, bounds, strokePaint);

                    if (mWidth > handleWidth * 4) {
                        int t = endTime - startTime;
                        canvas.drawText(String.format("%02d:%02d", t / 1000 / 60, t / 1000 % 60),
                                mWidth - handleWidth * 4,
                                mHeight - handleWidth,
                                textPaint);
                    }
                    // Fires onRangeReleased only after the layout that shrank the bar, so the
                    // listener sees the new width.
                    if (pendingCallback) {
                        if (listener != null) {
                            listener.onRangeReleased(leftDragging);
                        }
                        pendingCallback = false;
                    }
                }
                break;
        }
    }

    //禁止父控件拦截事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs on every event; a SELECT-state move can lift the block again so the parent can
        // take the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                switch (state) {
                    case SELECT:
                        break;
                    case DRAG:
                        // A press within touchSlop of either edge picks that handle; elsewhere the
                        // method returns false and the gesture is not handled here.
                        if (x < touchSlop) {
                            leftDragging = true;
                            isDragging = true;
                        } else if (x > mWidth - touchSlop) {
                            leftDragging = false;
                            isDragging = true;
                        } else {
                            return false;
                        }

                        // Clears the shift guard and requests layout so onMeasure widens the view
                        // and moves the origin for this drag.
                        scrollShifted = false;
                        requestLayout();
                        invalidate();
                        break;
                    // NORMAL declines the press, so the later events of this gesture are not
                    // delivered to this view.
                    case NORMAL:
                    default:
                        return false;
                }
                // Reached only for SELECT and for a DRAG handle press.
                lastTouchX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                switch (state) {
                    case SELECT:
                        // A move wider than one handle releases the parent's intercept block, so
                        // the parent can take the gesture as a scroll.
                        if (Math.abs(event.getX() - lastTouchX) > handleWidth) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case DRAG:


                        float currentX = event.getX();
                        // Moves under 5 px are ignored without updating lastTouchX, so small moves
                        // add up until they pass the threshold.
                        if (Math.abs(currentX - lastTouchX) < 5) return true;

                        // The pixel move becomes milliseconds; e.g. 20 px at 50 ms/px shifts the
                        // held handle by 1000 ms.
                        boolean result = shiftHandle((currentX - lastTouchX) * timePerPixel);

                        if (result && listener != null) {
                            listener.onRangeChanged(leftDragging);
                        }

                        // Raw X is on the screen, so the auto-scroll zones are the outer 2 ×
                        // touchSlop of each side; hasMessages keeps one chain of each kind, and
                        // outside both zones any running chain is removed.
                        float eventX = event.getRawX();
                        if (listener != null) {
                            if (eventX < touchSlop * 2) {
                                if (!mHandler.hasMessages(1)) {
                                    mHandler.sendEmptyMessage(1);
                                }
                            } else if (eventX > screenWidth - touchSlop * 2) {
                                if (!mHandler.hasMessages(2)) {
                                    mHandler.sendEmptyMessage(2);
                                }
                            } else {
                                mHandler.removeCallbacksAndMessages(null);
                            }
                        }

                        lastTouchX = currentX;
                        invalidate();
                        break;
                }
                break;

            case MotionEvent.ACTION_UP:
                switch (state) {
                    case SELECT:
                        // A tap on a selected bar moves it to DRAG, and no release callback is
                        // owed.
                        state = RangeBarState.DRAG;
                        pendingCallback = false;
                        break;
                    case DRAG:
                        pendingCallback = true;
                        break;
                }
                // Ending any gesture stops auto-scroll and requests layout so the bar shrinks back
                // to its range width.
                mHandler.removeCallbacksAndMessages(null);
                isDragging = false;
                requestLayout();
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled handle drag is reported like ACTION_UP, so the parent scroll is re-synced.
                if (state == RangeBarState.DRAG) {
                    pendingCallback = true;
                }
                mHandler.removeCallbacksAndMessages(null);
                isDragging = false;
                requestLayout();
                invalidate();
                break;
        }
        return true;
    }


    //更新开头、结尾时间
    private boolean shiftHandle(float delta) {
        // Compound assignment truncates the float sum to int. A move that would break a limit is
        // undone whole rather than clamped, and it returns false so no change is reported.
        if (leftDragging) {
            startTime += delta;
            // The start must stay at least 0 and at least 1000 ms before the end.
            if (startTime < 0 || startTime > endTime - 1000) {
                startTime -= delta;
                return false;
            }
        } else {
            endTime += delta;
            if (endTime < startTime + 1000 || endTime > totalTime) {
                endTime -= delta;
                return false;
            }
        }
        return true;
    }

    /* ----------------------- 以下方法为对外提供的 apis ------------------------ */

    /**
     * 分割范围栏
     *
     * @param percent 被分割的比例 0~1f
     * @return 分割出来的保留部分
     */
    public TimeRangeBar splitAt(float percent) {
        // Creates a new bar for the part after the split point; this bar is not changed, and the
        // new one gets no listener, state or background here.
        TimeRangeBar bar = new TimeRangeBar(getContext());
        // E.g. viewWidth 1000, total 20000 ms, endTime 18000 and percent 0.25 give width 750,
        // total 15000 and end 15000 - 2000 = 13000; the new start stays 0.
        bar.setWidthAndTotal((int) (viewWidth * (1f - percent)), (int) (totalTime * (1f - percent)));
        bar.endTime = bar.totalTime - (totalTime - endTime);

        return bar;
    }

    /**
     * 设置宽度与总时长，结尾时间重置为总时长
     */
    public void setWidthAndTotal(int viewWidth, int total) {
        TimeRangeBar.this.viewWidth = viewWidth;
        TimeRangeBar.this.totalTime = total;
        // Milliseconds per pixel; e.g. 60000 ms over 1200 px is 50. startTime is left unchanged.
        TimeRangeBar.this.timePerPixel = (totalTime) / (viewWidth + 0.f);
        TimeRangeBar.this.endTime = totalTime;
    }

    public int getPreOffsetWidth() {
        // Pixels of the timeline hidden before the start; e.g. a start of 4000 in 20000 ms over
        // 1000 px is 200.
        return (int) (((long) startTime * viewWidth) / totalTime);
    }

    public int getLastOffsetWidth() {
        // Pixels hidden after the end, found as viewWidth minus the end's pixel position.
        return viewWidth - (int) (((long) endTime * viewWidth) / totalTime);
    }

    public int getPreOffsetTime() {
        return startTime;
    }

    public int getLastOffsetTime() {
        return totalTime - endTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getCurrentVideoTime() {
        return endTime - startTime;
    }

    public void setBitmapBackground(Bitmap background) {
        TimeRangeBar.this.backgroundBitmap = background;
        invalidate();
    }

    public void setState(RangeBarState state) {
        // Ignored during a layout pass or when the state is unchanged; it only redraws and does
        // not request layout.
        if (!isInLayout() && TimeRangeBar.this.state != state) {
            TimeRangeBar.this.state = state;
            invalidate();
        }
    }

    public int getCurrentWidth() {
        return mWidth;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener linstener) {
        this.listener = linstener;
    }

    /**
     * Callbacks for handle moves, release and scroll requests; onScroll gets signed pixel offsets,
     * which are negative from the left auto-scroll zone.
     */
    public interface OnRangeBarChangeListener {

        /**
         * 范围栏在移动过程中的回调
         *
         * @param leftActive trueL左侧
         */
        void onRangeChanged(boolean leftActive);

        /**
         * @param leftActive trueL左侧
         */
        void onRangeReleased(boolean leftActive);

        /**
         * 滚动位移 相对位移
         */
        void onScroll(int dis);
    }
}
