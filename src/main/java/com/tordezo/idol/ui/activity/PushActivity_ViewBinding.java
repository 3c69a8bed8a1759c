/*
 * Connects a PushActivity to its layout. The constructor stores the title text view and the web
 * view in the activity's fields and sends clicks on the exit and browser views, through
 * DebouncingOnClickListeners, to onViewClick. unbind clears the fields and both listeners and can
 * run once; a second call throws because target is already null.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordezo.idol.R;

public class PushActivity_ViewBinding implements Unbinder {
  private PushActivity target;

  /**
   * The click views are kept only so unbind can detach their listeners.
   */
  private View viewSivExit;

  private View viewSivBrowser;

  public PushActivity_ViewBinding(final PushActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is missing or the view has another type.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    viewSivExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Both click views share onViewClick, which tells them apart by id.
    view = Utils.findRequiredView(source, R.id.siv_browser, "method 'onViewClick'");
    viewSivBrowser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PushActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the rest makes a repeat unbind throw.
    this.target = null;

    target.mTvTitle = null;
    target.mWebView = null;

    // Removing the listeners drops their reference to the activity.
    viewSivExit.setOnClickListener(null);
    viewSivExit = null;
    viewSivBrowser.setOnClickListener(null);
    viewSivBrowser = null;
  }
}
