/*
 * Connects BottleSquareActivity's six view fields to the views with matching ids, then releases
 * them on unbind. The one-argument constructor searches the activity's decor view. Each lookup
 * throws an exception naming the field when the id is missing, or, for the two typed fields, when
 * the view has the wrong class. unbind clears the target first, so a second call throws.
 */
package com.elvelia.bottle.biz.wishbottle;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class BottleSquareActivity_ViewBinding implements Unbinder {
    private BottleSquareActivity target;

    public BottleSquareActivity_ViewBinding(BottleSquareActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BottleSquareActivity_ViewBinding(BottleSquareActivity target, View source) {
        this.target = target;

        // Only these two are cast to a specific type; the rest stay plain Views because they only
        // receive click listeners.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.basicListView = Utils.findRequiredViewAsType(source, R.id.basicListView, "field 'basicListView'", BasicBottleView.class);

        target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
        target.wenhao = Utils.findRequiredView(source, R.id.wenhao, "field 'wenhao'");
        target.myBottle = Utils.findRequiredView(source, R.id.myBottle, "field 'myBottle'");
        target.release = Utils.findRequiredView(source, R.id.release, "field 'release'");
    }

    @Override
    public void unbind() {
        BottleSquareActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.basicListView = null;
        target.backBtn = null;
        target.wenhao = null;
        target.myBottle = null;
        target.release = null;
    }
}
