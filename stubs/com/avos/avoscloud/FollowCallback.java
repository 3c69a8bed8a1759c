/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): callback of AVUser.followInBackground/unfollowInBackground (object: the followed user, or null). */
package com.avos.avoscloud;

public abstract class FollowCallback {
    public abstract void done(AVObject object, AVException e);
}
