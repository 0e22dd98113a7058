/*
 * Assigns each bound field of TGFeedbackActivity its view, found by id under the window's decor
 * view or a given root. A missing view, or one of the wrong type, fails at lookup with a message
 * naming the field. unbind nulls every field and works once.
 */
package com.elvelia.bottle.biz.mishu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class TGFeedbackActivity_ViewBinding implements Unbinder {
    private TGFeedbackActivity target;

    @UiThread
    public TGFeedbackActivity_ViewBinding(TGFeedbackActivity target) {
        // Uses the window's decor view as the search root, so it must run after the layout is set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TGFeedbackActivity_ViewBinding(TGFeedbackActivity target, View source) {
        this.target = target;

        target.kefuText = Utils.findRequiredViewAsType(source, R.id.kefuText, "field 'kefuText'", TextView.class);
        target.edit_input = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'edit_input'", EditText.class);
        target.releaseBtn = Utils.findRequiredView(source, R.id.releaseBtn, "field 'releaseBtn'");
        target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
        target.pictureAdd = Utils.findRequiredView(source, R.id.pictureAdd, "field 'pictureAdd'");
        target.picture = Utils.findRequiredViewAsType(source, R.id.picture, "field 'picture'", ImageView.class);
        target.getShareBtn = Utils.findRequiredView(source, R.id.getShareBtn, "field 'getShareBtn'");
        target.getTextBtn = Utils.findRequiredView(source, R.id.getTextBtn, "field 'getTextBtn'");
    }

    @Override
    public void unbind() {
        TGFeedbackActivity target = this.target;
        // target is cleared on the first call, so a second unbind reaches this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.kefuText = null;
        target.edit_input = null;
        target.releaseBtn = null;
        target.backBtn = null;
        target.pictureAdd = null;
        target.picture = null;
        target.getShareBtn = null;
        target.getTextBtn = null;
    }
}
