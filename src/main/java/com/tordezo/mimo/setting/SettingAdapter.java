/*
 * Feeds a list of SettingItem rows to a list view, showing each name with a check icon and accent
 * text colour when selected, and white text with no icon otherwise. Row views are reused through a
 * ViewHolder kept in the view tag.
 */
package com.tordezo.mimo.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.mimo.R;

import java.util.ArrayList;

public class SettingAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<SettingItem> items;

    public SettingAdapter(Context context, ArrayList<SettingItem> items) {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The count is read from the list passed in, which is held by reference, so changes to it
        // show after the list view refreshes.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and their child views cached in the tag; recycled rows reuse
        // them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mimo_camera_setting_list_item, null);
            holder.selectIcon = convertView.findViewById(R.id.iv_select);
            holder.textView = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SettingItem item = items.get(position);
        // Both branches set the colour and the icon because a recycled row keeps the look of the
        // item it showed before.
        if (item.selected) {
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.my_text));
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setTextColor(Color.WHITE);
            holder.selectIcon.setVisibility(View.GONE);
        }

        holder.textView.setText(item.mName);
        return convertView;
    }

    private class ViewHolder {
        ImageView selectIcon;
        TextView textView;
    }

}
