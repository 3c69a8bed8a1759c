/*
 * Shows a small cancelable dialog where the user picks either a panorama mode or a sky option,
 * never both at once, and reports confirmation through a callback. showSelection shows the dialog,
 * switches which radio group and tip are visible, and stores the callback. The two radio listeners
 * keep panoType and skyType current as the user checks buttons. On confirm the callback runs
 * before dismiss, so the caller can read getPanoType or getSkyType inside it.
 */
package com.tordezo.apublic.ui.dialog;

import com.tordezo.apublic.R;
import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.utils.OnClickCallback;

public class PanoSelectDialog extends com.tordezo.apublic.ui.dialog.BaseDialog {
    /**
     * Replaced on each showSelection call; if it is null, confirm only dismisses.
     */
    private OnClickCallback callback;
    @BindView(R.id.view_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.view_group_sky)
    RadioGroup mRadioGroupSky;
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    /**
     * Returned by useImmersiveMode and set through setAllowDismiss.
     */
    private boolean allowDismiss = false;
    /**
     * These defaults hold until the user checks a different button. Nothing resets them, so a
     * value carries over to later shows of the same instance.
     */
    private int panoType = 0;
    private int skyType = 2;

    public PanoSelectDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touching outside or pressing back closes the dialog without running the callback.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // Maps each panorama button id to a code; for example, checking rb_pano_arc sets panoType
        // to 4. An id outside these five leaves the value unchanged.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_pano_vertical) {
                    panoType = 0;
                } else if (checkedId == R.id.rb_pano_arc) {
                    panoType = 4;
                } else if (checkedId == R.id.rb_pano_wide) {
                    panoType = 1;
                } else if (checkedId == R.id.rb_pano_ball) {
                    panoType = 2;
                } else if (checkedId == R.id.rb_pano_360) {
                    panoType = 3;
                }
            }
        });

        // Sky codes follow the order of the buttons, from rb_sky_none as 0 to rb_sky_sun as 4.
        mRadioGroupSky.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_sky_none) {
                    skyType = 0;
                } else if (checkedId == R.id.rb_sky_night) {
                    skyType = 1;
                } else if (checkedId == R.id.rb_sky_yin) {
                    skyType = 2;
                } else if (checkedId == R.id.rb_sky_cloud) {
                    skyType = 3;
                } else if (checkedId == R.id.rb_sky_sun) {
                    skyType = 4;
                }
            }
        });
    }

    @Override
    protected View getView() {
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_pano_select, null);
    }

    @Override
    protected Size getSize() {
        // Width and height come from dimension resources, so they scale with screen density.
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dp_280),
                mContext.getResources().getDimensionPixelSize(R.dimen.dp_210));
    }

    @Override
    protected boolean useImmersiveMode() {
        return allowDismiss;
    }

    /**
     * isSkyBox true shows only the sky group and its tip; false shows only the panorama group.
     */
    public void showSelection(OnClickCallback callback, boolean isSkyBox) {
        // show() comes first so the dialog is created and the bound views exist before they are
        // changed below.
        show();
        if (isSkyBox) {
            mRadioGroup.setVisibility(View.GONE);
            mRadioGroupSky.setVisibility(View.VISIBLE);
            mTvTip.setText(getContext().getString(R.string.air_sky_tip));
        } else {
            mRadioGroup.setVisibility(View.VISIBLE);
            mRadioGroupSky.setVisibility(View.GONE);
            mTvTip.setText(getContext().getString(R.string.air_pano_tip));
        }
        this.callback = callback;
    }

    @OnClick({R.id.btn_dialog_cancel, R.id.btn_dialog_confirm})
    public void onViewClick(View view) {
        // Cancel dismisses without the callback. Confirm runs the callback first, while the
        // selection is still readable.
        if (view.getId() == R.id.btn_dialog_cancel) {
            dismiss();
        } else if (view.getId() == R.id.btn_dialog_confirm) {
            if (callback != null)
                callback.onClick();
            dismiss();
        }
    }

    /**
     * Returns this so the call can be chained before showSelection.
     */
    public PanoSelectDialog setAllowDismiss(boolean allowDismiss) {
        this.allowDismiss = allowDismiss;
        return this;
    }

    public int getPanoType() {
        return panoType;
    }

    public int getSkyType() {
        return skyType;
    }
}
