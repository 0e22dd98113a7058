package com.elvelia.bottle.biz.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(AppTestRunner.class)
public class MessageJobsTest {

    @Before
    public void pauseAnimations() {
        ShadowChoreographer.setPaused(true);
    }

    /** Logs the account in from the launcher and opens the message tab once its list is filled. */
    public static MainActivity openMessageTab(Flow.Account account) {
        Flow.saveLogin(account);
        Activity launch = Flow.startApp();
        MainActivity main = Flow.next(launch, MainActivity.class);
        Flow.click(main, R.id.nav_item_message);
        Flow.until("the conversation list", () -> main.findViewById(R.id.list_view) != null
                && ((ListView) main.findViewById(R.id.list_view)).getCount() > 0);
        return main;
    }

    /** The position of the list row whose name reads name, -1 when none. */
    public static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            android.view.View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.username)).getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void conversationList() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = openMessageTab(me);
        ListView list = main.findViewById(R.id.list_view);
        assertEquals("社区公约", rowText(list, row(list, "官方通知"), R.id.content));
    }
}
