/*
 * Binds the views of a NormalSettingsFragment and later releases them. The constructor finds each
 * required view in the inflated source, casts it to its declared type and stores it in the
 * fragment's field. It also gives two buttons debounced click listeners that both forward to the
 * fragment's onViewClick. unbind undoes all of this: it drops the fragment reference, nulls every
 * field it filled and detaches both listeners. A second unbind throws, because target is already
 * null.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.apublic.ui.view.ShSwitchView;
import com.tordezo.idol2.R;
import com.tordezo.idol2.view.MemoryView;

import app.view.batterymeter.BatteryMeterView;

public class NormalSettingsFragment_ViewBinding implements Unbinder {
    /**
     * The fragment that receives the bound views. It becomes null in unbind, and that null is how
     * a repeated unbind is detected.
     */
    private NormalSettingsFragment target;
    /**
     * setCloudParmView has no matching field on the fragment, so this reference is the only way
     * unbind can reach it to detach its listener.
     */
    private View setCloudParmView;
    private View formatSdView;

    /**
     * ButterKnife's findRequiredView and castView throw IllegalStateException when an id is absent
     * or has the wrong type. Binding therefore fails at once instead of leaving a null field. The
     * quoted description is used only in that error message.
     */
    public NormalSettingsFragment_ViewBinding(final NormalSettingsFragment target, View source) {
        this.target = target;

        View view;
        target.mMemoryView = Utils.findRequiredViewAsType(source, R.id.memory_view, "field 'mMemoryView'", MemoryView.class);
        target.mPbStaSettings = Utils.findRequiredViewAsType(source, R.id.pb_sta_settings, "field 'mPbStaSettings'", IdolProgressView.class);
        target.mSwitchButtonWater = Utils.findRequiredViewAsType(source, R.id.switch_button, "field 'mSwitchButtonWater'", ShSwitchView.class);
        target.mSwitchButtonImgQual = Utils.findRequiredViewAsType(source, R.id.switch_img_qual, "field 'mSwitchButtonImgQual'", ShSwitchView.class);
        target.mSwitchButtonEis = Utils.findRequiredViewAsType(source, R.id.switch_button_eis, "field 'mSwitchButtonEis'", ShSwitchView.class);
        target.mSwitchButtonFPV = Utils.findRequiredViewAsType(source, R.id.switch_button_fpv, "field 'mSwitchButtonFPV'", ShSwitchView.class);
        target.mSwitchPano = Utils.findRequiredViewAsType(source, R.id.switch_pano_qual, "field 'mSwitchPano'", ShSwitchView.class);
        target.mSwitchCloud = Utils.findRequiredViewAsType(source, R.id.switch_cloud, "field 'mSwitchCloud'", ShSwitchView.class);
        target.mTvBatteryLoop = Utils.findRequiredViewAsType(source, R.id.tv_battery_loop, "field 'mTvBatteryLoop'", TextView.class);
        target.mTvSdRemain = Utils.findRequiredViewAsType(source, R.id.tv_sd_remain, "field 'mTvSdRemain'", TextView.class);
        target.mTvSdTotal = Utils.findRequiredViewAsType(source, R.id.tv_sd_total, "field 'mTvSdTotal'", TextView.class);
        // One lookup serves both a field and a click binding, so the message names both. The view
        // is fetched untyped, cast only for the field, and the listener goes on the untyped
        // reference.
        view = Utils.findRequiredView(source, R.id.btn_format_sd, "field 'mBtnFormatSD' and method 'onViewClick'");
        target.mBtnFormatSD = Utils.castView(view, R.id.btn_format_sd, "field 'mBtnFormatSD'", Button.class);
        formatSdView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has run once
        // more. This keeps a burst of taps from running onViewClick several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Both listeners call the same fragment method, so onViewClick must tell the
                // format and cloud buttons apart by v's id.
                target.onViewClick(v);
            }
        });
        target.mFlEIS = Utils.findRequiredViewAsType(source, R.id.fl_eis, "field 'mFlEIS'", FrameLayout.class);
        target.mFlPhotoQual = Utils.findRequiredViewAsType(source, R.id.fl_photo_qual, "field 'mFlPhotoQual'", FrameLayout.class);
        target.mEtA = Utils.findRequiredViewAsType(source, R.id.et_a, "field 'mEtA'", EditText.class);
        target.mEtB = Utils.findRequiredViewAsType(source, R.id.et_b, "field 'mEtB'", EditText.class);
        target.mEtC = Utils.findRequiredViewAsType(source, R.id.et_c, "field 'mEtC'", EditText.class);
        target.mEtD = Utils.findRequiredViewAsType(source, R.id.et_d, "field 'mEtD'", EditText.class);
        target.mBatteryMeterView1 = Utils.findRequiredViewAsType(source, R.id.battery_1, "field 'mBatteryMeterView1'", BatteryMeterView.class);
        target.mBatteryMeterView2 = Utils.findRequiredViewAsType(source, R.id.battery_2, "field 'mBatteryMeterView2'", BatteryMeterView.class);
        target.mBatteryMeterView3 = Utils.findRequiredViewAsType(source, R.id.battery_3, "field 'mBatteryMeterView3'", BatteryMeterView.class);
        target.mTvBattery1 = Utils.findRequiredViewAsType(source, R.id.tv_battery_1, "field 'mTvBattery1'", TextView.class);
        target.mTvBattery2 = Utils.findRequiredViewAsType(source, R.id.tv_battery_2, "field 'mTvBattery2'", TextView.class);
        target.mTvBattery3 = Utils.findRequiredViewAsType(source, R.id.tv_battery_3, "field 'mTvBattery3'", TextView.class);
        // This is a method-only binding, so the view is found without a type cast and no fragment
        // field is set.
        view = Utils.findRequiredView(source, R.id.btn_set_cloud_parm, "method 'onViewClick'");
        setCloudParmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        NormalSettingsFragment target = this.target;
        // target was nulled by the first unbind, so a second call lands here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMemoryView = null;
        target.mPbStaSettings = null;
        target.mSwitchButtonWater = null;
        target.mSwitchButtonImgQual = null;
        target.mSwitchButtonEis = null;
        target.mSwitchButtonFPV = null;
        target.mSwitchPano = null;
        target.mSwitchCloud = null;
        target.mTvBatteryLoop = null;
        target.mTvSdRemain = null;
        target.mTvSdTotal = null;
        target.mBtnFormatSD = null;
        target.mFlEIS = null;
        target.mFlPhotoQual = null;
        target.mEtA = null;
        target.mEtB = null;
        target.mEtC = null;
        target.mEtD = null;
        target.mBatteryMeterView1 = null;
        target.mBatteryMeterView2 = null;
        target.mBatteryMeterView3 = null;
        target.mTvBattery1 = null;
        target.mTvBattery2 = null;
        target.mTvBattery3 = null;

        // The anonymous listeners capture the constructor's final target. Clearing them removes
        // the last path from these views back to the fragment.
        formatSdView.setOnClickListener(null);
        formatSdView = null;
        setCloudParmView.setOnClickListener(null);
        setCloudParmView = null;
    }
}
