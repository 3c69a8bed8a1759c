/*
 * Shows a profile header in a RecyclerView: bindUser fills name, description, location and avatar
 * from an AVUser, then fetches follower and followee counts in the background and, when the
 * profile is someone else's, checks whether the signed-in user already follows them. The
 * profileUser, hasProfileUser and following fields set by bindUser drive onViewClick, which opens
 * the follower lists, profile editing or sign-in, or follows and unfollows. bindUser must run
 * before clicks are handled, since onViewClick reads those fields; with no user bound, every click
 * except the name shows a sign-in prompt.
 */
package com.tordezo.idol.ui.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.tordezo.idol.ui.activity.FollowerActivity;
import com.tordezo.idol.ui.activity.MainActivity;
import com.tordezo.idol.ui.activity.ProfileEditActivity;
import com.tordezo.idol.ui.activity.SignInActivity;

import java.util.List;

public class ProfileHeadHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_description)
    TextView mTvDescription;
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    @BindView(R.id.iv_head)
    ImageView mIvHead;
    @BindView(R.id.fl_head)
    FrameLayout mFlHead;

    @BindView(R.id.tv_follower)
    TextView mTvFollower;
    @BindView(R.id.tv_followee)
    TextView mTvFollowee;
    @BindView(R.id.tv_edit_profile)
    TextView mBtnEditProfile;

    @BindView(R.id.ll_edit_profile)
    LinearLayout mLlEditProfile;

    @BindView(R.id.btn_follow)
    Button mBtnFollow;

    /**
     * Fixed at construction; true shows the edit-profile row, false shows the follow button.
     */
    private final boolean isSelf;
    private final Context mContext;

    /**
     * Whether the signed-in user follows profileUser. It is reset to false on each bind and
     * becomes true only after the follow-status query or a successful follow. It decides whether a
     * button tap unfollows or follows.
     */
    private boolean following = false;
    /**
     * Cached null check of profileUser, read by onViewClick to hold actions back until someone is
     * signed in.
     */
    private boolean hasProfileUser = false;
    private AVUser profileUser;

    public ProfileHeadHolder(View itemView, boolean isSelf) {
        super(itemView);
        this.isSelf = isSelf;
        mContext = itemView.getContext();
        // Wires the annotated views and the click handler; the view fields stay null until this
        // runs.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Can be called again on a recycled holder. Text and follow state are reset on each call, but
     * the counts keep their old values until the background query returns.
     */
    public void bindUser(AVUser user) {
        profileUser = user;
        hasProfileUser = user != null;
        if (hasProfileUser) {
            mTvName.setText(user.getUsername());
            mTvDescription.setText(user.getString(ColumnNames.description));
            mTvLocation.setText(user.getString(ColumnNames.location));
            // Falls back to the bundled icon when the user has no image, so the previous avatar is
            // replaced either way.
            AVFile image = user.getAVFile(ColumnNames.image);
            if (image != null) {
                ImageLoader.loadImageWithoutAnimation(mContext, image.getUrl(), mIvHead);
            } else {
                ImageLoader.loadResourceImage(mContext, R.drawable.icon, mIvHead);
            }

            AVFriendshipQuery query = user.friendshipQuery();
            query.include("followee");
            query.include("follower");
            // The callback ignores the exception: on failure friendship is null and the counts are
            // left as they were. Each count is the size of a fetched list, e.g. 12 followers shows
            // "12".
            query.getInBackground(new AVFriendshipCallback() {
                @Override
                public void done(AVFriendship friendship, AVException e) {
                    if (friendship != null) {
                        List<AVUser> followers = friendship.getFollowers();
                        List<AVUser> followees = friendship.getFollowees();
                        mTvFollower.setText(String.valueOf(followers.size()));
                        mTvFollowee.setText(String.valueOf(followees.size()));
                    }
                }
            });

            if (isSelf) {
                mLlEditProfile.setVisibility(View.VISIBLE);
            } else {
                mBtnFollow.setVisibility(View.VISIBLE);
                // Reset to the not-following label first. The query below can only upgrade it to
                // following, so a failed query leaves the button offering to follow.
                following = false;
                mBtnFollow.setText(mContext.getString(R.string.leancloud_follow));

                // With no signed-in user the follow state is not checked and the button stays on
                // follow.
                AVUser currentUser = AVUser.getCurrentUser();
                if (currentUser != null) {
                    AVFriendshipQuery friendshipQuery = currentUser.friendshipQuery();
                    friendshipQuery.include("followee");
                    friendshipQuery.getInBackground(new AVFriendshipCallback() {
                        @Override
                        public void done(AVFriendship friendship, AVException e) {
                            if (friendship != null) {
                                List<AVUser> followees = friendship.getFollowees();
                                // Uses List.contains, so a match depends on how AVUser compares
                                // with the followee entries the query returns.
                                if (followees.contains(user)) {
                                    mBtnFollow.setText(mContext.getString(R.string.leancloud_following));
                                    following = true;
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // Signed-out state: the name doubles as a sign-in link, handled in onViewClick, and
            // both counts read 0.
            mTvName.setText(mContext.getString(R.string.sign_in));
            mTvDescription.setText("");
            mTvLocation.setText("");
            mTvFollowee.setText(String.valueOf(0));
            mTvFollower.setText(String.valueOf(0));
            ImageLoader.loadResourceImage(mContext, R.drawable.icon, mIvHead);
        }
    }

    @OnClick({R.id.tv_name, R.id.tv_edit_profile, R.id.btn_follow, R.id.ll_foloweree, R.id.ll_folowers})
    public void onViewClick(View view) {
        // Every target except the name needs a bound user; the name case handles the no-user state
        // itself.
        if (view.getId() != R.id.tv_name) {
            if (!hasProfileUser) {
                Toast.makeText(mContext, mContext.getString(R.string.login_first), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        switch (view.getId()) {
            case R.id.ll_foloweree:
                Intent follow = new Intent(mContext, FollowerActivity.class);
                // Both list screens receive the profile user under "avuser" and learn which list
                // to show from "is_follower": false here for followees, true below for followers.
                follow.putExtra("avuser", profileUser);
                follow.putExtra("is_follower", false);
                mContext.startActivity(follow);
                break;
            case R.id.ll_folowers:
                Intent follower = new Intent(mContext, FollowerActivity.class);
                follower.putExtra("is_follower", true);
                follower.putExtra("avuser", profileUser);
                mContext.startActivity(follower);
                break;
            case R.id.tv_edit_profile:
                // Assumes the holder lives in a MainActivity; any other context makes this cast
                // throw ClassCastException. The result comes back under request code 100, the same
                // code the sign-in launch uses.
                MainActivity activity = (MainActivity) mContext;
                activity.startActivityForResult(new Intent(mContext, ProfileEditActivity.class),100);
                break;
            case R.id.tv_name:
                // When a user is bound, tapping the name does nothing.
                if(!hasProfileUser){
                    MainActivity profileActivity = (MainActivity) mContext;
                    profileActivity.startActivityForResult(new Intent(mContext, SignInActivity.class),100);
                }
                break;
            case R.id.btn_follow:
                AVUser currentUser = AVUser.getCurrentUser();
                // Without a signed-in user the tap is ignored with no message, even though a
                // profile user is bound.
                if (currentUser != null) {
                    if (following) {
                        // Unfollowing asks for confirmation in a dialog first, while following
                        // below happens at once.
                        new NormalSelectTipDialog(mContext).showMessageWithCallback(mContext.getString(R.string.leancloud_follow_cancel_sure), new OnClickCallback() {
                            @Override
                            public void onClick() {
                                currentUser.unfollowInBackground(profileUser.getObjectId(), new FollowCallback() {
                                    @Override
                                    public void done(AVObject object, AVException e) {
                                        if (e == null) {
                                            following = false;
                                            mBtnFollow.setText(mContext.getString(R.string.leancloud_follow));
                                            try {
                                                // The follower count is adjusted locally instead of
                                                // queried again, e.g. "5" becomes "4". If the text
                                                // is not a number, parseInt throws, the exception is
                                                // swallowed and the count stays as it is.
                                                int count = Integer.parseInt(mTvFollower.getText().toString());
                                                mTvFollower.setText(String.valueOf(count - 1));
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        currentUser.followInBackground(profileUser.getObjectId(), new FollowCallback() {
                            @Override
                            public void done(AVObject object, AVException e) {
                                if (e == null) {
                                    following = true;
                                    mBtnFollow.setText(mContext.getString(R.string.leancloud_following));

                                    try {
                                        // Same local update in the other direction: "5" becomes
                                        // "6".
                                        int count = Integer.parseInt(mTvFollower.getText().toString());
                                        mTvFollower.setText(String.valueOf(count + 1));
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Exposes the avatar frame bound from fl_head.
     */
    public View getHeadLayout() {
        return mFlHead;
    }
}
