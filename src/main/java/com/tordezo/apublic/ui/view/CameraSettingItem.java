/*
 * Inflates a title, value and divider layout into itself, binds those views with ButterKnife and
 * fills them from the CameraSettingItem XML attributes, after which setValue can replace the value
 * text.
 */
package com.tordezo.apublic.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordezo.apublic.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class CameraSettingItem extends FrameLayout {
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_value)
    TextView mTvValue;
    @BindView(R.id.line_view)
    View mLineView;

    public CameraSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // inflate must run before ButterKnife.bind, since binding looks the three views up among
        // the children just attached to this frame.
        LayoutInflater.from(context).inflate(R.layout.camera_setting_item, this, true);
        ButterKnife.bind(this);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CameraSettingItem);
        String titleStr = array.getString(R.styleable.CameraSettingItem_camera_title_text);
        mTvTitle.setText(titleStr);

        String valueStr = array.getString(R.styleable.CameraSettingItem_camera_value_text);
        mTvValue.setText(valueStr);

        // Without a line_color attribute the divider falls back to the white_alpha color resource.
        int lineColor = array.getColor(R.styleable.CameraSettingItem_line_color,
                getResources().getColor(R.color.white_alpha));
        mLineView.setBackgroundColor(lineColor);

        // The TypedArray is recycled only after every attribute has been read from it.
        array.recycle();
    }

    public void setValue(String value) {
        // Null or empty input is ignored, so the previous value text stays shown rather than being
        // cleared.
        if (!TextUtils.isEmpty(value)) {
            mTvValue.setText(value);
        }
    }
}
