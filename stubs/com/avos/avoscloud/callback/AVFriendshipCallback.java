/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): callback of AVFriendshipQuery.getInBackground. */
package com.avos.avoscloud.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFriendship;

public abstract class AVFriendshipCallback {
    public abstract void done(AVFriendship friendship, AVException e);
}
