/* Stand-in for slidebar.ColorBar of the ViewPagerIndicator library (com.shizhefei, not served), written from
 * the app's callers: a coloured bar under the selected tab; the work is the vendored LineItem's. */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

import com.shizhefei.view.indicator.position.LineItem;

public class ColorBar extends LineItem {

    public ColorBar(Context context, int color, int height) {
        super(context, color, height);
    }
}
