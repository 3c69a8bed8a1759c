/*
 * Lists Region entries, showing the name as the title and the province as a second line that is
 * hidden when empty. Rows reuse their views through a holder stored as the view's tag. The list
 * passed in is held by reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.tordezo.idol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordezo.idol.R;
import com.tordezo.idol.event.Region;

import java.util.ArrayList;

public class NearbyLocationAdapter extends BaseAdapter {
    private ArrayList<Region> locations;
    private final Context mContext;

    @Override
    public int getCount() {
        // The count reads locations directly, so the list must not be null.
        return locations.size();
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
        NearbyViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nearby_location_list_item, null);
            holder = new NearbyViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (NearbyViewHolder) convertView.getTag();
        }

        Region l = locations.get(position);
        holder.titleView.setText(l.name);
        holder.addressView.setText(l.province);
        // Checks length before setting visibility, so an empty province hides the line and takes
        // no space; VISIBLE is set again in the other branch because a recycled row may have been
        // hidden.
        if (l.province.length() == 0) {
            holder.addressView.setVisibility(View.GONE);
        } else {
            holder.addressView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class NearbyViewHolder {
        TextView titleView;
        TextView addressView;
    }

    public NearbyLocationAdapter(Context mContext, ArrayList<Region> locations) {
        super();
        this.mContext = mContext;
        this.locations = locations;
    }
}
