/*
 * Builds ViewPager pages for a list of MediaItems. An image becomes a zoomable PhotoView when its
 * url starts with "http"; otherwise it becomes an inflated large-image page read through a file
 * descriptor. Every other media type becomes an inflated video page. Each page reports taps and
 * video play-state changes to the shared PreviewCallback. Video players are kept in videoViews by
 * position while their page is attached, and destroyItem releases the player and removes the page.
 */
package com.tordezo.apublic.playback.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.VideoView;
import com.tordezo.apublic.R;
import com.tordezo.apublic.playback.model.MediaItem;
import com.tordezo.apublic.ui.dialog.PanoPreviewDialog;
import com.tordezo.apublic.ui.view.largeimage.LargeImageView;
import com.tordezo.apublic.ui.view.largeimage.source.FileDescriptorSource;
import com.tordezo.apublic.utils.ImageLoader;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.branerex.pano.PanoModeParser;

import java.util.ArrayList;
import java.util.HashMap;

public class PreviewPagerAdapter extends PagerAdapter {
    /**
     * Maps each page position to the VideoView attached there. createVideoView adds entries and
     * destroyItem removes them, so only attached video pages appear.
     */
    public HashMap<Integer, VideoView> videoViews = new HashMap<>();
    /**
     * The list is held by reference rather than copied, so callers must call notifyDataSetChanged
     * after changing it, as PagerAdapter requires.
     */
    private final ArrayList<MediaItem> items;
    private final PreviewCallback callback;


    public PreviewPagerAdapter(ArrayList<MediaItem> items, PreviewCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison
        // matches a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MediaItem mediaItem = items.get(position);
        // Any type other than TYPE_IMG is treated as video.
        if (mediaItem.mediaType == MediaItem.MediaType.TYPE_IMG) {
            return createImageView(container, mediaItem);
        } else {
            return createVideoView(container, mediaItem, position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        View view = (View) object;
        // Only pages that contain an ijk_player view have a player to release; for other pages the
        // lookup is null.
        VideoView videoView = view.findViewById(R.id.ijk_player);
        if (videoView != null) {
            videoView.release();
        }
        // Removing a position that has no entry, as with an image page, leaves the map unchanged.
        videoViews.remove(position);
        container.removeView(view);
    }


    private Object createImageView(ViewGroup container, final MediaItem item) {
        // Remote images load by URL. Local images are opened from item.uri through a file
        // descriptor taken from the content resolver.
        if (item.url.startsWith("http")) {
            PhotoView imageView = new PhotoView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.loadImageFromUrl(container.getContext(), item.url, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    callback.onImageClick();
                }
            });
            container.addView(imageView);
            return imageView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            // Inflated with a null parent, so the view is added to the container explicitly
            // further down.
            View view = inflater.inflate(R.layout.preview_play_image_item, null);
            LargeImageView imageView = view.findViewById(R.id.large_image);
            imageView.setImage(new FileDescriptorSource(MediaStoreUtils.getFileDescriptor(container.getContext().getContentResolver(), item.uri)));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onImageClick();
                }
            });
            // The pano mode comes from item.url, but the dialog opens item.uri.
            final PanoModeParser.PanoMode mode = PanoModeParser.parseMode(item.url);
            View imageButton = view.findViewById(R.id.iv_360pano);
            if (PanoModeParser.PanoMode.PANO_360.equals(mode)) {
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PanoPreviewDialog panoPreviewDialog = new PanoPreviewDialog(container.getContext());
                        panoPreviewDialog.showPano(item.uri, true);
                    }
                });
            } else {
                // Any mode other than PANO_360, including a null result from the parser, hides the
                // button, because PANO_360.equals(mode) is false for it.
                imageButton.setVisibility(View.GONE);
            }
            container.addView(view);
            return view;
        }

    }

    private Object createVideoView(ViewGroup container, final MediaItem item, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View videoPreview = inflater.inflate(R.layout.preview_play_video_item, null);
        final VideoView videoView = videoPreview.findViewById(R.id.ijk_player);
        // Registered before the page is set up, so destroyItem and outside code can find this
        // page's player by position.
        videoViews.put(position, videoView);
        final ImageView previewImage = videoPreview.findViewById(R.id.iv_preview);
        if (item.url.startsWith("http")) {
            // Derive the remote thumbnail URL from the video URL
            String str = item.url.replace("TORDEZO", "THUMB").replace("MP4", "JPEG").replace("mp4", "JPEG");
            // After the replacements, removes the 12 characters at indices 30 to 41. For example,
            // a 50-character string keeps indices 0–29 and 42–49, 38 characters in all. A string
            // shorter than 42 characters throws StringIndexOutOfBoundsException.
            str = str.substring(0, 30) + str.substring(30 + 12);
            ImageLoader.loadThumbnail(container.getContext(), str, previewImage);
        } else {
            // Local videos get their thumbnail straight from item.uri.
            ImageLoader.loadThumbnailFromUri(container.getContext(), item.uri, previewImage);
        }
        // Taps on the thumbnail and on the player both reach onImageClick, the same callback that
        // image pages use.
        previewImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onImageClick();
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onImageClick();
            }
        });
        final ImageView playButton = videoPreview.findViewById(R.id.iv_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // For a remote item, useRemoteUrl chooses item.uri over item.url; a local item
                // always plays item.uri. The source is set again on every tap, just before start.
                if (item.url.startsWith("http")) {
                    if (item.useRemoteUrl) {
                        videoView.setUrl(item.uri.toString());
                    } else {
                        videoView.setUrl(item.url);
                    }
                } else {
                    videoView.setUrl(item.uri.toString());
                }
                videoView.start();
            }
        });
        final View progressView = videoPreview.findViewById(R.id.progress_bar);
        // Shows the play button, spinner and thumbnail according to play state and forwards the
        // playing, paused and completed events to the callback.
        videoView.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {

            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case 1: // preparing
                        playButton.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        break;
                    case 2: // prepared
                        progressView.setVisibility(View.GONE);
                        break;
                    case 3: // playing
                        playButton.setVisibility(View.GONE);
                        previewImage.setVisibility(View.GONE);
                        callback.onVideoPlaying();
                        break;
                    case 4: // paused
                        playButton.setVisibility(View.VISIBLE);
                        callback.onVideoPaused();
                        break;
                    case 5: // playback completed
                        previewImage.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        callback.onVideoCompleted();
                        // Releases the player on completion. The play button handler sets the URL
                        // again before start, so a later tap can replay the video.
                        videoView.release();
                        break;
                    default:
                        break;
                }
            }
        });
        // The same view is added to the container and returned as the page key, as
        // isViewFromObject expects.
        container.addView(videoPreview);
        return videoPreview;
    }

}
