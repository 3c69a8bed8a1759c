/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): callback of AVFile.getDataStreamInBackground with a stream over the file's bytes. */
package com.avos.avoscloud;

import java.io.InputStream;

public abstract class GetDataStreamCallback {
    public abstract void done(InputStream inputStream, AVException e);
}
