package com.elvelia.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elvelia.bottle.biz.DynamicFragmentV2;
import com.elvelia.bottle.biz.MatchBottleFragment;
import com.elvelia.bottle.biz.login.LoginUiActivity;
import com.elvelia.bottle.biz.message.MessageFragment;
import com.elvelia.bottle.biz.theme.StarMatchFragment;
import com.elvelia.bottle.biz.user.UserInfoFragment;
import com.elvelia.bottle.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MainJobsTest {

    /** From the launch to the main screen, with the push socket up. */
    static MainActivity start(Flow.Account me) {
        Flow.saveLogin(me);
        MainActivity main = Flow.next(Flow.startApp(), MainActivity.class);
        Flow.until("the push socket", () -> main.jWebSClientService != null && Flow.server().push().isOnline(me.uid));
        return main;
    }

    static Fragment tab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static View dot(MainActivity main, int navItem) {
        return main.findViewById(navItem).findViewById(R.id.nav_tv_dot);
    }

    static void broadcast(String message) {
        Intent intent = new Intent();
        intent.setAction(Setting.APP_BROADCAST);
        intent.putExtra("message", message);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Test
    public void job5MainScreen() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.call("cp-biz/write-user-visit?uid=" + me.uid, Flow.signUp("小红", "2").skey);
        MainActivity main = start(me);
        assertTrue(tab(main) instanceof MatchBottleFragment);
        Flow.until("the me tab's red dot", () -> dot(main, R.id.nav_item_me).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dot(main, R.id.nav_item_message).getVisibility());

        int[] items = {R.id.nav_item_message, R.id.nav_item_show, R.id.nav_item_dynamic, R.id.nav_item_me, R.id.nav_item_match};
        Class<?>[] tabs = {MessageFragment.class, StarMatchFragment.class, DynamicFragmentV2.class, UserInfoFragment.class, MatchBottleFragment.class};
        for (int i = 0; i < items.length; i++) {
            Class<?> shown = tabs[i];
            Flow.click(main, items[i]);
            Flow.until(shown.getSimpleName(), () -> shown.isInstance(tab(main)));
            assertTrue(main.findViewById(items[i]).isSelected());
        }

        main.showAudioMatchView("chat");
        assertEquals(View.VISIBLE, main.findViewById(R.id.audioMatchLoading).getVisibility());
        assertEquals("文字连线", Flow.text(main, R.id.matchLoadingTitle));
        Flow.click(main, R.id.quitMatchLoading);
        assertEquals(View.GONE, main.findViewById(R.id.audioMatchLoading).getVisibility());

        broadcast("quit");
        Flow.next(main, LoginUiActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", SPUtil.get(main, Setting.APP_PHONE, ""));
        assertEquals("", SPUtil.get(main, Setting.SKEY, ""));
    }
}
