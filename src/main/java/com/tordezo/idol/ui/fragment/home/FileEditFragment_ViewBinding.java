/*
 * Binds FileEditFragment's tab group, grid, empty panel, progress bar, tip text and Next button
 * into its fields, and sends Next clicks to onViewClick. unbind clears every field and the
 * listener and throws if it is called a second time.
 */
package com.tordezo.idol.ui.fragment.home;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class FileEditFragment_ViewBinding implements Unbinder {
  private FileEditFragment target;

  /**
   * Kept separately from mTvNext so unbind can still detach the listener after the fragment's
   * field has been nulled.
   */
  private View viewNext;

  public FileEditFragment_ViewBinding(final FileEditFragment target, View source) {
    this.target = target;

    View view;
    target.mRgEditVideo = Utils.findRequiredViewAsType(source, R.id.rg_edit_video, "field 'mRgEditVideo'", RadioGroup.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", GridView.class);
    target.mLlEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'mLlEmpty'", LinearLayout.class);
    // findRequiredView is used without a type check because the fragment declares this field as a
    // plain View.
    target.mProgressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message_tip, "field 'mTvMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'mTvNext' and method 'onViewClick'");
    // castView checks the type of a view that was already found, since this one view serves both
    // as a field and as the click target.
    target.mTvNext = Utils.castView(view, R.id.tv_next, "field 'mTvNext'", TextView.class);
    viewNext = view;
    // Debouncing drops a repeat click that arrives while a previous one is still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    FileEditFragment target = this.target;
    // Calling unbind twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is what lets the fragment's background callbacks detect a destroyed view
    // by checking for null.
    target.mRgEditVideo = null;
    target.mGridView = null;
    target.mLlEmpty = null;
    target.mProgressBar = null;
    target.mTvMessage = null;
    target.mTvNext = null;

    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
