/*
 * End-to-end Robolectric tests of the main screen against the shared stub server. Each test signs
 * up fresh accounts through the API, seeds server data or push frames, starts MainActivity through
 * Flow, and then polls for UI, LitePal or push state. The static helpers sit on top of Flow: start
 * returns only once the push link is up on both ends, tab and dot read the selected fragment and a
 * nav item's red dot, broadcast and signal emit the app's own broadcasts and control frames, and
 * row and shows find a chat row or visible text. Results that arrive over HTTP or the socket are
 * awaited with Flow.until rather than asserted at once.
 */
package com.elvelia.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.DynamicFragmentV2;
import com.elvelia.bottle.biz.MatchBottleFragment;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.login.LoginUiActivity;
import com.elvelia.bottle.biz.message.MessageFragment;
import com.elvelia.bottle.biz.theme.StarMatchFragment;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.biz.user.UserInfoFragment;
import com.elvelia.bottle.db.LiteChatList;
import com.elvelia.bottle.push.JWebSocketClientService;
import com.elvelia.bottle.db.LiteChatMessage;
import com.elvelia.bottle.utils.BizUtils;
import com.elvelia.bottle.utils.DbUtils;
import com.elvelia.bottle.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class MainJobsTest {

    /** From the launch to the main screen, with the push socket up. */
    static MainActivity start(Flow.Account me) {
        MainActivity main = Flow.main(me);
        // Both conditions must hold: the activity holds its bound push service, and the stub
        // server counts me.uid online. Only then do later signal calls and peer pushes have a live
        // socket at each end.
        Flow.until("the push socket", () -> main.jWebSClientService != null && Flow.server().push().isOnline(me.uid));
        return main;
    }

    static Fragment tab(MainActivity main) {
        // The fragment now in main_container is the selected tab. It is null while no fragment is
        // attached.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static View dot(MainActivity main, int navItem) {
        // The dot is looked up inside the given nav item, so each item's own dot is found rather
        // than the first nav_tv_dot in the window.
        return main.findViewById(navItem).findViewById(R.id.nav_tv_dot);
    }

    /** Sends the in-app broadcast as its senders do: message, then extras as key, value ... */
    static void broadcast(String message, String... extras) {
        Intent intent = new Intent();
        intent.setAction(Setting.APP_BROADCAST);
        intent.putExtra("message", message);
        // Extras are read as key, value pairs. With the i + 1 < length test a trailing odd key is
        // dropped: ("x", "100", "y") puts only x=100.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // It is sent through the application context, so every receiver registered for
        // APP_BROADCAST gets it, whichever screen registered it.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Test
    public void job5MainScreen() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account other = Flow.signUp("小红", "2");
        Flow.call("cp-biz/write-user-visit?uid=" + me.uid, other.skey);
        String dynamic = Flow.call("cp-dynamic/write-dynamic?type=1&content=" + enc("第一条动态"), me.skey).getString("data");
        Flow.call("cp-dynamic/write-dynamic-action?type=2&dynamic_id=" + dynamic, other.skey);
        // Appending me.uid keeps this wish text apart from wishes other tests leave on the shared
        // stub server.
        String words = enc("一起看海" + me.uid);
        Flow.call("cp-theme/write-cp-star?content=" + words, other.skey);
        Flow.call("cp-theme/write-cp-star?content=" + words, me.skey);
        new PushPeer(other).send("push_type", "say", "chat_id", "", "to_uid", me.uid, "content", "在吗", "type", "1", "size", "", "local_id", "l1");
        MainActivity main = start(me);
        App app = (App) main.getApplication();
        // With no tab clicked yet, the match tab is the one shown.
        assertTrue(tab(main) instanceof MatchBottleFragment);
        Flow.until("the chat list", () -> app.getChatList().stream().anyMatch(m -> "在吗".equals(m.getContent())));
        for (int item : new int[]{R.id.nav_item_show, R.id.nav_item_dynamic, R.id.nav_item_me}) {
            // Each dot gets its own wait because each is set by a separate load, with no fixed
            // order between them.
            Flow.until("the red dot of " + main.getResources().getResourceEntryName(item), () -> dot(main, item).getVisibility() == View.VISIBLE);
        }

        // The items and tabs arrays run in parallel, index for index. The message tab comes first,
        // so the first click is a change from the default tab. The match tab comes last, so the
        // overlay step below starts on it.
        int[] items = {R.id.nav_item_message, R.id.nav_item_show, R.id.nav_item_dynamic, R.id.nav_item_me, R.id.nav_item_match};
        Class<?>[] tabs = {MessageFragment.class, StarMatchFragment.class, DynamicFragmentV2.class, UserInfoFragment.class, MatchBottleFragment.class};
        for (int i = 0; i < items.length; i++) {
            Class<?> shown = tabs[i];
            Flow.click(main, items[i]);
            Flow.until(shown.getSimpleName(), () -> shown.isInstance(tab(main)));
            assertTrue(main.findViewById(items[i]).isSelected());
        }

        View overlay = main.findViewById(R.id.audioMatchLoading);
        // The click is repeated on each poll until the overlay shows. A click that has no effect
        // yet is retried instead of failing the test.
        Flow.until("the match overlay", () -> {
            if (overlay.getVisibility() != View.VISIBLE) {
                Flow.click(main, R.id.chatMatch);
            }
            return overlay.getVisibility() == View.VISIBLE;
        });
        assertEquals("文字连线", Flow.text(main, R.id.matchLoadingTitle));
        Flow.click(main, R.id.quitMatchLoading);
        // This is asserted with no wait: Flow.click has already idled one frame, and the overlay
        // is expected to be gone by then.
        assertEquals(View.GONE, overlay.getVisibility());

        // The quit broadcast is expected to open the login screen, finish main, and clear the
        // stored phone and skey.
        broadcast("quit");
        Flow.next(main, LoginUiActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", SPUtil.get(main, Setting.APP_PHONE, ""));
        assertEquals("", SPUtil.get(main, Setting.SKEY, ""));
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static ChatMessage row(App app, String chatId) {
        // A negative index means no row matches. Returning null lets the wait lambdas treat that
        // as "not arrived yet".
        int i = BizUtils.findIndexByChatId(app.getChatList(), chatId);
        return i < 0 ? null : app.getChatList().get(i);
    }

    @Test
    public void job77PushIntake() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        PushPeer other = new PushPeer(Flow.signUp("小红", "2"));
        MainActivity main = start(me);
        App app = (App) main.getApplication();

        // An empty chat_id starts a new chat. The id used from here on is read from the next say
        // frame the peer receives.
        other.send("push_type", "say", "chat_id", "", "to_uid", me.uid, "content", "你好呀", "type", "1", "size", "", "local_id", "l1");
        String chatId = other.next("say").getString("chat_id");
        Flow.until("the pushed message in the chat list", () -> row(app, chatId) != null);
        assertEquals("你好呀", row(app, chatId).getContent());
        assertEquals("小红", row(app, chatId).getAnother_name());
        assertTrue(row(app, chatId).getUnread() > 0);
        // The pushed message must land in three places: the in-memory chat list, the LiteChatList
        // row and a LiteChatMessage record.
        assertEquals("你好呀", LitePal.where("chat_id = ?", chatId).findFirst(LiteChatList.class).getContent());
        assertTrue(LitePal.isExist(LiteChatMessage.class, "chat_id = ? and content = ?", chatId, "你好呀"));

        Flow.click(main, R.id.nav_item_message);
        Flow.until("the message tab", () -> tab(main) instanceof MessageFragment);
        ListView list = main.findViewById(R.id.list_view);
        // This clicks the position equal to the row's index in app.getChatList(). That assumes the
        // ListView shows the same list in the same order.
        list.performItemClick(null, app.getChatList().indexOf(row(app, chatId)), 0);
        ChatActivity chat = Flow.next(main, ChatActivity.class);
        // Opening the chat is expected to clear its unread count.
        assertEquals(0, row(app, chatId).getUnread());
        Flow.type(chat, R.id.edit_input, "你好，我是阿明");
        Flow.click(chat, R.id.chat_tool_box_send);
        JSONObject received = other.next("say");
        assertEquals("你好，我是阿明", received.getString("content"));
        assertEquals(me.uid, received.getString("from_uid"));
        // On the receiving side isMeSend is 0, and from_uid identifies the sender.
        assertEquals(0, received.getIntValue("isMeSend"));

        // Closing the client drops the socket from the app side. The wait makes sure the server
        // has marked me away before the next say is sent, so that say is held and delivered when
        // the service reconnects.
        main.jWebSClientService.client.closeBlocking();
        Flow.until("the user away", () -> !Flow.server().push().isOnline(me.uid));
        other.send("push_type", "say", "chat_id", chatId, "to_uid", me.uid, "content", "还在吗", "type", "1", "size", "", "local_id", "l2");
        Flow.until("the message kept for the away user to arrive on reconnect", () -> "还在吗".equals(row(app, chatId).getContent()));
        assertTrue(LitePal.isExist(LiteChatMessage.class, "chat_id = ? and content = ?", chatId, "还在吗"));
        ListView messages = chat.findViewById(R.id.matchinfo_listView);
        // The ChatActivity that is still open must also append the late message, as its last item.
        assertEquals("还在吗", ((ChatMessage) messages.getItemAtPosition(messages.getCount() - 1)).getContent());
        chat.finish();
    }

    @Test
    public void job34NewMessageNotification() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        PushPeer other = new PushPeer(Flow.signUp("小红", "2"));
        MainActivity main = start(me);
        // The app's own process is reported as IMPORTANCE_CACHED, so the app sees itself in the
        // background when the say arrives. In that state exactly one system notification is
        // expected.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = main.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        other.send("push_type", "say", "chat_id", "", "to_uid", me.uid, "content", "在干嘛", "type", "1", "size", "", "local_id", "l1");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Flow.until("the notification", () -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("小红", shadowOf(notification).getContentTitle());
        assertEquals("在干嘛", shadowOf(notification).getContentText());
        // The notification's saved intent must target MainActivity, and starting that intent must
        // land on the message tab.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity opened = (MainActivity) Flow.start(open);
        Flow.until("the message tab", () -> tab(opened) instanceof MessageFragment);
    }

    /** A control frame as the call and match screens build it, sent through MainActivity's push service. */
    static void signal(MainActivity main, String pushType, String toUid, String content, String type) {
        // im_code 2, chat_id "0", and empty gi_uid and size follow the frames those screens send.
        // local_id reuses toUid, which is empty for a match request.
        ChatMessage m = new ChatMessage();
        m.setIm_code(2);
        m.setPush_type(pushType);
        m.setChat_id("0");
        m.setGi_uid("");
        m.setTo_uid(toUid);
        m.setContent(content);
        m.setType(type);
        m.setSize("");
        m.setLocal_id(toUid);
        // This goes through the bound service, so start(me) must have returned first; otherwise
        // jWebSClientService is null.
        main.jWebSClientService.sendMsg(JSON.toJSONString(m));
    }

    @Test
    public void job78PresenceAndSignalling() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account other = Flow.signUp("小红", "2");
        PushPeer peer = new PushPeer(other);
        MainActivity main = start(me);
        List<ChatMessage> arrived = new ArrayList<>();
        // Every frame the push service rebroadcasts on BROADCAST_ACTION is parsed into arrived.
        // The waits below search this list.
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                arrived.add(JSON.parseObject(intent.getStringExtra("message"), ChatMessage.class));
            }
        }, new IntentFilter(JWebSocketClientService.BROADCAST_ACTION));

        signal(main, "start_notice_action_v2", other.uid, "阿明邀请你进行视频通话", "chat_video");
        JSONObject invite = peer.next("start_notice_action_v2");
        // signal sets no from_uid, so the me.uid checked here was filled in on the way to the
        // peer.
        assertEquals(me.uid, invite.getString("from_uid"));
        assertEquals("阿明邀请你进行视频通话", invite.getString("content"));
        peer.send("push_type", "audio_video_join_v2", "chat_id", "0", "to_uid", me.uid, "content", "room-1", "type", "chat_video");
        Flow.until("the relayed room id", () -> arrived.stream().anyMatch(m -> "audio_video_join_v2".equals(m.getPush_type())
                && "room-1".equals(m.getContent()) && other.uid.equals(m.getFrom_uid())));

        peer.send("push_type", "start_notice_action_v2", "chat_id", "0", "to_uid", me.uid, "content", "小红邀请你进行语音通话", "type", "chat_audio");
        // An incoming call invite is expected to open GlobalDialogVideoActivity, with isAnchor "1"
        // and the caller's uid and call type as extras.
        Intent answer = Flow.next(main, GlobalDialogVideoActivity.class).getIntent();
        assertEquals("1", answer.getStringExtra("isAnchor"));
        assertEquals(other.uid, answer.getStringExtra("fromUid"));
        assertEquals("chat_audio", answer.getStringExtra("type"));

        // The first match request is abandoned by quitting the overlay before any pairing is
        // tested.
        signal(main, "start_match_audio_action", "", "语音通话匹配", "chat_audio");
        main.showAudioMatchView("audio");
        Flow.click(main, R.id.quitMatchLoading);
        signal(main, "audio_video_create", other.uid, "ok", "chat_audio");
        peer.next("audio_video_create");
        // Both sides now send a match request and an audio_video_create. Once the peer's create
        // has reached me, my second request is expected to pair us, arriving as
        // match_audio_create_room from the other user.
        peer.send("push_type", "start_match_audio_action", "chat_id", "0", "to_uid", "", "content", "语音通话匹配", "type", "chat_audio");
        peer.send("push_type", "audio_video_create", "chat_id", "0", "to_uid", me.uid, "content", "ok", "type", "chat_audio");
        Flow.until("the peer queued", () -> arrived.stream().anyMatch(m -> "audio_video_create".equals(m.getPush_type())));
        signal(main, "start_match_audio_action", "", "语音通话匹配", "chat_audio");
        Flow.until("the voice match", () -> arrived.stream().anyMatch(m -> "match_audio_create_room".equals(m.getPush_type())
                && other.uid.equals(m.getFrom_uid())));
        signal(main, "start_match_audio_join", other.uid, "room-2", "chat_audio");
        assertEquals("room-2", peer.next("start_match_audio_join").getString("content"));
    }

    /** True when a shown TextView under root reads text. */
    static boolean shows(View root, String text) {
        // isShown also checks the ancestors' visibility, so text inside a hidden parent does not
        // count.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        // The search goes depth first and stops at the first TextView that matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The receivers no other test reaches through their senders (release-ok, dynamic_notice, release-bottle-ok,
     * refresh-face-use and quit_app are sent by the screens in ReleaseJobsTest, DynamicJobsTest, WishJobsTest,
     * FaceJobsTest and SettingJobsTest).
     */
    @Test
    public void job79BroadcastBus() {
        Flow.Account me = Flow.signUp("阿明", "1");
        // The dynamic is created before the app starts, so it must show up on my user page when
        // that page loads.
        String id = Flow.call("cp-dynamic/write-dynamic?type=1&content=" + enc("今天天气真好"), me.skey).getString("data");
        MainActivity main = start(me);
        App app = (App) main.getApplication();

        Activity page = Flow.start(new Intent(main, UserPageActivity.class).putExtra("uid", me.uid));
        Flow.until("my dynamic on my page", () -> shows(page.getWindow().getDecorView(), "今天天气真好"));
        assertEquals(View.GONE, page.findViewById(R.id.publicUnabled).getVisibility());
        // The dynamic is deleted on the server first, so the reload triggered by delete-dynamic-ok
        // finds nothing and shows the publicUnabled placeholder.
        Flow.call("cp-dynamic/write-user-dynamic-action?action_type=delete&action_value=1&dynamic_id=" + id, me.skey);
        broadcast("delete-dynamic-ok");
        Flow.until("the empty page", () -> page.findViewById(R.id.publicUnabled).getVisibility() == View.VISIBLE);

        ChatMessage system = new ChatMessage();
        // chat_id "-2" with user_id "0" is stored straight into the database. Only the
        // refresh_system_chat_list broadcast should bring it into app.getChatList() and light the
        // message dot.
        system.setChat_id("-2");
        system.setUser_id("0");
        system.setContent("系统通知");
        system.setLast_time_mill(System.currentTimeMillis());
        DbUtils.appendChatList(system);
        broadcast("refresh_system_chat_list");
        Flow.until("the stored row in the chat list", () -> row(app, "-2") != null);
        Flow.until("the message tab's red dot", () -> dot(main, R.id.nav_item_message).getVisibility() == View.VISIBLE);

        Flow.click(main, R.id.nav_item_dynamic);
        Flow.until("the dynamic tab", () -> tab(main) instanceof DynamicFragmentV2);
        View likes = main.findViewById(R.id.super_like_layout);
        // The invalidation flag is cleared first, so only a redraw after the like-ok broadcast
        // counts. x and y are sent as string extras.
        shadowOf(likes).clearWasInvalidated();
        broadcast("like-ok", "x", "100", "y", "300");
        Flow.until("the like animation", () -> shadowOf(likes).wasInvalidated());
    }
}
