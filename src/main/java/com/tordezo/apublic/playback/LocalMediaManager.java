/*
 * Loads local media grouped by MediaManager.MediaGroupKey and serves it to a PreviewSectionView
 * filtered by show mode; it also deletes selected items. attach stores the context and starts a
 * LoadTask. Its pre-execute step calls showLoading, and its background step asks the MediaManager
 * singleton to load and group the media. Its result step hides loading, keeps the map in
 * groupedMedia and pushes the sections for the view's current filter. The other methods read or
 * change that one map, and the filtered maps hold the same MediaItem objects. So a selection flag
 * set through any filtered view is seen by getPosition and isExpanded.
 */
package com.tordezo.apublic.playback;

import android.content.Context;
import android.os.AsyncTask;

import com.tordezo.apublic.playback.contract.PreviewContract;
import com.tordezo.apublic.playback.model.MediaItem;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.FileUtils;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.branerex.pano.PanoModeParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LocalMediaManager implements PreviewContract.PreviewSection {

	/**
	 * The view told about loading and sections; its getController() decides which filter is
	 * published.
	 */
	private PreviewContract.PreviewSectionView  listener;

	private Context mContext;
	private LocalMediaManager.LoadTask loadTask;
	private MediaManager mediaQuery;
	/**
	 * Starts empty, so getPosition, isExpanded and the filters work before the first load
	 * finishes.
	 */
	private TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> groupedMedia = new TreeMap<>();


	public LocalMediaManager(PreviewContract.PreviewSectionView listener) {
		this.listener = listener;
	}

	@Override
	public void attach(Context context) {
		// Each call starts a new LoadTask on the shared thread pool. The context must be stored
		// first because the background query reads its content resolver.
		mContext = context;
		mediaQuery = MediaManager.getInstance();
		loadTask = new LoadTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public int getPosition() {
		// Counts items whose downloaded flag is set across all groups, whatever the filter; groups
		// with 2 and 1 flagged items give 3.
		int position = 0;
		if (null !=groupedMedia) {
			Iterator<Map.Entry<MediaManager.MediaGroupKey, List<MediaItem>>> iterator = groupedMedia.entrySet().iterator();
			while (iterator.hasNext()) {
				List<MediaItem> value = iterator.next().getValue();
				Iterator<MediaItem> verIt = value.iterator();
				int verPosition = 0;
				while (verIt.hasNext()) {
					MediaItem next = verIt.next();
					if (next.downloaded) {
						verPosition = verPosition + 1;
					}
				}
				position = position+verPosition;
			}
		}

		return position;
	}

	private void deleteMedia(MediaItem mediaItem) {
		// Only items with a url are deleted. The MediaStore entry is removed by uri, and if
		// PanoModeParser recognises the url, the cache directory named pano_ plus the item's
		// description is removed too.
		if (mediaItem.url != null) {
			MediaStoreUtils.deleteMedia(mContext.getContentResolver(), mediaItem.uri);
			if (PanoModeParser.parseMode(mediaItem.url) != null) {
				FileUtils.deleteDirectory(AppPaths.cacheDir + "/pano_" + mediaItem.description);
			}
		}

	}

	@Override
	public boolean isExpanded() {
		// Deletes and removes every flagged item through the iterators' remove, so the map and
		// lists can shrink while being walked. A group left empty is dropped so no empty header
		// remains. Always returns true.
		Iterator<Map.Entry<MediaManager.MediaGroupKey, List<MediaItem>>> iterator = groupedMedia.entrySet().iterator();
		while (iterator.hasNext()) {
			List<MediaItem> value = iterator.next().getValue();
			Iterator<MediaItem> verIt = value.iterator();
			while (verIt.hasNext()) {
				MediaItem next = verIt.next();
				if (next.downloaded) {
					deleteMedia(next);
					verIt.remove();
				}

			}

			if (value.size() ==0 ) {
				iterator.remove();
			}
		}
		return true;
	}

	@Override
	public void bind(ShowMode filterType) {
		if (listener != null) {
			// Any mode other than ALL and PIC falls through to the video groups.
			if (filterType == ShowMode.SHOW_MODE_ALL) {
				listener.setSections(groupedMedia);
			} else if (filterType == ShowMode.SHOW_MODE_PIC) {
				listener.setSections(getImageGroups());
			} else {
				listener.setSections(getVideoGroups());
			}
		}
	}

	@Override
	public ArrayList<MediaItem> getItems() {

		// Copies into a map ordered by MediaGroupComparator before flattening, so positions follow
		// that group order. The list is new but holds the same item objects.
		TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> temp = new TreeMap<>(new MediaManager.MediaGroupComparator());

		if (listener.getController() == ShowMode.SHOW_MODE_ALL) {
			temp.putAll(groupedMedia);
		} else if (listener.getController() == ShowMode.SHOW_MODE_PIC) {
			temp.putAll(getImageGroups());
		} else {
			temp.putAll(getVideoGroups());
		}

		ArrayList<MediaItem> copy = new ArrayList<>();
		Iterator<Map.Entry<MediaManager.MediaGroupKey, List<MediaItem>>> iterator = temp.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<MediaManager.MediaGroupKey, List<MediaItem>> next = iterator.next();
			List<MediaItem> value = next.getValue();
			if (value != null) {
				copy.addAll(value);
			}
		}
		return copy;
	}

	public TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> getImageGroups() {
		TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> images = new TreeMap<>(new MediaManager.MediaGroupComparator());
		Iterator<Map.Entry<MediaManager.MediaGroupKey, List<MediaItem>> > pictures = groupedMedia.entrySet().iterator();
		while (pictures.hasNext()) {
			Map.Entry<MediaManager.MediaGroupKey, List<MediaItem>> entry = pictures.next();
			// The group list is created only on the first match, so keys without images are left
			// out rather than shown as empty groups.
			List<MediaItem> group = null;
			List<MediaItem> items = entry.getValue();
			for (MediaItem item : items) {
				if (item.mediaType == MediaItem.MediaType.TYPE_IMG) {
					if (group == null) {
						group = new ArrayList<>();
					}
					group.add(item);
				}
			}

			if (group != null) {
				images.put(entry.getKey(), group);
			}
		}
		return images;
	}

	public TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> getVideoGroups() {
		// Same as getImageGroups, keeping only TYPE_VIDEO items.
		TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> videos = new TreeMap<>(new MediaManager.MediaGroupComparator());
		Iterator<Map.Entry<MediaManager.MediaGroupKey, List<MediaItem>> > pictures = groupedMedia.entrySet().iterator();

		while (pictures.hasNext()) {
			Map.Entry<MediaManager.MediaGroupKey, List<MediaItem>> entry = pictures.next();
			List<MediaItem> group = null;
			List<MediaItem> items = entry.getValue();
			for (MediaItem item : items) {
				if (item.mediaType == MediaItem.MediaType.TYPE_VIDEO) {
					if (group == null) {
						group = new ArrayList<>();
					}
					group.add(item);
				}
			}

			if (group != null) {
				videos.put(entry.getKey(), group);
			}
		}
		return videos;
	}



	public class LoadTask extends AsyncTask<Void, TreeMap<MediaManager.MediaGroupKey, List<MediaItem>>, TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> > {


		@Override
		protected TreeMap<MediaManager.MediaGroupKey, List<MediaItem> > doInBackground(Void... params) {
			// Runs on a worker thread; the other callbacks run on the main thread.
			return queryMedia(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the thread that calls executeOnExecutor, before the background work starts,
			// so the loading state is shown first.
			if (listener != null) {
				listener.showLoading();
			}
		}

		@Override
		protected void onProgressUpdate(TreeMap<MediaManager.MediaGroupKey, List<MediaItem> > ... values) {
			publishResult(values);
		}

		@Override
		protected void onPostExecute(TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> result) {
			handleResult(result);
		}

		protected TreeMap<MediaManager.MediaGroupKey, List<MediaItem> > queryMedia(Void... params) {
			mediaQuery.loadMedia(mContext.getContentResolver());
			return mediaQuery.getGroupedMedia();
		}

		protected void handleResult(TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> result) {
			super.onPostExecute(result);
			if (listener != null) {
				listener.hideLoading();
			}

			// A null result keeps the previous groupedMedia and sections; loading has already been
			// hidden.
			if (result == null)
				return;

			// The new map replaces the old one, and the filter published follows getController(),
			// as in bind.
			groupedMedia = result;
			if (listener.getController() == ShowMode.SHOW_MODE_ALL) {
				listener.setSections(groupedMedia);
			} else if (listener.getController() == ShowMode.SHOW_MODE_PIC) {
				listener.setSections(getImageGroups());
			} else {
				listener.setSections(getVideoGroups());
			}

		}

		protected void publishResult(TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> ... result) {
			super.onProgressUpdate(result);
		}
	}
}
