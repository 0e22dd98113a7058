/*
 * Connects the charge screen's views to the fields of an AccountChargeActivity and later clears
 * them, implementing ButterKnife's Unbinder. The one-argument constructor uses the activity's
 * window decor view as the search root. Each lookup then fails with an exception if its id is
 * absent or the view has the wrong type. unbind() nulls all six fields and then the target, so a
 * second call throws.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.DisplayGridView;

public class AccountChargeActivity_ViewBinding implements Unbinder {
  private AccountChargeActivity target;

  public AccountChargeActivity_ViewBinding(AccountChargeActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public AccountChargeActivity_ViewBinding(AccountChargeActivity target, View source) {
    this.target = target;

    target.diamondText = Utils.findRequiredViewAsType(source, R.id.diamondText, "field 'diamondText'", TextView.class);
    target.myBill = Utils.findRequiredViewAsType(source, R.id.myBill, "field 'myBill'", TextView.class);
    // payBtn and firstBuy are fetched without a type check, so any View with these ids is
    // accepted.
    target.payBtn = Utils.findRequiredView(source, R.id.payBtn, "field 'payBtn'");
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", DisplayGridView.class);
    target.firstBuy = Utils.findRequiredView(source, R.id.firstBuy, "field 'firstBuy'");
    target.statusText = Utils.findRequiredViewAsType(source, R.id.statusText, "field 'statusText'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountChargeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.diamondText = null;
    target.myBill = null;
    target.payBtn = null;
    target.gridView = null;
    target.firstBuy = null;
    target.statusText = null;

    this.target = null;
  }
}
