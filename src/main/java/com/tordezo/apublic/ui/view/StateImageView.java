/*
 * An image view that dims to half alpha while it is being pressed and while it is disabled, and
 * returns to full alpha otherwise.
 */
package com.tordezo.apublic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class StateImageView extends AppCompatImageView {
    private float mAlpha=(float) 0.5;

    public StateImageView(Context context) {
        super(context);
    }
    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Only the alpha changes here. The event still goes to the superclass below, so
                // click handling works as before.
                setAlpha(mAlpha);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1);
                break;
        }
        return super.onTouchEvent(motionEvent);
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // 1) 点击事件无效化
        setClickable(enabled);
        // Clickable and focusable follow the enabled flag, and the alpha follows it too: full when
        // enabled, 0.5 when disabled.
        setFocusable(enabled);
        if (enabled){
            setAlpha(1);
        }else{
            setAlpha(mAlpha);
        }

    }

}
