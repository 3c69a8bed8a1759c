/*
 * Shows a fixed-size immersive panel with one text row per sensor, and turns rows red with an
 * error message according to a status byte. The seven TextViews are bound from the layout.
 * showSensorErrors maps bits 0 to 6 of the byte onto them in declaration order, and bit 7 is never
 * read. Rows are only ever set to the error state, so a later call with a bit clear leaves an
 * already marked row unchanged.
 */
package com.tordezo.idol2.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.tordezo.apublic.ui.dialog.BaseDialog;
import com.tordezo.idol2.R;

public class SensorTipDialog extends BaseDialog {

    @BindView(R.id.tv_sensor_gyc)
    TextView mTvGyc;
    @BindView(R.id.tv_sensor_bar)
    TextView mTvBar;
    @BindView(R.id.tv_sensor_mag)
    TextView mTvMag;
    @BindView(R.id.tv_sensor_gps)
    TextView mTvGps;
    @BindView(R.id.tv_sensor_stream)
    TextView mTvStream;
    @BindView(R.id.tv_sensor_sup)
    TextView mTvSup;
    @BindView(R.id.tv_sensor_battery)
    TextView mTvBattery;

    public SensorTipDialog(Context c) {
        super(c);
        mContext = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sensor_tip, null);
        return view;
    }

    @Override
    protected Size getSize() {
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dp_300),
                mContext.getResources().getDimensionPixelSize(R.dimen.dp_250));
    }

    @Override
    protected boolean useImmersiveMode() {
        return true;
    }

    /**
     * Each test shifts the wanted bit down to position 0 and masks it with 0x01, so sign extension
     * of a negative byte never affects the result. For example, ex = 0x05 has bits 0 and 2 set and
     * marks only mTvGyc and mTvMag.
     */
    public void showSensorErrors(byte ex) {
        if((ex & 0x01) == 1) {
            mTvGyc.setText(mContext.getString(R.string.sensor_error));
            mTvGyc.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        if(((ex >> 1) & 0x01) == 1) {
            mTvBar.setText(mContext.getString(R.string.sensor_error));
            mTvBar.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        if(((ex >> 2) & 0x01) == 1) {
            mTvMag.setText(mContext.getString(R.string.sensor_error));
            mTvMag.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        if(((ex >> 3) & 0x01) == 1) {
            mTvGps.setText(mContext.getString(R.string.sensor_error));
            mTvGps.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        if(((ex >> 4) & 0x01) == 1) {
            mTvStream.setText(mContext.getString(R.string.sensor_error));
            mTvStream.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        if(((ex >> 5) & 0x01) == 1) {
            mTvSup.setText(mContext.getString(R.string.sensor_error));
            mTvSup.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        // Bit 6 is the highest one checked, so ex = 0x80 on its own changes no row.
        if(((ex >> 6) & 0x01) == 1) {
            mTvBattery.setText(mContext.getString(R.string.sensor_error));
            mTvBattery.setTextColor(mContext.getResources().getColor(R.color.red));
        }
    }
}
