/*
 * Binds media thumbnails into a grid and lets the user pick up to ten of them in order. Each row's
 * checkbox adds or removes its item from the static selectedItems list and gives it a serial equal
 * to its pick position. Picked rows are dimmed, and unpicking renumbers later picks so serials
 * stay 1..n without gaps. Thumbnail taps go to the supplied listener with the item's path.
 */
package com.tordezo.idol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tordezo.apublic.ui.view.SquareImageView;
import com.tordezo.apublic.utils.ImageLoader;
import com.tordezo.apublic.utils.MediaItem;
import com.tordezo.idol.R;
import com.tordezo.idol.ui.activity.GalleryActivity;

import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter<MediaItem> {
    private ArrayList<MediaItem> items;
    private LayoutInflater inflater;
    private int layoutResId;
    private GalleryActivity activity;
    private final OnItemClickListener listener;
    /**
     * Static, so it is shared by every instance and outlives the adapter; the constructor clears
     * it.
     */
    public static ArrayList<MediaItem> selectedItems = new ArrayList<>();

    public static interface OnItemClickListener {
        void onItemClick(View view, String path);
    }

    public GalleryAdapter(Context context, int layoutResourceId, ArrayList<MediaItem> images, OnItemClickListener listener) {
        super(context, layoutResourceId, images);
        items = images;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = layoutResourceId;
        // The context must be a GalleryActivity, or this cast throws ClassCastException.
        activity = (GalleryActivity) context;
        this.listener = listener;
        selectedItems.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.image = (SquareImageView) convertView.findViewById(R.id.gridImageView);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_bg);
            holder.serialView = (TextView) convertView.findViewById(R.id.tv_serial);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MediaItem item = getItem(position);
        ImageLoader.loadThumbnail(activity, item.path, holder.image);
        // Rebinding restores the row from the item: isVideo true is shown with its serial, a
        // checked box and 0.6 alpha.
        if (item.isVideo) {
            holder.serialView.setVisibility(View.VISIBLE);
            holder.serialView.setText(String.valueOf(item.serial));
            holder.mCheckBox.setChecked(true);
            holder.image.setAlpha(0.6f);
        } else {
            holder.serialView.setVisibility(View.GONE);
            holder.mCheckBox.setChecked(false);
            holder.image.setAlpha(1f);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, item.path);
            }
        });
        // The final copy lets the anonymous listener reach this row's views.
        final ViewHolder capturedHolder = holder;
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton check, boolean isChecked) {
                // Only user presses count. setChecked in getView runs while a recycled view still
                // holds the listener of its previous item, and this test keeps such programmatic
                // changes from altering any selection.
                if (check.isPressed()) {
                    if (isChecked) {
                        // With ten already picked, the new check is undone instead of adding an
                        // eleventh.
                        if (selectedItems.size() == 10) {
                            capturedHolder.mCheckBox.setChecked(false);
                            return;
                        }
                        // The serial is the pick position, so the third pick gets 3.
                        item.serial = selectedItems.size() + 1;
                        item.isVideo = true;
                        capturedHolder.image.setAlpha(0.6f);
                        capturedHolder.serialView.setVisibility(View.VISIBLE);
                        capturedHolder.serialView.setText(String.valueOf(item.serial));
                        selectedItems.add(item);
                    } else {
                        // Renumbers before resetting this item: with picks A=1, B=2, C=3,
                        // unchecking B turns C into 2.
                        decrementSerialsAbove(item.serial);
                        item.isVideo = false;
                        item.serial = 0;
                        capturedHolder.image.setAlpha(1f);
                        capturedHolder.serialView.setVisibility(View.GONE);
                        selectedItems.remove(item);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Lowers by one every serial above the given one. Unpicked items hold 0 and are never changed.
     * The redraw refreshes serial labels on rows already on screen.
     */
    private void decrementSerialsAbove(int serial) {
        for (MediaItem item : items) {
            if (item.serial > serial) {
                item.serial--;
            }
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView serialView;
        SquareImageView image;
        CheckBox mCheckBox;
    }
}
