/*
 * Tests the message tab and the screens it leads to: the conversation list, chat settings,
 * official notices, friends, blocked and overlong input, and a network failure. Accounts come from
 * Flow.signUp. chatFrom has the other account join a chat through the API and write over a
 * PushPeer before the user logs in, so the message arrives unread. row, rowText and tap work on a
 * ListView's adapter, building each row view with getView, so they do not depend on which rows are
 * laid out on screen. Results are then checked on the server with Flow.call.
 */
package com.elvelia.bottle.biz.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.PushPeer;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.game.GameWebActivity;
import com.elvelia.bottle.biz.mishu.MiShuMessageActivity;
import com.elvelia.bottle.biz.user.FeedbackActivity;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.utils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class MessageJobsTest {

    @Before
    public void pauseAnimations() {
        // Pauses the Choreographer before every test, so frame callbacks, including animations, do
        // not run.
        ShadowChoreographer.setPaused(true);
    }

    /** Logs the account in from the launcher and opens the message tab once its list is filled. */
    public static MainActivity openMessageTab(Flow.Account account) {
        MainActivity main = Flow.main(account);
        Flow.click(main, R.id.nav_item_message);
        // The list view may not exist until the tab is built, so its presence is checked before
        // its count.
        Flow.until("the conversation list", () -> main.findViewById(R.id.list_view) != null
                && ((ListView) main.findViewById(R.id.list_view)).getCount() > 0);
        return main;
    }

    /** The position of the row whose name view reads name, -1 when none. */
    public static int row(ListView list, String name) {
        // Rows are compared by username text with equals; the first match wins, so a duplicate
        // name gives the lower position.
        for (int i = 0; i < list.getCount(); i++) {
            if (rowText(list, i, R.id.username).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view with no convertView, so any position can be read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    public static void tap(ListView list, int position) {
        // Passes the position as the id as well, so a listener reading the id gets the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** She opens a chat with me and writes first while I am away; answers the chat id. */
    public static String chatFrom(Flow.Account her, Flow.Account me, String text) throws InterruptedException {
        // Her skey joins a chat aimed at my uid, and the chat_id is read from the data object.
        String chatId = Flow.call("cp-chat/join-online-chat?scene_id=2&to_uid=" + me.uid, her.skey)
                .getJSONObject("data").getString("chat_id");
        PushPeer peer = new PushPeer(her);
        peer.say(chatId, me.uid, text);
        Flow.until("the message stored", () -> peer.said().contains(text));
        peer.close();
        return chatId;
    }


    @Test
    public void conversationList() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小美", "2");
        String chatId = chatFrom(her, me, "你好");
        MainActivity main = openMessageTab(me);
        ListView list = main.findViewById(R.id.list_view);
        // Both her chat and the notices row must appear. The notices row's preview is its latest
        // title.
        Flow.until("her chat and the notices", () -> row(list, "小美") >= 0 && row(list, "官方通知") >= 0);
        assertEquals("你好", rowText(list, row(list, "小美"), R.id.content));
        assertEquals("1", rowText(list, row(list, "小美"), R.id.unreadCount));
        assertEquals("社区公约", rowText(list, row(list, "官方通知"), R.id.content));
        assertEquals("阿明", Flow.text(main, R.id.userName));
        assertEquals("当前在线", Flow.text(main, R.id.userStatus));
        // Toggling changeNotice marks it selected and turns notices off on the server.
        Flow.click(main, R.id.changeNotice);
        assertTrue(main.findViewById(R.id.changeNotice).isSelected());
        Flow.until("notices off", () -> !Flow.call("cp-live/get-user-notice-action", me.skey).getBooleanValue("data"));

        // Long-pressing her row and choosing the first item removes the row, and none of my stored
        // chat messages keeps her chat id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "小美"), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(-1, row(list, "小美"));
        for (ChatMessage m : DbUtils.initChatList(0L, 70, me.uid)) {
            assertTrue(!m.getChat_id().equals(chatId));
        }

        // The notices row, the friend button and the xiaomishu button each open their own screen.
        tap(list, row(list, "官方通知"));
        Flow.next(main, SystemMessageActivity.class);
        Flow.click(main, R.id.friendLayout);
        Flow.next(main, FriendsActivity.class);
        Flow.click(main, R.id.xiaomishu);
        Flow.next(main, MiShuMessageActivity.class);
    }

    @Test
    public void chatSettings() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小美", "2");
        String chatId = chatFrom(her, me, "你好");
        MainActivity main = openMessageTab(me);
        ListView list = main.findViewById(R.id.list_view);
        Flow.until("her chat", () -> row(list, "小美") >= 0);
        tap(list, row(list, "小美"));
        ChatActivity chat = Flow.next(main, ChatActivity.class);
        Flow.click(chat, R.id.userManager);
        ChatSettingActivity settings = Flow.next(chat, ChatSettingActivity.class);
        // Waits for her name, so the later taps act on a loaded profile.
        Flow.until("her profile", () -> Flow.text(settings, R.id.userName).equals("小美"));

        Flow.click(settings, R.id.remarkLy);
        androidx.appcompat.app.AlertDialog remark = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The remark typed into the dialog's edit text is saved and shown on the settings screen.
        Flow.editText(remark.getWindow().getDecorView()).setText("同事小美");
        remark.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.until("the remark", () -> Flow.text(settings, R.id.remarkText).equals("同事小美"));

        // Blocking appears on the server as block_flag "1".
        Flow.click(settings, R.id.blockSwitch);
        Flow.until("blocked", () -> Flow.call("cp-chat/get-match-action?uid=" + her.uid, me.skey)
                .getJSONObject("data").getString("block_flag").equals("1"));
        PushPeer peer = new PushPeer(her);
        peer.say(chatId, me.uid, "在吗");
        // A second send, to uid "0", is followed by a wait for any frame back before the count.
        // The chat must still hold only one message, so the message sent after blocking was not
        // stored.
        peer.say(chatId, "0", "ping");
        Flow.until("her socket answered", () -> peer.received.size() > 0);
        assertEquals(1, Flow.call("cp-chat/get-bottle-chat-message?chat_id=" + chatId, her.skey)
                .getJSONObject("data").getJSONArray("list").size());
        peer.close();

        Flow.click(settings, R.id.jubaoLy);
        // Report opens the feedback screen with her uid.
        assertEquals(her.uid, Flow.next(settings, FeedbackActivity.class).getIntent().getStringExtra("uid"));
    }

    @Test
    public void officialNotices() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = openMessageTab(me);
        ListView rows = main.findViewById(R.id.list_view);
        tap(rows, row(rows, "官方通知"));
        SystemMessageActivity notices = Flow.next(main, SystemMessageActivity.class);
        ListView list = notices.findViewById(R.id.list_view);
        // Three notices are expected, with the first and last titles checked. Opening the list
        // brings the system chat's unread count on the server to 0.
        Flow.until("the notices", () -> list.getCount() == 3);
        assertEquals("社区公约", rowText(list, 0, R.id.title));
        assertEquals("欢迎来到漂流瓶", rowText(list, 2, R.id.title));
        Flow.until("read", () -> Flow.call("cp-chat/get-system-chat-list-v2?tag=refresh", me.skey)
                .getJSONArray("data").getJSONObject(0).getIntValue("unread") == 0);

        // The middle notice opens the in-app web screen with the skey appended. The first sends an
        // ACTION_VIEW intent with its url, and the last starts nothing.
        tap(list, 1);
        GameWebActivity web = Flow.next(notices, GameWebActivity.class);
        assertTrue(web.getIntent().getStringExtra("url").endsWith("notice/safety.html?skey=" + me.skey));
        tap(list, 0);
        Intent browser = shadowOf(notices).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("notice/rules.html?skey=" + me.skey));
        tap(list, 2);
        assertEquals(null, shadowOf(notices).getNextStartedActivity());
    }

    @Test
    public void friends() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小美", "2");
        // My like action towards her is enough for her to appear in my friends list.
        Flow.call("cp-chat/write-match-action?type=1&like_type=2&another_id=" + her.uid, me.skey);
        MainActivity main = openMessageTab(me);
        Flow.click(main, R.id.friendLayout);
        FriendsActivity friends = Flow.next(main, FriendsActivity.class);
        ListView list = friends.findViewById(R.id.list_view);
        Flow.until("my friend", () -> list.getCount() == 1);
        assertEquals("小美", rowText(list, 0, R.id.username));
        tap(list, 0);
        ChatActivity chat = Flow.next(friends, ChatActivity.class);
        // Tapping the friend opens a chat with her uid as to_uid and her name as the title.
        assertEquals(her.uid, chat.getIntent().getStringExtra("to_uid"));
        assertEquals("小美", Flow.text(chat, R.id.chatTitle));
    }

    /** A blocked pair cannot open a chat (10002); a remark over 50 characters is not sent. */
    @Test
    public void refusalsAndMistakes() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小美", "2");
        // My like followed by her block of me: she still appears as my friend, but opening the
        // chat is refused with an alert dialog.
        Flow.call("cp-chat/write-match-action?type=1&like_type=2&another_id=" + her.uid, me.skey);
        Flow.call("cp-chat/write-user-block?type=1&uid=" + me.uid, her.skey);
        Flow.saveLogin(me);
        // Starts the friends screen directly after saving the login, without the main screen.
        FriendsActivity friends = (FriendsActivity) Flow.start(new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class));
        ListView list = friends.findViewById(R.id.list_view);
        Flow.until("my friend", () -> list.getCount() == 1);
        tap(list, 0);
        Flow.until("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("你们之间存在拉黑关系，无法聊天", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ChatSettingActivity settings = (ChatSettingActivity) Flow.start(new Intent(RuntimeEnvironment.getApplication(),
                ChatSettingActivity.class).putExtra("uid", her.uid));
        Flow.click(settings, R.id.remarkLy);
        androidx.appcompat.app.AlertDialog remark = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // new char[51] holds 51 null chars, each replaced by the same character, which gives a
        // 51-character remark. The warning toast appears and no mark is stored.
        Flow.editText(remark.getWindow().getDecorView()).setText(new String(new char[51]).replace('\0', '长'));
        remark.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.until("the warning", () -> "字数过多".equals(Flow.lastToast()));
        assertEquals(null, Flow.call("cp-biz/get-user-mark?uid=" + her.uid, me.skey).get("data"));
    }

    @Test
    public void networkFailure() {
        Flow.saveLogin(Flow.signUp("阿明", "1"));
        String api = ApiHttpClient.API_URL;
        // The same local URL that makes requests fail; it is restored in finally because the field
        // is static.
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        try {
            // Only the notices screen is started, and its request must raise the network error
            // toast.
            Flow.start(new Intent(RuntimeEnvironment.getApplication(), SystemMessageActivity.class));
            Flow.until("the error", () -> RuntimeEnvironment.getApplication().getString(R.string.error_network).equals(Flow.lastToast()));
        } finally {
            ApiHttpClient.API_URL = api;
        }
    }
}
