/*
 * Wraps Glide so a screen can load an image into an ImageView with one call; each method builds
 * its own RequestOptions with the same placeholder and error color and DiskCacheStrategy.ALL. The
 * URL, Uri and two thumbnail loaders add a 300 ms cross-fade, and the thumbnail ones also decode
 * at 200×200. The path, bitmap and resource loaders call dontAnimate, while loadDrawableResource
 * does neither. Glide.with(context) binds each request to that context's lifecycle, so loads
 * started from an activity stop when it is destroyed.
 */
package com.tordezo.apublic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.tordezo.apublic.R;

public class ImageLoader {

    /**
     * Placeholder and error share one color, so a failed load looks the same as one still loading.
     */
    public static final int placeholderResId = R.color.white_alpha;
    public static final int errorResId = R.color.white_alpha;

    public static void loadImageFromUrl(Context context, String url, ImageView view) {
        // setCrossFadeEnabled(true) fades the placeholder out while the image fades in, instead of
        // drawing the image over it; 300 is the duration in milliseconds.
        DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder(300)
                .setCrossFadeEnabled(true)
                .build();

        // ALL caches both the fetched data and the decoded, resized result on disk, so repeat
        // loads of the same url skip the network.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .load(url)
                .apply(options)
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(view);
    }

    public static void loadImageFromUri(Context context, Uri uri, ImageView view) {
        DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder(300)
                .setCrossFadeEnabled(true)
                .build();

        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .load(uri)
                .apply(options)
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(view);
    }

    /**
     * For a local video path, Glide decodes a frame as the image. override(200, 200) decodes it at
     * that size to save memory, and that resized result is what gets cached.
     */
    public static void loadThumbnail(Context context, String videoPath, ImageView view) {
        DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder(300)
                .setCrossFadeEnabled(true)
                .build();

        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .load(videoPath)
                .apply(options)
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(view);
    }

    /**
     * Same 200×200 thumbnail request as loadThumbnail, for a content Uri instead of a path.
     */
    public static void loadThumbnailFromUri(Context context, Uri uri, ImageView view) {
        DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder(300)
                .setCrossFadeEnabled(true)
                .build();

        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .load(uri)
                .apply(options)
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(view);
    }

    /**
     * dontAnimate makes the loaded image replace the placeholder at once, with no transition.
     */
    public static void loadImageWithoutAnimation(Context context, String path, ImageView view) {
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .load(path)
                .apply(options)
                .into(view);
    }

    public static void loadBitmap(Context context, Bitmap bitmap, ImageView view) {
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .load(bitmap)
                .apply(options)
                .into(view);
    }

    public static void loadResourceImage(Context context, int resourceId, ImageView view) {
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .load(resourceId)
                .apply(options)
                .into(view);
    }

    /**
     * 加载Drawable资源到ImageView中
     *
     * @param context    上下文
     * @param resourceId drawable资源ID
     * @param view       要显示的ImageView
     */
    public static void loadDrawableResource(Context context, int resourceId, ImageView view) {
        // Differs from loadResourceImage only in requesting a Drawable explicitly through
        // asDrawable and in not calling dontAnimate.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .asDrawable()
                .load(resourceId)
                .apply(options)
                .into(view);
    }
}
