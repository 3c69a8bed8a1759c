/*
 * Keeps the wheel's position as currentItem plus scrollingOffset, the pixels the items are moved
 * past it. Dragging feeds finger movement to doScroll, which clamps the position, picks the
 * nearest item and notifies change listeners; on release, or on setCurrentItem(i, true), scrollBy
 * drives a Scroller that scrollStep steps every frame through the same doScroll until it ends in
 * finishScrolling. onDraw places the cached adapter views around the middle from the same two
 * values. getItemSize measures the first item once and onDataChanged clears that size and the view
 * cache.
 */
package com.tordezo.apublic.ui.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.tordezo.apublic.ui.spinnerwheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: the current item sits in the middle and its neighbours show on both sides.
 * It scrolls by dragging (with fling), settles on an item, reports taps on items, and can be
 * moved by code with or without animation. Items are the adapter's views, drawn in place.
 */
public abstract class WheelView extends View {
    /**
     * Items shown along the wheel when its size is not fixed by the layout.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Milliseconds for every animated settle, whether the distance is one item or many.
     */
    private static final int SCROLL_DURATION = 400;
    private static final int FRAME_DELAY = 16;

    /**
     * Chooses y or x for touch positions, for the item length and for where items are drawn.
     */
    private final boolean vertical;
    private ArrayWheelAdapter<?> adapter;
    /**
     * Kept within 0 and count - 1 by setViewAdapter, setCurrentItem and doScroll.
     */
    private int currentItem = 0;
    /**
     * How far, in pixels, the items are moved past currentItem towards the later items.
     */
    private int scrollingOffset;
    /**
     * 0 means not measured yet; getItemSize fills it and onDataChanged resets it.
     */
    private int itemSize;
    /**
     * Adapter views by index, so each item view is asked for once until onDataChanged clears the
     * cache.
     */
    private final SparseArray<View> itemViews = new SparseArray<>();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * True between the started and finished notifications, so each pair is sent once per scroll.
     */
    private boolean isScrollingPerformed;
    /**
     * Set once a move goes past touchSlop; until then the touch can still end as a tap.
     */
    private boolean isDragging;
    private float downPos;
    private float lastPos;
    /**
     * The Scroller always runs on its x axis from 0, for either orientation; each frame applies
     * only the change since this value.
     */
    private int lastScrollerPos;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int pos = scroller.getCurrX();
                // Example: positions 0, 30, 55 on three frames move the items by 30 and then 25
                // pixels.
                doScroll(pos - lastScrollerPos);
                lastScrollerPos = pos;
            }
            // When the Scroller ends, the scroll listeners get their finished call and the step
            // stops posting itself.
            if (scroller.isFinished()) {
                finishScrolling();
            } else {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    protected WheelView(Context context, boolean vertical) {
        this(context, null, 0, vertical);
    }

    protected WheelView(Context context, AttributeSet attrs, boolean vertical) {
        this(context, attrs, 0, vertical);
    }

    protected WheelView(Context context, AttributeSet attrs, int defStyle, boolean vertical) {
        super(context, attrs, defStyle);
        this.vertical = vertical;
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Example: with currentItem 7 and a new adapter of 5 items, the wheel moves to item 4; with 0
     * items it goes to 0.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        adapter = viewAdapter;
        adapter.attach(this);
        if (currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        onDataChanged();
        requestLayout();
    }

    public ArrayWheelAdapter<?> getViewAdapter() {
        return adapter;
    }

    /**
     * The adapter's items or look changed: the item views are made again.
     */
    public void onDataChanged() {
        // Clearing itemSize makes the next getItemSize measure the new first item.
        itemViews.clear();
        itemSize = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to index at once; the changed listeners are told.
     */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * With animated, the wheel scrolls there and the scroll listeners are told as for a drag.
     */
    public void setCurrentItem(int index, boolean animated) {
        // Without items nothing happens, animated or not, and no listener is called.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (animated) {
            // Example: currentItem 2, offset -15, item size 40 and index 5 give 3 * 40 + 15 = 135
            // pixels, ending exactly on item 5 with offset 0.
            int distance = (index - currentItem) * getItemSize() - scrollingOffset;
            if (distance != 0) {
                startScrolling();
                scrollBy(distance);
            }
            return;
        }
        // Any running animation is dropped first; if one was running, the finished listeners are
        // told.
        stopScrolling();
        scrollingOffset = 0;
        // Moving to the item already current still clears the offset, but sends no change.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Listeners are called over a copy, so one can add another listener from inside its
        // callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void stopScrolling() {
        removeCallbacks(scrollStep);
        scroller.forceFinished(true);
        finishScrolling();
    }

    /**
     * Animates the items by distance pixels, then reports the end of the scroll.
     */
    private void scrollBy(int distance) {
        // A running animation is dropped and the new one starts from the current position, so the
        // distance must be measured from it.
        removeCallbacks(scrollStep);
        scroller.forceFinished(true);
        lastScrollerPos = 0;
        scroller.startScroll(0, 0, distance, 0, SCROLL_DURATION);
        postDelayed(scrollStep, FRAME_DELAY);
    }

    /**
     * Moves the items by delta pixels, within the first and last item, and makes the item nearest
     * the middle current.
     */
    private void doScroll(int delta) {
        int size = getItemSize();
        int count = adapter.getItemsCount();
        // total is the absolute position in pixels from the start of the first item.
        int total = currentItem * size + scrollingOffset + delta;
        // Clamped so the wheel cannot move before the first item or past the last.
        total = Math.max(0, Math.min(total, (count - 1) * size));
        // Example: size 40, currentItem 2, offset 0, delta 25: total 105 gives item (105 + 20) /
        // 40 = 3 and offset -15; the offset stays within -size/2 and size/2.
        int item = (total + size / 2) / size;
        scrollingOffset = total - item * size;
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the wheel takes no part in the gesture.
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        float pos = vertical ? event.getY() : event.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The animation is stopped without finishScrolling, so isScrollingPerformed stays
                // true and the release settles the wheel instead of counting as a tap.
                removeCallbacks(scrollStep);
                scroller.forceFinished(true);
                downPos = pos;
                lastPos = pos;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && Math.abs(pos - downPos) > touchSlop) {
                    isDragging = true;
                    startScrolling();
                }
                if (isDragging) {
                    // A finger moving up (or left) brings the later items in.
                    doScroll((int) (lastPos - pos));
                    lastPos = pos;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging || isScrollingPerformed) {
                    // Velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                    int items = 0;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // Example: a velocity of -3200 with 40-pixel items moves 3200 / 4 / 40 =
                        // 20 items towards later ones, then the target is clamped to the list.
                        items = Math.round(-velocity / 4 / getItemSize());
                    }
                    int target = Math.max(0, Math.min(currentItem + items, adapter.getItemsCount() - 1));
                    // Subtracting the offset lands the scroll exactly on the target item.
                    int distance = (target - currentItem) * getItemSize() - scrollingOffset;
                    if (distance != 0) {
                        scrollBy(distance);
                    } else {
                        // Already on an item, so the scroll ends at once.
                        finishScrolling();
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int center = (vertical ? getHeight() : getWidth()) / 2;
                    // An item's middle is drawn at center + (i - currentItem) * size - offset, so
                    // this inverts that.
                    float fromCenter = pos - center + scrollingOffset;
                    // Example: height 200, item size 40, offset 0, tap at y 150: 50 / 40 rounds to
                    // 1, so the next item is reported.
                    int index = currentItem + Math.round(fromCenter / getItemSize());
                    if (index >= 0 && index < adapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                            listener.onClicked(this, index);
                        }
                    }
                }
                isDragging = false;
                // The tracker is given back after every gesture and made anew on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops scrollStep from posting itself once the view is off screen.
        removeCallbacks(scrollStep);
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            view = adapter.getItem(index);
            itemViews.put(index, view);
        }
        return view;
    }

    /**
     * Measures an item at the size its layout asks for, or its content size.
     */
    private static void measureItem(View item) {
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        int width = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        item.measure(width, height);
    }

    /**
     * Length of one item along the wheel, from the first item's view.
     */
    protected int getItemSize() {
        // Example: if the first item measures 0, at a density of 2 the size is 80 pixels.
        if (itemSize == 0) {
            if (adapter != null && adapter.getItemsCount() > 0) {
                View item = getItemView(0);
                measureItem(item);
                itemSize = vertical ? item.getMeasuredHeight() : item.getMeasuredWidth();
            }
            if (itemSize == 0) {
                itemSize = (int) (40 * getResources().getDisplayMetrics().density);
            }
        }
        return itemSize;
    }

    /**
     * Measured again on each call; unlike itemSize, it is not cached.
     */
    private int getItemCrossSize() {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return 0;
        }
        View item = getItemView(0);
        measureItem(item);
        return vertical ? item.getMeasuredWidth() : item.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a vertical wheel with 40-pixel items asks for 200 pixels of height, which
        // resolveSize keeps only if the layout allows it.
        int along = getItemSize() * VISIBLE_ITEMS;
        int across = getItemCrossSize();
        int width = resolveSize(vertical ? across : along, widthMeasureSpec);
        int height = resolveSize(vertical ? along : across, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int size = getItemSize();
        int length = vertical ? getHeight() : getWidth();
        int center = length / 2;
        // Example: 200 pixels long with 40-pixel items gives 3 items on each side, one more than
        // fit, so partly shown items are drawn too.
        int sideItems = center / size + 1;
        int first = Math.max(0, currentItem - sideItems);
        int last = Math.min(adapter.getItemsCount() - 1, currentItem + sideItems);
        int itemWidth = vertical ? getWidth() : size;
        int itemHeight = vertical ? size : getHeight();
        for (int i = first; i <= last; i++) {
            View item = getItemView(i);
            // Each item gets the wheel's full cross size and exactly one item length, whatever it
            // measured before.
            item.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, itemWidth, itemHeight);
            // The current item is centred and moved back by scrollingOffset; the others follow at
            // whole item steps.
            int start = center + (i - currentItem) * size - scrollingOffset - size / 2;
            canvas.save();
            if (vertical) {
                canvas.translate(0, start);
            } else {
                canvas.translate(start, 0);
            }
            // Items are drawn straight onto the canvas; they are not children of the wheel, so
            // they get no touch events of their own.
            item.draw(canvas);
            canvas.restore();
        }
    }
}
