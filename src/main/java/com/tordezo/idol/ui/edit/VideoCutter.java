/*
 * Drives a video trim screen that shows one trimmable range bar per clip in a horizontal strip,
 * with an optional audio track below it. init must run first, then buildClipViews; the other
 * methods rely on the widths, scroll views and bar list these two set up. The strip maps pixels to
 * source milliseconds at totalWidth per totalDuration. Scroll, handle-drag and playback callbacks
 * all walk clipViews in order, summing either full source times or trimmed times, to convert
 * between strip pixels, source positions and positions in the trimmed result. exportCutVideo turns
 * the kept ranges into files, and exit deletes the working files.
 */
package com.tordezo.idol.ui.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.apublic.ui.view.AudioView;
import com.tordezo.apublic.utils.MediaItem;
import com.tordezo.apublic.utils.MediaUtil;
import com.tordezo.apublic.utils.ThreadPools;
import com.tordezo.idol.ui.activity.VideoCutActivity;
import com.tordezo.idol.ui.view.MyHorizontalScrollView;
import com.tordezo.idol2.view.TimeRangeBar;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.lansosdk.videoeditor.LanSongMergeAV;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.IOException;
import java.util.ArrayList;

public class VideoCutter {
    private VideoCutActivity activity;
    private String sourcePath;
    /**
     * Source clips in play order; their summed duration is the timeline length.
     */
    private ArrayList<MediaItem> clips;
    /**
     * Kept in the same order as the bars in the layout container, because every position
     * calculation sums over earlier bars.
     */
    private ArrayList<TimeRangeBar> clipViews = new ArrayList<>();
    private MyHorizontalScrollView videoScrollView;
    private MyHorizontalScrollView mScrollViewAudio;
    private AudioView mAudioView;
    private MediaPlayer audioPlayer;
    public int screenWidth;
    public int totalWidth;
    public long totalDuration;
    private int segmentCount;
    private String audioPath;
    private ProgressListener progressListener;
    /**
     * Sum of kept (trimmed) time over all bars, refreshed on each handle drag and reported with
     * every position update.
     */
    private int currentCutDuration;
    /**
     * When false, scrolling and playback never mark a bar as selected.
     */
    private boolean selectionEnabled = true;

    /**
     * Example: 45000 ms of clips on a 1080 px screen gives unitWidth 180 and segmentCount
     * 45000/30000+1 = 2. totalWidth is then (45/2 = 22, integer division) * 180 = 3960 px, so each
     * unit is about two seconds and long videos get fewer pixels per second.
     */
    public void init(VideoCutActivity activity, ArrayList<MediaItem> clips, String sourceSegment) {
        this.activity = activity;
        this.clips = clips;
        sourcePath = sourceSegment;
        screenWidth = MediaUtil.getScreenWidth(activity);
        int unitWidth = screenWidth / 6;
        totalDuration = sumDuration(this.clips);
        currentCutDuration = (int) totalDuration;
        segmentCount = (int) ((totalDuration / 30000) + 1);
        totalWidth = (int) (((totalDuration / 1000) / segmentCount) * unitWidth);
    }

