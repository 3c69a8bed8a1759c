/*
 * Changes an indicator view's text color with the scroll value and, when sizes are set, its text
 * size from startSize by sizeDelta times the value.
 */
package com.shizhefei.view.indicator.color;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.color.ColorGradient;
import com.shizhefei.view.indicator.Indicator;

public class TextColorTransition implements Indicator.Transition {
	private ColorGradient gradient;
	private float baseSize = -1;
	private float startSize = -1;
	private float sizeDelta = -1;
	private boolean sizeInPixels = false;

	/** 颜色渐变 */
	public final TextColorTransition setColors(int endColor, int startColor) {
		// Takes the end color first. The gradient has 100 steps, so transform scales the value to
		// a step.
		gradient = new ColorGradient(startColor, endColor, 100);
		return this;
	}

	public TextView toTextView(View view, @SuppressWarnings("unused") int position) {
		return ((TextView) view);
	}

	@Override
	public void transform(View view, int position, float value) {
		TextView textView = toTextView(view, position);
		if (gradient != null) {
			// e.g. a value of 0.5 becomes step 50, halfway between the two colors.
			textView.setTextColor(gradient.getColor((int) (100 * value)));
		}

		// Without sizeInPixels the size goes to setTextSize's default unit, sp.
		if (startSize > 0 && baseSize > 0) {
			if (sizeInPixels) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (startSize + sizeDelta * value));

			} else {
				textView.setTextSize(startSize + sizeDelta * value);

			}
		}
	}
}
