/*
 * Two-method callback interface for a confirm or cancel choice.
 */
package com.tordezo.apublic.ui.dialog;

public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
