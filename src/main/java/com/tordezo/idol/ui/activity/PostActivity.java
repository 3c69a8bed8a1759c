/*
 * Composes and publishes a post from the media already chosen in the gallery, with optional text
 * and location. The first selected path decides whether it is a video or an image post. The
 * location button fills a list from a nearby POI search or, where the map data check fails, from
 * the platform Geocoder; picking the first row clears the location. Sharing uploads the files one
 * at a time, collecting their object IDs in order, then saves a Post that references them; the
 * submitting flag blocks clicks until uploadFailed resets it.
 */
package com.tordezo.idol.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.tordezo.apublic.map.CoordinateUtil;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.ImageLoader;
import com.tordezo.apublic.utils.MediaItem;
import com.tordezo.apublic.utils.MediaUtil;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.apublic.utils.ThreadPools;
import com.tordezo.idol.R;
import com.tordezo.idol.adapter.GalleryAdapter;
import com.tordezo.idol.adapter.NearbyLocationAdapter;
import com.tordezo.idol.constant.Post;
import com.tordezo.idol.event.Region;
import com.tordezo.idol.ui.view.UploadProgressImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PostActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    @BindView(R.id.et_content)
    EditText mEtContent;
    @BindView(R.id.grid_view)
    GridView mGridView;
    @BindView(R.id.tv_location)
    TextView mTextViewLocation;
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.progress_upload)
    IdolProgressView mProgressBarUpload;
    @BindView(R.id.progress_search)
    View mProgressBarSearch;

    /**
     * The same list object as GalleryAdapter.selectedItems; it must hold at least one item, since
     * onCreate reads its first element.
     */
    private ArrayList<MediaItem> mediaList;
    /**
     * True unless the first path ends in "mp4"; passed to the Post as its type and used to choose
     * how each upload is built.
     */
    private boolean isImagePost;
    /**
     * Length of the first video as given by MediaUtil.getVideoDuration; stays 0 for image posts.
     */
    private long mDuration;
    private NearbyLocationAdapter locationAdapter;
    /**
     * Chosen location text; empty means no location.
     */
    private String location = "";
    /**
     * Rows of the location picker; when filled, row 0 is the "no location" entry, and the list is
     * cleared after any pick.
     */
    private ArrayList<Region> poiList = new ArrayList<>();
    private ImageGridAdapter imageAdapter;
    /**
     * Object IDs of uploaded files in upload order, which matches mediaList order.
     */
    ArrayList<String> uploadedFileIds = new ArrayList<>();
    /**
     * True while uploads and the post save run; onViewClick ignores every click meanwhile.
     */
    private boolean submitting = false;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_post;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaList = GalleryAdapter.selectedItems;
        isImagePost = !mediaList.get(0).path.endsWith("mp4");
        if (!isImagePost) {
            mDuration = MediaUtil.getVideoDuration(mediaList.get(0).path);
        }
        // Five columns share the screen width minus dp_28: at 1080 px wide with dp_28 at 84 px,
        // each column is (1080 - 84) / 5 = 199 px after integer division.
        int gridWidth = getResources().getDisplayMetrics().widthPixels
                - getResources().getDimensionPixelSize(R.dimen.dp_28);
        mGridView.setColumnWidth(gridWidth / 5);
        imageAdapter = new ImageGridAdapter(this, R.layout.grid_share_image_view, mediaList);
        mGridView.setAdapter(imageAdapter);
        locationAdapter = new NearbyLocationAdapter(this, poiList);
        mListView.setAdapter(locationAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                // Row 0 is the "no location" entry, so picking it clears the location and restores
                // the prompt text.
                if (postion == 0) {
                    location = "";
                    mTextViewLocation.setText(getString(R.string.leancloud_add_location));
                } else {
                    Region region = poiList.get(postion);
                    // With a city the label is city, "-", name, e.g. "A" and "B" give "A-B";
                    // otherwise just the name.
                    if (region.city.length() != 0) {
                        location = region.city + "-" + region.name;
                    } else {
                        location = region.name;
                    }
                    mTextViewLocation.setText(location);
                }
                // Clearing the rows collapses the list until the next search.
                poiList.clear();
                locationAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick({R.id.siv_exit, R.id.tv_share, R.id.fl_search_location, R.id.root_view})
    public void onViewClick(View v) {
        if (submitting) return;
        switch (v.getId()) {
            case R.id.fl_search_location:
                poiList.clear();
                mProgressBarSearch.setVisibility(View.VISIBLE);
                // The search uses the last known location; with none, the spinner is hidden and
                // nothing is searched.
                Location location = CoordinateUtil.getBestLastKnownLocation(this);
                if (location == null) {
                    showToast(getString(R.string.leancloud_gps_fail));
                    mProgressBarSearch.setVisibility(View.GONE);
                } else if (CoordinateConverter.isAMapDataAvailable(location.getLatitude()
                        , location.getLongitude())) {
                    searchNearbyPoi(location);
                } else {
                    reverseGeocode(location);
                }
                break;
            case R.id.siv_exit:
                new NormalSelectTipDialog(this).showMessageWithCallback(getString(R.string.leancloud_out_tip), new OnClickCallback() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
                break;
            case R.id.tv_share:
                // Share needs non-blank text or at least one media item; this early return also
                // skips hideSoftInput.
                if (mEtContent.getText().toString().trim().length() == 0
                        && mediaList.size() == 0) {
                    showToast(getString(R.string.leancloud_add_content));
                    return;
                }
                submitting = true;
                mProgressBarUpload.setVisibility(View.VISIBLE);
                // Starts the upload chain at the first item.
                uploadMedia(0);
                break;
        }
        // Runs after every handled click, and is all the root_view case does.
        hideSoftInput();
    }

    @Override
    public void onBackPressed() {
        // Back always asks before leaving and, unlike onViewClick, is not blocked while
        // submitting.
        new NormalSelectTipDialog(this).showMessageWithCallback(getString(R.string.leancloud_out_tip), new OnClickCallback() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    private void reverseGeocode(final Location location) {
        // Geocoder.getFromLocation blocks, so the lookup runs on a worker thread and only the list
        // update is posted to the UI thread.
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                final List<Region> found = new ArrayList<>();
                try {
                    // Asks for one address; when one returns, the list gets the "no location" row
                    // and a row for its locality, and when none returns or the lookup throws, the
                    // list stays empty and only the spinner hides.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        found.add(new Region("", getString(R.string.leancloud_no_location), ""));
                        found.add(new Region("", addresses.get(0).getLocality(), ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        poiList.addAll(found);
                        locationAdapter.notifyDataSetChanged();
                        mProgressBarSearch.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void searchNearbyPoi(Location location) {
        // Empty keyword, type and city with a 20,000 m bound ask for any POI within 20 km; only
        // the first page of up to 50 results is requested, and the answer arrives in
        // onPoiSearched.
        PoiSearch.Query query = new PoiSearch.Query("", "", "");
        query.setPageSize(50);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound
                (new LatLonPoint(location.getLatitude(), location.getLongitude()), 20000);
        poiSearch.setBound(searchBound);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Lets the user share again after a failed upload or save: a retry uploads every file anew.
     */
    private void uploadFailed() {
        uploadedFileIds.clear();
        submitting = false;
        mProgressBarUpload.setVisibility(View.GONE);
    }

    public void uploadMedia(final int index) {
        // Uploads the item at index and on success recurses with index + 1, so files go up one
        // after another.
        final AVFile avFile = buildAvFile(new File(mediaList.get(index).path));
        if (avFile != null) {
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        uploadedFileIds.add(avFile.getObjectId());
                        // With three items, indexes 0 and 1 recurse and index 2 (size - 1) builds
                        // and saves the Post.
                        if (index < mediaList.size() - 1) {
                            uploadMedia(index + 1);
                        } else {
                            Post post = new Post()
                                    .setUser(AVUser.getCurrentUser())
                                    .setContent(mEtContent.getText().toString().trim())
                                    .setType(isImagePost).setCommentCount(0)
                                    .setLocation(location)
                                    .setDuration(mDuration)
                                    .setFiles(uploadedFileIds);
                            if (!isImagePost) {
                                // The video thumbnail is "temp" +
                                // VideoPostEditActivity.startSecond + ".jpg" appended directly to
                                // AppPaths.cacheDir, e.g. "temp3.jpg" for a start of 3; if it
                                // cannot be opened the post is saved without one.
                                File file = new File(AppPaths.cacheDir + "temp" +
                                        VideoPostEditActivity.startSecond + ".jpg");
                                try {
                                    post.setThumb(AVFile.withAbsoluteLocalPath(file.getName(),
                                            file.getAbsolutePath()));
                                } catch (FileNotFoundException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            post.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        // Result 100 tells the caller the post was published.
                                        setResult(100);
                                        finish();
                                    } else {
                                        showToast(e.getMessage());
                                        uploadFailed();
                                    }
                                }
                            });
                        }
                    } else {
                        showToast(e.getMessage());
                        uploadFailed();
                    }
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer integer) {
                    // Progress goes to the grid cell for this index: index 7 with first visible
                    // position 5 updates child 2; a cell scrolled out of view gives null and the
                    // update is dropped.
                    View cell = mGridView.getChildAt(index - mGridView.getFirstVisiblePosition());
                    if (cell != null) {
                        ((UploadProgressImageView) cell.findViewById(R.id.upload_image_view))
                                .setProgress(integer);
                    }
                }
            });
        } else {
            // A video file that cannot be opened ends the submission without a toast.
            uploadFailed();
        }
    }

    /**
     * Images are decoded at a quarter of each dimension (inSampleSize 4, so 4000x3000 becomes
     * 1000x750) and re-encoded in memory as JPEG at quality 100 under the original name; videos
     * upload from their path, and a missing video file yields null.
     */
    private AVFile buildAvFile(File file) {
        if (isImagePost) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return new AVFile(file.getName(), stream.toByteArray());
        } else {
            AVFile avFile = null;
            try {
                avFile = AVFile.withAbsoluteLocalPath(file.getName(), file.getAbsolutePath());
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            return avFile;
        }
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // The "no location" row is always added first, success or not, so row 0 in the click
        // handler means clearing the location.
        poiList.add(new Region("", getString(R.string.leancloud_no_location), ""));
        // 1000 is the search's success code; any other code is appended to the failure toast and
        // leaves only the placeholder row.
        if (i == 1000) {
            if (poiResult != null && poiResult.getQuery() != null) {
                for (PoiItem poiItem : poiResult.getPois()) {
                    String province = poiItem.getProvinceName();
                    String city = poiItem.getCityName();
                    String district = poiItem.getAdName();
                    String address = poiItem.getSnippet();
                    // Each row carries the joined province, city, district and snippet text, the
                    // POI title and the city name.
                    poiList.add(new Region(province + city + district + address, poiItem.getTitle(),
                            poiItem.getCityName()));
                }
            }
        } else {
            showToast(getString(R.string.leancloud_search_fail) + i);
        }
        locationAdapter.notifyDataSetChanged();
        mProgressBarSearch.setVisibility(View.GONE);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    /**
     * Grid of the selected media; each cell's UploadProgressImageView shows the thumbnail and is
     * also where uploadMedia draws upload progress.
     */
    public class ImageGridAdapter extends ArrayAdapter<MediaItem> {
        private final LayoutInflater inflater;
        private final int layoutId;

        public ImageGridAdapter(Context context, int layoutId, ArrayList<MediaItem> items) {
            super(context, layoutId, items);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutId = layoutId;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A recycled cell is reused and only gets a new thumbnail; a fresh one is inflated
            // when none is given.
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
            }
            UploadProgressImageView progressImageView =
                    (UploadProgressImageView) convertView.findViewById(R.id.upload_image_view);
            MediaItem item = getItem(pos);
            ImageLoader.loadThumbnail(PostActivity.this, item.path, progressImageView);
            return convertView;
        }
    }

}
