/*
 * Binds AnchorSetActivity's annotated view fields to layout views and clears them again. The
 * one-argument constructor looks the views up from the activity's decor view. Each lookup is
 * required, so ButterKnife throws when an id is missing or its view has the wrong type. unbind
 * nulls every field and then target, so a second call fails with IllegalStateException.
 */
package com.elvelia.bottle.biz.mishu;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class AnchorSetActivity_ViewBinding implements Unbinder {
    private AnchorSetActivity target;

    public AnchorSetActivity_ViewBinding(AnchorSetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AnchorSetActivity_ViewBinding(AnchorSetActivity target, View source) {
        this.target = target;

        // The three slot containers are bound as plain View because only click listeners are set
        // on them; the pictures are cast to ImageView so that Glide can load into them.
        target.authImage = Utils.findRequiredView(source, R.id.authImage, "field 'authImage'");
        target.authImagePic = Utils.findRequiredViewAsType(source, R.id.authImagePic, "field 'authImagePic'", ImageView.class);
        target.zhifubaoImage = Utils.findRequiredView(source, R.id.zhifubaoImage, "field 'zhifubaoImage'");
        target.zhifubaoImagePic = Utils.findRequiredViewAsType(source, R.id.zhifubaoImagePic, "field 'zhifubaoImagePic'", ImageView.class);
        target.posterImage = Utils.findRequiredView(source, R.id.posterImage, "field 'posterImage'");
        target.posterImagePic = Utils.findRequiredViewAsType(source, R.id.posterImagePic, "field 'posterImagePic'", ImageView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", EditText.class);
        target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    }

    @Override
    public void unbind() {
        AnchorSetActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.authImage = null;
        target.authImagePic = null;
        target.zhifubaoImage = null;
        target.zhifubaoImagePic = null;
        target.posterImage = null;
        target.posterImagePic = null;
        target.userName = null;
        target.submit = null;
    }
}
