/*
 * Extends the base post row with a ViewPager that shows the post's image files one per page, plus
 * a position label such as 2/3. bindPost runs the shared binding first. It then installs a new
 * adapter over the post's file id list and swaps the page-change listener, so only the current
 * post updates the label. Each page creates an ImageView, looks up its file by id in the
 * background, and loads the file's URL when the lookup succeeds.
 */
package com.tordezo.idol.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.GetFileCallback;
import com.tordezo.apublic.utils.ImageLoader;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.Post;

import java.util.List;

public class PostImageHolder extends PostBaseHolder {

    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tv_view_pager)
    TextView mTvViewPager;
    @BindView(R.id.fl_container)
    FrameLayout mFrameLayout;

    /**
     * Kept so the next bindPost can remove it; otherwise listeners from earlier posts would keep
     * writing their own totals into the label.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;


    public PostImageHolder(View itemView, boolean isOwnPost, OnPostDeleteListener deleteListener) {
        super(itemView, isOwnPost,deleteListener);
    }

    @Override
    public void bindPost(Post post) {
        super.bindPost(post);
        final List<String> files = post.getFiles();
        // The counter appears only when there is more than one file, starting at 1/N for the first
        // page.
        if (files.size() > 1) {
            mTvViewPager.setVisibility(View.VISIBLE);
            mTvViewPager.setText("1/" + files.size());
        } else {
            mTvViewPager.setVisibility(View.GONE);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView is made for each instantiated page; its image arrives after an
                // asynchronous file lookup, so the page stays blank until then, or for good if the
                // lookup fails.
                final ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                AVFile.withObjectIdInBackground(files.get(position), new GetFileCallback<AVFile>() {
                    @Override
                    public void done(AVFile avFile, AVException e) {
                        if (e == null) {
                            ImageLoader.loadImageFromUrl(mContext,avFile.getUrl(),imageView);
                        }
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // destroyItem removes the same view that instantiateItem returned, which
                // isViewFromObject matches by identity.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        if (mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page indexes start at zero, so selecting index 1 of three files shows 2/3.
                mTvViewPager.setText(String.valueOf(position + 1) + "/" + String.valueOf(files.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }
}
