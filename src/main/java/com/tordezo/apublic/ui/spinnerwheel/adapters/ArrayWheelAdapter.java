package com.tordezo.apublic.ui.spinnerwheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordezo.apublic.ui.spinnerwheel.WheelView;

/**
 * Items of a wheel from an array: each item is the item layout with the element's text in its
 * text view. The current index is drawn in the text color; the others keep the layout's color.
 */
public class ArrayWheelAdapter<T> {
    private final Context context;
    private final T[] items;
    private int itemResourceId;
    private int itemTextResourceId;
    private Integer textColor;
    private int currentIndex = -1;
    private WheelView wheel;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * Layout of one item; without one, an item is a plain centred TextView.
     */
    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
        configure();
    }

    /**
     * Id of the TextView inside the item layout that shows the text.
     */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
        configure();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        configure();
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        configure();
    }

    /**
     * Makes the wheel build its items again with the current settings.
     */
    public void configure() {
        if (wheel != null) {
            wheel.onDataChanged();
        }
    }

    /**
     * Called by the wheel this adapter is given to.
     */
    public void attach(WheelView wheel) {
        this.wheel = wheel;
    }

    public View getItem(int index) {
        View view;
        TextView textView;
        if (itemResourceId != 0) {
            // Inflated against a FrameLayout so the item keeps the size its layout gives it.
            view = LayoutInflater.from(context).inflate(itemResourceId, new FrameLayout(context), false);
            textView = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId)
                    : view instanceof TextView ? (TextView) view : null;
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            view = textView;
        }
        if (textView != null) {
            textView.setText(String.valueOf(items[index]));
            if (textColor != null && index == currentIndex) {
                textView.setTextColor(textColor);
            }
        }
        return view;
    }
}
