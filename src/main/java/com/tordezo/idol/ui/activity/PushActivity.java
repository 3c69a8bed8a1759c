/*
 * Handles a push payload passed in the "com.avoscloud.Data" extra as JSON with title and url keys.
 * When the payload is present, url is opened with an ACTION_VIEW intent if set, and the activity
 * finishes either way. When the extra is absent the screen stays open, and its browser button
 * opens url the same way.
 */
package com.tordezo.idol.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.idol.R;

public class PushActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.web_view)
    WebView mWebView;
    /**
     * Set only when a payload is parsed; with no payload it stays null.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra("com.avoscloud.Data");
        if (data != null) {
            // fastjson's parse returns an Object, and the cast requires the payload to be a JSON
            // object.
            JSONObject o = (JSONObject) JSONObject.parse(data);
            String title = o.getString("title");
            url = o.getString("url");

            if (url != null) {
                Intent it = new Intent();
                it.setAction("android.intent.action.VIEW");
                it.setData(Uri.parse(url));
                startActivity(it);
            }
            // Runs whether or not url was set, so whenever a payload is present the screen closes
            // at once.
            finish();
        }
    }

    @OnClick({R.id.siv_exit, R.id.siv_browser})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.siv_exit) {
            finish();
        } else if (id == R.id.siv_browser) {
            // Opens url in whichever app handles ACTION_VIEW for it.
            Intent it = new Intent();
            it.setAction("android.intent.action.VIEW");
            it.setData(Uri.parse(url));
            startActivity(it);
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_push;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }
}
