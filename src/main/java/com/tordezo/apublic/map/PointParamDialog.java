/*
 * Shows a small undimmed, cancelable panel in the bottom-end corner to view a route node's index,
 * height and heading, and to edit the heading. setNode must come before the dialog is created:
 * initView reads the node once in onCreate, and the slider listeners then write into that same
 * object on each change. Heading changes are also forwarded to the optional
 * OnDegreesChangedListener.
 */
package com.tordezo.apublic.map;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.R;
import com.tordezo.apublic.R;
import com.tordezo.apublic.ui.dialog.BaseDialog;

public class PointParamDialog extends BaseDialog {
    @BindView(R.id.tv_node_num)
    TextView mTvNodeNum;
    @BindView(R.id.tv_node_height)
    TextView mTvNodeHeight;
    @BindView(R.id.sb_node_height)
    SeekBar mSbNodeHeight;
    @BindView(R.id.tv_node_degrees)
    TextView mTvNodeDegrees;
    @BindView(R.id.sb_node_degrees)
    SeekBar mSbNodeDegrees;

    /**
     * Edited in place, so changes reach every holder of the same RoutePoint. The dialog never
     * replaces it.
     */
    private RoutePoint node;
    private OnDegreesChangedListener degreesListener;

    public PointParamDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.END;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initView();
    }

    /**
     * The sliders are filled before their listeners are attached. Setting the initial progress
     * therefore neither writes back to the node nor fires degreesListener.
     */
    private void initView() {
        if (node != null) {
            mTvNodeNum.setText(String.valueOf(node.index));
            // The height slider is offset by 10: progress 0 stands for weight 10, so weight 25
            // sets progress 15. The slider is then disabled, which keeps height read-only whenever
            // a node is set.
            mSbNodeHeight.setProgress(node.weight - 10);
            mTvNodeHeight.setText(node.weight + "m");
            mSbNodeHeight.setEnabled(false);
            mTvNodeDegrees.setText(((int) node.heading) + "°");
            mSbNodeDegrees.setProgress(node.heading);
        }
        mSbNodeHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The offset of 10 is undone before display and storage; for example, progress 15
                // shows 25m.
                progress = progress + 10;
                mTvNodeHeight.setText(progress + "m");
                node.weight = (short) (byte) progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSbNodeDegrees.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvNodeDegrees.setText(progress + "°");
                // Heading is written to the node on every step of the drag, not only on release,
                // and then reported to the listener if one is set.
                node.heading = (short) progress;
                if (degreesListener != null) {
                    degreesListener.onDegreesChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @OnClick(R.id.siv_exit)
    public void onViewClick(View v) {
        if (v.getId() == R.id.siv_exit) {
            dismiss();
        }
    }

    @Override
    protected View getView() {
        // Inflated without a parent view, so no layout parameters from a root are applied.
        return LayoutInflater.from(mContext).inflate(R.layout.point_node_info, null);
    }

    @Override
    protected Size getSize() {
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dp_180), mContext.getResources().getDimensionPixelSize(R.dimen.dp_220));
    }

    public void setNode(RoutePoint node) {
        this.node = node;
    }

    public void setDegreesListener(OnDegreesChangedListener degreesListener) {
        this.degreesListener = degreesListener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnDegreesChangedListener {
        void onDegreesChanged(int degrees);
    }

    @Override
    protected boolean useImmersiveMode() {
        return true;
    }

}
