/*
 * Battery widget that stacks a BatteryBackgroundView bar with a marker view. It lays the bar out
 * as a thin strip centred vertically and places the marker at a percentage of the width. setLevels
 * passes the battery values on to the bar and moves the marker, then requests layout.
 */
package com.tordezo.idol2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.tordezo.idol2.R;

/**电池控件
 */

public class BatteryView extends FrameLayout {
    private final BatteryBackgroundView background;
    private final View highlightView;
    private int level = 0;
    private final ScaleAnimation pulseAnimation;
    private int mWidth;
    private int mHeight;
    /**
     * Height of the bar strip in pixels, taken from the dp_2 dimension so it scales with screen
     * density.
     */
    private final int barThickness;

    public BatteryView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.battery_view, this, true);
        barThickness = context.getResources().getDimensionPixelSize(R.dimen.dp_2);
        background = (BatteryBackgroundView) findViewById(R.id.battery_background);
        highlightView = findViewById(R.id.tv_h);
        // Scales from 1 to 1.3 about the view's centre over 1.5 s and reverses on each repeat.
        pulseAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(1500);
        pulseAnimation.setRepeatCount(10000);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Relies on the inflated layout's child order: index 0 is the bar and index 1 is the
        // marker.
        final View bgView = getChildAt(0);
        // Centres the bar vertically; for example with height 40 and thickness 4 it spans 18 to
        // 22.
        bgView.layout(0, (mHeight - barThickness) / 2, mWidth, (mHeight + barThickness) / 2);
        final View fgView = getChildAt(1);
        final int fgWidth = fgView.getMeasuredWidth();
        final int fgHeight = fgView.getMeasuredHeight();
        // For example with width 300 and level 40, x is 120, and the marker is centred
        // horizontally on that point.
        final int x = (int) (mWidth * level / 100.0F);
        fgView.layout(x - fgWidth / 2, (mHeight - fgHeight) / 2, x + fgWidth / 2, (mHeight + fgHeight) / 2);
    }

    public void setLevels(int level, int highThreshold, int lowThreshold) {
        // Uses the same check as the bar, so a rejected call leaves both the bar and the marker
        // unchanged.
        if (lowThreshold > highThreshold || level > 100) {
            return;
        }
        // the marker view is placed at the high threshold
        this.level = highThreshold;

        // The actual battery level goes only to the bar, which redraws itself.
        background.setLevels(level, highThreshold, lowThreshold);
        // The marker moves only in onLayout, so a new layout pass is needed for it to follow the
        // threshold.
        requestLayout();
    }
}
