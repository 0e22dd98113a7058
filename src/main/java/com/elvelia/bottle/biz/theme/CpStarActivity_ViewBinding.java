/*
 * Resolves eight of CpStarActivity's views by resource id, writes them into the activity's fields,
 * and clears them all again on unbind. Views kept as plain View are fetched with findRequiredView.
 * The typed fields use findRequiredViewAsType, which also checks the view's class. A missing id or
 * a mismatched class makes the lookup fail, and the error names the field.
 */
package com.elvelia.bottle.biz.theme;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.theme.star.ChatKeyboardStar;
import com.elvelia.bottle.widget.tagcloud.TagCloudView;

import io.github.rockerhieu.emojicon.EmojiconEditText;

public class CpStarActivity_ViewBinding implements Unbinder {
  private CpStarActivity target;

  public CpStarActivity_ViewBinding(CpStarActivity target) {
    // The search root is the window's decor view, so setContentView must run first, as
    // CpStarActivity.onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  public CpStarActivity_ViewBinding(CpStarActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.tagCloud = Utils.findRequiredViewAsType(source, R.id.tag_cloud, "field 'tagCloud'", TagCloudView.class);
    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
    target.rightText = Utils.findRequiredView(source, R.id.rightText, "field 'rightText'");
    target.chatKeyboard = Utils.findRequiredViewAsType(source, R.id.chatKeyboard, "field 'chatKeyboard'", ChatKeyboardStar.class);
    target.editInput = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'editInput'", EmojiconEditText.class);
    target.noticeLy = Utils.findRequiredView(source, R.id.noticeLy, "field 'noticeLy'");
    target.unreadCount = Utils.findRequiredViewAsType(source, R.id.unreadCount, "field 'unreadCount'", TextView.class);
  }

  @Override
  public void unbind() {
    CpStarActivity target = this.target;
    // Bindings can be cleared only once. A second unbind throws instead of nulling again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After every field is nulled, the activity must not use these views, since any access would
    // hit null.
    target.rootView = null;
    target.tagCloud = null;
    target.backBtn = null;
    target.rightText = null;
    target.chatKeyboard = null;
    target.editInput = null;
    target.noticeLy = null;
    target.unreadCount = null;
  }
}
