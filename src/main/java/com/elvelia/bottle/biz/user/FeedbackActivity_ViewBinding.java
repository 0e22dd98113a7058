/*
 * Butter Knife binding for FeedbackActivity. The constructor finds each bound id in the source
 * view and assigns it to the matching field, failing when a view is missing or has the wrong type.
 * unbind sets the fields back to null and can succeed only once.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

// Generated code from Butter Knife. Do not modify!
public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // Uses the window's decor view, so the whole content layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    target.kefuText = Utils.findRequiredViewAsType(source, R.id.kefuText, "field 'kefuText'", TextView.class);
    target.edit_input = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'edit_input'", EditText.class);
    target.releaseBtn = Utils.findRequiredView(source, R.id.releaseBtn, "field 'releaseBtn'");
    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
    target.pictureAdd = Utils.findRequiredView(source, R.id.pictureAdd, "field 'pictureAdd'");
    target.picture = Utils.findRequiredViewAsType(source, R.id.picture, "field 'picture'", ImageView.class);
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // target is nulled on the first unbind, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.kefuText = null;
    target.edit_input = null;
    target.releaseBtn = null;
    target.backBtn = null;
    target.pictureAdd = null;
    target.picture = null;
  }
}
