/*
 * Attaches the badge fragment's thirteen views to its fields: nine ImageViews, three TextViews and
 * one Button. The constructor looks up each id inside the given root view and casts it to the
 * field's type, and unbind sets every field back to null. Unbind is meant to run once per binding.
 */
package com.elvelia.bottle.biz.guanpei;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class GuanpeiSettingFragmentBadge_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind call is detected.
   */
  private GuanpeiSettingFragmentBadge target;

  /**
   * Each lookup fails with an exception naming the field in the quoted description if the id is
   * missing from source or has another type, so the layout must contain all thirteen ids.
   */
  public GuanpeiSettingFragmentBadge_ViewBinding(GuanpeiSettingFragmentBadge target, View source) {
    this.target = target;

    target.edu_badge = Utils.findRequiredViewAsType(source, R.id.edu_badge, "field 'edu_badge'", ImageView.class);
    target.edu_demo = Utils.findRequiredViewAsType(source, R.id.edu_demo, "field 'edu_demo'", ImageView.class);
    target.edu_upload = Utils.findRequiredViewAsType(source, R.id.edu_upload, "field 'edu_upload'", ImageView.class);
    target.house_badge = Utils.findRequiredViewAsType(source, R.id.house_badge, "field 'house_badge'", ImageView.class);
    target.house_demo = Utils.findRequiredViewAsType(source, R.id.house_demo, "field 'house_demo'", ImageView.class);
    target.house_upload = Utils.findRequiredViewAsType(source, R.id.house_upload, "field 'house_upload'", ImageView.class);
    target.car_badge = Utils.findRequiredViewAsType(source, R.id.car_badge, "field 'car_badge'", ImageView.class);
    target.car_demo = Utils.findRequiredViewAsType(source, R.id.car_demo, "field 'car_demo'", ImageView.class);
    target.car_upload = Utils.findRequiredViewAsType(source, R.id.car_upload, "field 'car_upload'", ImageView.class);
    target.edu_comment = Utils.findRequiredViewAsType(source, R.id.edu_comment, "field 'edu_comment'", TextView.class);
    target.house_comment = Utils.findRequiredViewAsType(source, R.id.house_comment, "field 'house_comment'", TextView.class);
    target.car_comment = Utils.findRequiredViewAsType(source, R.id.car_comment, "field 'car_comment'", TextView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
  }

  @Override
  public void unbind() {
    GuanpeiSettingFragmentBadge target = this.target;
    // A second call fails here instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer holds the fragment once unbind returns.
    this.target = null;

    target.edu_badge = null;
    target.edu_demo = null;
    target.edu_upload = null;
    target.house_badge = null;
    target.house_demo = null;
    target.house_upload = null;
    target.car_badge = null;
    target.car_demo = null;
    target.car_upload = null;
    target.edu_comment = null;
    target.house_comment = null;
    target.car_comment = null;
    target.submit = null;
  }
}
