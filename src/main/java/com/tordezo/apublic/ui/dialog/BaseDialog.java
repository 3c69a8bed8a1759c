/*
 * Base class for full-window-capable dialogs whose subclasses supply a content view, a window size
 * and an immersive-mode choice. In onCreate the view from getView is set as content, its annotated
 * fields are bound with ButterKnife, and the window is sized from getSize and given a transparent
 * background and the dialog animation. The show override reads useImmersiveMode on every call and,
 * when it is true, keeps the system bars hidden while the dialog appears.
 */
package com.tordezo.apublic.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.tordezo.apublic.R;

public abstract class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, because binding looks views up by
        // id inside it.
        setContentView(getView());
        ButterKnife.bind(this);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A value of -1 here equals WindowManager.LayoutParams.MATCH_PARENT, so a getSize of (-1,
        // -1) fills the window.
        lp.width = getSize().getWidth();
        lp.height = getSize().getHeight();
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.dialog_animation);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void show() {
        if (useImmersiveMode()) {
            // show without focus so the system bars are not revealed, then hide them
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            hideSystemUi(getWindow().getDecorView());
            // Clearing the flag after the bars are hidden lets the dialog take focus and key input
            // again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else super.show();
    }

    private void hideSystemUi(View decor) {
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * True when the activity the dialog belongs to hides the system bars, so the dialog can keep
     * them hidden too.
     */
    protected boolean ownerHidesNavigation() {
        // Tests only the hide-navigation bit of the owner's decor view; a context that is not an
        // Activity yields false.
        return mContext instanceof Activity && (((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    /**
     * Called once from onCreate; the returned view becomes the dialog content.
     */
    protected abstract View getView();

    /**
     * Read on each show call to choose the immersive path.
     */
    protected abstract boolean useImmersiveMode();

    /**
     * Read in onCreate; each dimension is in pixels or a LayoutParams constant such as -1.
     */
    protected abstract Size getSize();
}
