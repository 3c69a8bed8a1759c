/*
 * Draws a circular badge over an ImageView: a translucent filled disc, a thin ring and one centred
 * capital letter picked from the alphabet by the view's index. The constructor stores the slot
 * position, derives the letter through updateLabel and reads the disc radius from dimension
 * resources. setIndex recomputes the letter and redraws, while setLayoutPosition only stores the
 * position for getLayoutPosition and redraws.
 */
package com.tordezo.mimo.ui.timelapse;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.tordezo.mimo.R;

public class LetterBadgeView extends ImageView {
    /**
     * Index 0 maps to "A" and 25 to "Z"; any index outside 0 to 25 makes updateLabel throw.
     */
    String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    int mIndex;

    /**
     * Text drawn in the badge; setId replaces it with any string until the next updateLabel call.
     */
    String mId;
    PhotoSlotView.SlotPosition position = null;
    int radius;
    int strokeWidth;
    int margin;
    int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

    public LetterBadgeView(Context context, PhotoSlotView.SlotPosition position, int index) {
        super(context);
        this.position = position;
        mIndex = index;
        updateLabel();
        radius = getResources().getDimensionPixelOffset(R.dimen.dp_12);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dp_2);
        margin = getResources().getDimensionPixelOffset(R.dimen.dp_6);
        setPadding(10,0,10,0);
    }

    public void setLayoutPosition(PhotoSlotView.SlotPosition position) {
        this.position = position;
        invalidate();
    }

    public void setIndex(int index) {
        mIndex = index;
        updateLabel();
        invalidate();
    }

    public void setId(String id) {
        mId = id;
    }

    public PhotoSlotView.SlotPosition getLayoutPosition() {
        return position;
    }

    public void updateLabel() {
        // Takes the single character at mIndex, e.g. index 2 gives "C".
        mId = letters.substring(mIndex, mIndex + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int centerX = getLeft() + getWidth() / 2;
        int centerY = getTop() + getHeight() / 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(getResources().getColor(R.color.black_20P_longan));
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dp_2));
        paint.setColor(getResources().getColor(R.color.white_20P));
        // Stroking a second circle of the same radius over the fill draws the ring edge.
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(40);

        float measureText = paint.measureText(mId);
        // Ascent is negative and descent positive, so their midpoint is the glyph box centre
        // relative to the baseline; subtracting it places the baseline so the letter sits
        // vertically centred, just as subtracting half of measureText centres it horizontally.
        float v = (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(mId, centerX - measureText / 2, centerY - v, paint);
        canvas.restore();
    }
}
