/*
 * Sets GuanPeiActivity's five bound view fields from a view hierarchy and clears them again on
 * unbind; the one-argument constructor searches from the activity's decor view.
 */
package com.elvelia.bottle.biz.guanpei;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class GuanPeiActivity_ViewBinding implements Unbinder {
    private GuanPeiActivity target;

    @UiThread
    public GuanPeiActivity_ViewBinding(GuanPeiActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GuanPeiActivity_ViewBinding(GuanPeiActivity target, View source) {
        this.target = target;

        target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
        target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
        target.guanpeiSetting = Utils.findRequiredView(source, R.id.guanpeiSetting, "field 'guanpeiSetting'");
        target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
    }

    @Override
    public void unbind() {
        GuanPeiActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.bg = null;
        target.gridView = null;
        target.guanpeiSetting = null;
        target.backBtn = null;
    }
}
