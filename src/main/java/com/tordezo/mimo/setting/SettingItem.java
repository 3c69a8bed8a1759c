/*
 * A named list entry with a selection flag, read by SettingAdapter.
 */
package com.tordezo.mimo.setting;

public class SettingItem {
    public String mName;
    public boolean selected;

    public SettingItem(String name, boolean select) {
        this.mName = name;
        this.selected = select;
    }
}
