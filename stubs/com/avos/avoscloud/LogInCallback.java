/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): callback of the AVUser log-in calls; the user is the new current user. */
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
