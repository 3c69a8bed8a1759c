/*
 * Overlays a guide chosen by mType: 1 draws a 4 by 4 line grid, 2 adds both diagonals to that
 * grid, 3 draws one icon centred in the view, and any other value draws nothing. The starting type
 * is read from SharedPrefs when the view is built; setType changes it later. onSizeChanged places
 * the icon, so type 3 relies on a size pass having happened.
 */
package com.tordezo.apublic.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tordezo.apublic.R;
import com.tordezo.apublic.utils.SharedPrefs;

public class GridView extends View {

    private final Paint linePaint = new Paint();
    private int rowCount = 4;
    private int columnCount = 4;
    private int mLineWidth = 1;
    private Drawable centerIcon = null;
    private int mType = 1;

    public GridView(Context context) {
        this(context, null);
    }

    public GridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    /**
     * postInvalidate lets callers change the type from a non-UI thread; an unchanged type skips
     * the redraw.
     */
    public void setType(int type) {
        if (mType != type) {
            mType = type;
            postInvalidate();
        }
    }

    private void initResources() {
        centerIcon = getResources().getDrawable(R.drawable.grid_center_icon);
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.white_alpha));

        // This overwrites the field default of 1, so with nothing stored the view starts at type 0
        // and draws nothing.
        mType = SharedPrefs.getInt("grid_view", 0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int right = this.getMeasuredWidth() - 1;
        int bottom = this.getMeasuredHeight() - 1;
        switch (mType) {
            case 1:
            case 2: // draw the grid lines, type 2 adds the diagonals

                // draw horizontal lines
                float startX = 1;
                float stopX = right - 1;
                float mPixelFill = bottom - mLineWidth;
                // Spacing spreads rowCount lines over the height minus one line width: with a
                // measured height of 301, bottom is 300, the fill is 299 and lines fall at about y
                // = 1, 100.7, 200.3 and 300.
                float mLineSpacing = mPixelFill / (rowCount - 1);
                float drawY = Math.round(mLineWidth * .5f);
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++, drawY += mLineSpacing) {
                    canvas.drawLine(startX, drawY, stopX, drawY, linePaint);
                }

                // draw vertical lines
                float startY = 1;
                float stopY = bottom - 1;
                // The same spacing rule is applied across the width for the columns.
                mPixelFill = right - mLineWidth;
                mLineSpacing = mPixelFill / (columnCount - 1);
                float drawX = Math.round(mLineWidth * .5f);
                for (int columnIndex = 0; columnIndex < columnCount; columnIndex++, drawX += mLineSpacing) {
                    canvas.drawLine(drawX, startY, drawX, stopY, linePaint);
                }

                if (mType == 2) {
                    // draw the diagonal lines
                    canvas.drawLine(1, 1, right - 1, bottom - 1, linePaint);
                    canvas.drawLine(1, bottom - 1, right - 1, 1, linePaint);
                }
                break;
            case 3:
                centerIcon.draw(canvas);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int mIconWidth = centerIcon.getIntrinsicWidth();
        int mIconHeight = centerIcon.getIntrinsicHeight();
        // Centres the icon at its intrinsic size: a 200-pixel-wide view with a 48-pixel icon gives
        // left 76.
        int mIconLeft = (w - mIconWidth) / 2;
        int mIconTop = (h - mIconHeight) / 2;
        centerIcon.setBounds(mIconLeft, mIconTop, mIconLeft + mIconWidth, mIconTop + mIconHeight);
    }

}
