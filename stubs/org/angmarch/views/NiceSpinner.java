/* Stand-in for NiceSpinner of the nice-spinner library (org.angmarch.views, not served), written from the app's
 * callers: a text view that shows the selected item and, when tapped, a drop-down list to pick another. */
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

public class NiceSpinner extends AppCompatTextView {
    private final ListPopupWindow popup;
    private ListAdapter adapter;
    private int selectedIndex;
    private int dropDownListPaddingBottom;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * No drop-down arrow is drawn or animated here, unlike the library's NiceSpinner, which shows
     * an arrow beside the text that turns as the list opens and closes.
     */
    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                popup.dismiss();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getCount() > 0) {
                    showDropDown();
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        popup.setAdapter(adapter);
        setSelectedIndex(0);
    }

    public <T> void attachDataSource(List<T> dataset) {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, dataset));
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            setText(String.valueOf(adapter.getItem(position)));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setDropDownListPaddingBottom(int paddingBottom) {
        this.dropDownListPaddingBottom = paddingBottom;
    }

    private void showDropDown() {
        popup.show();
        ListView list = popup.getListView();
        if (list != null) {
            list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), dropDownListPaddingBottom);
            list.setClipToPadding(false);
        }
    }
}
