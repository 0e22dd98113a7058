/*
 * Binds thirteen view fields of DynamicDetailActivity to views looked up by id, either under the
 * activity's window or under a supplied root view, and sets them all to null on unbind. The
 * one-argument constructor passes the decor view to the two-argument constructor, which does the
 * lookups. Each lookup throws if a required id is missing, and the typed lookups also throw if the
 * view has another class.
 */
package com.elvelia.bottle.biz.dynamic;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.chat.ChatKeyboardSimple;
import com.elvelia.bottle.widget.ObservableScrollView;
import com.elvelia.bottle.widget.ninegrid.NineGridView;
import com.sum.slike.SuperLikeLayout;

import io.github.rockerhieu.emojicon.EmojiconEditText;

public class DynamicDetailActivity_ViewBinding implements Unbinder {
  private DynamicDetailActivity target;

  public DynamicDetailActivity_ViewBinding(DynamicDetailActivity target) {
    // The decor view is used as the search root, so ids are searched across the whole window. The
    // activity's content view must therefore be set before this runs, or the first lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public DynamicDetailActivity_ViewBinding(DynamicDetailActivity target, View source) {
    this.target = target;

    // actionLy and backLy are bound as plain View through findRequiredView, so no class check is
    // made for them.
    target.actionLy = Utils.findRequiredView(source, R.id.actionLy, "field 'actionLy'");
    target.backLy = Utils.findRequiredView(source, R.id.backLy, "field 'backLy'");
    // From here on, each field is cast to its declared widget class, such as ObservableScrollView
    // or the emoji-aware edit text, and a view of another class causes a throw.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ObservableScrollView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tv_createTime = Utils.findRequiredViewAsType(source, R.id.tv_createTime, "field 'tv_createTime'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.nineGrid = Utils.findRequiredViewAsType(source, R.id.nineGrid, "field 'nineGrid'", NineGridView.class);
    target.firstComment = Utils.findRequiredViewAsType(source, R.id.firstComment, "field 'firstComment'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.chatKeyboard = Utils.findRequiredViewAsType(source, R.id.chatKeyboard, "field 'chatKeyboard'", ChatKeyboardSimple.class);
    target.editInput = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'editInput'", EmojiconEditText.class);
    target.superLikeLayout = Utils.findRequiredViewAsType(source, R.id.super_like_layout, "field 'superLikeLayout'", SuperLikeLayout.class);
  }

  @Override
  public void unbind() {
    DynamicDetailActivity target = this.target;
    // Calling unbind twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null, so the activity no longer holds references to its views
    // after unbind.
    target.actionLy = null;
    target.backLy = null;
    target.scrollView = null;
    target.avatar = null;
    target.tv_username = null;
    target.tv_createTime = null;
    target.tv_content = null;
    target.nineGrid = null;
    target.firstComment = null;
    target.listView = null;
    target.chatKeyboard = null;
    target.editInput = null;
    target.superLikeLayout = null;
  }
}
