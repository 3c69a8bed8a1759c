/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): reads a user's follows from the
 * in-process backend (LocalBackend); include("followee") / include("follower") fetch those users' data. */
package com.avos.avoscloud;

import com.avos.avoscloud.callback.AVFriendshipCallback;

import java.util.ArrayList;
import java.util.List;

public class AVFriendshipQuery {
    private final AVUser user;
    private final List<String> includes = new ArrayList<>();

    AVFriendshipQuery(AVUser user) {
        this.user = user;
    }

    public AVFriendshipQuery include(String key) {
        includes.add(key);
        return this;
    }

    public void getInBackground(final AVFriendshipCallback callback) {
        LocalBackend.inBackground(() -> {
            String id = user.getObjectId();
            if (id == null) {
                throw new AVException(AVException.USER_DOESNOT_EXIST, "The user has not signed up.");
            }
            LocalBackend b = LocalBackend.get();
            List<AVUser> followers = AVUser.pointers(b.followerIds(id));
            List<AVUser> followees = AVUser.pointers(b.followeeIds(id));
            if (includes.contains("follower")) {
                b.fetchAll(followers);
            }
            if (includes.contains("followee")) {
                b.fetchAll(followees);
            }
            return new AVFriendship(followers, followees);
        }, callback == null ? null : (LocalBackend.Done<AVFriendship>) callback::done);
    }
}
