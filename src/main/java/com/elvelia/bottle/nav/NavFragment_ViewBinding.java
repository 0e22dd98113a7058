/*
 * Connects NavFragment to its layout: for each of the five tab ids it finds the view, which must
 * exist, casts it into the matching NavigationButton field and routes its clicks to onTabclick.
 * Each view is also kept in a field of its own so unbind can remove its listener later. Clicks go
 * through ButterKnife's debouncing listener, which suppresses repeated clicks arriving too close
 * together. unbind clears the fragment's button fields and the listeners, and may run only once.
 */
package com.elvelia.bottle.nav;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class NavFragment_ViewBinding implements Unbinder {
  private NavFragment target;

  private View matchClickView;
  private View messageClickView;
  private View showClickView;
  private View dynamicClickView;
  private View userInfoClickView;

  public NavFragment_ViewBinding(final NavFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is absent from source, and
    // castView throws when the view is not a NavigationButton.
    view = Utils.findRequiredView(source, R.id.nav_item_match, "field 'mNavMatch' and method 'onTabclick'");
    target.mNavMatch = Utils.castView(view, R.id.nav_item_match, "field 'mNavMatch'", NavigationButton.class);
    // Kept only so unbind can clear this view's listener.
    matchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_item_message, "field 'mNavMessage' and method 'onTabclick'");
    target.mNavMessage = Utils.castView(view, R.id.nav_item_message, "field 'mNavMessage'", NavigationButton.class);
    messageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_item_show, "field 'mNavShow' and method 'onTabclick'");
    target.mNavShow = Utils.castView(view, R.id.nav_item_show, "field 'mNavShow'", NavigationButton.class);
    showClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_item_dynamic, "field 'mNavDynamic' and method 'onTabclick'");
    target.mNavDynamic = Utils.castView(view, R.id.nav_item_dynamic, "field 'mNavDynamic'", NavigationButton.class);
    dynamicClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_item_me, "field 'mNavUserInfo' and method 'onTabclick'");
    target.mNavUserInfo = Utils.castView(view, R.id.nav_item_me, "field 'mNavUserInfo'", NavigationButton.class);
    userInfoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabclick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NavFragment target = this.target;
    // target is nulled right after this check, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavMatch = null;
    target.mNavMessage = null;
    target.mNavShow = null;
    target.mNavDynamic = null;
    target.mNavUserInfo = null;

    // Dropping the listeners stops the views from holding the anonymous listeners, which reference
    // the fragment.
    matchClickView.setOnClickListener(null);
    matchClickView = null;
    messageClickView.setOnClickListener(null);
    messageClickView = null;
    showClickView.setOnClickListener(null);
    showClickView = null;
    dynamicClickView.setOnClickListener(null);
    dynamicClickView = null;
    userInfoClickView.setOnClickListener(null);
    userInfoClickView = null;
  }
}
