/*
 * An image view that measures its height from the width spec, so under the usual layout
 * constraints it comes out square, as wide as it is tall.
 */
package com.tordezo.apublic.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 等比例矩形
 */
public class SquareImageView extends AppCompatImageView {

    // 构造方法(分别对应View的三个构造方法)
    public SquareImageView(Context context) {
        super(context);
    }
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度设置跟宽度一样
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
