/*
 * Butter Knife binding for GuideTipActivity. The constructor fills the title and image fields from
 * source and sends debounced exit-button clicks to onViewClick. unbind clears the fields and the
 * listener and throws if it is called a second time. All three lookups are required, so the layout
 * must contain every one of these ids.
 */
package com.tordezo.idol2.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class GuideTipActivity_ViewBinding implements Unbinder {
  private GuideTipActivity target;

  private View exitView;

  public GuideTipActivity_ViewBinding(final GuideTipActivity target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_guide_title, "field 'mTvTitle'", TextView.class);
    target.mIvTip = Utils.findRequiredViewAsType(source, R.id.iv_guide_tip, "field 'mIvTip'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    // Kept only so unbind can remove the click listener.
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    GuideTipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mIvTip = null;

    exitView.setOnClickListener(null);
    exitView = null;
  }
}
