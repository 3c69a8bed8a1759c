/*
 * Swaps two views in a FrameLayout between a large slot and a small inset with fixed margins,
 * recording the active arrangement in the static isDefaultLayout flag. initDimens must run first,
 * because the inset size and margins stay 0 until it reads them from dimension resources.
 * toggleLayout uses the flag to pick the opposite arrangement. Each layout method sets the flag,
 * scales the enlarged view up from 0 and brings the inset view to the front.
 */
package com.tordezo.apublic.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tordezo.apublic.R;

/**
 * 对相机预览视窗的位置和尺寸数据进行管理
 */
public class PreviewLayoutUtils {
    /**
     * True while mainView is large and preview is the inset; initDimens resets it to true without
     * moving any view.
     */
    public static boolean isDefaultLayout = true;

    /**
     * 默认预览尺寸
     */
    public static int smallWidth;
    public static int smallHeight;

    private static int marginLeft;
    private static int marginTop;

    public static void initDimens(Context context) {
        isDefaultLayout = true;

        smallWidth = (int) context.getResources().getDimension(R.dimen.dp_140);
        smallHeight = (int) context.getResources().getDimension(R.dimen.dp_80);
        marginLeft = (int) context.getResources().getDimension(R.dimen.dp_70);
        marginTop = (int) context.getResources().getDimension(R.dimen.dp_60);
    }

    public static void layoutCentered(View mainView, int width, int height, View preview) {
        isDefaultLayout = true;

        // Both views must carry FrameLayout.LayoutParams, or these casts throw ClassCastException.
        FrameLayout.LayoutParams previewLayout = (FrameLayout.LayoutParams) preview.getLayoutParams();
        FrameLayout.LayoutParams mainLayout = (FrameLayout.LayoutParams) mainView.getLayoutParams();

        mainLayout.width = width;
        mainLayout.height = height;
        mainLayout.gravity = Gravity.CENTER;
        mainLayout.setMargins(0, 0, 0, 0);
        mainView.setLayoutParams(mainLayout);

        // 开启主页面ScaleX，ScaleY缩放动画
        ObjectAnimator.ofFloat(mainView, "scaleX", 0f, 1f).start();
        ObjectAnimator.ofFloat(mainView, "scaleY", 0f, 1f).start();

        previewLayout.width = smallWidth;
        previewLayout.height = smallHeight;
        // Preview's gravity is left as it was, so where these margins place the inset depends on
        // the gravity already in its params.
        previewLayout.setMargins(marginLeft, marginTop, 0, 0);
        preview.setLayoutParams(previewLayout);
        preview.bringToFront();
    }

    public static void layoutTopLeft(View mainView, View preview) {
        isDefaultLayout = false;

        FrameLayout.LayoutParams previewLayout = (FrameLayout.LayoutParams) preview.getLayoutParams();
        FrameLayout.LayoutParams mainSurfaceLayout = (FrameLayout.LayoutParams) mainView.getLayoutParams();

        previewLayout.width = FrameLayout.LayoutParams.MATCH_PARENT;
        previewLayout.height = FrameLayout.LayoutParams.MATCH_PARENT;
        previewLayout.setMargins(0, 0, 0, 0);
        preview.setLayoutParams(previewLayout);

        // 开启预览视窗ScaleX，ScaleY缩放动画
        ObjectAnimator.ofFloat(preview, "scaleX", 0f, 1f).start();
        ObjectAnimator.ofFloat(preview, "scaleY", 0f, 1f).start();

        mainSurfaceLayout.width = smallWidth;
        mainSurfaceLayout.height = smallHeight;
        mainSurfaceLayout.gravity = Gravity.TOP | Gravity.LEFT;
        mainSurfaceLayout.setMargins(marginLeft, marginTop, 0, 0);
        mainView.setLayoutParams(mainSurfaceLayout);
        mainView.bringToFront();
    }

    /**
     * width and height are used only when switching back to the centered layout.
     */
    public static void toggleLayout(View mainView, View preview, int width, int height) {
        if (isDefaultLayout) {
            layoutTopLeft(mainView, preview);
        } else {
            layoutCentered(mainView, width, height, preview);
        }
    }
}
