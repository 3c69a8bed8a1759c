/*
 * Connects a PostActivity to the views in its layout and later disconnects it. The constructor
 * looks up six views by id and stores them in the activity's fields. It then looks up four more
 * views, routes each one's clicks through a DebouncingOnClickListener to the activity's single
 * onViewClick handler, and keeps those four views in its own fields. unbind undoes both steps and
 * can run once after the constructor; a second call finds target null and throws.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.idol.R;

public class PostActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the binding has already been
   * released.
   */
  private PostActivity target;

  /**
   * Held only so unbind can detach the click listener, since the activity has no field for this
   * view.
   */
  private View viewSivExit;

  private View viewTvShare;

  private View viewFlSearchLocation;

  private View viewRootView;

  public PostActivity_ViewBinding(final PostActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, if the id is missing from source or the
    // view has another type, so a layout mismatch fails here and not later as a null.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", GridView.class);
    target.mEtContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mEtContent'", EditText.class);
    target.mProgressBarUpload = Utils.findRequiredViewAsType(source, R.id.progress_upload, "field 'mProgressBarUpload'", IdolProgressView.class);
    // Bound as a plain View with no type check.
    target.mProgressBarSearch = Utils.findRequiredView(source, R.id.progress_search, "field 'mProgressBarSearch'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mTextViewLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mTextViewLocation'", TextView.class);
    // All four click targets share onViewClick, so the activity tells them apart by the id of the
    // view it receives.
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    viewSivExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'onViewClick'");
    viewTvShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_search_location, "method 'onViewClick'");
    viewFlSearchLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.root_view, "method 'onViewClick'");
    viewRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PostActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw instead of repeating the work.
    this.target = null;

    target.mGridView = null;
    target.mEtContent = null;
    target.mProgressBarUpload = null;
    target.mProgressBarSearch = null;
    target.mListView = null;
    target.mTextViewLocation = null;

    // Removing each listener drops the anonymous listener's reference to the activity, so views
    // that outlive it no longer reach it.
    viewSivExit.setOnClickListener(null);
    viewSivExit = null;
    viewTvShare.setOnClickListener(null);
    viewTvShare = null;
    viewFlSearchLocation.setOnClickListener(null);
    viewFlSearchLocation = null;
    viewRootView.setOnClickListener(null);
    viewRootView = null;
  }
}
