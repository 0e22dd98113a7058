/*
 * Binds MiShu1v1Activity's refreshLayout and listView from the decor view and fails when either id
 * is missing or has the wrong type. unbind nulls both and rejects a second call with
 * IllegalStateException.
 */
package com.elvelia.bottle.biz.mishu;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MiShu1v1Activity_ViewBinding implements Unbinder {
    private MiShu1v1Activity target;

    public MiShu1v1Activity_ViewBinding(MiShu1v1Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MiShu1v1Activity_ViewBinding(MiShu1v1Activity target, View source) {
        this.target = target;

        // Looked up as the RefreshLayout interface, so any layout view that implements it fits
        // this id.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        MiShu1v1Activity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.listView = null;
    }
}
