/*
 * Holds an int together with a display title; only the title can be read from outside.
 */
package com.tordezo.idol.event;

public class LabeledValue {

    private int number;
    private String title;

    public LabeledValue(int value, String text) {
        this.number = value;
        this.title = text;
    }

    public String getTitle() {
        return title;
    }
}
