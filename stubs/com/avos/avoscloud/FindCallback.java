/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): callback of AVQuery.findInBackground. */
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
