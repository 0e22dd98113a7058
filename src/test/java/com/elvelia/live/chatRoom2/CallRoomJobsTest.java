/*
 * Runs the caller's side of two one-to-one screens against the stub server. The video call first
 * goes through the push socket: a LiveFlow.Peer sends the invite, and the anchor's create-room
 * call succeeds only once the invite is delivered. The join answer is then copied into the intent
 * that starts VideoJoinRoomActivity, while a LiveFlow.Device plays the anchor. The coupon test
 * starts RawVideoJoinRoomViewActivity with an empty intent. It checks the refusals, then the
 * unlock paid with one coupon, then playback order through the shared Constants.mediaPlayer.
 */
package com.elvelia.live.chatRoom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.live.Constants;
import com.elvelia.live.LiveFlow;
import com.elvelia.live.R;
import com.elvelia.live.view.GiftDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.LiveApi;

@RunWith(AppTestRunner.class)
public class CallRoomJobsTest {

    /**
     * Job 71: the caller's in-call screen, from the intent the call screen sends once the anchor opened the room:
     * talk, chat, add friend only after a gift, the per-minute poll, the end summary with time and diamonds.
     */
    @Test
    public void videoCall() throws Exception {
        Flow.Account anchor = Flow.signUp("主播可心", "2");
        Flow.Account me = Flow.signUp("阿明", "1");
        LiveFlow.user(me).diamond = 60;
        LiveFlow.Peer myPhone = new LiveFlow.Peer(me);
        // The invite is pushed to the anchor's uid over this account's own socket connection.
        myPhone.push("start_notice_action_v2", anchor.uid, "阿明邀请你进行视频通话", "chat_video");
        JSONObject[] created = new JSONObject[1];
        // The create-room call is repeated until it returns code 0; the assignment inside the
        // lambda keeps the last answer, so the room id is read from the successful one.
        Flow.until("invite delivered", () -> (created[0] = Flow.call("cp-live/create-room?room_type=chat_video", anchor.skey)).getIntValue("code") == 0);
        myPhone.close();
        String roomId = created[0].getJSONObject("data").getString("roomId");
        // The caller joins through the API first; the data it gets back becomes the screen's
        // extras below.
        JSONObject room = Flow.call("cp-live/chat-join-room?room_type=chat_video&room_id=" + roomId, me.skey).getJSONObject("data");
        LiveFlow.Device camera = new LiveFlow.Device(roomId, anchor.uid, room.getString("anchorStreamId"));

        LiveFlow.login(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoJoinRoomActivity.class);
        for (String key : room.keySet()) {
            // Every field of the join data goes in as a string extra; "id" is renamed to
            // "roomTimeId" and all other keys keep their names.
            intent.putExtra(key.equals("id") ? "roomTimeId" : key, room.getString(key));
        }
        VideoJoinRoomActivity call = LiveFlow.start(intent.putExtra("showAddFriend", "1"));
        Flow.until("caller announced", () -> camera.got("阿明"));
        LiveFlow.say(call, "你好呀");
        Flow.until("anchor got the chat", () -> camera.got("阿明: 你好呀"));
        assertEquals(View.VISIBLE, call.findViewById(R.id.anchor_info).getVisibility());
        Flow.click(call, R.id.anchor_info);
        assertEquals("送出任意礼物可加好友", Flow.lastToast());
        Flow.click(call, R.id.send_gift);
        GiftDialog gifts = LiveFlow.sheet(call, GiftDialog.class, R.id.giftGrid);
        LiveFlow.tapRow(gifts, R.id.giftGrid, 0);
        LiveFlow.clickIn(gifts, R.id.senBtn);
        Flow.until("gift sent", () -> "赠送成功:玫瑰".equals(Flow.lastToast()));
        Flow.click(call, R.id.anchor_info);
        Flow.until("friend added", () -> "加好友成功，请在我的好友列表查看".equals(Flow.lastToast()));

        LiveFlow.pass(5);
        Flow.until("first minute paid", () -> LiveFlow.user(me).diamond == 0);
        camera.leave();
        Flow.until("end summary", () -> call.findViewById(R.id.liveEnd).getVisibility() == View.VISIBLE);
        String end = Flow.text(call, R.id.timeEndText);
        // The escape is the same diamond emoji the announcements use as a literal; the summary
        // must begin with the elapsed time and end with 50 diamonds.
        assertTrue(end, end.startsWith("时间:00:00") && end.endsWith(" 50\uD83D\uDC8E"));
        // endBtn must leave the screen finishing, which LiveFlow.end asserts before it destroys
        // the screen.
        Flow.click(call, R.id.endBtn);
        LiveFlow.end(call);
    }

    /** Job 72: coupon videos, started by the intent the secretary's video notice sends; a coupon unlocks a group, played in turn. */
    @Test
    public void couponVideos() {
        Flow.Account me = Flow.signUp("阿星", "1");
        LiveFlow.login(me);
        RawVideoJoinRoomViewActivity room = LiveFlow.start(new Intent(RuntimeEnvironment.getApplication(), RawVideoJoinRoomViewActivity.class));
        Flow.until("offer", () -> LiveFlow.dialogText().equals("视频连线"));
        // Taking the offer with the left-hand button and no coupon is refused; switching with
        // btn_change and the right-hand button is refused for lack of coins.
        LiveFlow.answer(false);
        Flow.until("no coupon", () -> "视频券不足".equals(Flow.lastToast()));
        Flow.click(room, R.id.btn_change);
        LiveFlow.answer(true);
        Flow.until("no coins", () -> "视频币不足，需要50金币".equals(Flow.lastToast()));

        LiveApi.coupons(LiveFlow.store()).put(me.uid, 1);
        Flow.click(room, R.id.btn_change);
        LiveFlow.answer(false);
        Flow.until("unlocked", () -> "获取视频个数：3".equals(Flow.lastToast()));
        String first = room.videos.get(0).getSrc();
        // playing reads the player's private state and resource, so this waits until the first
        // video of the group actually plays.
        Flow.until("first video", () -> LiveFlow.playing(Constants.mediaPlayer).equals(first));
        // Next moves to the second video; previous returns to the first.
        Flow.click(room, R.id.btn_next);
        Flow.until("next video", () -> LiveFlow.playing(Constants.mediaPlayer).equals(room.videos.get(1).getSrc()));
        Flow.click(room, R.id.btn_pre);
        Flow.until("previous video", () -> LiveFlow.playing(Constants.mediaPlayer).equals(first));
        assertTrue(first.startsWith(Flow.server().ossUrl() + "video/"));
        assertEquals(0, (int) LiveApi.coupons(LiveFlow.store()).get(me.uid));
        LiveFlow.closeRoom(room);
    }
}
