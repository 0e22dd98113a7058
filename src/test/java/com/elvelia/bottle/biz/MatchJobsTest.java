/*
 * Tests the match tab of MainActivity against the test server. Other users are created through the
 * API and, where pushes are needed, connected as PushPeer or LiveFlow.Peer. Shared helpers open
 * the tab and wait until its limit counts and pending HTTP requests have settled, drive the latest
 * popup window, and check the VIP page an action opens. State is set either by API calls or by
 * writing straight into the server's store, and the assertions compare the screen with what the
 * same server reports afterwards.
 */
package com.elvelia.bottle.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.GlobalDialogAudioMatchActivity;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.PushPeer;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.biz.activity.OnlineAnswerActivity;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.live.LiveFlow;
import com.elvelia.live.chatRoom2.AudioCreateRoomActivity;
import com.elvelia.live.chatRoom2.AudioJoinRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.Rooms;
import stubserver.Store;

@RunWith(AppTestRunner.class)
public class MatchJobsTest {

    /**
     * A counter shared by every test in the class. Each sign-up appends the next value so names
     * stay distinct within one JVM run; for example, the first 阿明 becomes 阿明1 and a later one 阿明2.
     */
    private static int names;

    public static Flow.Account signUp(String name, String sex) {
        return Flow.signUp(name + (++names), sex);
    }

    public static MainActivity open(Flow.Account me) {
        MainActivity main = Flow.main(me);
        View icon = main.findViewById(R.id.highMatchIcon);
        // The icon starts at 44 dp in pixels, truncated to an int (88 at density 2.0). A change in
        // its width is taken as the sign that the limit counts have loaded.
        int initial = (int) (44 * main.getResources().getDisplayMetrics().density);
        Flow.until("limit counts", () -> icon.getLayoutParams().width != initial);
        // settle then lets any requests started by that load finish before the test acts.
        settle();
        return main;
    }

    /** Waits until the requests, and those their answers start, are done. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
        int[] quiet = {0};
        // quiet counts consecutive checks that find no active thread in the HTTP pool and drops to
        // 0 on any busy check; the wait ends at three in a row. For example, active counts
        // 0,0,1,0,0,0 give 1,2,0,1,2,3. A single idle check could fall between a response and the
        // request it starts.
        Flow.until("the requests done", () -> (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) >= 3);
    }

    static View popup(int id) {
        // Uses the latest popup shown anywhere in the application and looks ids up in its content
        // view. A call right after a popup change therefore reads the new popup, and an id it
        // lacks gives null.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(id);
    }

    /**
     * Fetches the server's current limit counters for who; the tests compare fields such as
     * match_count and online_chat_count before and after acting.
     */
    static JSONObject limits(Flow.Account who) {
        return Flow.call("cp-chat/get-user-limit-count?", who.skey).getJSONObject("data");
    }

    static JSONObject lastCard(Flow.Account who) {
        return Flow.call("cp-chat/get-match-history-user?", who.skey).getJSONObject("data");
    }

    static void throwBottle(Flow.Account who, String content) {
        // The content goes into the query string, so it is URL-encoded as UTF-8; a non-zero code
        // fails the test at once.
        assertEquals(0, Flow.call("cp-chat/write-throw-bottle?content=" + URLEncoder.encode(content, StandardCharsets.UTF_8), who.skey).getIntValue("code"));
    }

    static boolean saidInChat(String from, String to, String content) {
        Store store = Flow.server().store();
        // The messages are read while holding the store's monitor. They are round-tripped through
        // text so each entry comes out as a JSONObject, whatever type the list holds.
        synchronized (store) {
            return JSON.parseArray(String.valueOf(store.chatBetween(from, to).messages), JSONObject.class).stream()
                    .anyMatch(m -> from.equals(m.getString("from_uid")) && content.equals(m.getString("content")));
        }
    }

    /** Taps pick, waits for the bottle to wash up and opens it; returns the opened bottle's content view. */
    static TextView pick(MainActivity main) {
        Flow.click(main, R.id.bottle_night_bottom2);
        // The view is looked up right after the tap, so it belongs to the picking popup; it
        // becoming visible marks the bottle as washed up.
        View bottle = popup(R.id.bottle_picked_voice_msg);
        Flow.until("a bottle", () -> bottle.getVisibility() == View.VISIBLE);
        bottle.performClick();
        // After the tap, the latest popup is the opened bottle, and its content view is returned.
        return (TextView) popup(R.id.content);
    }

