/*
 * Animates a two-icon switch between picture and video. setItem(true) grows and brightens the
 * picture icon while shrinking and dimming the video icon, and setItem(false) does the reverse.
 * Each call starts six independent 200 ms ObjectAnimators at once.
 */
package com.tordezo.idol2.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordezo.idol2.R;

public class CameraSwitchView extends LinearLayout {

    @BindView(R.id.iv_picture) ImageView mIvPicture;
    @BindView(R.id.iv_video) ImageView mIvVideo;

    /**
     * The selected icon ends at scale 1 and alpha 1, the other at scale 0.6 and alpha 0.5.
     */
    private float scaleMin = 0.6f;
    private float scaleMax = 1f;
    private int animDuration = 200;

    public CameraSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This two-argument constructor is the only one, so the view must be created with an
        // AttributeSet, as layout inflation does.
        LayoutInflater.from(context).inflate(R.layout.camera_switch_view, this, true);
        ButterKnife.bind(this);
    }

    public void setItem(boolean isSelected) {
        if (isSelected) {
            animateToSelected(mIvPicture);
            animateToUnselected(mIvVideo);
        } else {
            animateToSelected(mIvVideo);
            animateToUnselected(mIvPicture);
        }
    }

    private void animateToSelected(View view) {
        // The animators start from fixed values, not the current ones, so calling setItem twice
        // with the same argument replays the jump from 0.6 to 1.
        ObjectAnimator.ofFloat(view, "scaleX", scaleMin, scaleMax).setDuration(animDuration).start();
        ObjectAnimator.ofFloat(view, "scaleY", scaleMin, scaleMax).setDuration(animDuration).start();
        ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1f).setDuration(animDuration).start();
    }

    private void animateToUnselected(View view) {
        ObjectAnimator.ofFloat(view, "scaleX", scaleMax, scaleMin).setDuration(animDuration).start();
        ObjectAnimator.ofFloat(view, "scaleY", scaleMax, scaleMin).setDuration(animDuration).start();
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f).setDuration(animDuration).start();
    }

}
