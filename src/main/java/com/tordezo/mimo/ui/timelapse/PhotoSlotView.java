/*
 * Wraps one LetterBadgeView in a RelativeLayout slot of the time-lapse gallery. The badge fills
 * the slot, and setPhoto gives it an image and pins a cancel icon to its top-right corner. Tapping
 * that icon reports this slot and its index to the OnDeleteListener. Position and index changes
 * are forwarded to the badge, so the letter it draws follows the index.
 */
package com.tordezo.mimo.ui.timelapse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tordezo.mimo.R;

public class PhotoSlotView extends RelativeLayout implements View.OnClickListener {
    LetterBadgeView photoView;
    float downX;
    OnDeleteListener deleteListener;
    int mIndex;

    /**
     * TimeLapseView gives the first gallery child FIRST, the child that fills the last of
     * maxPhotos LAST, and every other child MIDDLE.
     */
    public enum SlotPosition {
        FIRST, MIDDLE, LAST
    }

    public interface OnDeleteListener {
        public void onDelete(View v, int index);
    }

    public PhotoSlotView(Context context, SlotPosition position, int index) {
        super(context);
        mIndex = index;
        photoView = new LetterBadgeView(context, position, index);
        // The generated id lets the delete button's ALIGN_RIGHT and ALIGN_TOP rules refer to the
        // badge, because RelativeLayout resolves sibling rules by id.
        photoView.setId(View.generateViewId());
        photoView.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(photoView, params);
    }

    private void addDeleteButton() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.mimo_timelapse_cancel, null));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_RIGHT, photoView.getId());
        params.addRule(ALIGN_TOP, photoView.getId());
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dp_2);
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp_2);
        addView(imageView, params);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is used without a null check, so setDeleteListener must be called before a
        // delete button can be tapped; the index reported is the one last passed to setIndex or
        // the constructor.
        deleteListener.onDelete(this, mIndex);
    }

    public void setDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public LetterBadgeView getImageView() {
        return photoView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Each call adds another delete button, so calling it twice stacks two icons.
     */
    public void setPhoto(Drawable drawable) {
        photoView.setImageDrawable(drawable);
        addDeleteButton();
    }

    public void setPosition(SlotPosition position) {
        photoView.setLayoutPosition(position);
    }

    /**
     * Updates both copies of the index so the delete callback and the badge letter agree.
     */
    public void setIndex(int index) {
        mIndex = index;
        photoView.setIndex(index);
    }

    public SlotPosition getPosition() {
        return photoView.getLayoutPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // downX is the reference point for the leftward-swipe check on later move events.
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // True once the finger is more than 100 px left of where the press began, e.g. down at
            // 300 and move at 190.
            if (event.getX() - downX < -100) {
                Toast.makeText(getContext(), "Heihei" + mIndex, Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }
}
