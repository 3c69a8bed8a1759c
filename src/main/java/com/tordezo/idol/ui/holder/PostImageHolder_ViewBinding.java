package com.tordezo.idol.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class PostImageHolder_ViewBinding extends PostBaseHolder_ViewBinding {
  private PostImageHolder target2;

  /**
   * The base binding runs first and binds the shared fields. This one then binds the pager views.
   */
  public PostImageHolder_ViewBinding(PostImageHolder target2, View source) {
    super(target2, source);
    this.target2 = target2;

    target2.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target2.mTvViewPager = Utils.findRequiredViewAsType(source, R.id.tv_view_pager, "field 'mTvViewPager'", TextView.class);
    target2.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFrameLayout'", FrameLayout.class);
  }

  /**
   * Clears this class's fields, then super.unbind() clears the base fields. A second call throws
   * here before reaching the base.
   */
  @Override
  public void unbind() {
    PostImageHolder target2 = this.target2;
    if (target2 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target2 = null;

    target2.mViewPager = null;
    target2.mTvViewPager = null;
    target2.mFrameLayout = null;

    super.unbind();
  }
}