    /** Picks a photo in the throw popup (the picker answers with a fresh PNG) and waits for its upload. */
    static void addPhoto(MainActivity main) throws IOException {
        popup(R.id.selectPhoto).performClick();
        // The nanoTime in the file name keeps each generated image distinct across calls.
        Flow.answerPhoto(main, Flow.image("bottle-" + System.nanoTime() + ".png"));
        View photo = popup(R.id.bottlePhoto);
        Flow.until("the photo uploaded", () -> photo.getVisibility() == View.VISIBLE);
    }

    /** Waits for the VIP page the screen opens and checks which benefit it shows. */
    public static void assertVipPage(Activity from, String index, int chargeIndex) {
        // peek leaves the intent in the queue while the wait watches for it;
        // getNextStartedActivity then removes it, so the next call sees only later starts. A
        // missing charge_index reads as -1 and fails any expected index that is 0 or more.
        Flow.until("the VIP page", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent vip = shadowOf(from).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(index, vip.getStringExtra("index"));
        assertEquals(chargeIndex, vip.getIntExtra("charge_index", -1));
    }

    /** The "会员圈子特权" dialog shows message; its join button opens the VIP page. */
    static void joinVipCircle(MainActivity main, String message, int chargeIndex) {
        // Only an androidx AlertDialog that is showing ends the wait; any other dialog, or one
        // already dismissed, keeps it polling.
        Flow.until("the VIP dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertVipPage(main, "0", chargeIndex);
    }

    static void call(Flow.Account who, String pathAndQuery) {
        assertEquals(0, Flow.call(pathAndQuery, who.skey).getIntValue("code"));
    }

    @Test
    public void throwBottle() throws IOException {
        Flow.Account me = signUp("阿明", "1");
        // Writing vipUntil an hour ahead into the server's store makes this user a member for the
        // photo bottle; serverRefusalsOnBottles shows a non-member getting a refusal for one.
        Flow.server().store().user(me.uid).vipUntil = System.currentTimeMillis() + 3600000;
        MainActivity main = open(me);
        Flow.click(main, R.id.bottle_night_bottom1);
        ((TextView) popup(R.id.chuck_edit)).setText("今天的海风很温柔");
        popup(R.id.tagselect).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("交友", ((TextView) popup(R.id.tagText)).getText().toString());
        addPhoto(main);
        popup(R.id.sendBtn).performClick();
        Flow.until("thrown", () -> "瓶子已扔向远方".equals(Flow.lastToast()));

        // A fresh user picks through the API and must get this bottle back, with its text,
        // match_type 2 and a PNG image URL.
        JSONObject picked = Flow.call("cp-chat/write-pick-bottle?", signUp("小海", "2").skey).getJSONObject("data");
        assertEquals("今天的海风很温柔", picked.getString("content"));
        assertEquals("2", picked.getString("match_type"));
        assertTrue(picked.getString("bottle_image"), picked.getString("bottle_image").endsWith(".png"));
    }

    @Test
    public void pickBottleAndChat() {
        Flow.Account owner = signUp("小海", "2");
        Flow.Account me = signUp("阿明", "1");
        MainActivity main = open(me);
        // The match count is noted first, because opening a chat from a picked bottle must leave
        // it unchanged.
        String matches = limits(me).getString("match_count");
        throwBottle(owner, "愿有人捡到这个瓶子");
        throwBottle(owner, "有人陪我看星星吗");

        // The second bottle thrown is the first one picked, so the newer bottle comes back first.
        assertEquals("有人陪我看星星吗", pick(main).getText().toString());
        popup(R.id.drop).performClick();
        // Dropping the bottle brings the throw layout back into the latest popup.
        assertTrue(popup(R.id.chuck_bottle_layout) != null);

        assertEquals("愿有人捡到这个瓶子", pick(main).getText().toString());
        popup(R.id.chat).performClick();
        ChatActivity chat = Flow.next(main, ChatActivity.class);
        assertEquals(owner.uid, chat.getIntent().getStringExtra("to_uid"));
        // Choosing to chat records like_type 2 for the owner, and the bottle's text then appears
        // in the chat as a message from the owner to me.
        assertEquals("2", Flow.call("cp-chat/get-match-action?uid=" + owner.uid, me.skey).getJSONObject("data").getString("like_type"));
        Flow.until("the bottle in the chat", () -> saidInChat(owner.uid, me.uid, "愿有人捡到这个瓶子"));
        assertEquals(matches, limits(me).getString("match_count"));
    }

    @Test
    public void recommendedUserCard() {
        Flow.Account me = signUp("阿明", "1");
        signUp("小云", "2");
        signUp("小雨", "2");
        // Membership lets backUser step back to the previous card; in vipGatesOnTheMatchTab the
        // same button opens the VIP page for a non-member.
        Flow.server().store().user(me.uid).vipUntil = System.currentTimeMillis() + 3600000;
        MainActivity main = open(me);
        JSONObject first = lastCard(me);
        // The card on screen must match the server's latest match history entry.
        Flow.until("the card", () -> Flow.text(main, R.id.userName).equals(first.getString("name")));

        Flow.click(main, R.id.unLove);
        // Disliking moves the server to a new history_id. The screen is checked only after that,
        // so it can't be compared with the old entry.
        Flow.until("the next card", () -> !lastCard(me).getString("history_id").equals(first.getString("history_id")));
        JSONObject second = lastCard(me);
        Flow.until("the next card shown", () -> Flow.text(main, R.id.userName).equals(second.getString("name")));

        Flow.click(main, R.id.backUser);
        Flow.until("the card before", () -> Flow.text(main, R.id.userName).equals(first.getString("name")));

        Flow.click(main, R.id.userAvatar);
        // The avatar opens the user page for that card's id. joinChat then opens ChatActivity with
        // the same id and name as to_uid and another_name.
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(first.getString("id"), profile.getStringExtra("uid"));

        Flow.click(main, R.id.joinChat);
        ChatActivity chat = Flow.next(main, ChatActivity.class);
        assertEquals(first.getString("id"), chat.getIntent().getStringExtra("to_uid"));
        assertEquals(first.getString("name"), chat.getIntent().getStringExtra("another_name"));
    }

    @Test
    public void randomTextMatch() throws Exception {
        Flow.Account peer = signUp("小星", "2");
        Flow.Account me = signUp("阿明", "1");
        PushPeer peerDevice = new PushPeer(peer);
        try {
            // Any frame reaching her socket shows the connection is registered; only then does she
            // enter the text match queue and announce it.
            Flow.until("the peer online", () -> !peerDevice.received.isEmpty());
            call(peer, "cp-chat/write-match-chat?");
            // A single String argument binds to WebSocketClient.send(String) rather than to
            // PushPeer's varargs builder, so this frame goes out exactly as written, without
            // im_code.
            peerDevice.send("{\"push_type\":\"start_match_chat\"}");

            MainActivity main = open(me);
            Flow.click(main, R.id.chatMatch);
            // The loading overlay shows the text-match title while pairing runs. Once paired,
            // ChatActivity opens with her as to_uid, her socket gets start_match_chat naming me as
            // another_id, and one online chat is counted.
            assertEquals(View.VISIBLE, main.findViewById(R.id.audioMatchLoading).getVisibility());
            assertEquals("文字连线", Flow.text(main, R.id.matchLoadingTitle));
            ChatActivity chat = Flow.next(main, ChatActivity.class);
            assertEquals(peer.uid, chat.getIntent().getStringExtra("to_uid"));
            Flow.until("the peer told", () -> peerDevice.received.stream().anyMatch(f -> "start_match_chat".equals(f.getString("push_type"))
                    && me.uid.equals(f.getString("another_id"))));
            assertEquals("1", limits(me).getString("online_chat_count"));
        } finally {
            // closeBlocking runs even when an assertion fails, so the socket doesn't outlive the
            // test.
            peerDevice.closeBlocking();
        }
    }

    /** Job 13: this user waits in the voice match; the later user opens the chat_audio room and this one joins it. */
    @Test
    public void randomVoiceMatch() throws Exception {
        Flow.Account me = signUp("阿明", "1");
        LiveFlow.login(me);
        MainActivity main = open(me);
        Flow.click(main, R.id.audioMatch);
        // Without the permission, the tap only asks for RECORD_AUDIO and the overlay stays hidden.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        assertEquals(View.GONE, main.findViewById(R.id.audioMatchLoading).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric doesn't answer permission requests, so the test grants the permission and
        // calls the result callback itself with the recorded request code.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Flow.until("the match overlay", () -> main.findViewById(R.id.audioMatchLoading).getVisibility() == View.VISIBLE);
        assertEquals("语音连线", Flow.text(main, R.id.matchLoadingTitle));
        // Entering the voice queue raises online_audio_count to 1 on the server.
        Flow.until("the voice count", () -> "1".equals(limits(me).getString("online_audio_count")));

        Flow.Account peer = signUp("小雨", "2");
        LiveFlow.Peer peerPhone = new LiveFlow.Peer(peer);
        call(peer, "cp-chat/write-match-audio?");
        // She joins the queue by API and by push. The server sending her phone
        // match_audio_create_room marks the pair, and she then creates a chat_audio room and
        // pushes its id to me.
        peerPhone.push("start_match_audio", "", "", "");
        Flow.until("paired", () -> peerPhone.frame("match_audio_create_room") != null);
        String roomId = Flow.call("cp-live/create-room?room_type=chat_audio", peer.skey).getJSONObject("data").getString("roomId");
        peerPhone.push("start_match_audio_join", me.uid, roomId, "chat_audio");
        // My app passes through GlobalDialogAudioMatchActivity into AudioJoinRoomActivity, hides
        // the overlay and appears among the members of her room in the server's room records.
        GlobalDialogAudioMatchActivity match = LiveFlow.next(main, GlobalDialogAudioMatchActivity.class);
        AudioJoinRoomActivity room = LiveFlow.next(match, AudioJoinRoomActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.audioMatchLoading).getVisibility());
        assertTrue(Rooms.of(LiveFlow.store()).byRoomId(roomId).members.containsKey(me.uid));
        // The room, her phone connection and her rooms are closed so nothing stays open after the
        // test.
        LiveFlow.closeRoom(room);
        peerPhone.close();
        LiveFlow.closeRooms(peer);
    }

    /** Job 13, the later of two: this user opens the chat_audio room and tells the waiting peer which. */
    @Test
    public void voiceMatchOpensTheRoom() throws Exception {
        Flow.Account peer = signUp("小雨", "2");
        LiveFlow.Peer peerPhone = new LiveFlow.Peer(peer);
        peerPhone.push("start_match_audio", "", "", "");
        Flow.Account me = signUp("阿明", "1");
        LiveFlow.login(me);
        MainActivity main = open(me);
        // The permission is granted before the tap, so no request is raised and the match starts
        // at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Flow.click(main, R.id.audioMatch);
        AudioCreateRoomActivity room = LiveFlow.next(LiveFlow.next(main, GlobalDialogAudioMatchActivity.class), AudioCreateRoomActivity.class);
        Flow.until("the peer told", () -> peerPhone.frame("start_match_audio_join") != null);
        // The join frame she receives carries, as content, the roomId my AudioCreateRoomActivity
        // was started with.
        assertEquals(room.getIntent().getStringExtra("roomId"), peerPhone.frame("start_match_audio_join").getString("content"));
        assertEquals(View.GONE, main.findViewById(R.id.audioMatchLoading).getVisibility());
        LiveFlow.closeRoom(room);
        peerPhone.close();
    }

    @Test
    public void superExposure() {
        Flow.Account me = signUp("阿明", "1");
        // superVip is set in the server's store so the exposure popup offers its uses; using one
        // changes the text to 正在曝光 and sets super_show_count to 1.
        Flow.server().store().user(me.uid).superVip = true;
        MainActivity main = open(me);
        Flow.click(main, R.id.highMatch);
        assertEquals("你本月还有3/3次曝光机会", ((TextView) popup(R.id.subtitle)).getText().toString());
        popup(R.id.useSuperShow).performClick();
        Flow.until("exposure on", () -> Flow.text(main, R.id.superShowText).equals("正在曝光"));
        assertEquals("1", limits(me).getString("super_show_count"));
    }

    @Test
    public void valuesQuiz() {
        Flow.Account me = signUp("阿明", "1");
        MainActivity main = open(me);
        Flow.click(main, R.id.datiMatch);
        OnlineAnswerActivity quiz = Flow.next(main, OnlineAnswerActivity.class);
        // The quiz page's URL carries app_token, a JSON object of my phone and login code.
        // getQueryParameter decodes it, and the URL itself is the failure message.
        String url = shadowOf((WebView) quiz.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(url, "{\"phone\":\"" + me.phone + "\",\"code\":\"" + me.code + "\"}", Uri.parse(url).getQueryParameter("app_token"));
    }

    @Test
    public void vipGatesOnTheMatchTab() {
        Flow.Account me = signUp("阿明", "1");
        signUp("小云", "2");
        // Three chat and three audio match entries by API spend this user's counts before the tab
        // opens. The card must be on screen before backUser is tapped.
        for (int i = 0; i < 3; i++) {
            call(me, "cp-chat/write-match-chat?");
            call(me, "cp-chat/write-match-audio?");
        }
        MainActivity main = open(me);
        Flow.until("the card", () -> !Flow.text(main, R.id.userName).isEmpty());
        Flow.click(main, R.id.backUser);
        // Each gate opens VipActivity with its own index and charge_index extras, consumed in turn
        // by assertVipPage.
        assertVipPage(main, "0", 7);
        Flow.click(main, R.id.highMatch);
        assertVipPage(main, "1", 4);
        Flow.click(main, R.id.chatMatch);
        assertVipPage(main, "0", 3);
        Flow.click(main, R.id.audioMatch);
        assertVipPage(main, "0", 4);

        // Calls get-match-user until the server refuses, checking after every accepted call that
        // match_count stays at or below 30. After that, unLove on the screen hits a gate too.
        while (Flow.call("cp-chat/get-match-user?", me.skey).getIntValue("code") == 0) {
            assertTrue(Integer.parseInt(limits(me).getString("match_count")) <= 30);
        }
        Flow.click(main, R.id.unLove);
        assertVipPage(main, "0", 2);
    }

    @Test
    public void serverRefusalsOnBottles() throws IOException {
        Flow.Account me = signUp("阿明", "1");
        Flow.Account owner = signUp("小海", "2");
        // Five bottles, then ten online chats by API each with a fresh user, spend this user's
        // allowances before the screen is used.
        for (int i = 0; i < 5; i++) {
            call(me, "cp-chat/write-throw-bottle?content=hi");
        }
        for (int i = 0; i < 10; i++) {
            call(me, "cp-chat/join-online-chat?scene_id=2&to_uid=" + signUp("路人", "2").uid);
        }
        MainActivity main = open(me);
        Flow.click(main, R.id.bottle_night_bottom1);
        ((TextView) popup(R.id.chuck_edit)).setText("第六个瓶子");
        popup(R.id.sendBtn).performClick();
        // The refusal text is read from one more API throw, so the dialog is compared with the
        // server's own message instead of a copy of it.
        joinVipCircle(main, Flow.call("cp-chat/write-throw-bottle?content=hi", me.skey).getString("msg"), 1);

        Flow.click(main, R.id.bottle_night_bottom1);
        ((TextView) popup(R.id.chuck_edit)).setText("带图的瓶子");
        addPhoto(main);
        popup(R.id.sendBtn).performClick();
        // A photo bottle from a non-member is refused with its own message and charge_index 3.
        joinVipCircle(main, "会员才可以发送图片瓶子~~", 3);

        throwBottle(owner, "等一个有缘人");
        assertEquals("等一个有缘人", pick(main).getText().toString());
        popup(R.id.chat).performClick();
        joinVipCircle(main, "今天的10次免费开启新会话已用完，加入会员圈子畅聊", 2);
        // Even though the chat was refused, the pick still recorded like_type 2 for the owner.
        assertEquals("2", Flow.call("cp-chat/get-match-action?uid=" + owner.uid, me.skey).getJSONObject("data").getString("like_type"));
    }

    @Test
    public void emptyBottleAndNetworkFailure() throws IOException {
        MainActivity main = open(signUp("阿明", "1"));
        Flow.click(main, R.id.bottle_night_bottom1);
        popup(R.id.sendBtn).performClick();
        assertEquals(main.getString(R.string.text_empty), Flow.lastToast());

        String api = ApiHttpClient.API_URL;
        // Binding port 0 takes a free port, and closing the socket at the end of the block leaves
        // that port with no listener, so requests to it fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiHttpClient.API_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
        }
        try {
            ((TextView) popup(R.id.chuck_edit)).setText("寄不出去的瓶子");
            popup(R.id.sendBtn).performClick();
            Flow.until("the network error", () -> main.getString(R.string.error_network).equals(Flow.lastToast()));
        } finally {
            // API_URL is a static field that later tests share, so it is restored even when the
            // wait fails.
            ApiHttpClient.API_URL = api;
        }
    }
}
