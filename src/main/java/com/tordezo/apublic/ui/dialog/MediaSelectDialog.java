/*
 * Shows a two-button dialog built on the shared tip layout, with its icon and message hidden. The
 * left button always opens the phone's album; the right one checks the two flags from setStatus at
 * tap time and either shows a toast or opens the camera's album. Both openings start MediaActivity
 * with a boolean isLocal extra and then close the dialog, so setStatus should be called before the
 * user can tap, and calling it again while the dialog is shown affects the next tap.
 */
package com.tordezo.apublic.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.apublic.R;
import com.tordezo.apublic.ui.activity.MediaActivity;

/**
 * Picks the album to open: the phone's or the camera's. The camera album cannot be opened while
 * recording or without a card.
 */
public class MediaSelectDialog extends BaseDialog {
    /**
     * Both flags start false, so without a call to setStatus the camera album opens.
     */
    private boolean isRecording;
    private boolean noSdCard;

    public MediaSelectDialog(Context context) {
        super(context);
    }

    public void setStatus(boolean isRecording, boolean noSdCard) {
        this.isRecording = isRecording;
        this.noSdCard = noSdCard;
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_aircraft_normal_tip, null);
        view.findViewById(R.id.iv_dialog_icon).setVisibility(View.GONE);
        view.findViewById(R.id.tv_dialog_message).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(mContext.getString(R.string.tuku));
        // The layout's cancel slot is reused as the local-album button; it does not simply close
        // the dialog.
        Button local = view.findViewById(R.id.btn_dialog_cancel);
        local.setText(mContext.getString(R.string.media_local));
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMedia(true);
            }
        });
        Button remote = view.findViewById(R.id.btn_dialog_confirm);
        remote.setText(mContext.getString(R.string.media_remote));
        remote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording is checked first, so when the camera is recording and has no card,
                // only the stop-recording message is shown.
                if (isRecording) {
                    Toast.makeText(mContext, mContext.getString(R.string.stop_record_first), Toast.LENGTH_SHORT).show();
                } else if (noSdCard) {
                    Toast.makeText(mContext, mContext.getString(R.string.set_dialog_NO_SD), Toast.LENGTH_SHORT).show();
                } else {
                    openMedia(false);
                }
            }
        });
        return view;
    }

    private void openMedia(boolean isLocal) {
        Intent intent = new Intent(mContext, MediaActivity.class);
        intent.putExtra("isLocal", isLocal);
        // The dialog closes only after the activity start has been requested, and only on the two
        // opening paths; a blocked tap leaves it open.
        mContext.startActivity(intent);
        dismiss();
    }

    @Override
    protected Size getSize() {
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dp_300), mContext.getResources().getDimensionPixelSize(R.dimen.dp_210));
    }

    @Override
    protected boolean useImmersiveMode() {
        return ownerHidesNavigation();
    }
}
