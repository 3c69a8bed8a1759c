/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): the answer of an
 * AVFriendshipQuery, the users a user follows (followees) and the users following it (followers), oldest follow
 * first. A side that was include()d holds fetched users; the other holds users with only their objectId. */
package com.avos.avoscloud;

import java.util.List;

public class AVFriendship {
    private final List<AVUser> followers;
    private final List<AVUser> followees;

    AVFriendship(List<AVUser> followers, List<AVUser> followees) {
        this.followers = followers;
        this.followees = followees;
    }

    public List<AVUser> getFollowers() {
        return followers;
    }

    public List<AVUser> getFollowees() {
        return followees;
    }
}
