/*
 * Connects RegistActivity to its inflated layout. The constructor looks up the three EditText
 * fields by id and assigns them into the activity, then installs click listeners on three views
 * that all forward to onViewClick. unbind reverses this and may run only once per binding.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class RegistActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind treats null as the mark that bindings were
     * already cleared.
     */
    private RegistActivity target;

    /**
     * Each view field below keeps one click target only so unbind can remove its listener.
     */
    private View viewSivExit;

    private View viewBtnRegist;

    private View viewRootView;

    public RegistActivity_ViewBinding (RegistActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws with the quoted description if the id is missing from the
        // layout or the view is not an EditText, so a layout mismatch fails at bind time.
        target.mEtEmail = Utils.findRequiredViewAsType (source, R.id.et_email, "field 'mEtEmail'", EditText.class);
        target.mEtPassword = Utils.findRequiredViewAsType (source, R.id.et_password, "field 'mEtPassword'", EditText.class);
        target.mEtPasswordConfirm = Utils.findRequiredViewAsType (source, R.id.et_password_confirm, "field 'mEtPasswordConfirm'", EditText.class);
        view = Utils.findRequiredView (source, R.id.siv_exit, "method 'onViewClick'");
        viewSivExit = view;
        // ButterKnife's DebouncingOnClickListener drops a click that arrives while a previous
        // click is still being processed.
        view.setOnClickListener (new DebouncingOnClickListener () {
            @Override
            public void doClick (View v) {
                // Each of the three listeners calls the same onViewClick, which tells the views
                // apart by id.
                target.onViewClick (v);
            }
        });
        view = Utils.findRequiredView (source, R.id.btn_regist, "method 'onViewClick'");
        viewBtnRegist = view;
        view.setOnClickListener (new DebouncingOnClickListener () {
            @Override
            public void doClick (View v) {
                target.onViewClick (v);
            }
        });
        view = Utils.findRequiredView (source, R.id.root_view, "method 'onViewClick'");
        viewRootView = view;
        view.setOnClickListener (new DebouncingOnClickListener () {
            @Override
            public void doClick (View v) {
                target.onViewClick (v);
            }
        });
    }

    @Override
    public void unbind () {
        RegistActivity target = this.target;
        if (target == null)
            throw new IllegalStateException ("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields and the listeners drops the references between the view
        // tree, the activity and this binding.
        target.mEtEmail = null;
        target.mEtPassword = null;
        target.mEtPasswordConfirm = null;

        viewSivExit.setOnClickListener (null);
        viewSivExit = null;
        viewBtnRegist.setOnClickListener (null);
        viewBtnRegist = null;
        viewRootView.setOnClickListener (null);
        viewRootView = null;
    }
}
