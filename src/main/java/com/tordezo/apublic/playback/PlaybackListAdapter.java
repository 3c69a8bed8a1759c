/*
 * Feeds an expandable list with media items grouped by key, packing three items per child row in
 * portrait and six in landscape. setGroupedItems sorts each group's list newest first, copies the
 * map's keys into groupKeys, and calls refresh; refresh posts a message to mHandler, whose handler
 * calls notifyDataSetChanged on the looper of the thread that built the adapter. That override
 * also calls the listener's clearItems. Group rows show the day, the secondary and tertiary keys,
 * and a select/cancel button in select mode. Each item's downloaded flag doubles as its selection
 * mark, which the select, deselect and clear methods write and the views read.
 */
package com.tordezo.apublic.playback;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.apublic.R;
import com.tordezo.apublic.playback.MediaManager.MediaGroupKey;
import com.tordezo.apublic.playback.contract.PreviewItemListener;
import com.tordezo.apublic.playback.model.MediaItem;
import com.tordezo.apublic.ui.view.SquareImageView;
import com.tordezo.apublic.utils.ImageLoader;
import com.branerex.pano.PanoModeParser;
import com.branerex.pano.PanoModeParser.PanoMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PlaybackListAdapter extends BaseExpandableListAdapter {

	public PlaybackListAdapter(Context context, LocalMediaFragment session,
			PreviewItemListener listener) {
		super();
		mContext = context;
		this.session = session;
		this.listener = listener;
		// Built without a Looper argument, so the Handler binds to the constructing thread's
		// looper. msg.what is read but never used, so any message leads to a redraw.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				int event = msg.what;
				notifyDataSetChanged();
				super.handleMessage(msg);
			};
		};
	};
	/**
	 * 通过Handler刷新视图
	 */
	public void refresh() {
		// An empty Message is enough because handleMessage does not look at the message's
		// contents.
		mHandler.sendMessage(new Message());                                      
	}    

	public void setGroupedItems(TreeMap<MediaGroupKey, List<MediaItem>> items) {

		for (List<MediaItem>list:items.values()){
			// The sort runs in place on the lists inside the caller's map, so the caller sees the
			// new order too.
			Collections.sort(list, new Comparator(){

				@Override
				public int compare(Object object1, Object object2) {
					
					return this.compareItems((MediaItem) object1, (MediaItem)object2);
				}
				
				public int compareItems(MediaItem lhs,MediaItem rhs){
					int cmp = 0;
					// A fresh formatter is made for every comparison and passed to
					// compareNewestFirst, which reads each item's description with it.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// Newest first; items with a parseable date come before those without one,
					// and two undated items compare as plain strings in ascending order.
					cmp = MediaManager.compareNewestFirst(formatter, lhs.description, rhs.description);

					return cmp;
                }
			});
		
		}
		// The adapter keeps the caller's map itself rather than a copy.
		groupedItems = items;
		Set<MediaGroupKey> keys = groupedItems.keySet();
		// groupKeys is a snapshot in TreeMap order, as set by MediaGroupComparator. Every group
		// position used by the other methods indexes this list, so it must be rebuilt whenever
		// groupedItems is replaced.
		groupKeys = new ArrayList<MediaGroupKey>(keys);
		refresh();
	}

	@Override
	public int getGroupCount() {
		// Counts the map's keys rather than groupKeys, so both must stay in step.
		if (groupedItems != null) {
			Set<MediaGroupKey> keys = groupedItems.keySet();
			if (keys != null) {
				return keys.size();
			}
		}
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Has no bounds check, unlike selectGroup. It relies on the list asking only for positions
		// below getGroupCount.
		MediaGroupKey key = groupKeys.get(groupPosition);
		if (key != null) {
			List<MediaItem> items = groupedItems.get(key);
			if (items != null) {
				// Row count is the ceiling of items / numPerLine. For 7 items, portrait gives 7/3
				// = 2 plus 1 for the remainder, so 3 rows. Landscape gives 7/6 = 1 plus 1, so 2
				// rows. The per-line counts must match the multipliers in
				// ChildRowHolder.configure.
				int numPerLine = 3;
				if (mContext.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
					numPerLine = 6;
				}
				return (items.size() / numPerLine)
						+ (items.size() % numPerLine > 0 ? 1 : 0);
			}
		}
		return 0;
	}

	/**
	 * Marks every item in the group by setting downloaded. It returns false only for a position
	 * past the end, and does not refresh, so the caller must.
	 */
	public boolean selectGroup(int groupPosition) {
		if (groupPosition >= groupKeys.size()) {
			return false;
		}
		MediaGroupKey key = groupKeys.get(groupPosition);
		if (key != null) {
			List<MediaItem> items = groupedItems.get(key);
			for (int i = 0; i < items.size(); i++) {
				items.get(i).downloaded = true;
			}
		}
		return true;
	}

	/**
	 * Clears the flag on every item in every group, and always returns true.
	 */
	public boolean clearSelection() {
		Set<Map.Entry<MediaGroupKey, List<MediaItem>>> entries = groupedItems
				.entrySet();
		for (Map.Entry<MediaGroupKey, List<MediaItem>> entry : entries) {
			List<MediaItem> items = entry.getValue();
			for (int i = 0; i < items.size(); i++) {
				items.get(i).downloaded = false;
			}
		}
		return true;
	}

	public boolean deselectGroup(int groupPosition) {
		if (groupPosition >= groupKeys.size()) {
			return false;
		}
		MediaGroupKey key = groupKeys.get(groupPosition);
		if (key != null) {
			List<MediaItem> items = groupedItems.get(key);
			for (int i = 0; i < items.size(); i++) {
				items.get(i).downloaded = false;
			}
		}
		return true;
	}

	/**
	 * Returns true only when every item is flagged. An empty group, or a null key, also reports
	 * true.
	 */
	public boolean isGroupSelected(int groupPosition) {
		if (groupPosition >= groupKeys.size()) {
			return false;
		}
		MediaGroupKey key = groupKeys.get(groupPosition);
		if (key != null) {
			List<MediaItem> items = groupedItems.get(key);
			for (int i = 0; i < items.size(); i++) {
				if (!items.get(i).downloaded)
					return false;
			}
		}
		return true;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (groupKeys != null && groupPosition < groupKeys.size()) {
			MediaGroupKey key = groupKeys.get(groupPosition);
			if (key != null) {
				return key;
			}
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition here is an item index within the group, not a row index. configure passes
		// computed item indexes, and the null returned past the list's end is what hides trailing
		// cells.
		if (groupPosition >= groupKeys.size()) {
			return null;
		}
		MediaGroupKey key = groupKeys.get(groupPosition);
		if (key != null) {
			List<MediaItem> items = groupedItems.get(key);
			if (items != null && items.size() > childPosition) {
				return items.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is consistent with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		// View-holder pattern: lookups happen once per inflated view. A recycled view reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.v2_hgplayback_groupitem, null);
			holder = new GroupViewHolder();
			holder.dateText = (TextView) convertView
					.findViewById(R.id.v2_hg_groupitem_date);
			holder.villageText = (TextView) convertView
					.findViewById(R.id.v2_hg_groupitem_village);
			holder.countryText = (TextView) convertView
					.findViewById(R.id.v2_hg_groupitem_country);
			holder.selectButton = (TextView) convertView
					.findViewById(R.id.v2_hg_groupitem_select);
			convertView.setTag(holder);
		} else {
			Object object = convertView.getTag();
			if (object instanceof GroupViewHolder) {
				holder = (GroupViewHolder) object;
			}
		}
		if (holder != null) {
			// need to populate the holder
			Object group = this.getGroup(groupPosition);
			if (group != null) {
				convertView.setVisibility(View.VISIBLE);
				MediaGroupKey key = (MediaGroupKey) group;
				// The select mode is read from session on every bind, so a mode change shows after
				// the next refresh.
				holder.bind(session.getSelectMode(), key, groupPosition);
			} else {
				convertView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildRowHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.v2_hg_childitems, null);
			holder = new ChildRowHolder();
			holder.cell1 = convertView
					.findViewById(R.id.v2_bg_childitem1);
			holder.cell2 = convertView
					.findViewById(R.id.v2_bg_childitem2);
			holder.cell3 = convertView
					.findViewById(R.id.v2_bg_childitem3);
			holder.cell4 = convertView
					.findViewById(R.id.v2_bg_childitem4);
			holder.cell5 = convertView
					.findViewById(R.id.v2_bg_childitem5);
			holder.cell6 = convertView
					.findViewById(R.id.v2_bg_childitem6);
			convertView.setTag(holder);
		} else {
			Object object = convertView.getTag();
			if (object instanceof ChildRowHolder) {
				holder = (ChildRowHolder) object;
			}
		}
		if (holder != null) {
			// need to populate the holder
			if (groupPosition < this.getGroupCount()
					&& childPosition < this.getChildrenCount(groupPosition)) {
				convertView.setVisibility(View.VISIBLE);
				holder.configure(groupPosition, childPosition);
			} else {
				convertView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	/**
	 * Observers passed in are not stored, so super.notifyDataSetChanged has no registered observer
	 * to call. Visible updates depend on the listener's clearItems call and on the list querying
	 * the adapter again.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver arg0) {
		// do nothing
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {
		// do nothing
	}

	@Override
	public void onGroupCollapsed(int arg0) {
		// do nothing
	}

	@Override
	public void onGroupExpanded(int arg0) {
		// do nothing
	}

	@Override
	public long getCombinedChildId(long arg0, long arg1) {
		// Returns 0 for every child, and getCombinedGroupId does the same for every group.
		return 0;
	}

	@Override
	public long getCombinedGroupId(long arg0) {
		return 0;
	}

	public class GroupViewHolder {
		public void bind(LocalMediaFragment.SelectMode selectMode, MediaGroupKey key,
				final int groupPosition) {
			// In select mode the label reflects the group's state: the cancel string when every
			// item is flagged, the select string otherwise.
			if (selectMode
					.equals(LocalMediaFragment.SelectMode.SelectOrPreview_SELECT)) {
				selectButton.setVisibility(View.VISIBLE);
				Resources resources = mContext.getResources();
				if (isGroupSelected(groupPosition)) {
					String text = resources
							.getString(R.string.cancel);
					selectButton.setText(text);
				} else {
					String text = resources
							.getString(R.string.select);
					selectButton.setText(text);
				}
			} else {
				selectButton.setVisibility(View.GONE);
			}

			// key.day is parsed as yyyy-MM-dd. If parsing fails, date stays null and the TextView
			// that would show it is not set, so a recycled view keeps its previous text.
			Date date = null;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				date = format.parse(key.day);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// With neither secondary nor tertiary key, the formatted day goes into villageText and
			// the other two views are cleared. Otherwise secondary goes to countryText, tertiary
			// to villageText, and the day to dateText.
			if (key.secondaryKey == null && key.tertiaryKey == null) {
				if (date != null) {
					SimpleDateFormat formattedFormat = new SimpleDateFormat(
							"MMMM dd,yyyy", Locale.getDefault());
					this.villageText.setText(formattedFormat.format(date));
				}
				this.countryText.setText("");
				this.dateText.setText("");
			} else {
				this.countryText.setText(key.secondaryKey);
				this.villageText.setText(key.tertiaryKey);
				if (date != null) {
					SimpleDateFormat formattedFormat = new SimpleDateFormat(
							"MMMM dd,yyyy", Locale.getDefault());
					this.dateText.setText(formattedFormat.format(date));
				}
			}

			// The toggle compares the current label with the localized select string. Going from
			// select calls onItemRemoved; any other label calls onItemInserted. The downloaded
			// flags are not changed here, so the label matches them again only on the next bind.
			selectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Resources resources = mContext.getResources();
					String text = resources
							.getString(R.string.select);
					if (selectButton.getText().equals(text)) {
						text = resources
								.getString(R.string.cancel);
						selectButton.setText(text);
						if (listener != null) {
							listener.onItemRemoved(groupPosition);
						}
					} else {
						selectButton.setText(text);
						if (listener != null) {
							listener.onItemInserted(groupPosition);
						}

					}
				}
			});

		}

		public TextView countryText;
		public TextView selectButton;
		public TextView villageText;
		public TextView dateText;
	}

	public class ChildRowHolder {
		public View cell1;
		public View cell2;
		public View cell3;
		public View cell4;
		public View cell5;
		public View cell6;

		/**
		 * The ItemViewHolder is cached in the cell's tag, so each cell runs findViewById only
		 * once.
		 */
		private void bindCell(View view, final MediaItem item, boolean selectable) {
			ItemViewHolder itemViewHolder = null;

			Object object = view.getTag();
			if (object != null && object instanceof ItemViewHolder) {
				itemViewHolder = (ItemViewHolder) object;
			} else {
				itemViewHolder = new ItemViewHolder();
				itemViewHolder.typeIcon = (ImageView) view
						.findViewById(R.id.v2_hg_childitem_desc_img);
				itemViewHolder.image = (SquareImageView) view
						.findViewById(R.id.v2_hg_childitem_img);
				itemViewHolder.selectIcon = (ImageView) view
						.findViewById(R.id.v2_hg_childitem_select);
				itemViewHolder.timeText = (TextView) view
						.findViewById(R.id.v2_hg_childitem_time);

				view.setTag(itemViewHolder);
			}

			itemViewHolder.bind(item, selectable, mContext);

		}

		public void configure(final int groupPosition, int childPosition) {
			// selection marks are only shown in select mode
			boolean selectable = session.getSelectMode().equals(
					LocalMediaFragment.SelectMode.SelectOrPreview_SELECT);
			// Converts a row index into its first item index. In landscape, row 2 covers items 12
			// to 17; in portrait it covers items 6 to 8. The multiplier must agree with
			// getChildrenCount.
			int index;
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				index = childPosition * 6;
			} else {
				index = childPosition * 3;
			}
			Object obj1 = PlaybackListAdapter.this.getChild(groupPosition,
					index);
			Object obj2 = PlaybackListAdapter.this.getChild(groupPosition,
					index + 1);
			Object obj3 = PlaybackListAdapter.this.getChild(groupPosition,
					index + 2);

			// A cell without an item becomes INVISIBLE rather than GONE, so the cells before it
			// keep their column widths in a partly filled last row.
			if (obj1 != null && obj1 instanceof MediaItem) {
				cell1.setVisibility(View.VISIBLE);
				final MediaItem item1 = (MediaItem) obj1;
				bindCell(cell1, item1, selectable);
				// The listener is replaced on each bind, so a recycled cell reports the item bound
				// most recently.
				cell1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(item1);
						}
					}
				});
			} else {
				cell1.setVisibility(View.INVISIBLE);
			}

			if (obj2 != null && obj2 instanceof MediaItem) {
				cell2.setVisibility(View.VISIBLE);
				final MediaItem item2 = (MediaItem) obj2;
				bindCell(cell2, item2, selectable);
				cell2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(item2);
						}
					}
				});
			} else {
				cell2.setVisibility(View.INVISIBLE);
			}

			if (obj3 != null && obj3 instanceof MediaItem) {
				cell3.setVisibility(View.VISIBLE);
				final MediaItem item3 = (MediaItem) obj3;
				bindCell(cell3, item3, selectable);
				cell3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(item3);
						}
					}
				});
			} else {
				cell3.setVisibility(View.INVISIBLE);
			}

			// In portrait the three extra cells are removed, and the method returns before looking
			// up items index+3 to index+5, which belong to the next row.
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				cell4.setVisibility(View.GONE);
				cell5.setVisibility(View.GONE);
				cell6.setVisibility(View.GONE);
				return;
			}
			Object obj4 = PlaybackListAdapter.this.getChild(groupPosition,
					index + 3);
			Object obj5 = PlaybackListAdapter.this.getChild(groupPosition,
					index + 4);
			Object obj6 = PlaybackListAdapter.this.getChild(groupPosition,
					index + 5);

			if (obj4 != null && obj4 instanceof MediaItem) {
				cell4.setVisibility(View.VISIBLE);
				final MediaItem item4 = (MediaItem) obj4;
				bindCell(cell4, item4, selectable);
				cell4.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(item4);
						}
					}

				});
			} else {
				cell4.setVisibility(View.INVISIBLE);
			}

			if (obj5 != null && obj5 instanceof MediaItem) {
				cell5.setVisibility(View.VISIBLE);
				final MediaItem item5 = (MediaItem) obj5;
				bindCell(cell5, item5, selectable);
				cell5.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(item5);
						}
					}
				});
			} else {
				cell5.setVisibility(View.INVISIBLE);
			}

			if (obj6 != null && obj6 instanceof MediaItem) {
				cell6.setVisibility(View.VISIBLE);
				final MediaItem item6 = (MediaItem) obj6;
				bindCell(cell6, item6, selectable);
				cell6.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(item6);
						}
					}
				});
			} else {
				cell6.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Static, so it holds no reference to the adapter; the context is passed into bind instead.
	 */
	public static class ItemViewHolder {
		public SquareImageView image;
		public ImageView typeIcon;
		public ImageView selectIcon;
		public TextView timeText;

		public void bind(MediaItem item, boolean selectable, Context context) {
			// The selection mark shows only when both select mode is on and the item is flagged.
			if (selectable && item.downloaded) {
				this.selectIcon.setVisibility(View.VISIBLE);
			} else {
				this.selectIcon.setVisibility(View.GONE);
			}
			if (item.mediaType.equals(MediaItem.MediaType.TYPE_IMG)) {
				this.typeIcon.setVisibility(View.VISIBLE);
				// The panorama mode is taken from item.url. Null hides the type icon; an unmatched
				// mode in the default branch leaves the icon visible with its previous image.
				PanoMode panoMode = PanoModeParser.parseMode(item.url);
				if (panoMode == null) {
					this.typeIcon.setVisibility(View.GONE);
				} else {
					switch (panoMode) {
					case VERTICAL:
						this.typeIcon
								.setImageResource(R.drawable.pano_vertical_n);
						break;
					case ARC:
						this.typeIcon
								.setImageResource(R.drawable.pano_arc_n);
						break;
					case WIDE:
						this.typeIcon
								.setImageResource(R.drawable.pano_wide_n);
						break;
					case BALL:
						this.typeIcon
								.setImageResource(R.drawable.pano_ball_n);
						break;
					case PANO_360:
						this.typeIcon
								.setImageResource(R.drawable.pano_360_n);
						break;
					default:
						break;
					}
				}
				this.timeText.setVisibility(View.GONE);
				ImageLoader.loadThumbnailFromUri(context, item.uri, this.image);
			} else if (item.mediaType.equals(MediaItem.MediaType.TYPE_VIDEO)) {
				this.typeIcon.setVisibility(View.VISIBLE);
				this.timeText.setVisibility(View.VISIBLE);
				this.typeIcon
						.setImageResource(R.drawable.hg_videodesc);
				// round to whole seconds before splitting into minutes and seconds
				int totalSec = item.sortOrder / 1000;
				if (item.sortOrder % 60000 % 1000 > 500) {
					totalSec++;
				}
				int whiteSec = totalSec % 60;
				String s = String.format("%02d:%02d", totalSec / 60,
						whiteSec);

				this.timeText.setText("" + s);
				ImageLoader.loadThumbnailFromUri(context, item.uri, this.image);
			}
		}

	}

	/**
	 * May be null; every call on it is checked first.
	 */
	private PreviewItemListener listener;
	/**
	 * Supplies the current select mode for group and child binding.
	 */
	private LocalMediaFragment session;
	private Handler mHandler;
	private Context mContext;
	/**
	 * Starts as an empty map, so getGroupCount is 0 until setGroupedItems is called.
	 */
	private TreeMap<MediaGroupKey, List<MediaItem>> groupedItems = new TreeMap<MediaGroupKey, List<MediaItem>>(
			new MediaManager.MediaGroupComparator());

	/* keys of groupedItems, in map order */
	private ArrayList<MediaGroupKey> groupKeys = new ArrayList<MediaGroupKey>();

	@Override
	public void notifyDataSetChanged() {
		// After each refresh the listener's items are cleared through clearItems, so the listener
		// is emptied on every data change.
		super.notifyDataSetChanged();
		if (listener != null) {
			listener.clearItems();
		}

	}

}
