/*
 * Pairs a title string with an enabled flag; both fields stay public and writable.
 */
package com.tordezo.idol2.camera;

public class TitleFlag {
    public String mTitle;
    public boolean enabled;

    public TitleFlag(String title, boolean enabled) {
        this.mTitle = title;
        this.enabled = enabled;
    }

}
