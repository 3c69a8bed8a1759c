/* Stand-in for MVCUltraHelper of the MVCHelper-UltraRefresh library (com.shizhefei.mvc, not served), written
 * from the app's callers: an MVCHelper over the list inside an ultra-ptr frame, refreshed by pulling it down. */
package com.shizhefei.mvc;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MVCUltraHelper<DATA> extends MVCHelper<DATA> {
    private final PtrFrameLayout ptrFrameLayout;

    public MVCUltraHelper(PtrFrameLayout ptrFrameLayout) {
        // The state views take the place of the whole frame, since the frame lays out only its own content.
        super(ptrFrameLayout.getContentView(), ptrFrameLayout);
        this.ptrFrameLayout = ptrFrameLayout;
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
    }

    @Override
    protected void onRefreshFinished() {
        if (ptrFrameLayout.isRefreshing()) {
            ptrFrameLayout.refreshComplete();
        }
    }
}
