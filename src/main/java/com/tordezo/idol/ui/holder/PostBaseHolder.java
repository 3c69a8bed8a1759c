/*
 * Fills the shared header, text, like and delete controls of one post row in a RecyclerView and
 * wires their click handlers. The constructor binds the view fields through ButterKnife. Each
 * later call to bindPost writes the post's user name, avatar, location, content, time and like and
 * comment counts, and replaces the click listeners it sets, so a recycled holder acts on the
 * latest post. A like tap toggles the signed-in user's id in the post's like list and saves the
 * post in the background. updateLikeState redraws the icon and count only after the save succeeds.
 * When the holder shows the user's own posts, a confirm dialog deletes the post's files and then
 * the post, and reports success to the optional OnPostDeleteListener.
 */
package com.tordezo.idol.ui.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetFileCallback;
import com.avos.avoscloud.SaveCallback;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.apublic.utils.ImageLoader;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.ColumnNames;
import com.tordezo.idol.constant.Post;
import com.tordezo.idol.ui.activity.ProfileDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class PostBaseHolder extends RecyclerView.ViewHolder {
    protected final Context mContext;
    /**
     * When true, the delete control is shown and tapping the avatar or name never opens a profile.
     */
    protected boolean isOwnPost;
    /**
     * May be null; the delete callback checks it before calling.
     */
    private final OnPostDeleteListener deleteListener;

    @BindView(R.id.iv_head)
    ImageView mIvHead;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    @BindView(R.id.tv_delete)
    TextView mTvDelete;
    @BindView(R.id.tv_post_time)
    TextView mTvPostTime;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_like)
    StateImageView mIvLike;
    @BindView(R.id.tv_like)
    TextView mTvLike;
    @BindView(R.id.iv_comment)
    StateImageView mIvComment;
    @BindView(R.id.tv_comment)
    TextView mTvComment;

    public PostBaseHolder(View itemView, boolean isOwnPost, OnPostDeleteListener deleteListener) {
        super(itemView);
        this.isOwnPost = isOwnPost;
        this.mContext = itemView.getContext();
        this.deleteListener = deleteListener;
        ButterKnife.bind(this, itemView);
    }

    public void bindPost(final Post post) {
        mTvUserName.setText(post.getUser().getUsername());
        // The avatar uses a 100x100 thumbnail of the user's image column, or falls back to the
        // bundled icon when the user has none.
        AVFile image = post.getUser().getAVFile(ColumnNames.image);
        if (image != null) {
            ImageLoader.loadImageWithoutAnimation(mContext, image.getThumbnailUrl(true, 100, 100), mIvHead);
        } else {
            ImageLoader.loadResourceImage(mContext, R.drawable.icon, mIvHead);
        }
        // A null or empty location hides the label so no blank line remains; the visibility is set
        // in both branches because a recycled row may hold the other state.
        if (post.getLocation() == null || post.getLocation().length() == 0) {
            mTvLocation.setVisibility(View.GONE);
        } else {
            mTvLocation.setVisibility(View.VISIBLE);
            mTvLocation.setText(post.getLocation());
        }
        if (post.getContent().length() == 0) {
            mTvContent.setVisibility(View.GONE);
        } else {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(post.getContent());

        }
        // Time text comes from the post's createdLabel field rather than being formatted here.
        mTvPostTime.setText(post.createdLabel);
        List<String> likes = post.getLikes();
        // A post with no likes field gets a fresh empty list, which is only stored on the post
        // once a like tap saves it.
        if (likes == null) likes = new ArrayList<>();
        // With nobody signed in, uid stays empty and is used only to choose the icon drawn at bind
        // time.
        String uid = "";
        if (AVUser.getCurrentUser() != null) {
            uid = AVUser.getCurrentUser().getObjectId();
        }
        updateLikeState(likes, uid);
        // Effectively-final copies let the anonymous listener capture them; the same list instance
        // is changed by every tap and handed to the post.
        List<String> finalLikes = likes;
        String finalUid = uid;
        mIvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    Toast.makeText(mContext, mContext.getString(R.string.login_first), Toast.LENGTH_SHORT).show();
                } else {
                    // The id is read again at tap time, so a user who signed in after the row was
                    // bound toggles their own id.
                    final String finalUid = AVUser.getCurrentUser().getObjectId();
                    // Toggle example: with likes [a, b], user b leaves [a] and user c gives [a, b,
                    // c].
                    if (finalLikes.contains(finalUid)) {
                        finalLikes.remove(finalUid);
                    } else {
                        finalLikes.add(finalUid);
                    }
                    // The list is changed and set on the post before saving, but the icon and
                    // count are redrawn only after the server confirms.
                    post.setLikes(finalLikes);
                    post.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                updateLikeState(finalLikes, finalUid);
                            } else {
                                // On failure the same toggle runs again to undo the local change;
                                // the icon was never redrawn, so it still shows the earlier state.
                                if (finalLikes.contains(finalUid)) {
                                    finalLikes.remove(finalUid);
                                } else {
                                    finalLikes.add(finalUid);
                                }
                                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        // The comment count is shown as a plain number.
        mTvComment.setText(String.valueOf(post.getCommentCount()));
        mIvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mIvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A profile opens only from lists of other users' posts and never for the
                // signed-in user's own post; when signed out, currentUid is empty, so any author's
                // profile opens.
                if (!isOwnPost && !post.getUser().getObjectId().equals(currentUid())) {
                    Intent intent = new Intent(mContext, ProfileDetailActivity.class);
                    intent.putExtra("user", post.getUser());
                    mContext.startActivity(intent);
                }
            }
        });
      mTvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOwnPost && !post.getUser().getObjectId().equals(currentUid())) {

                    Intent intent = new Intent(mContext, ProfileDetailActivity.class);
                    intent.putExtra("user", post.getUser());
                    mContext.startActivity(intent);
                }

            }
        });
        // Only own-post rows show the delete control; other rows hide it and set no new listener.
        if (isOwnPost) {
            mTvDelete.setVisibility(View.VISIBLE);
            mTvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new NormalSelectTipDialog(mContext).showMessageWithCallback(mContext.getResources().getString(R.string.ensure_delete), new OnClickCallback() {
                        @Override
                        public void onClick() {
                            // When isType() is false the thumbnail file is deleted too; these file
                            // deletes run without callbacks, so their failures go unreported.
                            if (!post.isType()) {
                                post.getThumb().deleteInBackground();
                            }
                            // Each id in the files list is resolved to an AVFile and then deleted;
                            // a failed lookup skips that file.
                            for (String s : post.getFiles()) {
                                AVFile.withObjectIdInBackground(s, new GetFileCallback<AVFile>() {
                                    @Override
                                    public void done(AVFile avFile, AVException e) {
                                        if (e == null) {
                                            avFile.deleteInBackground();
                                        }
                                    }
                                });
                            }
                            // The post record is deleted separately, and its callback does not
                            // wait for the file deletions above.
                            post.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    // The listener is notified only when the delete succeeded.
                                    if (e != null) {
                                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    } else if (deleteListener != null) {
                                        deleteListener.onPostDeleted(post);
                                    }
                                }
                            });
                        }
                    });

                }
            });
        } else {
            mTvDelete.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the signed-in user's object id, or an empty string when nobody is signed in, so the
     * equals checks in the click handlers never get null.
     */
    private static String currentUid() {
        return AVUser.getCurrentUser() == null ? "" : AVUser.getCurrentUser().getObjectId();
    }

    /**
     * Shows the red heart when uid is in likes and sets the count to the list size; for example,
     * likes [a, b] with uid a gives the red icon and "2".
     */
    private void updateLikeState(List<String> likes, String uid) {
        if (likes.contains(uid)) {
            mIvLike.setImageResource(R.drawable.icon_post_like_red);
        } else {
            mIvLike.setImageResource(R.drawable.icon_post_like);
        }
        mTvLike.setText(String.valueOf(likes.size()));
    }

    /**
     * Called after the post's delete request succeeds.
     */
    public interface OnPostDeleteListener {
        void onPostDeleted(Post post);
    }

}
