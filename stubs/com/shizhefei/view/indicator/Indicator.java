/* Stand-in for the Indicator interface of the ViewPagerIndicator library (com.shizhefei, not served), written
 * from the app's callers and the vendored TextColorTransition, which implements Indicator.Transition. */
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setCurrentItem(int item, boolean anim);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** Tab views for the indicator. */
    interface IndicatorAdapter {
        int getCount();

        View getView(int position, View convertView, ViewGroup parent);
    }

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    /** Changes a tab view by how selected it is: value 0 = not selected, 1 = selected. */
    interface Transition {
        void transform(View view, int position, float value);
    }
}
