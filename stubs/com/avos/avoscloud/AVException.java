/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): the error every call reports,
 * with a numeric code and a message. The codes the in-process backend uses are the constants below. */
package com.avos.avoscloud;

public class AVException extends Exception {
    static final int OTHER_CAUSE = -1;
    static final int OBJECT_NOT_FOUND = 101;
    static final int INVALID_PHONE_NUMBER = 127;
    static final int USERNAME_MISSING = 200;
    static final int PASSWORD_MISSING = 201;
    static final int USERNAME_TAKEN = 202;
    static final int EMAIL_TAKEN = 203;
    static final int EMAIL_NOT_FOUND = 205;
    static final int SESSION_MISSING = 206;
    static final int USERNAME_PASSWORD_MISMATCH = 210;
    static final int USER_DOESNOT_EXIST = 211;
    static final int MOBILEPHONE_TAKEN = 214;
    static final int INVALID_SMS_CODE = 603;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
