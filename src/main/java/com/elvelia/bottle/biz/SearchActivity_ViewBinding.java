/*
 * Binds SearchActivity's seven view fields by id beneath a root view and clears them on unbind.
 * Any missing id or wrong widget type throws and stops binding at that field.
 */
package com.elvelia.bottle.biz;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.SwipeRefreshView;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target) {
    // Searches the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // Several ids differ from their field names, such as history, view_searcher and swipe_layout.
    // These calls are the only link between ids and fields, and the error text names the field.
    target.historyView = Utils.findRequiredView(source, R.id.history, "field 'historyView'");
    target.historyListView = Utils.findRequiredViewAsType(source, R.id.history_list_view, "field 'historyListView'", ListView.class);
    target.deleteHistory = Utils.findRequiredViewAsType(source, R.id.deleteHistory, "field 'deleteHistory'", ImageView.class);
    target.mViewSearch = Utils.findRequiredViewAsType(source, R.id.view_searcher, "field 'mViewSearch'", SearchView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    // Cast to the app's SwipeRefreshView, whose load listener the activity uses for paging.
    target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshView'", SwipeRefreshView.class);
    target.btnClear = Utils.findRequiredViewAsType(source, R.id.btnClear, "field 'btnClear'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyView = null;
    target.historyListView = null;
    target.deleteHistory = null;
    target.mViewSearch = null;
    target.listView = null;
    target.swipeRefreshView = null;
    target.btnClear = null;
  }
}
