/*
 * Robolectric end-to-end tests that drive the live and play rooms through the app's screens while
 * the stub server's state in LiveFlow.store(), Rooms and the ConfigApi whitelist is set up and
 * checked directly. Each test signs up accounts, whitelists their actions, then navigates from
 * MainActivity and polls with Flow.until, because room entry, chat, gifts and billing all complete
 * asynchronously. LiveFlow.Device objects stand in for the other people in a room: each is built
 * from a room id, a user and an optional stream id, then checked with got and ended with leave.
 * Diamond balances are written on the store's user before an action and read back after it to
 * check gift prices and per-minute billing.
 */
package com.elvelia.live.liveRoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.live.Constants;
import com.elvelia.live.LiveFlow;
import com.elvelia.live.R;
import com.elvelia.live.api.ApiHttpClient;
import com.elvelia.bottle.biz.user.AccountChargeActivity;
import com.elvelia.live.bean.LiveMedia;
import com.elvelia.live.view.GiftDialog;
import com.elvelia.live.view.MediaDialog;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import im.zego.zegoexpress.ZegoExpressEngine;

import stubserver.ConfigApi;
import stubserver.Rooms;

@RunWith(AppTestRunner.class)
public class LiveRoomJobsTest {

    /** Job 65: the me tab's go-live entry, the preview, going live, room chat, background media, a gift shown, the end. */
    @Test
    public void anchorGoesLive() {
        // Every anchor account in this file is signed up with "2" and every viewer with "1".
        Flow.Account me = Flow.signUp("主播小美", "2");
        // Whitelist keys are the uid joined to an action name; anchors get create_live and viewers
        // create_room.
        ConfigApi.whitelist(LiveFlow.store()).add(me.uid + ":create_live");
        MainActivity main = LiveFlow.main(me);
        Flow.click(main, com.elvelia.bottle.R.id.nav_item_me);
        // The entry appears asynchronously, so the test clicks it only once it is visible.
        Flow.until("go-live entry", () -> main.findViewById(com.elvelia.bottle.R.id.anchorLive).getVisibility() == View.VISIBLE);
        Flow.click(main, com.elvelia.bottle.R.id.anchorLive);
        LiveAnchorRoomActivity room = LiveFlow.next(main, LiveAnchorRoomActivity.class);

        // Start is pressed only after the activity has created its engine; the end of the test
        // reads that same engine's alive field.
        Flow.until("engine", () -> room.engine != null);
        Flow.click(room, R.id.cl_start_live);
        // The start button going away is the sign that the room went live.
        Flow.until("live", () -> room.findViewById(R.id.cl_start_live).getVisibility() == View.GONE);
        assertEquals("开播成功", Flow.lastToast());
        // get(0) needs at least one room held by the anchor, which going live should have created.
        List<Rooms.Room> held = Rooms.of(LiveFlow.store()).held(LiveFlow.user(me));
        Rooms.Room live = held.get(0);
        assertEquals("live_video", live.type);

        // Unlike the camera devices in the viewer tests, this device gets no stream id.
        LiveFlow.Device viewer = new LiveFlow.Device(live.roomId, "viewer", null);
        LiveFlow.say(room, "欢迎大家");
        LiveFlow.shows(room, "主播: 欢迎大家");
        Flow.until("viewer got the chat", () -> viewer.got("主播: 欢迎大家"));
        // The gift message carries an animation URL under the server's OSS base, as a real gift
        // would.
        viewer.send(live.roomId, "gift", "阿强: 赠送了一个玫瑰", Flow.server().ossUrl() + "gift/1.mp4");
        LiveFlow.shows(room, "赠送了一个玫瑰");

        Flow.click(room, R.id.mediasetting);
        MediaDialog media = LiveFlow.sheet(room, MediaDialog.class, R.id.giftGrid);
        LiveFlow.tapRow(media, R.id.giftGrid, 0);
        // Tapping the first media row must set that item's play flag in the grid's adapter.
        assertTrue(((LiveMedia) ((AdapterView<?>) media.getDialog().findViewById(R.id.giftGrid)).getAdapter().getItem(0)).getPlayFlag());

        LiveFlow.closeRoom(room);
        Flow.until("room closed", () -> live.closed);
        // Closing must destroy the app's engine but not the viewer device's engine, so both are
        // checked.
        assertFalse("the app's engine destroyed", LiveFlow.<Boolean>field(room.engine, "alive"));
        assertTrue(LiveFlow.<Boolean>field(viewer.engine, "alive"));
        viewer.leave();
    }

