/*
 * Shows a download progress dialog with a file counter and a percent bar. showWithTotal shows it
 * and records the total file count and a cancel callback. updateProgress is then called for each
 * update to refresh the title, size text and bar. Pressing cancel runs the callback before the
 * dialog is dismissed.
 */
package com.tordezo.apublic.ui.dialog;

import com.tordezo.apublic.R;
import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.utils.OnClickCallback;

public class ProgressBarDialog extends com.tordezo.apublic.ui.dialog.BaseDialog {
    @BindView(R.id.seekBar)
    SeekBar mSeekBar;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_size)
    TextView mTvSize;
    private OnClickCallback callback;
    /**
     * Total file count from showWithTotal; updateProgress reads it, so showWithTotal must be
     * called first.
     */
    private int mCount;

    public ProgressBarDialog(Context context) {
        super(context);
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touches outside are ignored, but back still cancels the dialog without running the
        // callback.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    protected View getView() {
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_download_progress, null);
    }

    @Override
    protected Size getSize() {
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dp_260),
                mContext.getResources().getDimensionPixelSize(R.dimen.dp_180));
    }

    @Override
    protected boolean useImmersiveMode() {
        return true;
    }

    public void showWithTotal(int count, OnClickCallback callback) {
        show();
        mCount = count;
        // The bar range is fixed at 0 to 100, so updateProgress can pass percent straight to it.
        mSeekBar.setMax(100);
        mTvSize.setText("1/" + String.valueOf(count));
        this.callback = callback;
    }

    @OnClick(R.id.btn_dialog_cancel)
    public void onViewClick(View view) {
        if (view.getId() == R.id.btn_dialog_cancel) {
            if (callback != null)
                callback.onClick();
            dismiss();
        }
    }

    public void updateProgress(int left, int percent, int fileSize) {
        // The done count is the total minus the files left: with mCount 5 and left 3, the title
        // ends in (2/5).
        String title = getContext().getString(R.string.downaloading) + " (" + String.valueOf(mCount - left) + "/" + String.valueOf(mCount) + ")";
        mTvTitle.setText(title);
        // fileSize is divided by ten before display, so a value of 25 shows as 2.5M.
        mTvSize.setText(String.valueOf(fileSize / 10f) + "M");
        mSeekBar.setProgress(percent);
    }

}
