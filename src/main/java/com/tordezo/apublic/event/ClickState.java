/*
 * Click outcomes, where only the checked value answers true to isChecked.
 */
package com.tordezo.apublic.event;

public enum ClickState {
    none(),
    clicked(),
    checked(),
    unchecked();

    public boolean isChecked(){
        return this.equals(checked);
    }
}
