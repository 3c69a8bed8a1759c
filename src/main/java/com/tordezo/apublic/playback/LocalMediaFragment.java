/*
 * Shows locally stored photos and videos as an expandable, grouped list. A title bar switches
 * between preview mode and a multi-select delete mode, and a radio group filters the list by all,
 * video or picture. Data comes from the static mediaManager, which must be set through
 * setMediaManager before onCreateView, because onCreateView calls attach on it to start loading.
 * The manager answers through the PreviewSectionView callbacks: showLoading and hideLoading
 * bracket a load, and setSections hands over the grouped map, for which a new adapter is built.
 * Selection is kept in each MediaItem's downloaded flag, so the title count is recomputed from
 * mediaManager.getPosition() after every change.
 */
package com.tordezo.apublic.playback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.tordezo.apublic.R;
import com.tordezo.apublic.playback.contract.PreviewContract;
import com.tordezo.apublic.playback.contract.PreviewItemListener;
import com.tordezo.apublic.playback.model.MediaItem;
import com.tordezo.apublic.ui.activity.PlaybackPreviewActivity;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.apublic.utils.OnClickCallback;

import java.util.List;
import java.util.TreeMap;

public class LocalMediaFragment extends Fragment implements PreviewContract.PreviewSectionView {
	private PlaybackListAdapter adapter;
	/**
	 * Static, so the section given to setMediaManager is shared by every instance of this fragment
	 * and outlives any one of them.
	 */
	public static PreviewContract.PreviewSection mediaManager;
	private ExpandableListView mExpandableListView;

	private RelativeLayout emptyView;
	private ImageView backButton;
	private TextView titleText;
	private TextView rightText;
	private ShowMode showMode;
	private SelectMode selectMode;
	private  IdolProgressView mProgressBar;
	private  RadioGroup mRadioGroup;
	/**
	 * Wall-clock milliseconds when showLoading last ran; zero until the first load starts.
	 */
	public long lastLoadTime =0L;
	public  enum SelectMode{
		 SelectOrPreview_SELECT,
		 SelectOrPreview_PREVIEW
	}

	public SelectMode getSelectMode(){ return this.selectMode ;}
	/**
	 * Every new view starts in preview mode showing all media, so a recreated view does not keep
	 * an earlier mode or filter.
	 */
	private void initDefaults() {
		this.selectMode = SelectMode.SelectOrPreview_PREVIEW;
		showMode = ShowMode.SHOW_MODE_ALL;
	}

