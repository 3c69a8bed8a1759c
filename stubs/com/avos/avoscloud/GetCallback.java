/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): callback of AVQuery.getFirstInBackground. */
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
