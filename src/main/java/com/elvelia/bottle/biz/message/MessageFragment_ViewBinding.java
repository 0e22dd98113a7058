/*
 * Connects MessageFragment's view fields to views looked up by id under a given root view, and
 * disconnects them on unbind. The constructor assigns all eleven fields in one pass. Each lookup
 * throws an error naming the field if its id is absent from the root or, for typed lookups, if the
 * view is not of the requested class. unbind nulls every field and forgets the target, so the
 * order is construct, use, then unbind once.
 */
package com.elvelia.bottle.biz.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  /**
   * source must be the inflated fragment layout; a missing id aborts binding partway, with the
   * fields assigned before it already set.
   */
  public MessageFragment_ViewBinding(MessageFragment target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.userStatus, "field 'userStatus'", TextView.class);
    target.friendLayout = Utils.findRequiredView(source, R.id.friendLayout, "field 'friendLayout'");
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.changeNotice = Utils.findRequiredView(source, R.id.changeNotice, "field 'changeNotice'");
    target.startNotice = Utils.findRequiredView(source, R.id.startNotice, "field 'startNotice'");
    target.xiaomishu = Utils.findRequiredView(source, R.id.xiaomishu, "field 'xiaomishu'");
    target.xiaomishu_unreadCount = Utils.findRequiredView(source, R.id.xiaomishu_unreadCount, "field 'xiaomishu_unreadCount'");
  }

  @Override
  public void unbind() {
    MessageFragment target = this.target;
    // A second unbind finds target already null and throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.userAvatar = null;
    target.userName = null;
    target.userStatus = null;
    target.friendLayout = null;
    target.refreshLayout = null;
    target.listView = null;
    target.changeNotice = null;
    target.startNotice = null;
    target.xiaomishu = null;
    target.xiaomishu_unreadCount = null;
  }
}
