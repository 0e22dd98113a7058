/*
 * Drives the call flows end to end through the real activities against the server that
 * Flow.server() exposes. It covers outgoing video calls to real and virtual anchors, incoming
 * calls and invites, voice matching from both sides, and the balance and network gates. Tests sign
 * up accounts and use LiveFlow.Peer as the other phone: it pushes frames and reads the frames it
 * has received. Flow.until polls until an asynchronous effect appears. Most tests end by closing
 * the rooms, screens and peer connections they opened.
 */
package com.elvelia.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.biz.mishu.MiShu1v1Activity;
import com.elvelia.bottle.biz.user.AccountChargeActivity;
import com.elvelia.live.LiveFlow;
import com.elvelia.live.chatRoom2.AudioCreateRoomActivity;
import com.elvelia.live.chatRoom2.AudioJoinRoomActivity;
import com.elvelia.live.chatRoom2.VideoCreateRoomActivity;
import com.elvelia.live.chatRoom2.VideoJoinRoomActivity;
import com.elvelia.live.chatRoom2.VideoJoinRoomViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import stubserver.ConfigApi;
import stubserver.NoticeApi;
import stubserver.Rooms;

/**
 * AppTestRunner points both API clients at the test server before each test and cancels their open
 * requests afterwards, so one test's requests never answer in the next.
 */
@RunWith(AppTestRunner.class)
public class CallJobsTest {

    /** The call screen as the anchor list starts it for a row (MiShu1v1Activity, AnchorFragment). */
    private static Intent call(MainActivity main, String userType, String anchorUid) {
        // Only the user type and the uid of the called anchor vary. The other extras are fixed,
        // and the avatar, bg, content and fromUid fields are left empty.
        return new Intent(main, GlobalDialogVideoActivity.class).putExtra("isAnchor", "0").putExtra("user_type", userType)
                .putExtra("toUid", anchorUid).putExtra("avatar", "").putExtra("bg", "").putExtra("content", "")
                .putExtra("type", "chat_video").putExtra("fromUid", "");
    }

    /**
     * Job 74 with a real anchor (user_type "1", a row the anchor list shows for such anchors; started from that
     * row's intent): the invite goes out by push and the anchor's answer brings the caller into the room.
     */
    @Test
    public void callAnchor() throws Exception {
        // Anchors sign up with type "2" and callers with "1" throughout these tests. The anchor's
        // Peer connects before the call starts, so it can receive the invite.
        Flow.Account anchor = Flow.signUp("主播阿美", "2");
        LiveFlow.Peer anchorPhone = new LiveFlow.Peer(anchor);
        Flow.Account me = Flow.signUp("阿明", "1");
        // 100 diamonds covers the 50-per-minute price that the price line shows, so the balance
        // gate checked in callGates does not stop this call.
        LiveFlow.user(me).diamond = 100;
        MainActivity main = LiveFlow.main(me);
        GlobalDialogVideoActivity dialog = LiveFlow.start(call(main, "1", anchor.uid));
        Flow.until("price shown", () -> Flow.text(dialog, R.id.configText).equals("主播阿美 视频通话每分钟50钻石"));
        Flow.until("invite", () -> anchorPhone.frame("start_notice_action_v2") != null);
        JSONObject invite = anchorPhone.frame("start_notice_action_v2");
        assertEquals("阿明邀请你进行视频通话", invite.getString("content"));
        assertEquals(me.uid, invite.getString("from_uid"));

        // The test creates the room itself with the anchor's session key and then pushes the room
        // id to the caller.
        JSONObject room = Flow.call("cp-live/create-room?room_type=chat_video", anchor.skey).getJSONObject("data");
        // The push arguments are the target uid, the content (here the room id) and the call type.
        // The caller's reaction to this frame is what opens VideoJoinRoomActivity.
        anchorPhone.push("audio_video_join_v2", me.uid, room.getString("roomId"), "chat_video");
        VideoJoinRoomActivity inCall = LiveFlow.next(dialog, VideoJoinRoomActivity.class);
        assertEquals(room.getString("roomId"), inCall.getIntent().getStringExtra("roomId"));
        assertEquals(anchor.uid, inCall.getIntent().getStringExtra("anchorId"));
        // Closing the call screen, the anchor's connection and the anchor's rooms keeps them from
        // reaching the next test.
        LiveFlow.closeRoom(inCall);
        anchorPhone.close();
        LiveFlow.closeRooms(anchor);
    }

