/*
 * Binds one image per LabeledValue into RecyclerView rows. Each URL is imageUrlPrefix followed by
 * the item's title. Both setters are read at bind time, so the prefix and width should be set
 * before rows are bound, or the rows refreshed afterwards. createHolder and bindHolder hold the
 * real work behind the adapter overrides.
 */
package com.tordezo.idol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tordezo.idol.R;
import com.tordezo.idol.event.LabeledValue;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<LabeledValue> items;
    private String imageUrlPrefix;
    /**
     * -1 marks the width as unset; any value of zero or less leaves the layout's own width.
     */
    private int imageWidth = -1;

    public ImageListAdapter(Context context, List<LabeledValue> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public ImageViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_per_image, viewGroup, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder only ever returns an ImageViewHolder.
        bindHolder((ImageViewHolder) viewHolder, i);
    }

    public void bindHolder(ImageViewHolder viewHolder, int i) {
        // 仅在设置了宽度时覆盖图片宽度
        if (imageWidth > 0) {
            ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
            layoutParams.width = imageWidth;
            viewHolder.image.setLayoutParams(layoutParams);
        }
        // Turns off both the disk and memory caches, so every bind fetches the image again and a
        // file replaced under the same URL shows up.
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true);

        // For example, a prefix of p/ and a title of a.png load the URL p/a.png.
        Glide.with(context).load(imageUrlPrefix + items.get(i).getTitle()).apply(options).into(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setImageUrlPrefix(String imageUrlPrefix) {
        this.imageUrlPrefix = imageUrlPrefix;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