	private void initTitleBar(View view) {
		backButton = (ImageView) view.findViewById(R.id.v2_hgplayback_leftbutton);
		titleText = (TextView) view.findViewById(R.id.v2_hgplayback_title);
		rightText = (TextView) view.findViewById(R.id.v2_hgplayback_right);

		if (selectMode.equals(SelectMode.SelectOrPreview_SELECT)) {
			rightText.setText(R.string.cancel);
		}else {
			rightText.setText(R.string.select);
		}
		titleText.setText(R.string.tuku);

		// Toggles the mode. Leaving select mode restores the back arrow and title, clears the
		// adapter's selection and redraws. Entering it turns the back button into a padded delete
		// icon and shows the current count from getPosition().
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectMode.equals(SelectMode.SelectOrPreview_SELECT)) {
					rightText.setText(R.string.select);
					titleText.setText(R.string.tuku);
					backButton.setImageResource(R.drawable.arrow_left_whilte);
					backButton.setPadding(0,0,0,0);
					selectMode = SelectMode.SelectOrPreview_PREVIEW;
					adapter.clearSelection();
					adapter.refresh();
				} else {
					backButton.setImageResource(R.drawable.icon_delete);
					rightText.setText(R.string.cancel);
					backButton.setPadding(20,20,20,20);
					String string = String.format(getResources().getString(R.string.v2_hg_selectnum), mediaManager.getPosition());
					titleText.setText(string);
					selectMode = SelectMode.SelectOrPreview_SELECT;
					adapter.refresh();
				}
			}
		});

		// In select mode this is the delete button. With at least one item flagged it asks for
		// confirmation and shows the count; with none it only shows a toast. In preview mode it
		// closes the activity.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectMode.equals(SelectMode.SelectOrPreview_SELECT)) {
					if (mediaManager.getPosition() > 0) {
						new NormalSelectTipDialog(getContext()).setPreventBack(true).showMessageWithCallback(String.format(getResources().getString(R.string.v2_hg_delete_num), mediaManager.getPosition()), new OnClickCallback() {
							@Override
							public void onClick() {
								// With LocalMediaManager, isExpanded deletes every flagged item
								// from storage and from the groups. bind then republishes what is
								// left under the current filter, and the title shows the new
								// count, which is 0 because the flagged items are gone.
								mediaManager.isExpanded();
								mediaManager.bind(showMode);
								String string = String.format(getResources().getString(R.string.v2_hg_selectnum), mediaManager.getPosition());
								titleText.setText(string);
							}
						});
					} else {
						Toast.makeText(getActivity(), R.string.v2_hg_delete, Toast.LENGTH_SHORT).show();
					}
				} else {
					getActivity().finish();
				}
			}
		});
	}

	private void initFilterRadio(View view) {
		mProgressBar = (IdolProgressView) view.findViewById(R.id.playback_loading);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch rebinds only when the filter really changes. It sets showMode first
				// because getController(), which the manager reads in getItems and when a load
				// finishes, must report the new filter.
				if (checkedId == R.id.rb_all) {
					if (showMode != ShowMode.SHOW_MODE_ALL) {
						showMode = ShowMode.SHOW_MODE_ALL;
						mediaManager.bind(ShowMode.SHOW_MODE_ALL);
					}
				} else if (checkedId == R.id.rb_video) {
					if (showMode != ShowMode.SHOW_MODE_VIDEO) {
						showMode = ShowMode.SHOW_MODE_VIDEO;
						mediaManager.bind(ShowMode.SHOW_MODE_VIDEO);
					}

				} else if (checkedId == R.id.rb_pic) {
					if (showMode != ShowMode.SHOW_MODE_PIC) {
						showMode = ShowMode.SHOW_MODE_PIC;
						mediaManager.bind(ShowMode.SHOW_MODE_PIC);
					}

				}
			}
		});
	}

	private void initViews(View view) {
		initDefaults();
		adapter = createAdapter();
		mExpandableListView = (ExpandableListView) view.findViewById(R.id.playbackmain_elv);
		emptyView = (RelativeLayout) view.findViewById(R.id.hg_empty_center);
		mExpandableListView.setDivider(null);
		mExpandableListView.setChildDivider(null);
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setDividerHeight(0);
		mExpandableListView.setChildIndicator(null);

		// Glide requests pause while the list is dragged or flung and resume once it is idle, so
		// thumbnails are not fetched for rows that only scroll past.
		mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				boolean over = scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL;
				if (over) {
					Glide.with(getActivity()).pauseRequests();
				} else {
					Glide.with(getActivity()).resumeRequests();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		mExpandableListView.setAdapter(adapter);
		// Expands every group so all items show without tapping group headers.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			mExpandableListView.expandGroup(i);
		}

		initTitleBar(view);
		initFilterRadio(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews must run first: attach starts a load whose pre-execute step calls showLoading
		// on this thread at once, and later setSections, both of which use the views and adapter
		// set up there.
		View view = inflater.inflate(R.layout.fragment_local_media, container, false);
		initViews(view);
		FragmentActivity activity = getActivity();
		if (activity != null) {
			mediaManager.attach(activity.getApplicationContext());
		}

		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adapter.refresh();

	}

	public void setMediaManager(PreviewContract.PreviewSection mediaManager) {
		this.mediaManager = mediaManager;
	}

	/**
	 * Each time an activity is present, a new adapter is built into the field. With no activity
	 * the field is returned unchanged, which is null if no adapter was built before. The listener
	 * routes item taps, group re-layout and selection changes back to this fragment.
	 */
	private PlaybackListAdapter createAdapter() {
		Activity activity = getActivity();
		if (activity != null) {
			adapter = new PlaybackListAdapter(activity.getApplicationContext(), this, new PreviewItemListener() {
				@Override
				public void onItemClick(MediaItem item) {
					if (selectMode.equals(SelectMode.SelectOrPreview_SELECT)) {
						// In select mode a tap flips the item's downloaded flag, which is what
						// getPosition counts as selected.
						item.downloaded = !item.downloaded;
						String string = String.format(getResources().getString(R.string.v2_hg_selectnum), mediaManager.getPosition());
						titleText.setText(string);
						adapter.refresh();
					} else {
						Intent intent = new Intent(getActivity(), PlaybackPreviewActivity.class);
						Bundle bundle = new Bundle();
						// The preview activity gets the item's index in getItems(), the flat list
						// for the current filter, so both must use the same order. indexOf gives
						// -1 if the item is absent.
						bundle.putInt("index", mediaManager.getItems().indexOf(item));
						bundle.putBoolean("local",true);
						intent.putExtras(bundle);
						// Request code 11 is matched in onActivityResult.
						startActivityForResult(intent, 11);
					}

				}

				@Override
				public void clearItems() {

					if (null != adapter) {
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							// 先收缩再展开每个组
							if (null != mExpandableListView) {
								// Collapsing and then expanding each group makes the list lay out
								// its children again.
								mExpandableListView.collapseGroup(i);
								mExpandableListView.expandGroup(i);
							}
						}
					}
				}


				@Override
				public void onItemRemoved(int position) {
					// Both group callbacks change the adapter's group selection, redraw and
					// refresh the selected count in the title.
					adapter.selectGroup(position);
					adapter.refresh();
					String string = String.format(getResources().getString(R.string.v2_hg_selectnum), mediaManager.getPosition());
					titleText.setText(string);
				}

				@Override
				public void onItemInserted(int position) {
					adapter.deselectGroup(position);
					adapter.refresh();
					String string = String.format(getResources().getString(R.string.v2_hg_selectnum), mediaManager.getPosition());
					titleText.setText(string);
				}
			});

		}
		return adapter;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 11 with result code 1 reloads; attach starts a fresh load of the media
		// list.
		if (requestCode == 11 && resultCode == 1) {
			Activity activity = getActivity();
			if (activity != null) {
				mediaManager.attach(activity.getApplicationContext());
			}
		}


	}


	@Override
	public void setSections(TreeMap<MediaManager.MediaGroupKey, List<MediaItem>> groupedMedia) {

		// A new adapter is built for every set of sections and installed before it receives the
		// data. The empty view is set even when no adapter could be built.
		createAdapter();
		if (adapter != null) {
			mExpandableListView.setAdapter(adapter);
			adapter.setGroupedItems(groupedMedia);
		}

		mExpandableListView.setEmptyView(emptyView);
	}

	@Override
	public ShowMode getController() {
		return showMode;
	}


	@Override
	public void showLoading() {
		// While loading, the filter buttons and the select toggle are disabled, so neither the
		// filter nor the mode can change until hideLoading.
		mProgressBar.setVisibility(View.VISIBLE);
		mRadioGroup.setEnabled(false);
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			mRadioGroup.getChildAt(i).setEnabled(false);
		}
		rightText.setEnabled(false);
		lastLoadTime = System.currentTimeMillis();
	}

	@Override
	public void hideLoading() {
		// INVISIBLE keeps the progress bar's layout space, so the list does not shift.
		mProgressBar.setVisibility(View.INVISIBLE);
		mRadioGroup.setEnabled(true);
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			mRadioGroup.getChildAt(i).setEnabled(true);
		}
		rightText.setEnabled(true);
	}

}
