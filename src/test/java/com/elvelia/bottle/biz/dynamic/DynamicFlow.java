package com.elvelia.bottle.biz.dynamic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.DynamicFragmentV2;

import org.robolectric.shadows.ShadowDialog;

/** The dynamic tab's pages and rows and the dialogs and screens they open. */
public final class DynamicFlow {

    private DynamicFlow() {
    }

    /** Starts the app logged in as the account and opens the dynamic tab (its 推荐 page). */
    public static MainActivity openDynamicTab(Flow.Account me) {
        Flow.saveLogin(me);
        MainActivity main = Flow.next(Flow.startApp(), MainActivity.class);
        Flow.click(main, R.id.nav_item_dynamic);
        tab(main);
        return main;
    }

    public static DynamicFragmentV2 tab(MainActivity main) {
        Fragment[] found = new Fragment[1];
        Flow.until("the dynamic tab", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DynamicFragmentV2 && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (DynamicFragmentV2) found[0];
    }

    /** Swipes the tab to the page and returns it once its view is built. */
    public static <T extends Fragment> T page(MainActivity main, int index, Class<T> cls) {
        ((ViewPager) tab(main).getView().findViewById(R.id.viewpager_dynamic)).setCurrentItem(index);
        Object[] found = new Object[1];
        Flow.until(cls.getSimpleName(), () -> {
            for (Fragment f : tab(main).getChildFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    /** The list's row at the position, once the list shows it. */
    public static View row(View parent, int listId, int position) {
        ListView list = parent.findViewById(listId);
        Flow.until("row " + position, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The dialog on top, once one shows. */
    public static Dialog dialog() {
        Flow.until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the view tree shows the text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Picks the item of the list dialog on top. */
    public static void pick(int position) {
        Dialog d = dialog();
        ListView list = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((androidx.appcompat.app.AlertDialog) d).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Flow.until("the choice", () -> true);
    }

    /** The next screen the activity starts, skipping others, without starting it. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        Flow.until(cls.getSimpleName() + " to start", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
