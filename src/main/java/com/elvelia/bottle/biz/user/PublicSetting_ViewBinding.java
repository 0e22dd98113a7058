/*
 * Binds PublicSetting's nine view fields from a view tree: the two buttons as plain Views, plus
 * the radio group, four radio buttons and two SwitchButtons, each checked against its class. Every
 * lookup goes through Utils, which throws when a required view is missing or of the wrong type.
 * unbind nulls every field and may be called only once.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.toggle.SwitchButton;

public class PublicSetting_ViewBinding implements Unbinder {
  private PublicSetting target;

  public PublicSetting_ViewBinding(PublicSetting target) {
    // Searches from the activity's window decor view, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public PublicSetting_ViewBinding(PublicSetting target, View source) {
    this.target = target;

    // The buttons need only View, so no type check is done for them.
    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
    target.confirmBtn = Utils.findRequiredView(source, R.id.confirmBtn, "field 'confirmBtn'");
    target.limitGroup = Utils.findRequiredViewAsType(source, R.id.limitGroup, "field 'limitGroup'", RadioGroup.class);
    target.show1 = Utils.findRequiredViewAsType(source, R.id.show1, "field 'show1'", RadioButton.class);
    target.show2 = Utils.findRequiredViewAsType(source, R.id.show2, "field 'show2'", RadioButton.class);
    target.show3 = Utils.findRequiredViewAsType(source, R.id.show3, "field 'show3'", RadioButton.class);
    target.show4 = Utils.findRequiredViewAsType(source, R.id.show4, "field 'show4'", RadioButton.class);
    target.limitAgeSwitch = Utils.findRequiredViewAsType(source, R.id.limitAgeSwitch, "field 'limitAgeSwitch'", SwitchButton.class);
    target.limitPositionSwitch = Utils.findRequiredViewAsType(source, R.id.limitPositionSwitch, "field 'limitPositionSwitch'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    PublicSetting target = this.target;
    // A second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.confirmBtn = null;
    target.limitGroup = null;
    target.show1 = null;
    target.show2 = null;
    target.show3 = null;
    target.show4 = null;
    target.limitAgeSwitch = null;
    target.limitPositionSwitch = null;
  }
}
