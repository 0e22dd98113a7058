/*
 * Binds each view field of AnchorFuncActivity to its layout view by id, using ButterKnife's
 * required-view lookups, which fail when a view is absent or of the wrong type, and sets every
 * field back to null on unbind.
 */
package com.elvelia.bottle.biz.mishu;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.DisplayGridView;

public class AnchorFuncActivity_ViewBinding implements Unbinder {
    private AnchorFuncActivity target;

    /**
     * Searches from the window's decor view, so the content view must already be set when this
     * runs.
     */
    public AnchorFuncActivity_ViewBinding(AnchorFuncActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AnchorFuncActivity_ViewBinding(AnchorFuncActivity target, View source) {
        this.target = target;

        target.diamondText = Utils.findRequiredViewAsType(source, R.id.diamondText, "field 'diamondText'", TextView.class);
        target.myBill = Utils.findRequiredViewAsType(source, R.id.myBill, "field 'myBill'", TextView.class);
        // payBtn and gotoAuth are plain Views, so they are looked up without a type check.
        target.payBtn = Utils.findRequiredView(source, R.id.payBtn, "field 'payBtn'");
        target.gotoAuth = Utils.findRequiredView(source, R.id.gotoAuth, "field 'gotoAuth'");
        target.authStatus = Utils.findRequiredViewAsType(source, R.id.authStatus, "field 'authStatus'", TextView.class);
        target.anchorTip = Utils.findRequiredViewAsType(source, R.id.anchorTip, "field 'anchorTip'", TextView.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", DisplayGridView.class);
        target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    }

    /**
     * Works only once, because target is cleared first and a second call throws.
     */
    @Override
    public void unbind() {
        AnchorFuncActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.diamondText = null;
        target.myBill = null;
        target.payBtn = null;
        target.gotoAuth = null;
        target.authStatus = null;
        target.anchorTip = null;
        target.gridView = null;
        target.submit = null;
    }
}
