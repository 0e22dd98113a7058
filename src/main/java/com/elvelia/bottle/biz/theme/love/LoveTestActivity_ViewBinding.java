/*
 * Looks up the activity's refresh layout and list view by id, assigns them to its fields, and
 * clears those fields again on unbind. The first unbind nulls the target reference, so a second
 * unbind throws.
 */
package com.elvelia.bottle.biz.theme.love;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class LoveTestActivity_ViewBinding implements Unbinder {
  private LoveTestActivity target;

  public LoveTestActivity_ViewBinding(LoveTestActivity target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LoveTestActivity_ViewBinding(LoveTestActivity target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    LoveTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.listView = null;
  }
}
