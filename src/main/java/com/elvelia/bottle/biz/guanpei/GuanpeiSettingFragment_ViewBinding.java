/*
 * Attaches another fragment's views to its fields: thirteen row views looked up by id, thirteen
 * matching value views, and a submit button. The constructor searches only inside the given source
 * view, so reusing an id name such as submit in another layout does not clash. Unbind sets every
 * field back to null and may run once per binding.
 */
package com.elvelia.bottle.biz.guanpei;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class GuanpeiSettingFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind call is detected.
   */
  private GuanpeiSettingFragment target;

  /**
   * Every lookup is required, so a layout missing any of the twenty-seven ids fails here with an
   * exception naming the field from the quoted description.
   */
  public GuanpeiSettingFragment_ViewBinding(GuanpeiSettingFragment target, View source) {
    this.target = target;

    // The row views are bound as plain View without a cast, so their fields only need to accept a
    // View. Each field name adds a "View" suffix to its id, for example cp_avatarView for
    // R.id.cp_avatar.
    target.cp_avatarView = Utils.findRequiredView(source, R.id.cp_avatar, "field 'cp_avatarView'");
    target.cp_textView = Utils.findRequiredView(source, R.id.cp_text, "field 'cp_textView'");
    target.heightView = Utils.findRequiredView(source, R.id.height, "field 'heightView'");
    target.weightView = Utils.findRequiredView(source, R.id.weight, "field 'weightView'");
    target.live_positionView = Utils.findRequiredView(source, R.id.live_position, "field 'live_positionView'");
    target.marry_typeView = Utils.findRequiredView(source, R.id.marry_type, "field 'marry_typeView'");
    target.eduView = Utils.findRequiredView(source, R.id.edu, "field 'eduView'");
    target.incomeView = Utils.findRequiredView(source, R.id.income, "field 'incomeView'");
    target.house_typeView = Utils.findRequiredView(source, R.id.house_type, "field 'house_typeView'");
    target.car_typeView = Utils.findRequiredView(source, R.id.car_type, "field 'car_typeView'");
    target.smoke_flagView = Utils.findRequiredView(source, R.id.smoke_flag, "field 'smoke_flagView'");
    target.drink_flagView = Utils.findRequiredView(source, R.id.drink_flag, "field 'drink_flagView'");
    target.children_flagView = Utils.findRequiredView(source, R.id.children_flag, "field 'children_flagView'");
    // From here each value view is cast to its declared type: one ImageView, then twelve
    // TextViews, then the Button. A view of another type with a matching id fails the bind.
    target.cp_avatar_value = Utils.findRequiredViewAsType(source, R.id.cp_avatar_value, "field 'cp_avatar_value'", ImageView.class);
    target.cp_text_value = Utils.findRequiredViewAsType(source, R.id.cp_text_value, "field 'cp_text_value'", TextView.class);
    target.height_value = Utils.findRequiredViewAsType(source, R.id.height_value, "field 'height_value'", TextView.class);
    target.weight_value = Utils.findRequiredViewAsType(source, R.id.weight_value, "field 'weight_value'", TextView.class);
    target.live_position_value = Utils.findRequiredViewAsType(source, R.id.live_position_value, "field 'live_position_value'", TextView.class);
    target.marry_type_value = Utils.findRequiredViewAsType(source, R.id.marry_type_value, "field 'marry_type_value'", TextView.class);
    target.edu_value = Utils.findRequiredViewAsType(source, R.id.edu_value, "field 'edu_value'", TextView.class);
    target.income_value = Utils.findRequiredViewAsType(source, R.id.income_value, "field 'income_value'", TextView.class);
    target.house_type_value = Utils.findRequiredViewAsType(source, R.id.house_type_value, "field 'house_type_value'", TextView.class);
    target.car_type_value = Utils.findRequiredViewAsType(source, R.id.car_type_value, "field 'car_type_value'", TextView.class);
    target.smoke_flag_value = Utils.findRequiredViewAsType(source, R.id.smoke_flag_value, "field 'smoke_flag_value'", TextView.class);
    target.drink_flag_value = Utils.findRequiredViewAsType(source, R.id.drink_flag_value, "field 'drink_flag_value'", TextView.class);
    target.children_flag_value = Utils.findRequiredViewAsType(source, R.id.children_flag_value, "field 'children_flag_value'", TextView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
  }

  @Override
  public void unbind() {
    GuanpeiSettingFragment target = this.target;
    // A second unbind fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding drops its reference to the fragment even though the
    // fragment keeps existing.
    this.target = null;

    target.cp_avatarView = null;
    target.cp_textView = null;
    target.heightView = null;
    target.weightView = null;
    target.live_positionView = null;
    target.marry_typeView = null;
    target.eduView = null;
    target.incomeView = null;
    target.house_typeView = null;
    target.car_typeView = null;
    target.smoke_flagView = null;
    target.drink_flagView = null;
    target.children_flagView = null;
    target.cp_avatar_value = null;
    target.cp_text_value = null;
    target.height_value = null;
    target.weight_value = null;
    target.live_position_value = null;
    target.marry_type_value = null;
    target.edu_value = null;
    target.income_value = null;
    target.house_type_value = null;
    target.car_type_value = null;
    target.smoke_flag_value = null;
    target.drink_flag_value = null;
    target.children_flag_value = null;
    target.submit = null;
  }
}
