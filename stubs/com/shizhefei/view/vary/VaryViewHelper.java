/* Stand-in for VaryViewHelper of the MVCHelper library (com.shizhefei.view.vary, not served), written from the
 * app's callers: shows another view in the place of a view and back; the work is the vendored ViewSwapper's. */
package com.shizhefei.view.vary;

import android.view.View;

import com.shizhefei.view.layout.ViewSwapper;

public class VaryViewHelper extends ViewSwapper {

    public VaryViewHelper(View view) {
        super(view);
    }

    public void showLayout(View view) {
        replaceView(view);
    }
}
