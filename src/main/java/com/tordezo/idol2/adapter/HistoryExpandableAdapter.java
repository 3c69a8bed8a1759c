/*
 * Shows a list of files as expandable groups, with a parallel list of string lists as each group's
 * children; the two lists must stay index-aligned because group i reads from both. Each group row
 * has share and delete buttons. Delete asks for confirmation in a dialog, then removes the file
 * from disk, removes the matching entry from both lists and refreshes. Share sends the file's URI
 * in an ACTION_SEND intent. The first group never shows the delete button.
 */
package com.tordezo.idol2.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.apublic.utils.FileUtils;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.idol2.R;

import java.io.File;
import java.util.List;

public class HistoryExpandableAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<File> files;
    private final List<List<String>> childNames;
    private final LayoutInflater inflater;

    public HistoryExpandableAdapter(Context context, List<File> files, List<List<String>> childNames) {
        mContext = context;

        this.files = files;
        this.childNames = childNames;
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getGroupCount() {
        return files.size();

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes childNames has an entry for every group index.
        return childNames.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return files.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childNames.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since only the child index is used.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, which shift when a group is deleted, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.history_group_item, null);
        }

        // Views are looked up on every bind, and both listeners are replaced each time, so a
        // recycled row acts on the file of the group it currently shows.
        StateImageView shareView = (StateImageView) convertView.findViewById(R.id.iv_share);
        final StateImageView deleteView = (StateImageView) convertView.findViewById(R.id.iv_delete);
        final TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);

        if (isExpanded) {
            arrowView.setImageResource(R.drawable.icon_arrow_top);
        }
        else {
            arrowView.setImageResource(R.drawable.icon_arrow_bottom);
        }

        // Group 0 cannot be deleted from this row.
        if (groupPosition == 0) {
            deleteView.setVisibility(View.GONE);
        }
        else {
            deleteView.setVisibility(View.VISIBLE);
        }

        // Captured as final so both click handlers refer to the file bound in this call.
        final File file = files.get(groupPosition);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalSelectTipDialog dialog = new NormalSelectTipDialog(mContext);

                // Nothing is removed until the dialog's confirm callback runs.
                dialog.setPreventBack(true).showMessageWithCallback(mContext.getResources().getString(R.string.ensure_delete), new OnClickCallback() {
                    @Override
                    public void onClick() {

                        if (file.exists()) {
                            // The list entries below are removed whether or not the file existed
                            // on disk.
                            file.delete();
                        }
                        // Both lists are removed at the same index so they stay aligned, and
                        // notifyDataSetChanged rebinds the rows.
                        files.remove(groupPosition);
                        childNames.remove(groupPosition);
                        notifyDataSetChanged();
                    }
                });
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FileUtils.getFileUri builds the URI that is attached as EXTRA_STREAM.
                Uri imageUri = FileUtils.getFileUri(mContext, file);

                Intent shareIntent = new Intent();

                shareIntent.setAction(Intent.ACTION_SEND);

                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The wildcard type leaves the choice of receiving app to the system.
                shareIntent.setType("*/*");
                mContext.startActivity(shareIntent);
            }
        });

        nameView.setText(file.getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.history_child_item, null);
        }

        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        // Child text uses the same group and child indices as getChild.
        nameView.setText(childNames.get(groupPosition).get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
