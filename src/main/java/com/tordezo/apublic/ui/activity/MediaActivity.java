/*
 * Hosts the media browser: on create it chooses a local or remote media fragment and places it in
 * R.id.media_fragment. Its layout and hidden navigation bar come through BaseActivity hooks.
 */
package com.tordezo.apublic.ui.activity;

import android.os.Bundle;

import com.tordezo.apublic.R;
import com.tordezo.apublic.playback.LocalMediaFragment;
import com.tordezo.apublic.playback.LocalMediaManager;
import com.tordezo.apublic.playback.RemoteMediaFragment;
import com.tordezo.apublic.utils.FileUtils;

public class MediaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileUtils.hasEnoughSpace();
        // A missing "isLocal" extra counts as true, so the local fragment is the default.
        if (getIntent().getBooleanExtra("isLocal", true)) {
            LocalMediaFragment baseMediaFragment = new LocalMediaFragment();
            // The local fragment gets a manager built around that same fragment, so both refer to
            // each other before the transaction commits.
            baseMediaFragment.setMediaManager(new LocalMediaManager(baseMediaFragment));
            getSupportFragmentManager().beginTransaction().replace(R.id.media_fragment,
                    baseMediaFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.media_fragment,
                    new RemoteMediaFragment()).commit();
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_media;
    }

    @Override
    protected boolean requestHideNavigation() {
        return true;
    }
}
