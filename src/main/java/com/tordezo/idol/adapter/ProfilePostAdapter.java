/*
 * A profile screen whose row 0 is a header for the user and whose later rows are that user's
 * posts, offset by one. View type 1 is the header, 2 is an image post and 3 is a video post. Post
 * holders receive ownProfile and a delete listener that removes the post locally and refreshes.
 * setUser must run before the header binds, because onBindViewHolder passes whatever user is
 * stored.
 */
package com.tordezo.idol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVUser;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.Post;
import com.tordezo.idol.ui.holder.PostBaseHolder;
import com.tordezo.idol.ui.holder.PostImageHolder;
import com.tordezo.idol.ui.holder.PostVideoHolder;
import com.tordezo.idol.ui.holder.ProfileHeadHolder;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfilePostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IDataAdapter {
    private final LayoutInflater inflater;
    private boolean ownProfile;
    private AVUser user;
    private List<Post> posts = new ArrayList<>();
    /**
     * Removes by equality and refreshes everything, so the header row is bound again too.
     */
    private PostBaseHolder.OnPostDeleteListener deleteListener = new PostBaseHolder.OnPostDeleteListener() {
        @Override
        public void onPostDeleted(Post deletePost) {
            posts.remove(deletePost);
            notifyDataSetChanged();
        }
    };
    /**
     * Points at the most recently created header holder and is replaced each time type 1 is
     * inflated.
     */
    public ProfileHeadHolder headHolder;

    public ProfilePostAdapter(Context context, boolean ownProfile) {
        this.ownProfile = ownProfile;
        inflater = LayoutInflater.from(context);
    }

    // 第 0 项为用户头部，其后为帖子
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            // Subtracts one for the header; for example, position 3 reads posts index 2.
            if (posts.get(position - 1).isType()) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            headHolder = new ProfileHeadHolder(inflater.inflate(R.layout.profile_head_view, parent, false), ownProfile);
            return headHolder;
        } else if (viewType == 2) {
            return new PostImageHolder(inflater.inflate(R.layout.post_image_view, parent, false), ownProfile, deleteListener);
        } else {
            return new PostVideoHolder(inflater.inflate(R.layout.post_video_view, parent, false), ownProfile, deleteListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((ProfileHeadHolder) holder).bindUser(user);
        } else {
            Post post = posts.get(position - 1);
            ((PostBaseHolder) holder).bindPost(post);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so the count is at least 1 even with no posts.
        return posts.size() + 1;
    }

    public void updatePosts(List<Post> newPost, boolean clearPost) {
        if (clearPost) {
            posts.clear();
        }
        posts.addAll(newPost);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataChanged(Object result, boolean isRefresh) {
        updatePosts((List<Post>) result, isRefresh);
    }

    @Override
    public List<Post> getData() {
        return posts;
    }

    @Override
    public boolean isEmpty() {
        // Always false, because the header row exists even when there are no posts.
        return false;
    }

    /**
     * 设置头部显示的用户
     */
    public void setUser(AVUser currentUser) {
        this.user = currentUser;
    }

}
