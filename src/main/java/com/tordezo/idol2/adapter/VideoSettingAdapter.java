/*
 * Shows TitleFlag entries as rows with the entry's title and a select icon that is visible only
 * when the entry's enabled flag is set. Rows are recycled with a ViewHolder kept in the view's
 * tag, so the view lookups happen once per inflated row.
 */
package com.tordezo.idol2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.TitleFlag;

import java.util.ArrayList;

public class VideoSettingAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<TitleFlag> items;


    public VideoSettingAdapter(Context context, ArrayList<TitleFlag> items) {
        mContext = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No entry is exposed here; callers read their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_setting_list_item, null);

            holder = new ViewHolder();
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_title);

            // The holder stays with the view so a reused row skips findViewById.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because a recycled row may still show the icon from an
        // earlier enabled entry.
        if (items.get(position).enabled) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        holder.textView.setText(items.get(position).mTitle);
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
        ImageView selectIcon;
    }
}