    /** Job 66: the feed tile enters a live room; the stream plays, chat, a gift from the balance, add friend, the billing poll, the end. */
    @Test
    public void viewerWatchesLive() {
        Flow.Account anchor = Flow.signUp("主播阿紫", "2");
        ConfigApi.whitelist(LiveFlow.store()).add(anchor.uid + ":create_live");
        // The anchor's room is opened through LiveFlow, not the UI; the camera device joins it
        // with the room's anchor stream id, standing in for the anchor's phone.
        Rooms.Room live = LiveFlow.openRoom(anchor, "live_video");
        LiveFlow.Device camera = new LiveFlow.Device(live.roomId, anchor.uid, live.anchorStreamId);
        Flow.Account me = Flow.signUp("阿强", "1");
        ConfigApi.whitelist(LiveFlow.store()).add(me.uid + ":create_room");
        // Worked balance: 40 minus the 30 that gift row 1 costs leaves 10, and the billing poll
        // later takes that 10, reaching 0.
        LiveFlow.user(me).diamond = 40;

        MainActivity main = LiveFlow.main(me);
        LiveFlow.tile(main, "直播广场");
        // Confirms the dialog shown before entering a live room.
        LiveFlow.answer(true);
        LiveUserRoomActivity room = LiveFlow.next(main, LiveUserRoomActivity.class);
        assertEquals(anchor.uid, room.getIntent().getStringExtra("anchorId"));
        // The entry announcement is built from the viewer's nickname.
        Flow.until("viewer announced", () -> camera.got("阿强来了"));
        LiveFlow.say(room, "主播好");
        Flow.until("anchor got the chat", () -> camera.got("阿强: 主播好"));

        Flow.click(room, R.id.send_gift);
        GiftDialog gifts = LiveFlow.sheet(room, GiftDialog.class, R.id.giftGrid);
        // The balance in the sheet loads asynchronously, so the test waits for "40" before
        // choosing a gift.
        Flow.until("balance", () -> ((TextView) gifts.getDialog().findViewById(R.id.accountText)).getText().toString().equals("40"));
        LiveFlow.tapRow(gifts, R.id.giftGrid, 1);
        LiveFlow.clickIn(gifts, R.id.senBtn);
        Flow.until("gift sent", () -> "赠送成功:棒棒糖".equals(Flow.lastToast()));
        Flow.until("anchor saw the gift", () -> camera.got("阿强: 赠送了一个棒棒糖"));
        ViewGroup animation = room.findViewById(R.id.gift_video_view);
        Flow.until("the gift animation", () -> animation.getVisibility() == View.VISIBLE);
        String video = shadowOf((VideoView) animation.getChildAt(0)).getVideoPath();
        // Both checks together show the animation was played from a non-empty local copy under
        // gift_cache rather than from the URL.
        assertTrue(video, video.startsWith(new File(room.getExternalCacheDir(), "gift_cache").getPath()) && new File(video).length() > 0);
        assertEquals(10, LiveFlow.user(me).diamond);
        Flow.click(room, R.id.anchor_info);
        Flow.until("friend added", () -> "加好友成功，请在我的遇见列表查看".equals(Flow.lastToast()));

        // Moves time on so that the billing poll has to charge the first minute.
        LiveFlow.pass(5);
        Flow.until("first minute paid", () -> LiveFlow.user(me).diamond == 0);
        // The room is ended server-side with the anchor's skey, so the viewer learns of the end
        // only through the server and the camera leaving.
        Flow.call("cp-live/over-room-by-anchor?stream_id=" + live.anchorStreamId, anchor.skey);
        camera.leave();
        Flow.until("end panel", () -> room.findViewById(R.id.liveEnd).getVisibility() == View.VISIBLE);
        assertEquals("10", Flow.text(room, R.id.diamondEndText));
        Flow.click(room, R.id.endBtn);
        LiveFlow.end(room);
    }

    /** Job 67: the play room tile; the media player plays the room's resource, chat and a gift. */
    @Test
    public void playRoom() {
        Flow.Account me = Flow.signUp("小玩家", "1");
        ConfigApi.whitelist(LiveFlow.store()).add(me.uid + ":create_room");
        LiveFlow.user(me).diamond = 10;
        MainActivity main = LiveFlow.main(me);
        LiveFlow.tile(main, "一起玩");
        PlayRoomActivity room = LiveFlow.next(main, PlayRoomActivity.class);
        // In the play room, the anchorStreamId extra holds the media resource URL, not a stream
        // id.
        String resource = room.getIntent().getStringExtra("anchorStreamId");
        assertEquals(Flow.server().ossUrl() + "play/room-1.mp4", resource);
        LiveFlow.Device friend = new LiveFlow.Device(room.getIntent().getStringExtra("roomId"), "friend", null);
        // Constants.mediaPlayer is static, so the check reads whatever player the room last set
        // there.
        Flow.until("playing", () -> LiveFlow.playing(Constants.mediaPlayer).equals(resource));
        LiveFlow.say(room, "一起玩吧");
        Flow.until("friend got the chat", () -> friend.got("小玩家: 一起玩吧"));
        Flow.click(room, R.id.send_gift);
        GiftDialog gifts = LiveFlow.sheet(room, GiftDialog.class, R.id.giftGrid);
        LiveFlow.tapRow(gifts, R.id.giftGrid, 0);
        LiveFlow.clickIn(gifts, R.id.senBtn);
        Flow.until("friend saw the gift", () -> friend.got("小玩家: 赠送了一个玫瑰"));
        // No time is passed in this test, so the balance going from 10 to 0 comes from the one
        // rose.
        assertEquals(0, LiveFlow.user(me).diamond);
        LiveFlow.closeRoom(room);
        friend.leave();
    }

