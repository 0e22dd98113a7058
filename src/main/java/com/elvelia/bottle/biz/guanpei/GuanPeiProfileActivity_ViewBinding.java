/*
 * Fills GuanPeiProfileActivity's bound view fields and clears them again. The one-argument
 * constructor searches the activity's decor view; the two-argument one looks up each id in source
 * and assigns the result to the matching field. unbind nulls every field, and it throws if called
 * a second time.
 */
package com.elvelia.bottle.biz.guanpei;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;

public class GuanPeiProfileActivity_ViewBinding implements Unbinder {
    private GuanPeiProfileActivity target;

    public GuanPeiProfileActivity_ViewBinding(GuanPeiProfileActivity target) {
        // Uses the whole window as the search root, which is why bind must run after
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public GuanPeiProfileActivity_ViewBinding(GuanPeiProfileActivity target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has another type; the quoted field name
        // identifies the failing field in the message.
        target.userAvatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", ImageView.class);
        target.check_dynamic = Utils.findRequiredViewAsType(source, R.id.check_dynamic, "field 'check_dynamic'", TextView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
        target.userSign = Utils.findRequiredViewAsType(source, R.id.userSign, "field 'userSign'", TextView.class);
        target.userBasic = Utils.findRequiredViewAsType(source, R.id.userBasic, "field 'userBasic'", TextView.class);
        target.cp_text_value = Utils.findRequiredViewAsType(source, R.id.cp_text_value, "field 'cp_text_value'", TextView.class);
        target.badgeLayoutGridView = Utils.findRequiredViewAsType(source, R.id.badgeLayoutGridView, "field 'badgeLayoutGridView'", GridView.class);
        // The raw TagFlowLayout class is assigned to a generic field, so the element type is not
        // checked at runtime.
        target.tagFlowLayout = Utils.findRequiredViewAsType(source, R.id.tagFlowLayout, "field 'tagFlowLayout'", TagFlowLayout.class);

        // The field names differ from the layout ids here: tagUserLayout comes from tagUserInfo
        // and tagAnotherLayout from tagAnotherInfo.
        target.tagUserLayout = Utils.findRequiredViewAsType(source, R.id.tagUserInfo, "field 'tagUserLayout'", TagFlowLayout.class);
        target.tagAnotherLayout = Utils.findRequiredViewAsType(source, R.id.tagAnotherInfo, "field 'tagAnotherLayout'", TagFlowLayout.class);
        // Looked up as a plain View with no type check, matching the field's declared type.
        target.sayHello = Utils.findRequiredView(source, R.id.sayHello, "field 'sayHello'");
    }

    @Override
    public void unbind() {
        GuanPeiProfileActivity target = this.target;
        // A cleared target means unbind already ran, so a second call fails instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userAvatar = null;
        target.check_dynamic = null;
        target.userName = null;
        target.userSign = null;
        target.userBasic = null;
        target.cp_text_value = null;
        target.badgeLayoutGridView = null;
        target.tagFlowLayout = null;
        target.tagUserLayout = null;
        target.tagAnotherLayout = null;
        target.sayHello = null;

    }
}