    /**
     * Clearing activity stops thumbnail tasks that are still running from posting to the UI; files
     * are deleted even if those tasks still read them.
     */
    public void exit() {
        activity = null;
        // The source file is deleted only when there are several clips; with a single clip only
        // the clip path is deleted.
        if (clips.size() > 1) {
            LanSongFileUtil.deleteFile(sourcePath);
        }
        for (MediaItem clip : clips) {
            LanSongFileUtil.deleteFile(clip.path);
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Must follow init, since bar widths use totalWidth and totalDuration; it also stores the
     * scroll views used later by syncProgress, the scroll listener and getAudioPosition.
     */
    public void buildClipViews(final MyHorizontalScrollView scrollViewVideo, final MyHorizontalScrollView scrollViewAudio, LinearLayout layoutContainer, AudioView audioView, View paddingLeft, View paddingRight) {
        // Half-screen spacers on both sides let the strip's first and last pixel scroll to the
        // middle of the screen.
        paddingLeft.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, -1));
        paddingRight.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, -1));
        mAudioView = audioView;
        for (int index = 0; index < clips.size(); index++) {
            final MediaItem clip = clips.get(index);
            final TimeRangeBar clipView = new TimeRangeBar(activity);
            // Width in proportion to duration: a 15000 ms clip in a 45000 ms, 3960 px timeline
            // gets 1320 px. The multiplication is done in long because durationMillis is long.
            int width = (int) (clip.durationMillis * totalWidth / totalDuration);
            clipView.setWidthAndTotal(width, (int) clip.durationMillis);
            layoutContainer.addView(clipView, new LinearLayout.LayoutParams(-2, -1));
            // Only the first bar starts selected, matching scroll position 0.
            if (index == 0) {
                clipView.setState(TimeRangeBar.RangeBarState.SELECT);
            }
            clipViews.add(clipView);
            clipView.setOnRangeBarChangeListener(new TimeRangeBar.OnRangeBarChangeListener() {
                @Override
                public void onRangeChanged(boolean isLeft) {
                    onClipHandleChanged(clipView, isLeft);
                }

                @Override
                public void onRangeReleased(boolean isLeft) {
                    // After a handle is let go, the strip scrolls to that handle: the widths of
                    // earlier bars, plus this bar's own width for the right handle. The audio
                    // scroll view is resized to the summed bar widths.
                    int scrollX = 0;
                    int scrollW = 0;
                    int index = clipViews.indexOf(clipView);
                    for (int i = 0; i < clipViews.size(); i++) {
                        TimeRangeBar child = clipViews.get(i);
                        if (i < index) {
                            scrollX += child.mWidth;
                        }
                        if (!isLeft && i == index) {
                            scrollX += child.mWidth;
                        }
                        scrollW += child.mWidth;
                    }
                    scrollViewVideo.scrollToSilently(scrollListener, scrollX, 0);
                    setViewWidth(scrollViewAudio, scrollW);
                }

                @Override
                public void onScroll(int dx) {
                    // Moves the strip along with a drag without firing scrollListener.
                    scrollViewVideo.scrollBySilently(scrollListener, dx, 0);
                }
            });
            // Build a thumbnail strip in the background, one frame per segment
            ThreadPools.executor.execute(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(clip.path);
                        // One frame per segmentCount seconds: a 15000 ms clip with segmentCount 2
                        // gives 7 frames, taken at 0, 2, 4 … 12 s. The time is in microseconds, as
                        // getFrameAtTime expects, and a clip shorter than one segment gets no
                        // frames.
                        int count = (int) (clip.durationMillis / (segmentCount * 1000));
                        Bitmap bitmap = null;
                        Canvas canvas = null;
                        for (int i = 0; i < count; i++) {
                            long time = (long) segmentCount * i * 1000 * 1000;
                            Bitmap src = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                            src = MediaUtil.scaleBitmap(src, 0.1f);
                            // The strip bitmap is sized from the first scaled frame, so every
                            // frame is assumed to share its size.
                            if (bitmap == null) {
                                bitmap = Bitmap.createBitmap(src.getWidth() * count, src.getHeight(), Bitmap.Config.ARGB_8888);
                                canvas = new Canvas(bitmap);
                            }
                            canvas.drawBitmap(src, src.getWidth() * i, 0, null);
                            // The partly drawn strip is posted after each frame, so thumbnails
                            // appear one by one. Any failure ends the loop silently and leaves the
                            // bar with what was drawn.
                            if (activity != null) {
                                final Bitmap finalBitmap = bitmap;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clipView.setBitmapBackground(finalBitmap);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {

                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
        mScrollViewAudio = scrollViewAudio;
        videoScrollView = scrollViewVideo;
        videoScrollView.setOnScrollChangeListener(scrollListener);
        setViewWidth(scrollViewAudio, totalWidth);
    }

    /**
     * Converts the strip's scroll offset into a source position and marks the bar under it as
     * selected. Changes of 20 px or less since the last report are ignored to limit callbacks;
     * progressListener must be set before the first scroll.
     */
    private View.OnScrollChangeListener scrollListener = new View.OnScrollChangeListener() {
        int mLastScrollX;

        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (Math.abs(mLastScrollX - scrollX) > 20) {
                int playPosOffset = 0, preOffsetPos = 0;
                int selectIndex = 0;
                int scrollW = 0;
                for (int i = 0; i < clipViews.size(); i++) {
                    TimeRangeBar child = clipViews.get(i);
                    int left = scrollW;
                    scrollW += child.getCurrentWidth();
                    int right = scrollW;
                    // A bar is found by its current (trimmed) width; at an exact boundary both
                    // bars match and the later one wins selectIndex.
                    if (left <= scrollX && right >= scrollX) {
                        if (selectionEnabled) {
                            child.setState(TimeRangeBar.RangeBarState.SELECT);
                        }
                        selectIndex = i;
                    } else {
                        child.setState(TimeRangeBar.RangeBarState.NORMAL);
                    }
                }
                // Adds the cut-away head and tail of every earlier bar, plus the head of the
                // selected bar, so the kept-time offset can be moved back onto the untrimmed
                // source.
                for (int i = 0; i < clipViews.size(); i++) {
                    TimeRangeBar child = clipViews.get(i);
                    if (i < selectIndex) {
                        preOffsetPos += child.getPreOffsetTime() + child.getLastOffsetTime();
                    }
                    if (i == selectIndex) {
                        preOffsetPos += child.getPreOffsetTime();
                    }
                }
                // Example: scrollX 990 in a 3960 px, 45000 ms timeline gives 990*45000/3960 =
                // 11250 ms. The long totalDuration keeps the product from overflowing int.
                playPosOffset = (int) (scrollX * totalDuration / totalWidth);
                progressListener.onPositionChanged(preOffsetPos + playPosOffset, playPosOffset, currentCutDuration);
                mLastScrollX = scrollX;
            }
        }
    };

    /**
     * Called as playback advances. It turns the player's source position into a trimmed-timeline
     * offset, scrolls the strip there without feedback, and skips the cut-away parts between
     * clips.
     */
    public void syncProgress(VideoView videoView) {
        int currentPos = (int) videoView.getCurrentPosition();
        int scrollW = 0, scrollX = 0;
        int allPosOffset = 0;
        for (int i = 0; i < clipViews.size(); i++) {
            TimeRangeBar child = clipViews.get(i);
            int left = scrollX;
            scrollX += child.getTotalTime();
            int right = scrollX;
            // Bars are walked by full source time here, because the player plays the untrimmed
            // source.
            if (currentPos >= left && currentPos < right) {
                if (selectionEnabled) {
                    child.setState(TimeRangeBar.RangeBarState.SELECT);
                }
                if (i == clipViews.size() - 1) {
                    // Pauses when within 200 ms of the last bar's end handle, so the trimmed tail
                    // is not played.
                    if (child.endTime - (currentPos - left) < 200) {
                        videoView.pause();
                    }
                } else if ((currentPos - left) > child.endTime - 100) {
                    // Skip the cut-away part and jump to the start of the next clip
                    videoView.seekTo(right + clipViews.get(i + 1).startTime, MediaPlayer.SEEK_CLOSEST);
                    return;
                }
                // Example: a bar starting at source 10000 with startTime 1000, and the player at
                // 13000, adds 3000-1000 = 2000 ms of kept time.
                allPosOffset += (currentPos - left) - child.startTime;
                break;
            } else {
                child.setState(TimeRangeBar.RangeBarState.NORMAL);
                // Earlier bars add only their kept time, so allPosOffset measures time in the
                // trimmed result.
                allPosOffset += child.getCurrentVideoTime();
            }
        }
        scrollW = (int) ((long) totalWidth * allPosOffset / totalDuration);
        videoScrollView.scrollToSilently(scrollListener, scrollW, 0);
        progressListener.onPlayProgress(allPosOffset, currentCutDuration);
    }

    /**
     * If playback is within 500 ms plus the last bar's trimmed tail of the source end, it restarts
     * from the first bar's start handle instead of at the end.
     */
    public void play(VideoView videoView) {
        long currentPos = videoView.getCurrentPosition();
        TimeRangeBar child = clipViews.get(clipViews.size() - 1);
        if (totalDuration - currentPos < 500 + child.getLastOffsetTime()) {
            videoView.seekTo(clipViews.get(0).startTime, MediaPlayer.SEEK_CLOSEST);
        }
        videoView.start();
    }

    /**
     * Reports the source position of the dragged handle (full times of earlier bars plus startTime
     * or endTime) and the kept time before it. It also recomputes the total kept time for later
     * progress reports.
     */
    public void onClipHandleChanged(TimeRangeBar clipView, boolean isLeft) {
        int scrollX = 0, scrollW = 0;
        int cutDuration = 0;
        int index = clipViews.indexOf(clipView);
        for (int i = 0; i < clipViews.size(); i++) {
            TimeRangeBar child = clipViews.get(i);
            if (i < index) {
                scrollX += child.getTotalTime();
                scrollW += child.getCurrentVideoTime();
            }
            if (!isLeft && i == index) {
                scrollW += child.getCurrentVideoTime();
            }
            cutDuration += child.getCurrentVideoTime();
        }
        scrollX = isLeft ? scrollX + clipView.startTime : scrollX + clipView.endTime;
        progressListener.onPositionChanged(scrollX, scrollW, cutDuration);
        currentCutDuration = cutDuration;
    }


    /**
     * Splits the clip under the play position in two; refuses within one second of a clip edge.
     */
    public boolean splitClip(VideoView videoView, MyHorizontalScrollView scrollViewAudio, LinearLayout layoutContainer) {
        long currentPos = videoView.getCurrentPosition();
        int scrollX = 0;
        int index = 0;
        float ratio = 0;
        for (int i = 0; i < clipViews.size(); i++) {
            TimeRangeBar clipView = clipViews.get(i);
            int left = scrollX;
            scrollX += clipView.getTotalTime();
            int right = scrollX;
            if (currentPos > left && currentPos < right) {
                if (currentPos - left < 1000 || right - currentPos < 1000) {
                    return false;
                }
                index = i;
                // Example: a 10000 ms bar entered 4000 ms ago gives ratio 0.4, so the original
                // keeps 40% and the new bar takes 60%.
                ratio = ((currentPos - left) + 0f) / clipView.getTotalTime();
                break;
            }
        }
        // No clip holds the play position inside it (at 0, on a boundary or past the end): an edge too.
        if (ratio == 0) {
            return false;
        }
        final TimeRangeBar clipView2 = clipViews.get(index);
        // splitAt runs while the original bar still has its full width and time; the resize below
        // must come after it.
        final TimeRangeBar newClipView = clipView2.splitAt(ratio);
        layoutContainer.addView(newClipView, index + 1, new LinearLayout.LayoutParams(-2, -1));
        if (clipView2.backgroundBitmap != null) {
            // The right-hand thumbnail crop is taken while backgroundBitmap still holds the full
            // strip, before the left crop below replaces it.
            Bitmap bitmap2 = Bitmap.createBitmap(clipView2.backgroundBitmap, (int) (clipView2.backgroundBitmap.getWidth() * ratio), 0, (int) (clipView2.backgroundBitmap.getWidth() * (1 - ratio)), clipView2.backgroundBitmap.getHeight());
            newClipView.setBitmapBackground(bitmap2);
        }
        // Inserted into the list at the same index as in the layout, to keep list order equal to
        // on-screen order.
        clipViews.add(index + 1, newClipView);
        newClipView.setOnRangeBarChangeListener(new TimeRangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChanged(boolean isLeft) {
                onClipHandleChanged(newClipView, isLeft);
            }

            @Override
            public void onRangeReleased(boolean isLeft) {
                // Same release handling as bars built in buildClipViews, except the audio width
                // sums current rather than full bar widths.
                int scrollX = 0;
                int scrollW = 0;
                int index = clipViews.indexOf(newClipView);
                for (int i = 0; i < clipViews.size(); i++) {
                    TimeRangeBar child = clipViews.get(i);
                    if (i < index) {
                        scrollX += child.mWidth;
                    }
                    if (!isLeft && i == index) {
                        scrollX += child.mWidth;
                    }
                    scrollW += child.getCurrentWidth();
                }
                videoScrollView.scrollToSilently(scrollListener, scrollX, 0);
                setViewWidth(scrollViewAudio, scrollW);
            }

            @Override
            public void onScroll(int dx) {
                videoScrollView.scrollBySilently(scrollListener, dx, 0);
            }
        });
        // Shrinks the original bar to the left share of its width and source time, e.g. 1320 px
        // and 15000 ms at ratio 0.4 become 528 px and 6000 ms.
        clipView2.setWidthAndTotal((int) (clipView2.viewWidth * ratio), (int) (clipView2.getTotalTime() * ratio));
        clipView2.requestLayout();
        if (clipView2.backgroundBitmap != null) {
            Bitmap bitmap1 = Bitmap.createBitmap(clipView2.backgroundBitmap, 0, 0, (int) (clipView2.backgroundBitmap.getWidth() * ratio), clipView2.backgroundBitmap.getHeight());
            clipView2.setBitmapBackground(bitmap1);
        }
        return true;
    }

    private long sumDuration(ArrayList<MediaItem> clips) {
        long duration = 0;
        for (MediaItem clip : clips) {
            duration += clip.durationMillis;
        }
        return duration;
    }

    public void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Turning selection back on re-selects the bar under the current scroll offset, using the same
     * width walk as scrollListener.
     */
    public void setSelectionMode(MyHorizontalScrollView videoScrollView, boolean selected) {
        if (selected) {
            selectionEnabled = true;
            int scrollX = videoScrollView.getScrollX();
            int scrollW = 0;
            for (int i = 0; i < clipViews.size(); i++) {
                TimeRangeBar clipView = clipViews.get(i);
                int left = scrollW;
                scrollW += clipView.getCurrentWidth();
                int right = scrollW;
                if (left <= scrollX && right >= scrollX) {
                    clipView.setState(TimeRangeBar.RangeBarState.SELECT);
                } else {
                    clipView.setState(TimeRangeBar.RangeBarState.NORMAL);
                }
            }
        } else {
            selectionEnabled = false;
            for (int i = 0; i < clipViews.size(); i++) {
                TimeRangeBar clipView = clipViews.get(i);
                clipView.setState(TimeRangeBar.RangeBarState.NORMAL);
            }
        }
    }

    /**
     * Cuts each bar's kept range from the source, joins the pieces, and mixes in the audio track
     * when one is loaded. Returns the final file path.
     */
    public String exportCutVideo() {
        String[] paths = new String[clipViews.size()];
        LanSongMergeAV mergeUtil = new LanSongMergeAV();
        int offsetDuration = 0;
        for (int i = 0; i < clipViews.size(); i++) {
            TimeRangeBar clipView = clipViews.get(i);
            // The start is the bar's source offset plus its start handle; start and length are
            // passed in whole seconds, so 2500 ms becomes 2.
            paths[i] = mergeUtil.executeCutVideo(sourcePath, (clipView.startTime + offsetDuration) / 1000, clipView.getCurrentVideoTime() / 1000);
            // Full (untrimmed) time is added so the next bar's startTime is measured from its own
            // start in the source.
            offsetDuration += clipView.getTotalTime();
        }
        String cutVideo = mergeUtil.executeConcatMP4(paths);
        if (audioPlayer != null) {
            MediaInfo mediaInfo = new MediaInfo(cutVideo);
            if (mediaInfo.prepare()) {
                // The audio is cut from the offset under the current scroll positions, for the
                // joined video's length, so both tracks end together.
                String cutAudio = mergeUtil.executeCutAudio(audioPath, getAudioPosition() / 1000, mediaInfo.vDuration);
                String mergeFile = mergeUtil.mergeAudioVideo(cutAudio, cutVideo);
                LanSongFileUtil.deleteFile(cutAudio);
                LanSongFileUtil.deleteFile(cutVideo);
                cutVideo = mergeFile;
            }
        }
        for (String path : paths) {
            LanSongFileUtil.deleteFile(path);
        }
        return cutVideo;
    }

    public void setAudioTrack(String path) {
        // A track change is ignored while audio is playing; otherwise the old player is released
        // before being replaced.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                return;
            }
            audioPlayer.release();
        }
        if (path != null) {
            audioPath = path;
            audioPlayer = new MediaPlayer();
            try {
                audioPlayer.setDataSource(path);
                audioPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                audioPlayer.release();
                audioPlayer = null;
                mAudioView.setWidth(0);
                return;
            }
            int audioDuration = audioPlayer.getDuration();
            // Uses the strip's pixels-per-millisecond scale, so the audio bar lines up with the
            // video bars; the long cast keeps the product from overflowing int.
            long audioWidth = (long) totalWidth * audioDuration / totalDuration;
            mAudioView.setWidth((int) audioWidth);
        } else {
            audioPlayer = null;
            mAudioView.setWidth(0);
        }
    }

    public void startAudio() {
        if (audioPlayer != null) {
            audioPlayer.seekTo((int) getAudioPosition());
            audioPlayer.start();
        }
    }

    private long getAudioPosition() {
        // Both scroll offsets together give the audio point under the video position, converted to
        // milliseconds on the same scale as the strip.
        int allX = videoScrollView.getScrollX() + mScrollViewAudio.getScrollX();
        return totalDuration * allX / totalWidth;
    }

    public void pauseAudio() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * Receives position updates in milliseconds. The final argument is always the current total
     * kept time.
     */
    public interface ProgressListener {

        /**
         * From scrolling, the arguments are the source position, the scroll offset in time and the
         * kept total; from a handle drag, they are the handle's source position, the kept time
         * before it and the kept total.
         */
        void onPositionChanged(int position, int cutDuration, int totalDuration);

        /**
         * The first argument is the play position measured in kept (trimmed) time.
         */
        void onPlayProgress(int duration, int totalDuration);
    }
}
