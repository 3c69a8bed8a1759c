/*
 * Looks up the dialog's seek bar and two text views in the given root view and stores them in the
 * dialog's fields, and unbind clears those fields again. Each lookup throws if the id is missing
 * or the view has the wrong type.
 */
package com.tordezo.idol.ui.dialog;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class DownloadFirmDialog_ViewBinding implements Unbinder {
  private DownloadFirmDialog target;

  public DownloadFirmDialog_ViewBinding(DownloadFirmDialog target, View source) {
    this.target = target;

    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
    target.mTvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'mTvSize'", TextView.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mTvMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    DownloadFirmDialog target = this.target;
    // Clearing target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSeekBar = null;
    target.mTvSize = null;
    target.mTvMessage = null;
  }
}
