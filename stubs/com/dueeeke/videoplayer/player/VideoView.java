/* Stand-in for VideoView of the dkplayer library (com.dueeeke.videoplayer, not served), written from the app's
 * callers: plays a URL or file with android.media.MediaPlayer onto a TextureView and reports its play states
 * (STATE_*) to the listeners. */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the URL with one android.media.MediaPlayer drawn on a TextureView and reports each play
 * state to the listeners through onPlayStateChanged. Unlike dkplayer's VideoView, which has no
 * such gap, this stub never calls onPlayerStateChanged, because it has no full-screen or other
 * player modes. The library reports switches between those modes through that method.
 */
public class VideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    private final TextureView textureView;
    private final List<OnVideoViewStateChangeListener> listeners = new ArrayList<>();
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private String url;
    private int currentPlayState = STATE_IDLE;
    private int bufferedPercentage;
    /** Position to go to once the player is prepared. */
    private long pendingSeek;
    private int videoWidth;
    private int videoHeight;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                surface = new Surface(surfaceTexture);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Prepares and plays the URL; resumes when paused; plays again when finished. */
    public void start() {
        if (currentPlayState == STATE_IDLE || currentPlayState == STATE_ERROR) {
            startPrepare();
        } else if (isInPlaybackState()) {
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void replay(boolean resetPosition) {
        if (!isInPlaybackState()) {
            if (resetPosition) {
                pendingSeek = 0;
            }
            startPrepare();
            return;
        }
        if (resetPosition) {
            mediaPlayer.seekTo(0);
        }
        mediaPlayer.start();
        setPlayState(STATE_PLAYING);
    }

    /** Stops and frees the player; the URL is kept, so start() plays it again. */
    public void release() {
        VideoViewManager.instance().clearCurrentVideoPlayer(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            bufferedPercentage = 0;
            pendingSeek = 0;
            setPlayState(STATE_IDLE);
        }
    }

    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo((int) position);
        } else {
            pendingSeek = position;
        }
    }

    /** Seeks with one of MediaPlayer's SEEK_* modes, e.g. SEEK_CLOSEST (3) for the exact frame rather than a key frame. */
    public void seekTo(long position, int mode) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position, mode);
        } else {
            pendingSeek = position;
        }
    }

    public long getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getCurrentPlayState() {
        return currentPlayState;
    }

    public void addOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        listeners.add(listener);
    }

    public void clearOnVideoViewStateChangeListeners() {
        listeners.clear();
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentPlayState != STATE_ERROR && currentPlayState != STATE_IDLE
                && currentPlayState != STATE_PREPARING;
    }

    private void startPrepare() {
        if (url == null) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        VideoViewManager.instance().setCurrentVideoPlayer(this);
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setPlayState(STATE_PREPARED);
                if (pendingSeek > 0) {
                    mp.seekTo((int) pendingSeek);
                    pendingSeek = 0;
                }
                mp.start();
                setPlayState(STATE_PLAYING);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlayState(STATE_PLAYBACK_COMPLETED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setPlayState(STATE_ERROR);
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlayState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlayState(STATE_BUFFERED);
                }
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercentage = percent;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        });
        try {
            player.setDataSource(getContext(), Uri.parse(url));
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
            setPlayState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            setPlayState(STATE_ERROR);
        }
    }

    private void setPlayState(int playState) {
        currentPlayState = playState;
        for (OnVideoViewStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged(playState);
        }
    }

    /** The picture keeps the video's aspect ratio, fitted in the view's centre. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
            textureView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