    /** Leaving the play room before its config arrives leaves no engine behind. */
    @Test
    public void playRoomLeftBeforeItsConfig() {
        Flow.Account me = Flow.signUp("小玩家", "1");
        ConfigApi.whitelist(LiveFlow.store()).add(me.uid + ":create_room");
        MainActivity main = LiveFlow.main(me);
        LiveFlow.tile(main, "一起玩");
        // The tile's intent is taken off the queue so that the test can start the activity itself,
        // inside the store's lock.
        Flow.until("the play room", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent play = shadowOf(main).getNextStartedActivity();
        // The engine held before the room starts is kept so that identity can be compared once the
        // late config has been handled.
        ZegoExpressEngine before = ZegoExpressEngine.getEngine();
        long appId = Constants.LIVE_APPID;
        // LIVE_APPID is static, so finally restores it; otherwise a failing assertion would leave
        // 0 for later tests.
        Constants.LIVE_APPID = 0;
        try {
            // The server answers the config request only once the room has been left.
            synchronized (LiveFlow.store()) {
                LiveFlow.closeRoom(LiveFlow.start(play));
            }
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
            // No active HTTP task means the delayed config request has been answered; pass(1) then
            // lets any callback it posted run before the engine is compared.
            Flow.until("the config answered", () -> pool.getActiveCount() == 0);
            LiveFlow.pass(1);
            assertSame(before, ZegoExpressEngine.getEngine());
        } finally {
            Constants.LIVE_APPID = appId;
        }
    }

    /** Gates of job 66: entry without funds leads to recharge; a gift the balance cannot pay is refused; the poll stops an unpaid minute. */
    @Test
    public void liveGates() {
        Flow.Account anchor = Flow.signUp("主播小雨", "2");
        ConfigApi.whitelist(LiveFlow.store()).add(anchor.uid + ":create_live");
        Rooms.Room live = LiveFlow.openRoom(anchor, "live_video");
        LiveFlow.Device camera = new LiveFlow.Device(live.roomId, anchor.uid, live.anchorStreamId);
        Flow.Account me = Flow.signUp("阿亮", "1");
        ConfigApi.whitelist(LiveFlow.store()).add(me.uid + ":create_room");
        MainActivity main = LiveFlow.main(me);
        LiveFlow.tile(main, "直播广场");
        LiveFlow.answer(true);
        // No diamonds are set for this account, so entering is refused and confirming the refusal
        // opens the charge screen.
        Flow.until("refusal", () -> LiveFlow.dialogText().startsWith("钻石不足"));
        LiveFlow.answer(true);
        Flow.next(main, AccountChargeActivity.class);

        // 30 is enough to enter; gift row 2 is refused and row 1, costing 30 as in
        // viewerWatchesLive, leaves 0.
        LiveFlow.user(me).diamond = 30;
        LiveFlow.tile(main, "直播广场");
        LiveFlow.answer(true);
        LiveUserRoomActivity room = LiveFlow.next(main, LiveUserRoomActivity.class);
        Flow.click(room, R.id.send_gift);
        GiftDialog gifts = LiveFlow.sheet(room, GiftDialog.class, R.id.giftGrid);
        LiveFlow.tapRow(gifts, R.id.giftGrid, 2);
        LiveFlow.clickIn(gifts, R.id.senBtn);
        Flow.until("gift refused", () -> Flow.lastToast().startsWith("钻石不足，赠送跑车"));
        LiveFlow.tapRow(gifts, R.id.giftGrid, 1);
        LiveFlow.clickIn(gifts, R.id.senBtn);
        Flow.until("gift sent", () -> LiveFlow.user(me).diamond == 0);

        LiveFlow.pass(5);
        // With a balance of 0, the next minute cannot be paid, so the poll itself must show the
        // end panel.
        Flow.until("stopped by the poll", () -> room.findViewById(R.id.liveEnd).getVisibility() == View.VISIBLE);
        assertEquals("0", Flow.text(room, R.id.diamondEndText));
        camera.leave();
        // Closes the anchor's rooms on the server, since the anchor was never in the app.
        LiveFlow.closeRooms(anchor);
    }
}
