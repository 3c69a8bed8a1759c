/*
 * Binds the pager, counter label and container views on top of the base bindings. On unbind it
 * clears them, then delegates to the base unbind.
 */
package com.tordezo.idol.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class PostImageHolder_ViewBinding extends PostBaseHolder_ViewBinding {
  /**
   * Held apart from the parent's field so this unbind can null the subclass views while the parent
   * clears its own.
   */
  private PostImageHolder target;

  public PostImageHolder_ViewBinding(PostImageHolder target, View source) {
    super(target, source);
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mTvViewPager = Utils.findRequiredViewAsType(source, R.id.tv_view_pager, "field 'mTvViewPager'", TextView.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PostImageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTvViewPager = null;
    target.mFrameLayout = null;

    // The base unbind runs last and throws if the bindings were already cleared.
    super.unbind();
  }
}
