/*
 * Lists the device's camera media in a three-column grid, each tap opening a full-screen zoomable
 * preview that grows from the tapped cell. The grid adapter keeps the selection; Next sends the
 * first selected item to either the video edit screen or the post screen. mViewData is shared
 * between the grid's click handler and the image loader, holding the tapped cell's bounds and the
 * loaded image's size. A result code of 100 from the next screen is passed back up and this screen
 * closes.
 */
package com.tordezo.idol.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.utils.MediaItem;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.idol.R;
import com.tordezo.idol.adapter.GalleryAdapter;
import com.liyi.viewer.ImageViewerUtil;
import com.liyi.viewer.ViewData;
import com.liyi.viewer.dragger.WxImageDragger;
import com.liyi.viewer.widget.ScaleImageView;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {

    @BindView(R.id.grid_view)
    GridView mGridView;
    @BindView(R.id.image_preview)
    public ScaleImageView mImagePreview;
    @BindView(R.id.ll_empty)
    View mEmptyView;

    ArrayList<MediaItem> mImages = new ArrayList<>();
    private GalleryAdapter mAdapter;

    public ViewData mViewData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init sets up a click handler that reads mViewData, which only initPreview creates. That
        // is fine because the handler reads the field at click time, after both have run.
        init();
        initPreview();
    }

    private void initPreview() {
        mViewData = new ViewData();
        Point size = ImageViewerUtil.getScreenSize(this);
        new WxImageDragger().setBackground(mImagePreview.getBackground());
        mImagePreview.setDefSize(size.x, size.y);
        mImagePreview.setImageDraggerType(2);
        mImagePreview.setOnViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImagePreview.cancel();
            }
        });
    }

    private void init() {
        loadImages();
        // The empty view is only ever made visible here, so it depends on the layout hiding it to
        // begin with.
        if (mImages.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // A third of the screen width, for example 1080 px giving 360 px columns.
        int columnWidth = getResources().getDisplayMetrics().widthPixels / 3;
        mGridView.setColumnWidth(columnWidth);
        mAdapter = new GalleryAdapter(this, R.layout.layout_grid_imageview, mImages, new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final String path) {
                // The cell's position on screen and its size go into mViewData before start(), so
                // the preview has the cell's bounds to open from.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                mViewData.setTargetX(location[0]);
                mViewData.setTargetY(location[1]);
                mViewData.setTargetWidth(v.getWidth());
                mViewData.setTargetHeight(v.getHeight());
                mImagePreview.setViewData(mViewData);
                mImagePreview.start();

                // Glide.with(this activity) ties the load to the activity's lifecycle. The
                // callbacks below fill the preview image, and on success record the image's
                // intrinsic size in mViewData.
                Glide.with(GalleryActivity.this)
                        .load(path)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                mImagePreview.getImageView().setImageDrawable(placeholder);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                mImagePreview.hideProgress();
                                mImagePreview.getImageView().setImageDrawable(errorDrawable);
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                mImagePreview.removeProgressView();
                                mImagePreview.getImageView().setImageDrawable(resource);
                                mViewData.setImageWidth(resource.getIntrinsicWidth());
                                mViewData.setImageHeight(resource.getIntrinsicHeight());
                            }
                        });
            }
        });
        mGridView.setAdapter(mAdapter);
    }

    private void loadImages() {
        // Replaces mImages with a new list of the album's photos and videos, newest first. This must
        // run before the adapter is built, since the adapter receives this instance.
        mImages = MediaStoreUtils.queryAllMedia(getContentResolver(), MediaStoreUtils.cameraPath);
    }

    @OnClick({R.id.siv_exit, R.id.tv_next})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.siv_exit:
                finish();
                break;
            case R.id.tv_next:
                // Next requires at least one selected item. PostActivity is started with request
                // code 10; a video picked first (PostActivity's video post) is trimmed before.
                if (mAdapter.selectedItems.size() == 0) {
                    showToast(getString(R.string.leancloud_please_select_file));
                } else if (mAdapter.selectedItems.get(0).path.endsWith("mp4")) {
                    startActivityForResult(new Intent(this, VideoPostEditActivity.class)
                            .putExtra("video_path", mAdapter.selectedItems.get(0).path), 10);
                } else {
                    startActivityForResult(new Intent(this, PostActivity.class), 10);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so 100 from either child screen is passed on to this
        // screen's caller, and this screen closes.
        if (resultCode == 100) {
            setResult(100);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, Back included, closes an open preview and is consumed, so the activity stays
        // open until the preview is gone.
        if (mImagePreview.getVisibility() == View.VISIBLE) {
            mImagePreview.cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_gallery;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }
}
