/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): SMS verification codes issued by
 * the in-process backend (LocalBackend). There is no SMS gateway: requestSMSCodeInBackground makes a random
 * 6-digit code for the number, keeps it (valid 10 minutes, until AVUser.signUpOrLoginByMobilePhoneInBackground
 * uses it; a new request replaces it) and, in place of sending it, logs it with android.util.Log under the tag
 * "AVSMS" ("SMS code 123456 for 13800000000 ..."). A person reads it from logcat; a test calls
 * AVSMS.lastIssuedCode(phone). */
package com.avos.avoscloud;

import android.util.Log;

public class AVSMS {
    static final String TAG = "AVSMS";

    public static void requestSMSCodeInBackground(final String phone, final AVSMSOption option,
                                                  final RequestMobileCodeCallback callback) {
        LocalBackend.inBackground(() -> {
            if (phone == null || phone.trim().isEmpty()) {
                throw new AVException(AVException.INVALID_PHONE_NUMBER, "Invalid mobile phone number.");
            }
            String code = LocalBackend.get().issueSmsCode(phone);
            Log.i(TAG, "SMS code " + code + " for " + phone
                    + (option == null ? "" : " (template " + option.getTemplateName() + ", " + option.getSmsType() + ")"));
            return null;
        }, callback == null ? null : (LocalBackend.Done<Object>) (result, e) -> callback.done(e));
    }

    /** Stand-in only: the code issued for that number that is still usable, or null. */
    public static String lastIssuedCode(String phone) {
        LocalBackend b = LocalBackend.peek();
        return b == null ? null : b.pendingSmsCode(phone);
    }
}
