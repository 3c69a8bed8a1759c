/*
 * A post feed with two row kinds chosen by Post.isType(): true gives an image holder and false
 * gives a video holder. Data arrives through IDataAdapter.notifyDataChanged from the MVC helper. A
 * refresh replaces the list, and a load-more appends to it. The holders are built with false and a
 * null delete listener, so this feed gives no owner actions.
 */
package com.tordezo.idol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordezo.idol.R;
import com.tordezo.idol.constant.Post;
import com.tordezo.idol.ui.holder.PostBaseHolder;
import com.tordezo.idol.ui.holder.PostImageHolder;
import com.tordezo.idol.ui.holder.PostVideoHolder;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class PostListAdapter extends RecyclerView.Adapter<PostBaseHolder> implements IDataAdapter {
    private final LayoutInflater inflater;
    private List<Post> posts = new ArrayList<>();

    public PostListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 maps to the image layout and type 2 to the video layout; createPostHolder must
        // use the same numbers.
        if (posts.get(position).isType()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public PostBaseHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createPostHolder(parent, type);
    }

    public PostBaseHolder createPostHolder(ViewGroup parent, int type) {
        if (type == 1) {
            return new PostImageHolder(inflater.inflate(R.layout.post_image_view, parent, false), false, null);
        } else {
            return new PostVideoHolder(inflater.inflate(R.layout.post_video_view, parent, false), false, null);
        }
    }

    @Override
    public void onBindViewHolder(PostBaseHolder holder, int position) {
        bindPostHolder(holder, position);
    }

    public void bindPostHolder(PostBaseHolder holder, int position) {
        Post post = posts.get(position);
        holder.bindPost(post);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public void updatePosts(List<Post> newPosts, boolean clearPost) {
        // With clearPost, the list is replaced; otherwise pages accumulate, so 10 posts plus a
        // page of 10 gives 20 rows.
        if (clearPost) {
            posts.clear();
        }
        posts.addAll(newPosts);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataChanged(Object result, boolean isRefresh) {
        // This is an unchecked cast, so result must be a List of Post.
        updatePosts((List<Post>) result, isRefresh);
    }

    @Override
    public List<Post> getData() {
        // Returns the live list, not a copy.
        return posts;
    }

    @Override
    public boolean isEmpty() {
        return posts.isEmpty();
    }
}
