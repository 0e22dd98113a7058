/*
 * Butter Knife binding for StarMatchFragment. The constructor looks up each annotated view by id
 * in the inflated layout and assigns it to the matching fragment field, and unbind nulls every one
 * of those fields again. Binding must happen before the fragment uses its views, and unbind may be
 * called only once.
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

public class StarMatchFragment_ViewBinding implements Unbinder {
  private StarMatchFragment target;

  /**
   * Each lookup fails with the quoted field description if the id is missing from source, and the
   * typed lookups also check the view's class.
   */
  public StarMatchFragment_ViewBinding(StarMatchFragment target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.tagCloud = Utils.findRequiredViewAsType(source, R.id.tag_cloud, "field 'tagCloud'", TagCloudView.class);
    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
    target.rightText = Utils.findRequiredView(source, R.id.rightText, "field 'rightText'");
    target.chatKeyboard = Utils.findRequiredViewAsType(source, R.id.chatKeyboard, "field 'chatKeyboard'", ChatKeyboardStar.class);
    target.editInput = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'editInput'", EmojiconEditText.class);
    target.noticeLy = Utils.findRequiredView(source, R.id.noticeLy, "field 'noticeLy'");
    target.unreadCount = Utils.findRequiredViewAsType(source, R.id.unreadCount, "field 'unreadCount'", TextView.class);
    target.submit = Utils.findRequiredView(source, R.id.submit, "field 'submit'");
  }

  @Override
  public void unbind() {
    StarMatchFragment target = this.target;
    // Clearing the target first makes a second unbind call throw instead of silently running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.tagCloud = null;
    target.backBtn = null;
    target.rightText = null;
    target.chatKeyboard = null;
    target.editInput = null;
    target.noticeLy = null;
    target.unreadCount = null;
    target.submit = null;
  }
}
