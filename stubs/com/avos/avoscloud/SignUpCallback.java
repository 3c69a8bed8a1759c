/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): callback of AVUser.signUpInBackground; done runs on the main thread. */
package com.avos.avoscloud;

public abstract class SignUpCallback {
    public abstract void done(AVException e);
}
