/*
 * Lets the user pick a stretch of a local video to post. The video path comes from the launching
 * Intent. Per-second thumbnails are extracted on a three-thread pool into the cache folder and
 * shown in a horizontal strip, with a RangeBar over the strip to select a span. The strip's first
 * visible item plus the RangeBar offsets give startSecond and endSecond; playSelectedRange seeks
 * to the start, and a 100 ms Timer pauses playback once the end is reached. Thumbnails load in
 * batches as the strip scrolls, and the JPEG paths listed in the cache folder are deleted in
 * onDestroy.
 */
package com.tordezo.idol.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.FileUtils;
import com.tordezo.apublic.utils.MediaItem;
import com.tordezo.apublic.utils.MediaUtil;
import com.tordezo.idol.R;
import com.tordezo.idol.adapter.GalleryAdapter;
import com.tordezo.idol.adapter.ImageListAdapter;
import com.tordezo.idol.event.LabeledValue;
import com.tordezo.idol2.view.RangeBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own RangeBar listener: onDragStart stops the range loop and onRangeChanged restarts
 * it with the new offsets.
 */
public class VideoPostEditActivity extends BaseActivity implements RangeBar.RangeChangeListener {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.rangeBar)
    RangeBar rangeBar;
    @BindView(R.id.video_view)
    VideoView mVideoView;
    @BindView(R.id.siv_play)
    View mImagePlay;
    @BindView(R.id.progress)
    IdolProgressView mProgressBar;

    private String videoPath;
    private ImageListAdapter frameAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Seconds the visible strip is taken to span; videos longer than twice this get a first batch
     * of 20 frames instead of all of them.
     */
    private final int selectionLimit = 10;
    private int frameIndex = 0;
    /**
     * Adapter position of the leftmost thumbnail when scrolling last settled; with one thumbnail
     * per second it is also the second the RangeBar's left edge starts from.
     */
    private int firstVisiblePos = 0;
    /**
     * Highest frame index requested so far; onScrolled compares the last visible position with it
     * to decide whether another batch is needed.
     */
    private int loadedCount = 0;
    /**
     * RangeBar end in seconds from the first visible frame, paired with rangeStartOffset;
     * playSelectedRange turns both into absolute seconds.
     */
    private int rangeEnd=0;
    private int rangeStartOffset;//相对于首帧位置偏移
    /**
     * Absolute second where the played range stops; the Timer pauses once the position reaches
     * endSecond * 1000 ms.
     */
    private int endSecond=10;
    private int durationSeconds;
    private long durationMillis;
    private Timer progressTimer;
    /**
     * Absolute second where the played range begins; being public and static, one value is held
     * for the whole class rather than per screen.
     */
    public static int startSecond;
    /**
     * Set by playSelectedRange and cleared by onDragStart or by the Timer at the range end; the
     * Timer updates progress only while it is true.
     */
    private boolean isRangePlaying;
    /**
     * Up to three loadFrames batches run at once, each with its own MediaMetadataRetriever.
     */
    ExecutorService executor = Executors.newFixedThreadPool(3);
    public ArrayList<MediaItem> mediaList=new ArrayList<>();

    @Override
    protected int getContentViewID() {
        return R.layout.activity_post_edit_video;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        videoPath=getIntent().getStringExtra("video_path");
        mVideoView.setVideoPath(videoPath);
        durationMillis= MediaUtil.getVideoDuration(videoPath);
        // Truncates to whole seconds, so 45,900 ms gives 45 and a 45-entry strip.
        durationSeconds = (int) (durationMillis/1000);

        initView();
        // Over 20 seconds, frames 0 to 19 are extracted up front and loadedCount records index 19;
        // shorter videos extract every whole second at once, e.g. 12 s loads frames 0 to 11.
        if(durationSeconds>selectionLimit*2){
            loadFrames(0,20);
            loadedCount=19;
        }else {
            loadFrames(0,durationSeconds);
        }

        // The initial selection covers the first ten seconds, or the whole video if it is shorter.
        if(durationSeconds>10)
            rangeEnd=10;
        else
            rangeEnd=durationSeconds;
    }

    @OnClick({R.id.siv_play, R.id.siv_exit, R.id.tv_next})
    public void onViewClick(View v){
        switch (v.getId()){
            case R.id.siv_exit:
                finish();
                break;
            case R.id.siv_play:
                playSelectedRange();
                break;
            case R.id.tv_next:
                goNext();
                // The progress view is shown after PostActivity is started and stays visible until
                // this screen finishes or is covered.
                mProgressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initView(){
        // Each item is a placeholder file name that loadFrames fills in later, so the adapter can
        // be set before any frame exists.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(layoutManager);
        List<LabeledValue> frameList=buildFrameList(durationMillis);
        frameAdapter = new ImageListAdapter(this,frameList);
        // The adapter joins this prefix with names like temp12.jpg, the same paths loadFrames
        // writes.
        frameAdapter.setImageUrlPrefix(AppPaths.cacheDir);
        recyclerview.setAdapter(frameAdapter);
        recyclerview.addOnScrollListener(scrollListener);
        rangeBar.setOnRangeBarChangeListener(this);
    }

    /**
     * When scrolling settles, the range is re-anchored to the new first visible thumbnail and
     * replayed from its start.
     */
    private RecyclerView.OnScrollListener scrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState==RecyclerView.SCROLL_STATE_IDLE){
                firstVisiblePos=layoutManager.findFirstVisibleItemPosition();
                playSelectedRange();
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisible=layoutManager.findLastVisibleItemPosition();
            // Loads the next batch once the value from findLastVisibleItemPosition() passes the last loaded index. For
            // example, with 45 s, loadedCount 19 and lastVisible 20, frames 20 to 29 load and
            // loadedCount becomes 29. Near the end, the remainder loads and loadedCount is pinned
            // to durationSeconds, so no further loads happen.
            if (lastVisible>loadedCount){
                if (durationSeconds>=(lastVisible+10)){
                    loadFrames(loadedCount+1,10);
                    loadedCount+=10;

                }else {
                    loadFrames(loadedCount+1,durationSeconds-loadedCount-1);
                    loadedCount=durationSeconds;
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        if (progressTimer!=null)
            progressTimer.cancel();
        // Any previous Timer is cancelled first, so only one 100 ms loop runs after repeated
        // onStart calls.
        progressTimer=new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isRangePlaying){
                    // The position is read on the Timer thread and the views are updated through
                    // runOnUiThread.
                    final int currentPos=mVideoView.getCurrentPosition();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Fraction of the range played, e.g. startSecond 5, endSecond 15 and
                            // position 8,000 ms give (8000 - 5000) / 10000 = 0.3.
                            float p=(float) (currentPos-startSecond*1000)/ ((float) ((endSecond-startSecond)*1000));
                            rangeBar.setProgress(p);
                        }
                    });


                    if (currentPos>=endSecond*1000){
                        // The flag is cleared on the Timer thread before posting, so the next tick
                        // does not queue a second pause.
                        isRangePlaying=false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rangeBar.setProgress(0);
                                mImagePlay.setVisibility(View.VISIBLE);
                                mVideoView.pause();
                            }
                        });

                    }
                }

            }
        },0,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 from PostActivity is passed to this screen's caller and closes it; any
        // other result leaves editing open.
        if (resultCode==100){
            setResult(100);
            finish();
        }
    }

    /**创建每一帧对应的图片列表*/
    public List<LabeledValue> buildFrameList(long duration){
        List<LabeledValue> frameList=new ArrayList<>();
        int durationSecond= (int) (duration/1000);
        // Uses the frameIndex field as the counter, so after the loop it holds the frame count.
        for (frameIndex=0;frameIndex< durationSecond;frameIndex++){
            LabeledValue item = new LabeledValue(frameIndex,"temp" + frameIndex + ".jpg");
            frameList.add(item);
        }
        return frameList;
    }

    public void goNext(){
        // The video goes to the post screen as its one selected item; its thumbnail is temp<startSecond>.jpg.
        mediaList.clear();
        MediaItem item = new MediaItem();
        item.path = videoPath;
        mediaList.add(item);
        // The shared static selection is cleared and refilled so it holds only this video.
        GalleryAdapter.selectedItems.clear();
        GalleryAdapter.selectedItems.addAll(mediaList);
        // Request code 10; onActivityResult checks only the result code.
        startActivityForResult(new Intent(this, PostActivity.class), 10);
    }

    private void playSelectedRange(){
        // Example: firstVisiblePos 12, rangeStartOffset 2 and rangeEnd 8 give a 6 s range played
        // from second 14 to second 20.
        int range=rangeEnd-rangeStartOffset;

        startSecond=firstVisiblePos+rangeStartOffset;
        endSecond=startSecond+range;

        // Playback is started before seeking so the seek takes effect on a running player; the
        // Timer then tracks it through isRangePlaying.
        if (!mVideoView.isPlaying())
            mVideoView.start();
        mVideoView.seekTo(startSecond*1000);

        mImagePlay.setVisibility(View.GONE);
        isRangePlaying=true;
    }

    /**
     * @param startSecond 需要加载的起点位置
     * @param framCount 需要加载的帧图片数量
     * */
    private void loadFrames(final int startSecond, final int framCount){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    for (int i = startSecond; i < startSecond + framCount; i++) {
                        // Time is in microseconds, so second 20 asks for 20,000,000;
                        // OPTION_PREVIOUS_SYNC takes the nearest key frame at or before it.
                        Bitmap frame = retriever.getFrameAtTime((long) i * 1000 * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        // A missing frame leaves that item's placeholder, and the loop goes on
                        // with the next second.
                        if (frame == null) {
                            continue;
                        }
                        FileOutputStream out = new FileOutputStream(AppPaths.cacheDir + "temp" + i + ".jpg");
                        try {
                            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } finally {
                            out.close();
                        }
                        final int index = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frameAdapter.notifyItemChanged(index);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            // Runs once focus arrives, when the RangeBar has been measured; each thumbnail gets a
            // tenth of its width so ten seconds fill the bar.
            frameAdapter.setImageWidth(rangeBar.getMeasuredWidth()/10);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen replays the current range from its start.
        playSelectedRange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
        if (progressTimer!=null)
            progressTimer.cancel();
        // shutdown lets batches already submitted finish but accepts no new ones.
        executor.shutdown();
        //删除文件夹内的所有临时文件
        List<String> paths= FileUtils.listJpgPaths(AppPaths.cacheDir);
        for (String tempPath:paths){
            File file=new File(tempPath);
            file.delete();
        }
    }

    @Override
    public void onDragStart() {
        // Playback stops and the Timer stops tracking while the user drags the range.
        if (mVideoView.isPlaying())
            mVideoView.pause();
        isRangePlaying=false;
    }

    @Override
    public void onRangeChanged(int start, int end) {
        // Both values are seconds relative to the first visible frame; the range is replayed at
        // once.
        rangeStartOffset=start;
        rangeEnd=end;
        playSelectedRange();

    }
}
