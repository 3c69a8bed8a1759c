/*
 * Shows a non-cancelable consent dialog whose message holds two tappable links, one opening the
 * user agreement page and one the privacy policy page, each in whatever app handles a view intent.
 * Callers open it with showPrivacy and get the user's answer through the given DialogCallback:
 * onCancel for the cancel button and onConfirm for the confirm button, after which the dialog
 * closes either way. The message view is only looked up in getView, so showPrivacy writes the text
 * after calling show().
 */
package com.tordezo.idol.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordezo.apublic.ui.dialog.BaseDialog;
import com.tordezo.apublic.ui.dialog.DialogCallback;
import com.tordezo.apublic.utils.LocaleUtils;
import com.tordezo.idol.R;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Assigned in getView; it is null before the dialog's view has been built.
     */
    TextView mTvMessage;
    /**
     * May be null, in which case both buttons only dismiss.
     */
    private DialogCallback listener;

    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_privacy, null);
        mTvMessage = view.findViewById(R.id.tv_message);
        // Both buttons share onClick, which tells them apart by id.
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(this);
        return view;

    }


    @Override
    protected Size getSize() {
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dp_250),
                mContext.getResources().getDimensionPixelSize(R.dimen.dp_300));
    }

    public void showPrivacy(DialogCallback listener) {
        // The message text view is only assigned in getView, so show() is called before any text
        // is set below.
        show();
        SpannableString userSpannableString = new SpannableString(mContext.getString(R.string.protocol_user));
        // The span covers the whole string, from 0 to its length, so a tap anywhere on the link
        // text opens the page. The address comes from LocaleUtils for the current context.
        userSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intt = new Intent();
                intt.setAction(Intent.ACTION_VIEW);
                intt.setData(Uri.parse(LocaleUtils.getUserProtocolUrl(mContext)));
                mContext.startActivity(intt);
            }
        }, 0, userSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString priSpannableString = new SpannableString(mContext.getString(R.string.protocol_privacy));
        priSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intt = new Intent();
                intt.setAction(Intent.ACTION_VIEW);
                intt.setData(Uri.parse(LocaleUtils.getPrivacyUrl(mContext)));
                mContext.startActivity(intt);
            }
        }, 0, priSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text is built as the first message part, the user link, the literal joining text,
        // the privacy link, then the second message part. setText clears any text left from an
        // earlier call before the appends.
        mTvMessage.setText(mContext.getString(R.string.privacy_message1));
        mTvMessage.append(userSpannableString);
        mTvMessage.append("及");
        mTvMessage.append(priSpannableString);
        mTvMessage.append(mContext.getString(R.string.privacy_message2));
        // Without the link movement method the clickable spans would not receive taps.
        mTvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // Replaces any callback from an earlier call.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                // Dismisses even when no callback is set.
                dismiss();
                break;
            case R.id.btn_dialog_confirm:
                if (listener != null) {
                    listener.onConfirm();

                }
                dismiss();
                break;

        }
    }

    @Override
    protected boolean useImmersiveMode() {
        return false;
    }
}
