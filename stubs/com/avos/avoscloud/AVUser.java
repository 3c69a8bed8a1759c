/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): a "_User" object with username,
 * email and mobilePhoneNumber, kept by the in-process backend (LocalBackend). Sign-up stores a salted hash of the
 * password (never the password); e-mail log-in checks it; phone log-in takes only an SMS code that AVSMS issued
 * for that number (and uses it up), creating the user on first use. The current user survives restarts (its
 * objectId is kept in SharedPreferences) until logOut. Username, email and phone number are unique. Follows are
 * follower/followee pairs; friendshipQuery and followeeQuery read them back. */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;

public class AVUser extends AVObject {
    /** Set by setPassword; the backend hashes it on the next save and forgets it. */
    String pendingPassword;

    public AVUser() {
        super(LocalBackend.USER_CLASS);
    }

    /** The signed-in user, or null; the same instance until the next log-in or logOut. */
    public static AVUser getCurrentUser() {
        LocalBackend b = LocalBackend.peek();
        return b == null ? null : b.currentUser();
    }

    public static void logOut() {
        LocalBackend b = LocalBackend.peek();
        if (b != null) {
            b.setCurrentUser(null);
        }
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public synchronized void setPassword(String password) {
        pendingPassword = password;
    }

    /** Creates the user (username and password are required) and makes it the current user. */
    public void signUpInBackground(final SignUpCallback callback) {
        LocalBackend.inBackground(() -> {
            LocalBackend.get().signUp(this);
            return null;
        }, callback == null ? null : (LocalBackend.Done<Object>) (result, e) -> callback.done(e));
    }

    public static void loginByEmailInBackground(final String email, final String password,
                                                final LogInCallback<AVUser> callback) {
        LocalBackend.inBackground(() -> LocalBackend.get().loginByEmail(email, password),
                callback == null ? null : (LocalBackend.Done<AVUser>) callback::done);
    }

    public static void signUpOrLoginByMobilePhoneInBackground(final String mobilePhoneNumber, final String smsCode,
                                                              final LogInCallback<AVUser> callback) {
        LocalBackend.inBackground(() -> LocalBackend.get().signUpOrLoginByMobilePhone(mobilePhoneNumber, smsCode),
                callback == null ? null : (LocalBackend.Done<AVUser>) callback::done);
    }

    /** Records a reset request for a known e-mail; an unknown one is an error. (There is no mail server.) */
    public static void requestPasswordResetInBackground(final String email, final RequestPasswordResetCallback callback) {
        LocalBackend.inBackground(() -> {
            LocalBackend.get().requestPasswordReset(email);
            return null;
        }, callback == null ? null : (LocalBackend.Done<Object>) (result, e) -> callback.done(e));
    }

    /** This user starts following the user with that objectId; the callback gets that user. */
    public void followInBackground(final String userObjectId, final FollowCallback callback) {
        LocalBackend.inBackground(() -> LocalBackend.get().follow(this, userObjectId),
                callback == null ? null : (LocalBackend.Done<AVUser>) callback::done);
    }

    public void unfollowInBackground(final String userObjectId, final FollowCallback callback) {
        LocalBackend.inBackground(() -> {
            LocalBackend.get().unfollow(this, userObjectId);
            return null;
        }, callback == null ? null : (LocalBackend.Done<AVObject>) callback::done);
    }

    /** Followers and followees of this user. */
    public AVFriendshipQuery friendshipQuery() {
        return new AVFriendshipQuery(this);
    }

    /** A query over the users this user follows. */
    public <T extends AVUser> AVQuery<T> followeeQuery(Class<T> clazz) {
        AVQuery<T> query = new AVQuery<>(LocalBackend.USER_CLASS, clazz);
        query.followeesOf = this;
        return query;
    }

    static List<AVUser> pointers(List<String> ids) {
        List<AVUser> users = new ArrayList<>();
        for (String id : ids) {
            AVUser u = new AVUser();
            u.objectId = id;
            users.add(u);
        }
        return users;
    }
}
