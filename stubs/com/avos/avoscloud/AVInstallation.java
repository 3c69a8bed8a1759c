/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): this app install's
 * "_Installation" object (installationId, deviceType) in the in-process backend; once saved, its objectId is kept
 * in SharedPreferences so later starts get the same one. */
package com.avos.avoscloud;

public class AVInstallation extends AVObject {
    public AVInstallation() {
        super(LocalBackend.INSTALLATION_CLASS);
    }

    public static AVInstallation getCurrentInstallation() {
        return LocalBackend.get().currentInstallation();
    }
}
