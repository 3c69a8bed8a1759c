/*
 * Typed model for the backend UserData class with chaining setters only; the user pointer uses the
 * same user_id key as Post, and phone and email go to user_phone and user_email.
 */
package com.tordezo.idol.constant;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("UserData")
public class UserData extends AVObject {
    public UserData setUser(AVUser user) {
        put("user_id", user);
        return this;
    }

    public UserData setPhone(String phone) {
        put("user_phone", phone);
        return this;
    }

    public UserData setEmail(String email) {
        put("user_email", email);
        return this;
    }
}
