/*
 * Shows a list of followers in a ListView through a FollowUserAdapter. The adapter wraps the
 * fragment's own users list, so setUsers changes what it shows and then asks it to redraw.
 */
package com.tordezo.idol.ui.fragment.follower;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;

import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.idol.R;
import com.tordezo.idol.adapter.FollowUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class FollowerFragment extends BaseFragment {

    @BindView(R.id.list_view)
    ListView mListView;

    private FollowUserAdapter adapter;
    /**
     * The adapter keeps a reference to this list rather than a copy of its contents, so setUsers
     * only needs to add to it and notify; reassigning the field would break that link.
     */
    private List<AVUser> users = new ArrayList<>();

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        adapter = new FollowUserAdapter(getActivity(), users);
        mListView.setAdapter(adapter);
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate users, duplicates included.
     * Before onCreateViewLazy the adapter is null and only the list grows.
     */
    public void setUsers(List<AVUser> list) {
        users.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected int getContentViewID() {
        return R.layout.fragment_follower;
    }
}
