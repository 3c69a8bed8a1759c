/*
 * Feeds an ExpandableListView with media items grouped under MediaGroupKey headers, and lays each
 * group's items out as grid rows of three cells in portrait and six in landscape. Data arrives
 * through notifyDataChanged or addGroups, which merge new groups into groupedItems, record each
 * new key's position in groupKeys, sort every group newest first and refresh the list. Group and
 * child positions index groupKeys, so the two collections must change together, as addGroups and
 * clear do. Selection is kept in each MediaItem's downloaded flag, which is toggled per group here
 * and shown as a check icon in select mode, while clicks and selection changes are reported to the
 * PreviewItemListener.
 */
package com.tordezo.apublic.playback;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.apublic.R;
import com.tordezo.apublic.playback.contract.PreviewItemListener;
import com.tordezo.apublic.playback.model.MediaItem;
import com.tordezo.apublic.ui.view.SquareImageView;
import com.tordezo.apublic.utils.ImageLoader;
import com.shizhefei.mvc.IDataAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PlaybackAdapter extends BaseExpandableListAdapter implements IDataAdapter {
    /**
     * Maps each group key to its items, ordered by MediaGroupComparator; the lists are the ones
     * passed to addGroups and are sorted in place.
     */
    private TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> groupedItems = new TreeMap<>(new MediaManager.MediaGroupComparator());
    /**
     * Keys in the order they were first added. A group position is an index into this list, not
     * into the TreeMap's sorted order.
     */
    private ArrayList<MediaManager.MediaGroupKey> groupKeys = new ArrayList<>();
    /**
     * Asked for the current select-or-preview mode each time a header or row is bound.
     */
    private RemoteMediaFragment mode;
    private Context mContext;
    private PreviewItemListener listener;

    @Override
    public void notifyDataChanged(Object data, boolean isReflash) {
        // The isReflash flag is passed on, but addGroups merges into the existing data either way,
        // so call clear first to replace it.
        addGroups((TreeMap<MediaManager.MediaGroupKey, List<MediaItem>>) data, isReflash);
    }

    @Override
    public Object getData() { return groupedItems; }

    public PlaybackAdapter(Context context, RemoteMediaFragment mode, PreviewItemListener listener) {
        this.mContext = context;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        if (groupedItems != null) {
            // Counts the map keys; addGroups and clear keep this equal to groupKeys.size().
            return groupedItems.keySet().size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        MediaManager.MediaGroupKey key = groupKeys.get(groupPosition);
        if (key != null) {
            List<MediaItem> items = groupedItems.get(key);
            if (items != null) {
                // Each child row holds up to three items in portrait and six in landscape, so the
                // count is a ceiling division: 7 items give 7/3 + 1 = 3 rows in portrait and 7/6 +
                // 1 = 2 in landscape, and an empty list gives 0.
                int divisor = 3;
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    divisor = 6;
                }
                return items.size() / divisor + ((items.size() % divisor) > 0 ? 1 : 0);
            }
        }
        return 0;
    }

    /**
     * Marks every item of the group at this position as selected through its downloaded flag, and
     * returns false only when the position is past the end of groupKeys.
     */
    public boolean selectGroup(int groupId) {
        if (groupId >= groupKeys.size()) {
            return false;
        }
        MediaManager.MediaGroupKey key = groupKeys.get(groupId);
        if (key != null) {
            List<MediaItem> items = groupedItems.get(key);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).downloaded = true;
            }
        }
        return true;
    }

    /**
     * Clears the selection flag on the items of every group and always returns true.
     */
    public boolean clearAllSelection() {
        for (Map.Entry<MediaManager.MediaGroupKey, List<MediaItem>> entry : groupedItems.entrySet()) {
            List<MediaItem> items = entry.getValue();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).downloaded = false;
            }
        }
        return true;
    }

    /**
     * The inverse of selectGroup: clears the flag on every item of one group, and returns false
     * only for a position past the end.
     */
    public boolean deselectGroup(int groupId) {
        if (groupId >= groupKeys.size()) {
            return false;
        }
        MediaManager.MediaGroupKey key = groupKeys.get(groupId);
        if (key != null) {
            List<MediaItem> items = groupedItems.get(key);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).downloaded = false;
            }
        }
        return true;
    }

    /**
     * True only when every item in the group has its flag set, so an empty group counts as
     * selected; a position past the end gives false. GroupHolder.bind uses this to choose the
     * button label.
     */
    public boolean isGroupSelected(int groupId) {
        if (groupId >= groupKeys.size()) {
            return false;
        }
        MediaManager.MediaGroupKey key = groupKeys.get(groupId);
        if (key != null) {
            List<MediaItem> items = groupedItems.get(key);
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).downloaded) {

                } else {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public long getGroupId(int groupId) {
        // Ids are plain positions, which is consistent with hasStableIds returning false.
        return groupId;
    }

    @Override
    public long getChildId(int groupId, int childId) {
        return childId;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getGroup(int groupId) {
        if (groupKeys == null || groupId >= groupKeys.size()) {
            return null;
        }
        MediaManager.MediaGroupKey key = groupKeys.get(groupId);
        if (key != null) {
            return key;
        }
        return null;
    }

    @Override
    public Object getChild(int groupId, int childId) {
        if (groupId >= groupKeys.size())
            return null;
        MediaManager.MediaGroupKey groupKey = groupKeys.get(groupId);
        if (groupKey != null) {
            List<MediaItem> childs = groupedItems.get(groupKey);
            if (childs != null && childs.size() > childId) {
                return childs.get(childId);
            }
        }
        return null;
    }

    @Override
    public View getGroupView(int groupId, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the holder stored in a recycled view's tag; a recycled view carrying some other
        // tag is returned without being bound.
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_hgplayback_groupitem, null);
            holder = new GroupHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.v2_hg_groupitem_date);
            holder.villageText = (TextView) convertView.findViewById(R.id.v2_hg_groupitem_village);
            holder.countryText = (TextView) convertView.findViewById(R.id.v2_hg_groupitem_country);
            holder.selectButton = (TextView) convertView.findViewById(R.id.v2_hg_groupitem_select);
            convertView.setTag(holder);
        } else {
            Object object = convertView.getTag();
            if (object instanceof GroupHolder)
                holder = (GroupHolder) object;
        }
        if (holder != null) {
            Object object = getGroup(groupId);
            if (object != null) {
                // A null group hides the header row instead of binding stale data to it.
                convertView.setVisibility(View.VISIBLE);
                holder.bind(mode.getMode(), (MediaManager.MediaGroupKey) object, groupId);
            } else {
                convertView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupId, int childId, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildRowHolder holder = null;
        if (convertView == null) {
            // The row layout always has six cells, and configure decides how many of them show for
            // the current orientation.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v2_hg_childitems, null);
            holder = new ChildRowHolder();
            holder.cell1 = convertView.findViewById(R.id.v2_bg_childitem1);
            holder.cell2 = convertView.findViewById(R.id.v2_bg_childitem2);
            holder.cell3 = convertView.findViewById(R.id.v2_bg_childitem3);
            holder.cell4 = convertView.findViewById(R.id.v2_bg_childitem4);
            holder.cell5 = convertView.findViewById(R.id.v2_bg_childitem5);
            holder.cell6 = convertView.findViewById(R.id.v2_bg_childitem6);
            convertView.setTag(holder);
        } else {
            Object object = convertView.getTag();
            if (object instanceof ChildRowHolder)
                holder = (ChildRowHolder) object;
        }
        if (holder != null) {
            // Positions outside the current group or row counts hide the row instead of binding
            // it.
            if (groupId < getGroupCount() && childId < getChildrenCount(groupId)) {
                convertView.setVisibility(View.VISIBLE);
                holder.configure(groupId, childId);
            } else {
                convertView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupId, int childId) {
        // Children are not selectable as list rows; taps are handled by the click listeners that
        // configure sets on each cell.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void notifyDataSetChanged() {
        // Besides the normal refresh, calls listener.clearItems on every refresh, which includes
        // each addGroups call.
        super.notifyDataSetChanged();
        if (listener != null) {
            listener.clearItems();
        }
    }

    public void addGroups(TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> groups, boolean isReflash) {
        // A key that is already present gets the incoming items appended to its existing list,
        // while a new key is added to both groupKeys and groupedItems so the two stay in step for
        // position lookups.
        for (MediaManager.MediaGroupKey key : groups.keySet()) {
            if (groupedItems.containsKey(key)) {
                List<MediaItem> tmp = groupedItems.get(key);
                if (tmp != null) {
                    tmp.addAll(groups.get(key));
                }
            } else {
                groupKeys.add(key);
                // Stores the caller's list itself, so later appends and the sort below change that
                // same list.
                groupedItems.put(key, groups.get(key));
            }
        }

        // Every group is re-sorted, not only the ones just touched, because appended items can
        // land out of order.
        for (List<MediaItem> items : groupedItems.values()) {
            Collections.sort(items, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareItems((MediaItem) o1, (MediaItem) o2);
                }

                // Newest first; falls back to plain string order when a date can't be parsed
                public int compareItems(MediaItem image1, MediaItem image2) {
                    int result;
                    // Descriptions must match "yyyy-MM-dd HH:mm:ss" and are parsed with the
                    // default locale. Dated items come before undated ones, and two undated
                    // items sort in ascending string order.
                    SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    result = MediaManager.compareNewestFirst(sdformat, image1.description, image2.description);
                    return result;

                }
            });
        }
        // Goes through the override above, so the listener's clearItems runs as well.
        notifyDataSetChanged();
    }

    public TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> getGroupedItems() {
        // Returns the live map rather than a copy, so changes made by the caller affect what the
        // adapter shows.
        return groupedItems;
    }

    public void clear() {
        // Empties both collections together so positions stay consistent; it does not refresh the
        // view itself.
        groupedItems.clear();
        groupKeys.clear();
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public void onGroupExpanded(int groupId) {

    }

    @Override
    public void onGroupCollapsed(int groupId) {

    }

    /**
     * Holds the header views of one group row and binds a key and its selection state to them.
     */
    public class GroupHolder {
        public TextView dateText;
        public TextView villageText;
        public TextView countryText;
        public TextView selectButton;

        public void bind(final RemoteMediaFragment.SelectPreviewMode mode, MediaManager.MediaGroupKey key, final int groupId) {
            // The select button appears only in select mode, labelled cancel when the whole group
            // is already selected and select otherwise.
            if (mode.equals(RemoteMediaFragment.SelectPreviewMode.SelectOrPreview_SELECT)) {
                selectButton.setVisibility(View.VISIBLE);
                if (isGroupSelected(groupId)) {
                    selectButton.setText(mContext.getResources().getString(R.string.cancel));
                } else {
                    selectButton.setText(mContext.getResources().getString(R.string.select));
                }
            } else {
                selectButton.setVisibility(View.GONE);
            }
            Date dateObj = null;
            // key.day is expected in yyyy-MM-dd form. When it fails to parse, the date field is
            // not set, so a recycled header keeps the previous group's date text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dateObj = sdf.parse(key.day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A key with neither a secondary nor a tertiary part shows only the formatted date,
            // placed in villageText with the other two fields blanked. Otherwise the secondary
            // part goes to countryText, the tertiary part to villageText and the date to dateText.
            if (key.secondaryKey == null && key.tertiaryKey == null) {
                if (dateObj != null) {
                    final SimpleDateFormat targetFormat = new SimpleDateFormat("MMMM dd,yyyy", Locale.getDefault());
                    villageText.setText(targetFormat.format(dateObj));
                }
                countryText.setText("");
                dateText.setText("");
            } else {
                countryText.setText(key.secondaryKey);
                villageText.setText(key.tertiaryKey);
                if (dateObj != null) {
                    final SimpleDateFormat targetFormat = new SimpleDateFormat("MMMM dd,yyyy", Locale.getDefault());
                    dateText.setText(targetFormat.format(dateObj));
                }
            }

            // The click handler decides by comparing the button's current label with the select
            // string. From select it switches to cancel and calls onItemRemoved(groupId);
            // otherwise it switches back to select and calls onItemInserted(groupId). It changes
            // no item flags itself.
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String select = mContext.getResources().getString(R.string.select);
                    if (selectButton.getText().equals(select)) {
                        selectButton.setText(mContext.getResources().getString(R.string.cancel));
                        if (listener != null) {
                            listener.onItemRemoved(groupId);
                        }
                    } else {
                        selectButton.setText(select);
                        if (listener != null) {
                            listener.onItemInserted(groupId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds one grid row. The first item index is rowId times the row width, so portrait row 2
     * covers items 6 to 8 and landscape row 2 covers items 12 to 17.
     */
    public class ChildRowHolder {
        public View cell1;
        public View cell2;
        public View cell3;
        public View cell4;
        public View cell5;
        public View cell6;

        public void configure(final int groupId, final int rowId) {
            // The mode is read once per row and applied to every cell in it.
            final boolean isSelectMode = mode.getMode().equals(RemoteMediaFragment.SelectPreviewMode.SelectOrPreview_SELECT);
            int itemIndex = rowId * 3;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemIndex = rowId * 6;
            }
            // getChild returns null past the end of the group, which makes trailing cells
            // INVISIBLE so they still take up their space and the filled cells keep their
            // positions.
            Object object1 = getChild(groupId, itemIndex);
            Object object2 = getChild(groupId, itemIndex + 1);
            Object object3 = getChild(groupId, itemIndex + 2);
            if (object1 != null && object1 instanceof MediaItem) {
                cell1.setVisibility(View.VISIBLE);
                final MediaItem item = (MediaItem) object1;
                bindCell(cell1, item, isSelectMode);
                // Each click listener captures the item bound now and is replaced the next time
                // the recycled cell is configured.
                cell1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
            } else {
                cell1.setVisibility(View.INVISIBLE);
            }
            if (object2 != null && object2 instanceof MediaItem) {
                cell2.setVisibility(View.VISIBLE);
                final MediaItem item = (MediaItem) object2;
                bindCell(cell2, item, isSelectMode);
                cell2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
            } else {
                cell2.setVisibility(View.INVISIBLE);
            }
            if (object3 != null && object3 instanceof MediaItem) {
                cell3.setVisibility(View.VISIBLE);
                final MediaItem item = (MediaItem) object3;
                bindCell(cell3, item, isSelectMode);
                cell3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
            } else {
                cell3.setVisibility(View.INVISIBLE);
            }
            //判断横竖屏
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                cell4.setVisibility(View.GONE);
                cell5.setVisibility(View.GONE);
                cell6.setVisibility(View.GONE);
            } else {
                Object object4 = getChild(groupId, itemIndex + 3);
                Object object5 = getChild(groupId, itemIndex + 4);
                Object object6 = getChild(groupId, itemIndex + 5);
                if (object4 != null && object4 instanceof MediaItem) {
                    cell4.setVisibility(View.VISIBLE);
                    final MediaItem item = (MediaItem) object4;
                    bindCell(cell4, item, isSelectMode);
                    cell4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onItemClick(item);
                            }
                        }
                    });
                } else {
                    cell4.setVisibility(View.INVISIBLE);
                }
                if (object5 != null && object5 instanceof MediaItem) {
                    cell5.setVisibility(View.VISIBLE);
                    final MediaItem item = (MediaItem) object5;
                    bindCell(cell5, item, isSelectMode);
                    cell5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onItemClick(item);
                            }
                        }
                    });
                } else {
                    cell5.setVisibility(View.INVISIBLE);
                }
                if (object6 != null && object6 instanceof MediaItem) {
                    cell6.setVisibility(View.VISIBLE);
                    final MediaItem item = (MediaItem) object6;
                    bindCell(cell6, item, isSelectMode);
                    cell6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onItemClick(item);
                            }
                        }
                    });
                } else {
                    cell6.setVisibility(View.INVISIBLE);
                }
            }

        }

        /**
         * Caches an ItemViewHolder in the cell's tag so the view lookups run only the first time a
         * cell is bound.
         */
        private void bindCell(View cell, MediaItem item, boolean isSelectMode) {
            ItemViewHolder holder = null;
            Object object = cell.getTag();
            if (object != null && object instanceof ItemViewHolder) {
                holder = (ItemViewHolder) object;
            } else {
                holder = new ItemViewHolder();
                holder.descIcon = (ImageView) cell.findViewById(R.id.v2_hg_childitem_desc_img);
                holder.thumbnail = (SquareImageView) cell.findViewById(R.id.v2_hg_childitem_img);
                holder.selectIcon = (ImageView) cell.findViewById(R.id.v2_hg_childitem_select);
                holder.timeText = (TextView) cell.findViewById(R.id.v2_hg_childitem_time);
                holder.downloadIcon = (ImageView) cell.findViewById(R.id.v2_hg_childitem_download);
                cell.setTag(holder);
            }
            holder.bind(item, isSelectMode, mContext);
        }
    }

    /**
     * Static, so it takes the Context as an argument instead of reading the adapter's.
     */
    public static class ItemViewHolder {
        public ImageView descIcon;
        public SquareImageView thumbnail;
        public TextView timeText;
        public ImageView selectIcon;
        public ImageView downloadIcon;

        public void bind(MediaItem item, boolean isSelectMode, Context mContext) {
            // The check mark shows only in select mode, and only for items whose downloaded flag
            // is set.
            if (isSelectMode && item.downloaded)
                selectIcon.setVisibility(View.VISIBLE);
            else
                selectIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            // The download icon's selected state mirrors useRemoteUrl, which
            // PlaybackData.markSelected sets.
            downloadIcon.setSelected(item.useRemoteUrl);

            // mediaType must be non-null. TYPE_IMG shows the thumbnail alone, TYPE_PANO adds a
            // shape badge, TYPE_VIDEO adds a video badge and a duration, and any other type leaves
            // the cell's icons and thumbnail as they were.
            if (item.mediaType.equals(MediaItem.MediaType.TYPE_IMG)) {
                descIcon.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                ImageLoader.loadThumbnail(mContext, item.url, thumbnail);
            } else if (item.mediaType.equals(MediaItem.MediaType.TYPE_PANO)) {
                descIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                ImageLoader.loadThumbnail(mContext, item.url, thumbnail);
                // remark must be non-null, because a switch on a null String throws
                // NullPointerException. Any other value leaves descIcon with the image it already
                // had, which on a recycled cell comes from an earlier item.
                switch (item.remark) {
                    case "3x2":
                        descIcon.setImageResource(R.drawable.pano_wide_n);
                        break;
                    case "2x3":
                        descIcon.setImageResource(R.drawable.pano_arc_n);
                        break;
                    case "1x3":
                        descIcon.setImageResource(R.drawable.pano_vertical_n);
                        break;
                    case "CIR":
                        descIcon.setImageResource(R.drawable.pano_ball_n);
                        break;
                    case "360":
                        descIcon.setImageResource(R.drawable.pano_360_n);
                        break;
                }
            } else if (item.mediaType.equals(MediaItem.MediaType.TYPE_VIDEO)) {
                descIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                descIcon.setImageResource(R.drawable.hg_videodesc);
                // sortOrder is treated as milliseconds and rounded to the nearest second. For
                // 125700: 125700 % 60000 = 5700 gives 5 seconds, and the remainder of 700 is over
                // 500, so time becomes 6.
                int time = (item.sortOrder % 60000) / 1000;
                int diff = item.sortOrder % 60000 % 1000;
                if (diff > 500)
                    time = time + 1;
                // Minutes are the whole minutes plus any carry from rounding, so 125700 gives
                // "02:06" and 59600 rounds to 60 seconds and gives "01:00".
                String timeStr = String.format("%02d:%02d", item.sortOrder / 60000 + time / 60, time % 60);
                timeText.setText("" + timeStr);

                // Derive the thumbnail URL from the video URL
                String thumb = item.url.replace("TORDEZO", "THUMB").replace("MP4", "JPEG").replace("mp4",
                        "JPEG");
                // Drops the twelve characters at indices 30 to 41 of the rewritten URL. The URL
                // must be at least 42 characters long, or substring throws
                // StringIndexOutOfBoundsException.
                String url0 = thumb.substring(0, 30);
                String url1 = thumb.substring(42);
                url0 = url0 + url1;
                ImageLoader.loadThumbnail(mContext, url0, thumbnail);
            }
        }
    }

}
