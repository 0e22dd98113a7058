/*
 * Assigns the six view fields of UserTagSelectActivity by id, failing when a required view is
 * missing. unbind sets them back to null. The one-argument constructor looks the views up under
 * the activity window's decor view.
 */
package com.elvelia.bottle.biz.login;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class UserTagSelectActivity_ViewBinding implements Unbinder {
	private UserTagSelectActivity target;

	public UserTagSelectActivity_ViewBinding(UserTagSelectActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public UserTagSelectActivity_ViewBinding(UserTagSelectActivity target, View source) {
		this.target = target;

		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
		target.reloadText = Utils.findRequiredViewAsType(source, R.id.reloadText, "field 'reloadText'", TextView.class);
		target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
		target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
		target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.confirmBtn, "field 'confirmBtn'", TextView.class);
		target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
	}

	@Override public void unbind() {
		UserTagSelectActivity target = this.target;
		// Bindings can be cleared once only: target is nulled below, so a second unbind call
		// throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.title = null;
		target.reloadText = null;
		target.listView = null;
		target.submit = null;
		target.confirmBtn = null;
		target.backBtn = null;
	}
}
