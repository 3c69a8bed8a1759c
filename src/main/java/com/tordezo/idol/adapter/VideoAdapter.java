/*
 * Shows video thumbnails with duration and info text and manages an ordered pick of up to ten
 * videos in the static selectedItems list, numbered by serial. In ORIGINAL mode, once a video is
 * picked, only items whose info and format match the first pick stay selectable. PRODUCTION mode
 * hides selection entirely. removeItem and setItems edit the same list handed to ArrayAdapter, so
 * the adapter sees their changes, and each ends with a redraw.
 */
package com.tordezo.idol.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordezo.apublic.ui.view.SquareImageView;
import com.tordezo.apublic.utils.ImageLoader;
import com.tordezo.apublic.utils.MediaItem;
import com.tordezo.idol.R;
import com.tordezo.idol.ui.activity.VideoPreviewActivity;

import java.util.ArrayList;

public class VideoAdapter extends ArrayAdapter<MediaItem> {
    /**
     * Static, so picks are shared by every instance and survive the adapter.
     */
    public static ArrayList<MediaItem> selectedItems = new ArrayList<>();
    private ArrayList<MediaItem> items;
    private LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    private int layoutResId;
    private Context mContext;
    /**
     * Chooses how getView draws selection state; setItems changes it.
     */
    private DisplayMode displayMode = DisplayMode.ORIGINAL;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new VideoViewHolder();
            holder.image = (SquareImageView) convertView.findViewById(R.id.gridImageView);
            holder.durationView = (TextView) convertView.findViewById(R.id.tv_video_time);
            holder.serialView = (TextView) convertView.findViewById(R.id.tv_serial);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_bg);
            holder.infoView = (TextView) convertView.findViewById(R.id.tv_video_info);
            holder.checkBoxContainer = (FrameLayout) convertView.findViewById(R.id.fl_checkBox);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        final MediaItem item = getItem(position);
        ImageLoader.loadThumbnailFromUri(mContext, item.uri, holder.image);
        holder.durationView.setText(item.durationText);
        holder.infoView.setText(item.info);
        // Tapping a thumbnail opens VideoPreviewActivity with the item's uri as a string and its
        // path as extras. Non-matching rows in ORIGINAL mode drop this listener further down.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent preview = new Intent(mContext, VideoPreviewActivity.class);
                preview.putExtra("uri", item.uri.toString());
                preview.putExtra("path", item.path);
                mContext.startActivity(preview);
            }
        });
        final VideoViewHolder capturedHolder = holder;
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton check, boolean isChecked) {
                // Programmatic setChecked calls fail this test and leave the selection alone. This
                // includes the calls made later in this getView, after this listener is attached.
                if (check.isPressed()) {
                    if (isChecked) {
                        if (selectedItems.size() == 10) {
                            capturedHolder.checkBox.setChecked(false);
                            return;
                        }
                        item.isVideo = true;
                        item.serial = selectedItems.size() + 1;
                        selectedItems.add(item);
                    } else {
                        decrementSerialsAbove(item.serial);
                        item.isVideo = false;
                        item.serial = 0;
                        selectedItems.remove(item);
                    }
                    // Redrawing after each pick rebinds every row, so ORIGINAL mode re-checks
                    // which items still match the first pick and shows the renumbered serials.
                    notifyDataSetChanged();
                }
                // Notified with a null view on every checked change, pressed or not, including
                // changes made while binding.
                if (clickListener != null) {
                    clickListener.onClick(null);
                }
            }
        });
        // update check box and selection state for the display mode
        switch (displayMode) {
            case ORIGINAL:
                if (selectedItems.size() > 0) {
                    // Items matching the first pick by info and format stay selectable. Others are
                    // dimmed to 0.5 and lose both their checkbox and their preview tap.
                    if (item.isSameInfoAndFormat(selectedItems.get(0))) {
                        holder.checkBoxContainer.setVisibility(View.VISIBLE);
                        if (item.isVideo) {
                            holder.serialView.setVisibility(View.VISIBLE);
                            holder.checkBox.setChecked(true);
                            holder.serialView.setText(String.valueOf(item.serial));
                        } else {
                            holder.serialView.setVisibility(View.GONE);
                            holder.checkBox.setChecked(false);
                        }
                        holder.image.setAlpha(1f);
                    } else {
                        holder.checkBoxContainer.setVisibility(View.GONE);
                        holder.image.setAlpha(0.5f);
                        holder.image.setOnClickListener(null);
                    }
                } else {
                    // With nothing picked, every row shows an unchecked box at full opacity.
                    holder.checkBoxContainer.setVisibility(View.VISIBLE);
                    holder.image.setAlpha(1f);
                    holder.serialView.setVisibility(View.GONE);
                    holder.checkBox.setChecked(false);
                }
                break;
            case PRODUCTION:
                // Hides the checkbox so nothing can be picked, but keeps the preview tap.
                holder.image.setAlpha(1f);
                holder.checkBoxContainer.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Unlike the checkbox path and removeItem, this does not redraw; both callers call
     * notifyDataSetChanged afterwards.
     */
    private void decrementSerialsAbove(int serial) {
        for (MediaItem item : items) {
            if (item.serial > serial) {
                item.serial--;
            }
        }
    }

    public void removeItem(MediaItem item) {
        MediaItem target = null;
        // The scan continues past a match, so with duplicate paths the last match is the one
        // removed.
        for (MediaItem i : items) {
            if (i.isSamePath(item)) {
                target = i;
            }
        }
        if (target != null) {
            // A picked target leaves the pick order, and the later serials shift down before it is
            // removed.
            if (target.isVideo) {
                decrementSerialsAbove(target.serial);
                selectedItems.remove(target);
            }
            items.remove(target);
        }
        // Redraws even when nothing matched.
        notifyDataSetChanged();
    }

    /**
     * Copies medias into the existing backing list rather than replacing it, because ArrayAdapter
     * keeps a reference to the list given at construction.
     */
    public void setItems(ArrayList<MediaItem> medias, DisplayMode mode) {
        displayMode = mode;
        items.clear();
        for (MediaItem item : medias) {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public VideoAdapter(Context context, int layoutResourceId, ArrayList<MediaItem> items, View.OnClickListener listener) {
        super(context, layoutResourceId, items);
        this.clickListener = listener;
        // The same list is kept here and by ArrayAdapter, so edits through this field change what
        // the adapter shows.
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = layoutResourceId;
        mContext = context;
    }

    private static class VideoViewHolder {
        SquareImageView image;
        TextView durationView;
        TextView serialView;
        CheckBox checkBox;
        TextView infoView;
        FrameLayout checkBoxContainer;
    }

    public enum DisplayMode {
        ORIGINAL,
        PRODUCTION
    }
}
