/*
 * Shows a non-cancelable progress dialog for a download. showDownloadProgress opens it and fills
 * in the message, the size label and a 0–100 bar, and callers then send updates through
 * setProgress. The three view fields are filled by the companion binding class, so they must be
 * bound before either method uses them.
 */
package com.tordezo.idol.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.tordezo.apublic.ui.dialog.BaseDialog;
import com.tordezo.idol.R;

public class DownloadFirmDialog extends BaseDialog {
    @BindView(R.id.seekBar)
    SeekBar mSeekBar;
    @BindView(R.id.tv_size)
    TextView mTvSize;
    @BindView(R.id.tv_message)
    TextView mTvMessage;

    public DownloadFirmDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither outside touches nor the back key close the dialog, so it stays up until code
        // dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected View getView() {
        return LayoutInflater.from(mContext).inflate(R.layout.download_firm_progress, null);
    }


    @Override
    protected Size getSize() {
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dp_260),
                mContext.getResources().getDimensionPixelSize(R.dimen.dp_180));
    }

    /**
     * The size is shown as a whole number with an "M" suffix; for example, 12 gives "12M".
     */
    public void showDownloadProgress( int size,String message) {
        show();
        mTvMessage.setText(message);
        mTvSize.setText(String.valueOf(size) + "M");
        mSeekBar.setMax(100);
    }

    /**
     * Expects a value on the 0–100 scale set in showDownloadProgress; 50 fills half the bar.
     */
    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    @Override
    protected boolean useImmersiveMode() {
        return false;
    }
}
