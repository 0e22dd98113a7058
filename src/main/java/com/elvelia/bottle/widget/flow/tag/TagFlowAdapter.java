package com.elvelia.bottle.widget.flow.tag;

import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Supplies the tags of a TagFlowLayout and holds which of them are checked. The checked set can be
 * given before or after the adapter is attached; setting it never calls the layout's listener.
 */
public abstract class TagFlowAdapter<T> {
    private final List<T> data;
    final Set<Integer> checked = new TreeSet<>();
    private TagFlowLayout<T> layout;

    public TagFlowAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(TagFlowLayout parent, int position, T item);

    public void setChecked(Integer... positions) {
        checked.clear();
        checked.addAll(Arrays.asList(positions));
        if (layout != null) layout.showChecked();
    }

    public void setCheckedList(List<T> items) {
        checked.clear();
        for (T item : items) {
            int position = data.indexOf(item);
            if (position >= 0) checked.add(position);
        }
        if (layout != null) layout.showChecked();
    }

    int getCount() {
        return data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    void attach(TagFlowLayout<T> layout) {
        this.layout = layout;
    }
}
