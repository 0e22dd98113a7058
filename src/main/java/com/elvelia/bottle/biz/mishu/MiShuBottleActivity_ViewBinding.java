/*
 * Fills MiShuBottleActivity's refreshLayout and listView fields from views found in its window's
 * decor view, and clears them again on unbind. ButterKnife.bind(this) in the activity reaches this
 * class. Both lookups are required, so a missing or wrongly typed view fails at bind time instead
 * of leaving a null field. unbind can run once; a second call throws.
 */
package com.elvelia.bottle.biz.mishu;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MiShuBottleActivity_ViewBinding implements Unbinder {
    private MiShuBottleActivity target;

    public MiShuBottleActivity_ViewBinding(MiShuBottleActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MiShuBottleActivity_ViewBinding(MiShuBottleActivity target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        MiShuBottleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.listView = null;
    }
}
