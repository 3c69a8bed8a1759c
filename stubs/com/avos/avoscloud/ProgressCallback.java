/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): progress of a file upload or download, 0..100, delivered on the main thread. */
package com.avos.avoscloud;

public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}
