/*
 * Binds the fragment's basicListView from the supplied view, throwing with the field name if the
 * id is missing or the view is not a BasicBottleView. unbind clears the field and throws if it is
 * called twice.
 */
package com.elvelia.bottle.biz.wishbottle;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class MyBottleFragment_ViewBinding implements Unbinder {
    private MyBottleFragment target;

    public MyBottleFragment_ViewBinding(MyBottleFragment target, View source) {
        this.target = target;

        target.basicListView = Utils.findRequiredViewAsType(source, R.id.basicListView, "field 'basicListView'", BasicBottleView.class);
    }

    @Override
    public void unbind() {
        MyBottleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.basicListView = null;
    }
}
