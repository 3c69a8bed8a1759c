/*
 * Finds the expandable list in the fragment's root view and stores it on the fragment. unbind
 * nulls it and throws if the binding was already cleared.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordezo.idol2.R;

public class HistoryFragment_ViewBinding implements Unbinder {
    private HistoryFragment target;

    public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
        this.target = target;
        target.mExpandableListView = Utils.findRequiredViewAsType(source, R.id.expand_list_view, "field 'mExpandableListView'", ExpandableListView.class);
    }

    @Override
    public void unbind() {
        HistoryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mExpandableListView = null;
    }
}
