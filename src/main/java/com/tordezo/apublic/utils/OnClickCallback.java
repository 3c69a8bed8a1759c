/*
 * Callback with one no-argument method, called to report a click.
 */
package com.tordezo.apublic.utils;

public interface OnClickCallback {
    void onClick();
}
