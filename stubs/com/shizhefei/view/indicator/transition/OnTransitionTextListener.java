/* Stand-in for transition.OnTransitionTextListener of the ViewPagerIndicator library (com.shizhefei, not
 * served), written from the app's callers: tab text colour follows selection; the work is the vendored
 * TextColorTransition's. */
package com.shizhefei.view.indicator.transition;

import com.shizhefei.view.indicator.color.TextColorTransition;

public class OnTransitionTextListener extends TextColorTransition {

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        // TextColorTransition takes the selected (end) colour first.
        setColors(selectColor, unSelectColor);
        return this;
    }
}
