/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): callback of AVFile.withObjectIdInBackground. */
package com.avos.avoscloud;

public abstract class GetFileCallback<T extends AVFile> {
    public abstract void done(T file, AVException e);
}
