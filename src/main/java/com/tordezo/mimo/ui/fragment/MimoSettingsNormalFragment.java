/*
 * Shows a titled list of SettingItem rows as a generic settings sub-page. updateItems may arrive
 * before or after lazy view creation. If it arrives before, the rows and title are stored and
 * onCreateViewLazy applies them; if it arrives after, they replace the list in place. A row tap
 * marks that row as the only selected one, except on the ADJUST page. On the GRID page the tap
 * also saves the row position as "grid_view" and posts a grid-view event. The back button returns
 * to HOME through the shared currentPage field.
 */
package com.tordezo.mimo.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.mimo.R;
import com.tordezo.mimo.setting.SettingAdapter;
import com.tordezo.mimo.setting.SettingItem;
import com.tordezo.mimo.ui.view.MimoSettingsView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class MimoSettingsNormalFragment extends BaseFragment {

    /**
     * The same list instance is handed to the adapter, so edits made here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<SettingItem> items = new ArrayList<>();
    private SettingAdapter adapter;
    private boolean normalLoaded;
    private String title;

    @BindView(R.id.siv_back)
    StateImageView mSivBack;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.list_view)
    ListView mListView;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_mimo_settings_fragment_normal;
    }

    @Override
    protected void onCreateViewLazy(Bundle _savedInstanceState) {
        super.onCreateViewLazy(_savedInstanceState);
        mTvTitle.setText(title);
        adapter = new SettingAdapter(getActivity(), items);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
                // On the ADJUST page, tapping a row leaves every row's selection mark unchanged.
                if (MimoSettingsView.currentPage != MimoSettingsView.PageType.ADJUST) {
                    for (SettingItem item : items) {
                        item.selected = false;
                    }
                    items.get(_position).selected = true;
                    adapter.notifyDataSetChanged();
                }
                switch (MimoSettingsView.currentPage) {
                    case GRID:
                        // The list position is stored as it is, so the order of the grid list must
                        // match gridOptions on the home page, which reads this value as an array
                        // index.
                        SharedPrefs.putInt("grid_view", _position);
                        EventBus.getDefault().post(new EventMessage(EventType.event_set_grid_view, ClickState.clicked));
                        break;
                    default:
                        break;
                }
            }
        });
        normalLoaded = true;
    }

    @OnClick(R.id.siv_back)
    public void onViewClick(View _view) {
        int vid = _view.getId();
        if (vid == R.id.siv_back) {
            MimoSettingsView.currentPage = MimoSettingsView.PageType.HOME;
            EventBus.getDefault().post(new EventMessage(EventType.mimo_event_settings_set_fragment, null));
        }
    }

    public void updateItems(ArrayList<SettingItem> newItems, String _title) {
        // normalLoaded tells whether adapter and mTvTitle exist; without this check they would be
        // null here.
        if (normalLoaded) {
            items.clear();
            items.addAll(newItems);
            adapter.notifyDataSetChanged();
            mTvTitle.setText(_title);
        } else {
            // Views not created yet; onCreateViewLazy picks these up
            items.addAll(newItems);
            title = _title;
        }
    }
}
