/*
 * Binds the normal settings fragment to its layout. The back button gets a debouncing click
 * listener that calls onViewClick, while the title text and the list view are only looked up and
 * stored. unbind clears all three fields and the listener, and a second call throws
 * IllegalStateException.
 */
package com.tordezo.mimo.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.mimo.R;

public class MimoSettingsNormalFragment_ViewBinding implements Unbinder {
  private MimoSettingsNormalFragment target;

  /**
   * Only the back view is kept, since it is the only one with a listener to remove.
   */
  private View backView;

  public MimoSettingsNormalFragment_ViewBinding(final MimoSettingsNormalFragment target, View source) {
    this.target = target;

    View backView = Utils.findRequiredView(source, R.id.siv_back, "field 'mSivBack' and method 'onViewClick'");
    target.mSivBack = Utils.castView(backView, R.id.siv_back, "field 'mSivBack'", StateImageView.class);
    this.backView = backView;
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // findRequiredViewAsType looks up the view and casts it in one call, so a missing id or a
    // wrong type fails right here.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    MimoSettingsNormalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSivBack = null;
    target.mTvTitle = null;
    target.mListView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
