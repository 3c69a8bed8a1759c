/*
 * ButterKnife binding for FollowerFragment. It finds the list_view ListView in the inflated view,
 * throwing if it is missing, and unbind clears it.
 */
package com.tordezo.idol.ui.fragment.follower;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class FollowerFragment_ViewBinding implements Unbinder {
  private FollowerFragment target;

  public FollowerFragment_ViewBinding(FollowerFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    FollowerFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