    /** Job 74 with a virtual anchor: the secretary's call notice, the anchor list, and after 3 s the recorded video plays. */
    @Test
    public void callVirtualAnchor() {
        Flow.Account me = Flow.signUp("阿飞", "1");
        // Seeds a secretary message of kind "call" for this user. Its text is what pops up from
        // the message tab, and answering it leads to the anchor list.
        NoticeApi.addSecretaryMessage(LiveFlow.store(), me.uid, "视频陪聊", "主播在线，点击查看推荐主播", "", "", "call", "");
        LiveFlow.user(me).diamond = 50;
        MainActivity main = LiveFlow.main(me);
        Flow.click(main, R.id.nav_item_message);
        Flow.until("secretary", () -> LiveFlow.dialogText().equals("主播在线，点击查看推荐主播"));
        LiveFlow.answer(true);
        MiShu1v1Activity list = LiveFlow.next(main, MiShu1v1Activity.class);
        ListView rows = list.findViewById(R.id.list_view);
        Flow.until("anchors", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // Clicks the first row with the adapter's own view, as a tap would, so the list's click
        // listener starts the call screen.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        GlobalDialogVideoActivity dialog = LiveFlow.next(list, GlobalDialogVideoActivity.class);
        VideoJoinRoomViewActivity video = LiveFlow.next(dialog, VideoJoinRoomViewActivity.class);
        String src = video.getIntent().getStringExtra("realAnchorViewSrc");
        // The recorded clip must come from the anchor-video folder under the server's file URL.
        // The message argument prints the actual src if the check fails.
        assertTrue(src, src.startsWith(Flow.server().ossUrl() + "anchor-video/"));
        Flow.until("recorded video", () -> LiveFlow.playing(LiveFlow.field(video, "mediaPlayer")).equals(src));
        LiveFlow.pass(5);
        // After pass(5), the balance of 50 must fall to exactly 0, so the first minute is charged
        // once and in full.
        Flow.until("first minute paid", () -> LiveFlow.user(me).diamond == 0);
        LiveFlow.closeRoom(video);
    }

    /** Job 75: an incoming call opens the answer screen over the main screen; accepting creates the room and tells the caller. */
    @Test
    public void answerCall() throws Exception {
        Flow.Account caller = Flow.signUp("阿俊", "1");
        LiveFlow.Peer callerPhone = new LiveFlow.Peer(caller);
        Flow.Account me = Flow.signUp("主播安安", "2");
        MainActivity main = LiveFlow.main(me);
        // Waits until the push connection lists this user as online, so the invite pushed next has
        // a connected receiver.
        Flow.until("online", () -> Flow.server().push().isOnline(me.uid));
        callerPhone.push("start_notice_action_v2", me.uid, "阿俊邀请你进行视频通话", "chat_video");
        GlobalDialogVideoActivity dialog = LiveFlow.next(main, GlobalDialogVideoActivity.class);
        // The answer prompt is a plain AlertDialog, so the test takes the latest dialog
        // Robolectric recorded and presses its positive button.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VideoCreateRoomActivity room = LiveFlow.next(dialog, VideoCreateRoomActivity.class);
        Flow.until("caller told", () -> callerPhone.frame("audio_video_join_v2") != null);
        // The frame the caller receives carries the new room id as its content, the same id the
        // room screen was started with.
        assertEquals(room.getIntent().getStringExtra("roomId"), callerPhone.frame("audio_video_join_v2").getString("content"));

        // A second invite, while the first room is still open, tests the reject path: the negative
        // button must finish the new answer screen.
        callerPhone.push("start_notice_action_v2", me.uid, "阿俊邀请你进行视频通话", "chat_video");
        GlobalDialogVideoActivity again = LiveFlow.next(main, GlobalDialogVideoActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Flow.until("rejected", again::isFinishing);
        LiveFlow.end(again);
        LiveFlow.closeRoom(room);
        callerPhone.close();
    }

    /** Job 75: an invite push opens the invite dialog; accepting checks the balance and answers the inviter. */
    @Test
    public void acceptInvite() throws Exception {
        Flow.Account inviter = Flow.signUp("主播可可", "2");
        LiveFlow.Peer inviterPhone = new LiveFlow.Peer(inviter);
        Flow.Account me = Flow.signUp("阿城", "1");
        // A balance of 20 passes the balance check for this voice invite. callGates covers the
        // refusal when the account has no funds.
        LiveFlow.user(me).diamond = 20;
        MainActivity main = LiveFlow.main(me);
        Flow.until("online", () -> Flow.server().push().isOnline(me.uid));
        inviterPhone.push("start_notice_action", me.uid, "主播可可邀请你语音连线", "chat_audio");
        GlobalDialogActivity invite = LiveFlow.next(main, GlobalDialogActivity.class);
        assertEquals("主播可可邀请你语音连线", LiveFlow.dialogText());
        LiveFlow.answer(true);
        // Acceptance is checked from the inviter's side: its phone must receive
        // audio_video_create, with the type of the chat_audio invite.
        Flow.until("inviter answered", () -> inviterPhone.frame("audio_video_create") != null);
        assertEquals("chat_audio", inviterPhone.frame("audio_video_create").getString("type"));
        LiveFlow.end(invite);
        inviterPhone.close();
    }

    /** Job 76, the joining side: the wait, the pairing, the peer's room, joined free. */
    @Test
    public void voiceMatchJoin() throws Exception {
        Flow.Account me = Flow.signUp("阿宇", "1");
        // Both matching tests give the same create_room whitelist entry, whichever side ends up
        // opening the room.
        ConfigApi.whitelist(LiveFlow.store()).add(me.uid + ":create_room");
        MainActivity main = LiveFlow.main(me);
        LiveFlow.tile(main, "语音匹配");
        GlobalDialogAudioMatchActivity match = LiveFlow.next(main, GlobalDialogAudioMatchActivity.class);
        // queued reads the server's audio queue, so the peer's match request goes out only after
        // this user is waiting, and this user is then the one paired.
        Flow.until("waiting", () -> queued(me));
        Flow.Account peer = Flow.signUp("小夏", "2");
        LiveFlow.Peer peerPhone = new LiveFlow.Peer(peer);
        peerPhone.push("start_match_audio_action", "", "语音通话匹配", "chat_audio");
        // The peer is paired second and is told to create the room. The frame carries this user's
        // uid as from_uid.
        Flow.until("paired", () -> peerPhone.frame("match_audio_create_room") != null);
        assertEquals(me.uid, peerPhone.frame("match_audio_create_room").getString("from_uid"));
        JSONObject room = Flow.call("cp-live/create-room?room_type=chat_audio", peer.skey).getJSONObject("data");
        peerPhone.push("start_match_audio_join", me.uid, room.getString("roomId"), "chat_audio");
        AudioJoinRoomActivity call = LiveFlow.next(match, AudioJoinRoomActivity.class);
        // freeFlag "1" on the intent and the free mark on the server-side member both show that
        // the matched call is free. After pass(5), the balance is still 0.
        assertEquals("1", call.getIntent().getStringExtra("freeFlag"));
        Rooms.Room r = Rooms.of(LiveFlow.store()).byRoomId(room.getString("roomId"));
        assertTrue(r.members.get(me.uid).free);
        LiveFlow.pass(5);
        assertEquals(0, LiveFlow.user(me).diamond);
        LiveFlow.closeRoom(call);
        peerPhone.close();
        LiveFlow.closeRooms(peer);
    }

    /** Job 76, the opening side: paired after the peer, this user opens the free room and tells the peer. */
    @Test
    public void voiceMatchCreate() throws Exception {
        // Here the order is reversed. The peer queues first, so this user arrives second and is
        // the one who opens the room.
        Flow.Account peer = Flow.signUp("小秋", "2");
        LiveFlow.Peer peerPhone = new LiveFlow.Peer(peer);
        peerPhone.push("start_match_audio_action", "", "语音通话匹配", "chat_audio");
        Flow.until("peer waiting", () -> queued(peer));
        Flow.Account me = Flow.signUp("阿峰", "1");
        ConfigApi.whitelist(LiveFlow.store()).add(me.uid + ":create_room");
        MainActivity main = LiveFlow.main(me);
        LiveFlow.tile(main, "语音匹配");
        GlobalDialogAudioMatchActivity match = LiveFlow.next(main, GlobalDialogAudioMatchActivity.class);
        // No push is needed: a peer is already waiting, so the match screen goes straight to the
        // room-creating screen.
        AudioCreateRoomActivity room = LiveFlow.next(match, AudioCreateRoomActivity.class);
        Flow.until("peer told", () -> peerPhone.frame("start_match_audio_join") != null);
        String roomId = peerPhone.frame("start_match_audio_join").getString("content");
        assertEquals(room.getIntent().getStringExtra("roomId"), roomId);
        // The peer joins through the API directly with freeFlag=1. Code 0 shows that the server
        // accepted this room id.
        JSONObject join = Flow.call("cp-live/chat-join-room?room_type=chat_audio&freeFlag=1&room_id=" + roomId, peer.skey);
        assertEquals(0, join.getIntValue("code"));
        LiveFlow.closeRoom(room);
        peerPhone.close();
    }

    /** Gates of jobs 74-76: a call without funds leads to recharge, so does an invite; a failed request shows the network error. */
    @Test
    public void callGates() throws Exception {
        Flow.Account anchor = Flow.signUp("主播贝贝", "2");
        Flow.Account me = Flow.signUp("阿凯", "1");
        MainActivity main = LiveFlow.main(me);
        GlobalDialogVideoActivity dialog = LiveFlow.start(call(main, "1", anchor.uid));
        // This account is given no diamonds, so the call screen asks the user to recharge, and
        // confirming opens AccountChargeActivity.
        Flow.until("refusal", () -> LiveFlow.dialogText().equals("钻石不足，视频通话每分钟需要50钻石，请先充值"));
        LiveFlow.answer(true);
        Flow.next(dialog, AccountChargeActivity.class);

        // The same account then tests the invite path: accepting a video invite without funds also
        // ends on the charge screen.
        LiveFlow.Peer inviterPhone = new LiveFlow.Peer(anchor);
        Flow.until("online", () -> Flow.server().push().isOnline(me.uid));
        inviterPhone.push("start_notice_action", me.uid, "主播贝贝邀请你视频连线", "chat_video");
        GlobalDialogActivity invite = LiveFlow.next(main, GlobalDialogActivity.class);
        LiveFlow.answer(true);
        Flow.until("refusal", () -> LiveFlow.dialogText().startsWith("钻石不足"));
        LiveFlow.answer(true);
        Flow.next(invite, AccountChargeActivity.class);
        inviterPhone.close();

        // Nothing normally listens on port 1 of localhost, so the next call's request fails and
        // the app shows its network error toast. The finally block restores the URL so the rest of
        // this test is not affected.
        String api = ApiHttpClient.API_URL;
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        try {
            LiveFlow.start(call(main, "1", anchor.uid));
            Flow.until("network error", () -> main.getString(R.string.error_network).equals(Flow.lastToast()));
        } finally {
            ApiHttpClient.API_URL = api;
        }
    }

    /**
     * Reads the private audioQueue set by reflection while holding the lock of the server's store,
     * so no other code that locks the store can change the set during the read.
     */
    @SuppressWarnings("unchecked")
    private static boolean queued(Flow.Account a) {
        synchronized (Flow.server().store()) {
            return ((Set<String>) LiveFlow.field(Flow.server().push(), "audioQueue")).contains(a.uid);
        }
    }
}
