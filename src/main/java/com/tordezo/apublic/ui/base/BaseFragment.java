/*
 * Base for lazily created fragments: it reads the optional "name" and "drawable" arguments in
 * onCreate, and inflates and binds the subclass layout with ButterKnife when LazyFragment creates
 * the view. It unbinds those views when that view is destroyed. One Toast is reused, so each new
 * message replaces the text shown.
 */
package com.tordezo.apublic.ui.base;

import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tordezo.apublic.R;
import com.shizhefei.fragment.LazyFragment;

public abstract class BaseFragment extends LazyFragment {

    private Unbinder unbinder;
    private Toast      mToast;
    public  String name;
    public  int    drawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, name stays null and drawable 0; with arguments but missing keys, they
        // become "" and the default icon.
        if (getArguments() != null) {
            name = getArguments().getString("name", "");
            drawable = getArguments().getInt("drawable",
                    R.drawable.common_full_open_on_phone);
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(getContentViewID());
        // Binding has to follow setContentView, since it binds against the view that call
        // installed.
        unbinder = ButterKnife.bind(this, getContentView());
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Relies on onCreateViewLazy having run first, since unbinder is assigned only there.
        unbinder.unbind();
    }

    protected abstract int getContentViewID();

    protected void showToast(String msg) {
        // The first call creates the toast with the activity; later calls only change its text and
        // duration.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
}
