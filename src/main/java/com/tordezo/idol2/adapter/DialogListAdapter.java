/*
 * Supplies dialog list rows from a list of BaseFragment entries, each showing the entry's drawable
 * and name, with a dot icon that can appear only on the final row. Rows are recycled through a
 * ViewHolder stored in the view's tag, so the findViewById lookups run once per inflated row.
 * setShowLastDot only changes the flag, so rows already on screen keep their dot until the list is
 * rebound.
 */
package com.tordezo.idol2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.idol2.R;

import java.util.ArrayList;

public class DialogListAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<BaseFragment> items;
    private boolean showLastDot;


    public DialogListAdapter(Context context, ArrayList<BaseFragment> items, boolean showLastDot) {
        this.showLastDot = showLastDot;
        mContext = context;

        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No entry is exposed here, so callers must index their own list by position.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_fragment_list_item, null);

            holder = new ViewHolder();
            holder.listIcon = (ImageView) convertView.findViewById(R.id.iv_list);
            holder.pointIcon = (ImageView) convertView.findViewById(R.id.iv_point);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_list);

            // The holder travels with the recycled view, so the else branch below can read it back
            // without new lookups.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.listIcon.setImageResource(items.get(position).drawable);
        holder.textView.setText(items.get(position).name);

        // Visibility is set in both branches because a recycled row keeps the state of the row it
        // last showed; with 4 items and showLastDot true, only position 3 shows the dot.
        if (showLastDot && position == items.size() - 1) {
            holder.pointIcon.setVisibility(View.VISIBLE);
        } else {
            holder.pointIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
        ImageView listIcon;
        ImageView pointIcon;
    }

    public void setShowLastDot(boolean showLastDot) {

        this.showLastDot = showLastDot;
    }


}
