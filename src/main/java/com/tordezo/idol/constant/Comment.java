/*
 * Maps the backend class named COMMENT to a typed AVObject with no extra accessors; MyApplication
 * registers it at startup.
 */
package com.tordezo.idol.constant;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("COMMENT")
public class Comment extends AVObject {
}
