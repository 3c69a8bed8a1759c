/*
 * Shows a list of users, each row with an avatar, a name and a follow button, and opens a profile
 * screen when an avatar is tapped. When someone is logged in, the constructor fetches that user's
 * followees in the background into followedUsers and refreshes the list. Until that result
 * arrives, every row shows the follow label. getView reads followedUsers to choose each button's
 * text. The button handlers follow or unfollow through the cloud SDK, then update followedUsers on
 * success and refresh so the labels change. The users list is held by reference, so the caller's
 * changes appear after notifyDataSetChanged.
 */
package com.tordezo.idol.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVFriendship;
import com.avos.avoscloud.AVFriendshipQuery;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.callback.AVFriendshipCallback;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.utils.ImageLoader;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.ColumnNames;
import com.tordezo.idol.ui.activity.ProfileDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class FollowUserAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AVUser> users;
    /**
     * Users the current user follows, filled by the constructor's query and by the follow and
     * unfollow callbacks; membership tests use List.contains, so they rely on AVUser equality.
     */
    private ArrayList<AVUser> followedUsers = new ArrayList<>();

    public FollowUserAdapter(Context context, List<AVUser> users) {
        this.mContext = context;
        this.users = users;

        if (AVUser.getCurrentUser() != null) {
            AVFriendshipQuery query = AVUser.getCurrentUser().friendshipQuery();
            query.include("followee");
            query.getInBackground(new AVFriendshipCallback() {

                @Override
                public void done(AVFriendship avFriendship, AVException e) {
                    // If the query fails, avFriendship may be null; the list then stays empty and
                    // every row keeps the follow label.
                    if (avFriendship != null) {
                        List<AVUser> followees = avFriendship.getFollowees();
                        followedUsers.addAll(followees);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        // The row count comes straight from users and is not filtered by followedUsers.
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        if (users != null) {
            return users.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list changes.
        return i;
    }

    /**
     * Caches the three child views, found once per inflated row and stored as the row's tag, so
     * recycled rows skip findViewById.
     */
    private static class FollowViewHolder {
        public ImageView mIvHead;
        public TextView mTvName;
        public Button followButton;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        FollowViewHolder holder;
        if (convertView == null) {
            holder = new FollowViewHolder();
            convertView = View.inflate(mContext, R.layout.list_view_follow_item, null);

            holder.mIvHead = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.followButton = (Button) convertView.findViewById(R.id.btn_select);

            convertView.setTag(holder);
        } else {
            holder = (FollowViewHolder) convertView.getTag();
        }

        // Captured as final so the listeners below act on this row's user; the listeners are set
        // again on every bind, so a recycled row never keeps the previous user's handlers.
        final AVUser user = users.get(i);

        AVFile avatarFile = user.getAVFile(ColumnNames.image);

        if (avatarFile != null) {
            // Requests a 100 by 100 thumbnail URL for the stored avatar file.
            ImageLoader.loadImageWithoutAnimation(mContext, avatarFile.getThumbnailUrl(true, 100, 100), holder.mIvHead);
        } else {
            // Falls back to the bundled icon when no file is stored under ColumnNames.image.
            ImageLoader.loadResourceImage(mContext, R.drawable.icon, holder.mIvHead);
        }

        holder.mTvName.setText(user.getUsername());

        // The label is chosen from followedUsers on every bind, so a notifyDataSetChanged after
        // any change is enough to update it.
        if (followedUsers.contains(user)) {
            holder.followButton.setText(mContext.getString(R.string.leancloud_following));
        } else {
            holder.followButton.setText(mContext.getString(R.string.leancloud_follow));
        }
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nobody logged in, only a toast is shown and no request is sent.
                if (AVUser.getCurrentUser() == null) {
                    Toast.makeText(mContext, mContext.getString(R.string.login_first), Toast.LENGTH_SHORT).show();
                } else {
                    // Usernames are compared so that the user cannot follow themselves; a matching
                    // name only writes a debug log.
                    if (!user.getUsername().equals(AVUser.getCurrentUser().getUsername())) {
                        // Unfollowing asks for confirmation in a dialog first, while following is
                        // sent at once.
                        if (followedUsers.contains(user)) {

                            new NormalSelectTipDialog(mContext).showMessageWithCallback(mContext.getString(R.string.leancloud_follow_cancel_sure), new OnClickCallback() {
                                @Override
                                public void onClick() {
                                    // Unfollows by object id; only a successful call removes the
                                    // user locally, so after a failure the button keeps its label.
                                    AVUser.getCurrentUser().unfollowInBackground(user.getObjectId(), new FollowCallback() {

                                        @Override
                                        public void done(AVObject avObject, AVException e) {
                                            if (e == null) {
                                                followedUsers.remove(user);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // Follows by object id; the user is added to followedUsers only when
                            // there is no error.
                            AVUser.getCurrentUser().followInBackground(user.getObjectId(), new FollowCallback() {

                                @Override
                                public void done(AVObject avObject, AVException e) {
                                    if (e == null) {
                                        followedUsers.add(user);
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } else {
                        Log.d("devtag", "关注自己啊:");
                    }
                }
            }
        });

        holder.mIvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the profile screen, passing the row's user as the
                // intent extra named "user".
                Intent intent = new Intent(mContext, ProfileDetailActivity.class);
                intent.putExtra("user", user);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
