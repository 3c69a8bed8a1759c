/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): callback of AVFile.getDataInBackground with the file's bytes. */
package com.avos.avoscloud;

public abstract class GetDataCallback {
    public abstract void done(byte[] data, AVException e);
}
