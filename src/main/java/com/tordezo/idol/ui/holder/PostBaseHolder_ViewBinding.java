/*
 * Looks up each of PostBaseHolder's bound views by id in the item view, assigns it to the matching
 * field, and clears those fields again on unbind. Subclass bindings call this constructor first
 * and call this unbind last.
 */
package com.tordezo.idol.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.idol.R;

public class PostBaseHolder_ViewBinding implements Unbinder {
  /**
   * Set to null once unbind has run, so a second unbind throws.
   */
  private PostBaseHolder target;

  public PostBaseHolder_ViewBinding(PostBaseHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field if the id is absent or the view
    // has another type, so every post layout must contain all ten of these views.
    target.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", ImageView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mTvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mTvLocation'", TextView.class);
    target.mTvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'mTvDelete'", TextView.class);
    target.mTvPostTime = Utils.findRequiredViewAsType(source, R.id.tv_post_time, "field 'mTvPostTime'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mIvLike = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'mIvLike'", StateImageView.class);
    target.mTvLike = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'mTvLike'", TextView.class);
    target.mIvComment = Utils.findRequiredViewAsType(source, R.id.iv_comment, "field 'mIvComment'", StateImageView.class);
    target.mTvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'mTvComment'", TextView.class);
  }

  @Override
  public void unbind() {
    PostBaseHolder target = this.target;
    // Guards against unbinding twice; target is cleared before the fields so a repeated call stops
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvHead = null;
    target.mTvUserName = null;
    target.mTvLocation = null;
    target.mTvDelete = null;
    target.mTvPostTime = null;
    target.mTvContent = null;
    target.mIvLike = null;
    target.mTvLike = null;
    target.mIvComment = null;
    target.mTvComment = null;
  }
}
