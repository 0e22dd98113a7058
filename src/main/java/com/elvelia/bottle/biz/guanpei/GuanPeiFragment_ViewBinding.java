/*
 * Sets GuanPeiFragment's four bound view fields from the given root view and clears them on
 * unbind; it has no decor-view constructor, so the caller always supplies the root.
 */
package com.elvelia.bottle.biz.guanpei;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class GuanPeiFragment_ViewBinding implements Unbinder {
    private GuanPeiFragment target;

    /**
     * A required id that is missing from source makes the lookup throw, and the message names the
     * field.
     */
    @UiThread
    public GuanPeiFragment_ViewBinding(GuanPeiFragment target, View source) {
        this.target = target;

        target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
        target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
        target.guanpeiSetting = Utils.findRequiredView(source, R.id.guanpeiSetting, "field 'guanpeiSetting'");
    }

    @Override
    public void unbind() {
        GuanPeiFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.bg = null;
        target.gridView = null;
        target.guanpeiSetting = null;
    }
}
