/*
 * Connects a VideoCutActivity to the views of its layout and disconnects it again. The constructor
 * looks up seventeen views by id into the activity's fields. It attaches a debounced listener to
 * seven clickable views, each forwarding to onViewClick, which switches on the clicked view's id.
 * unbind is valid once after construction, and it nulls those fields and detaches the listeners.
 */
package com.tordezo.idol.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.apublic.ui.view.AudioView;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.idol.R;
import com.tordezo.idol.ui.view.MyHorizontalScrollView;

public class VideoCutActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what makes a second unbind throw.
   */
  private VideoCutActivity target;

  /**
   * Each of these fields is kept only to detach its listener in unbind. For siv_exit, siv_cut and
   * iv_music_none, it is the only reference held here.
   */
  private View viewSivPlay;

  private View viewTvSave;

  private View viewIvMusicBackInTime;

  private View viewIvMusicBeach;

  private View viewSivExit;

  private View viewSivCut;

  private View viewIvMusicNone;

  /**
   * A required id missing from the layout, or a view whose class differs from the field's, makes
   * the lookup throw with the field name in its message. A layout change therefore fails when the
   * activity is bound, not at first use.
   */
  public VideoCutActivity_ViewBinding(final VideoCutActivity target, View source) {
    this.target = target;

    View view;
    target.mIjkPlayer = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mIjkPlayer'", VideoView.class);
    // siv_play is both the mIvStartStop field and a click source, so it is found once, cast for
    // the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.siv_play, "field 'mIvStartStop' and method 'onViewClick'");
    target.mIvStartStop = Utils.castView(view, R.id.siv_play, "field 'mIvStartStop'", StateImageView.class);
    viewSivPlay = view;
    // DebouncingOnClickListener drops a click that follows another too closely. For tv_save, this
    // filter applies before the progress-bar check in onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'mTvSave' and method 'onViewClick'");
    target.mTvSave = Utils.castView(view, R.id.tv_save, "field 'mTvSave'", TextView.class);
    viewTvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mCurrTime = Utils.findRequiredViewAsType(source, R.id.curr_time, "field 'mCurrTime'", TextView.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTime'", TextView.class);
    target.mContainerVideo = Utils.findRequiredViewAsType(source, R.id.ll_container_video, "field 'mContainerVideo'", LinearLayout.class);
    target.mContainerMusic = Utils.findRequiredViewAsType(source, R.id.ll_container_music, "field 'mContainerMusic'", LinearLayout.class);
    target.mAudioView = Utils.findRequiredViewAsType(source, R.id.audio_view, "field 'mAudioView'", AudioView.class);
    target.mHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.my_scroll_view, "field 'mHorizontalScrollView'", MyHorizontalScrollView.class);
    target.mScrollViewAudio = Utils.findRequiredViewAsType(source, R.id.my_scroll_view_audio, "field 'mScrollViewAudio'", MyHorizontalScrollView.class);
    // mProgressBar, mEmptyFirst and mEmptyLast are plain View fields, so they are looked up
    // without a type.
    target.mProgressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_edit_video, "field 'mRadioGroup'", RadioGroup.class);
    target.mLlVideo = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'mLlVideo'", LinearLayout.class);
    target.mEmptyFirst = Utils.findRequiredView(source, R.id.empty_view_first, "field 'mEmptyFirst'");
    target.mEmptyLast = Utils.findRequiredView(source, R.id.empty_view_last, "field 'mEmptyLast'");
    view = Utils.findRequiredView(source, R.id.iv_music_back_in_time, "field 'mIvBackInTime' and method 'onViewClick'");
    target.mIvBackInTime = Utils.castView(view, R.id.iv_music_back_in_time, "field 'mIvBackInTime'", ImageView.class);
    viewIvMusicBackInTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_music_beach, "field 'mIvBeach' and method 'onViewClick'");
    target.mIvBeach = Utils.castView(view, R.id.iv_music_beach, "field 'mIvBeach'", ImageView.class);
    viewIvMusicBeach = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // These three views only trigger onViewClick, and the activity keeps no field for them.
    view = Utils.findRequiredView(source, R.id.siv_exit, "method 'onViewClick'");
    viewSivExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_cut, "method 'onViewClick'");
    viewSivCut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_music_none, "method 'onViewClick'");
    viewIvMusicNone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // target is taken into a local and the field nulled first, so any second call throws
    // IllegalStateException.
    VideoCutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null. The null checks on the time labels in
    // VideoCutActivity's progress listener guard against that.
    target.mIjkPlayer = null;
    target.mIvStartStop = null;
    target.mTvSave = null;
    target.mCurrTime = null;
    target.mTotalTime = null;
    target.mContainerVideo = null;
    target.mContainerMusic = null;
    target.mAudioView = null;
    target.mHorizontalScrollView = null;
    target.mScrollViewAudio = null;
    target.mProgressBar = null;
    target.mRadioGroup = null;
    target.mLlVideo = null;
    target.mEmptyFirst = null;
    target.mEmptyLast = null;
    target.mIvBackInTime = null;
    target.mIvBeach = null;

    // Each listener captures target, so it is detached before the reference is dropped. Otherwise
    // a view that survives would keep the activity reachable.
    viewSivPlay.setOnClickListener(null);
    viewSivPlay = null;
    viewTvSave.setOnClickListener(null);
    viewTvSave = null;
    viewIvMusicBackInTime.setOnClickListener(null);
    viewIvMusicBackInTime = null;
    viewIvMusicBeach.setOnClickListener(null);
    viewIvMusicBeach = null;
    viewSivExit.setOnClickListener(null);
    viewSivExit = null;
    viewSivCut.setOnClickListener(null);
    viewSivCut = null;
    viewIvMusicNone.setOnClickListener(null);
    viewIvMusicNone = null;
  }
}
