/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): callback of AVUser.requestPasswordResetInBackground; done runs on the main thread. */
package com.avos.avoscloud;

public abstract class RequestPasswordResetCallback {
    public abstract void done(AVException e);
}
