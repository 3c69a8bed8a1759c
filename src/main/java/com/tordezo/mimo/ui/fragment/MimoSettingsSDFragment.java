/*
 * Shows the SD card settings page from its layout. The back button sets the shared currentPage to
 * HOME and then posts the settings fragment event, the same way the normal and version pages
 * return.
 */
package com.tordezo.mimo.ui.fragment;

import android.view.View;

import butterknife.OnClick;

import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.mimo.R;
import com.tordezo.mimo.ui.view.MimoSettingsView;

import org.greenrobot.eventbus.EventBus;

public class MimoSettingsSDFragment extends BaseFragment {
    @Override
    protected int getContentViewID() {
        return R.layout.fragment_mimo_settings_sd;
    }

    @OnClick(R.id.siv_back)
    public void onViewClick(View _view) {
        int vid = _view.getId();
        if (vid == R.id.siv_back) {
            MimoSettingsView.currentPage = MimoSettingsView.PageType.HOME;
            EventBus.getDefault().post(new EventMessage(EventType.mimo_event_settings_set_fragment, null));
        }
    }
}
