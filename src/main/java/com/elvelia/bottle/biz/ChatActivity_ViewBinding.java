/*
 * ButterKnife binding for ChatActivity. The constructor looks up each view by id under a root view
 * and assigns it to the matching activity field, and unbind sets those fields back to null. Every
 * lookup is required: Utils throws when an id is missing, and the typed lookups also cast to the
 * expected class. The one-argument constructor uses the window's decor view as the root, so the
 * activity's content must be set before binding. unbind works once, because it clears the target
 * reference and throws when that reference is already null.
 */
package com.elvelia.bottle.biz;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.chat.ChatKeyboard;

import io.github.rockerhieu.emojicon.EmojiconEditText;

public class ChatActivity_ViewBinding implements Unbinder {

    private ChatActivity target;

    public ChatActivity_ViewBinding(ChatActivity target) {
        // The decor view holds the whole window, so ids from the activity's content layout resolve
        // under it.
        this(target, target.getWindow().getDecorView());
    }

    public ChatActivity_ViewBinding(ChatActivity target, View view) {
        this.target = target;

        // Untyped lookups fill plain View fields; the string names the field in the error raised
        // when the id is missing.
        target.chatRootView = Utils.findRequiredView(view, R.id.chatRootView, "field 'chatRootView'");
        target.backBtn = Utils.findRequiredView(view, R.id.backBtn, "field 'backBtn'");
        // The typed lookup also casts the view to the given class and fails if the layout holds
        // another type.
        target.chatTitle = Utils.findRequiredViewAsType(view, R.id.chatTitle, "field 'chatTitle'", TextView.class);
        target.userManager = Utils.findRequiredView(view, R.id.userManager, "field 'userManager'");
        target.guanpeiIcon = Utils.findRequiredViewAsType(view, R.id.guanpeiIcon, "field 'guanpeiIcon'", ImageView.class);
        target.userMatchAvatar = Utils.findRequiredViewAsType(view, R.id.userMatchAvatar, "field 'userMatchAvatar'", ImageView.class);
        target.anotherMatchAvatar = Utils.findRequiredViewAsType(view, R.id.anotherMatchAvatar, "field 'anotherMatchAvatar'", ImageView.class);
        target.matchinfo_listView = Utils.findRequiredViewAsType(view, R.id.matchinfo_listView, "field 'matchinfo_listView'", ListView.class);
        // The field name and the view id differ here: editInput is bound to R.id.edit_input.
        target.editInput = Utils.findRequiredViewAsType(view, R.id.edit_input, "field 'editInput'", EmojiconEditText.class);
        target.scrollView = Utils.findRequiredViewAsType(view, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.chatKeyboard = Utils.findRequiredViewAsType(view, R.id.chatKeyboard, "field 'chatKeyboard'", ChatKeyboard.class);
    }

    @Override
    public void unbind() {
        ChatActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing each field stops the activity from holding its views after unbinding.
        target.chatRootView = null;
        target.backBtn = null;
        target.chatTitle = null;
        target.userManager = null;
        target.guanpeiIcon = null;
        target.userMatchAvatar = null;
        target.anotherMatchAvatar = null;
        target.matchinfo_listView = null;
        target.editInput = null;
        target.scrollView = null;
        target.chatKeyboard = null;
    }
}
