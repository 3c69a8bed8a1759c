package com.tordezo.apublic.playback;

import com.tordezo.apublic.bus.SocketClient;
import com.tordezo.apublic.playback.model.MediaItem;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;

import java.util.List;
import java.util.TreeMap;

/**
 * Page results never come back from refresh or loadMore, which always return null. They arrive later through
 * onPageLoaded to the callback stored by the most recent request.
 */
public class LocalMediaPager implements IAsyncDataSource<TreeMap<MediaManager.MediaGroupKey, List<MediaItem>>> {

	private ResponseSender<TreeMap<MediaManager.MediaGroupKey, List<MediaItem>>> callback;

	/**
	 * A first-load or refresh page shorter than 12 ends paging.
	 */
	private int pageSize = 12;
	private boolean hasMore = true;
	private ShowMode showMode = ShowMode.SHOW_MODE_ALL;
	public long startTime = 0L;
	public long lastTime = 0L;
	private boolean firstLoad = true;
	private boolean loadingMore = false;

	@Override
	public RequestHandle refresh(ResponseSender<TreeMap<MediaManager.MediaGroupKey, List<MediaItem>>> callback) {
		return requestPage(callback, true);
	}

	@Override
	public RequestHandle loadMore(ResponseSender<TreeMap<MediaManager.MediaGroupKey, List<MediaItem>>> callback) {
		return requestPage(callback, false);
	}

	@Override
	public boolean hasMore() {
		return hasMore;
	}


	private RequestHandle requestPage(ResponseSender<TreeMap<MediaManager.MediaGroupKey, List<MediaItem>>> callback, boolean loadNext) {
		this.callback = callback;
		// 3 = all media, 2 = video, 1 = picture
		int mediaType = 3;

		switch (showMode) {
			case SHOW_MODE_VIDEO:
				mediaType = 2;
				break;
			case SHOW_MODE_PIC:
				mediaType = 1;
				break;
			default:
				break;
		}
		// Load-more queries start from startTime with argument 2. PANO mode sends nothing on
		// load-more, answers at once with no items and leaves loadingMore unchanged.
		if (!firstLoad && loadNext) {

			if (showMode != ShowMode.SHOW_MODE_PANO) {
				SocketClient.getInstance().sendRecordQuery(startTime, pageSize, 2, mediaType);
				loadingMore = true;
			} else {
				// The pano list cannot be asked for newer items: the refresh ends with none.
				callback.sendData(new TreeMap<MediaManager.MediaGroupKey, List<MediaItem>>(new MediaManager.MediaGroupComparator()));
			}

		} else {
			// Only a first load resets hasMore and both timestamps. They are whole seconds, so
			// 5,123 ms becomes 5. Later refreshes reuse lastTime.
			if (firstLoad) {
				hasMore = true;
				lastTime = System.currentTimeMillis()/1000;
				startTime = System.currentTimeMillis()/1000;
			}

			if (showMode == ShowMode.SHOW_MODE_PANO) {
				SocketClient.getInstance().sendQuery(lastTime, pageSize, 1);
			} else {
				SocketClient.getInstance().sendRecordQuery(lastTime, pageSize, 1, mediaType);
			}
			loadingMore = false;
		}
		firstLoad = false;
		return null;
	}

	public void setShowMode(ShowMode showMode) {
		// A mode change makes the next request a first load.
		firstLoad = true;
		this.showMode = showMode;
	}


	public void onPageLoaded(TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> items, int cnt) {

		// A short page ends paging only for a first load or refresh. For example, 7 of 12 on a
		// refresh clears hasMore, while 7 of 12 on a load-more keeps it.
		if (!loadingMore && cnt < pageSize) {
			hasMore = false;
		}
		if(callback != null)
			callback.sendData(items);
	}

}
