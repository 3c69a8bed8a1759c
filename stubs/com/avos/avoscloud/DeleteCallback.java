/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): callback of a delete; done runs on the main thread, e is null on success. */
package com.avos.avoscloud;

public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
