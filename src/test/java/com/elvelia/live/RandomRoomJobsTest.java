/*
 * Drives the live-room screens end to end against the stub server. Each test signs up accounts,
 * opens rooms through the API or from a screen, and plays the other side with LiveFlow.Device
 * engines that publish streams and record broadcast messages. Progress is awaited with Flow.until
 * on toasts, view visibility and fields of the stub store's users and rooms. Balances are set
 * directly on the store's users, and virtual time is advanced to run the billing poll. Static
 * settings changed by a test, ApiHttpClient.API_URL and Constants.LIVE_APPID, are put back in
 * finally blocks, because later tests share them.
 */
package com.elvelia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.biz.dynamic.RecommendFragmentV2;
import com.elvelia.bottle.biz.user.AccountChargeActivity;
import com.elvelia.live.api.ApiHttpClient;
import com.elvelia.live.view.GiftDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.AnchorApi;
import stubserver.ConfigApi;
import stubserver.Rooms;

@RunWith(AppTestRunner.class)
public class RandomRoomJobsTest {

    /**
     * The second argument "2" alone does not let an account open a room: hostAudioRoomGates
     * expects a refusal until AnchorApi.verify is called.
     */
    private static Flow.Account anchor(String name) {
        Flow.Account anchor = Flow.signUp(name, "2");
        AnchorApi.verify(LiveFlow.store(), anchor.uid);
        return anchor;
    }

    /** Job 68: the video tile joins a random room; own camera and the host's stream, chat, a gift, add friend, the poll, the end. */
    @Test
    public void audienceVideoRoom() {
        Flow.Account host = anchor("主播琪琪");
        Rooms.Room r = LiveFlow.openRoom(host, "video");
        // The device logs in as the host and publishes the room's anchor stream; its received list
        // is how the test sees what the viewer's screen broadcasts.
        LiveFlow.Device camera = new LiveFlow.Device(r.roomId, host.uid, r.anchorStreamId);
        Flow.Account me = Flow.signUp("阿伟", "1");
        ConfigApi.whitelist(LiveFlow.store()).add(me.uid + ":create_room");
        // The viewer starts with 70 diamonds. The test then expects the balance to reach 0 after
        // the first poll, the end panel to show "60", and the host to hold 70.
        LiveFlow.user(me).diamond = 70;

        MainActivity main = LiveFlow.main(me);
        LiveFlow.tile(main, "视频速配");
        // Confirms, with the right-hand button, the question dialog that the tile opens before the
        // room screen starts.
        LiveFlow.answer(true);
        LiveChatAudienceRoomActivity room = LiveFlow.next(main, LiveChatAudienceRoomActivity.class);
        // The room announces the viewer as name, colon, then the diamond balance.
        Flow.until("viewer announced", () -> camera.got("阿伟: 70 💎"));
        LiveFlow.say(room, "你好");
        Flow.until("host got the chat", () -> camera.got("阿伟: 你好"));
        camera.send(r.roomId, "room_message", "Ta: 你好呀", "");
        LiveFlow.shows(room, "Ta: 你好呀");
        Flow.click(room, R.id.anchor_info);
        assertEquals("送出任意礼物可加好友", Flow.lastToast());

        Flow.click(room, R.id.send_gift);
        GiftDialog gifts = LiveFlow.sheet(room, GiftDialog.class, R.id.giftGrid);
        // Selects the first gift in the grid, then presses the sheet's send button; the expected
        // toast names that gift.
        LiveFlow.tapRow(gifts, R.id.giftGrid, 0);
        LiveFlow.clickIn(gifts, R.id.senBtn);
        Flow.until("gift sent", () -> "赠送成功:玫瑰".equals(Flow.lastToast()));
        Flow.click(room, R.id.anchor_info);
        Flow.until("friend added", () -> "加好友成功，请在我的好友列表查看".equals(Flow.lastToast()));

        // Five seconds of virtual time on the main looper lets the billing poll run once before
        // the balance is checked.
        LiveFlow.pass(5);
        Flow.until("first minute paid", () -> LiveFlow.user(me).diamond == 0);
        // The host's device logging out is what brings up the viewer's end panel.
        camera.leave();
        Flow.until("end panel", () -> room.findViewById(R.id.liveEnd).getVisibility() == View.VISIBLE);
        assertEquals("60", Flow.text(room, R.id.diamondEndText));
        assertEquals(70, LiveFlow.user(host).diamond);
        LiveFlow.closeRoom(room);
        // Ends any room the host still holds, so the next test cannot match into it.
        LiveFlow.closeRooms(host);
    }

    /** Job 69: the audio room, entered by the recommend page's joinRoomAudio (nothing calls it); its gate leads to recharge. */
    @Test
    public void audienceAudioRoom() {
        Flow.Account host = anchor("主播甜甜");
        LiveFlow.user(host).info.put("avatar", Flow.server().ossUrl() + "gift/1.png");
        Rooms.Room r = LiveFlow.openRoom(host, "audio");
        LiveFlow.Device mic = new LiveFlow.Device(r.roomId, host.uid, r.anchorStreamId);
        Flow.Account me = Flow.signUp("阿杰", "1");
        MainActivity main = LiveFlow.main(me);
        Flow.click(main, com.elvelia.bottle.R.id.nav_item_dynamic);
        // The recommend fragment can sit inside another fragment, so find searches child managers
        // too.
        Flow.until("recommend page", () -> find(main.getSupportFragmentManager(), RecommendFragmentV2.class) != null);
        RecommendFragmentV2 page = find(main.getSupportFragmentManager(), RecommendFragmentV2.class);
        page.joinRoomAudio();
        // With the balance a new account starts with, joining is refused by a dialog whose
        // right-hand button leads to AccountChargeActivity.
        Flow.until("refusal", () -> LiveFlow.dialogText().startsWith("钻石不足"));
        LiveFlow.answer(true);
        Flow.next(main, AccountChargeActivity.class);

        // With 30 diamonds set on the store, the second call to joinRoomAudio enters the room.
        LiveFlow.user(me).diamond = 30;
        page.joinRoomAudio();
        LiveAudioAudienceRoomActivity room = LiveFlow.next(main, LiveAudioAudienceRoomActivity.class);
        Flow.until("viewer announced", () -> mic.got("阿杰: 30 💎"));
        // On the audio room screen the chat input is opened by the create_flip_camera button, not
        // by editInputView.
        LiveFlow.say(room, R.id.create_flip_camera, "听得见吗");
        Flow.until("host got the chat", () -> mic.got("阿杰: 听得见吗"));
        new LiveFlow.Device(r.roomId, Flow.signUp("阿九", "1").uid, "another-listener").engine.logoutRoom();
        LiveFlow.pass(5);
        Flow.until("first minute paid", () -> LiveFlow.user(me).diamond == 0);
        assertTrue("another listener leaving ends no session", r.members.containsKey(me.uid));
        LiveFlow.closeRoom(room);
        // Closing the room is what settles the host's payment of 30.
        Flow.until("host paid", () -> LiveFlow.user(host).diamond == 30);
        mic.leave();
        LiveFlow.closeRooms(host);
    }

    /** Job 70 (video host, started by its intent: nothing opens it): waiting, a guest with chat, the guest's end summary, ready again, the end. */
    @Test
    public void hostVideoRoom() {
        Flow.Account me = anchor("主播小北");
        LiveFlow.login(me);
        LiveChatRoomActivity room = LiveFlow.start(new Intent(RuntimeEnvironment.getApplication(), LiveChatRoomActivity.class));
        Flow.click(room, R.id.cl_start_live);
        // The start button hides once the room is created and the host is waiting for a guest.
        Flow.until("waiting", () -> room.findViewById(R.id.cl_start_live).getVisibility() == View.GONE);
        // The room created by that tap is the first room the store lists as held by this host.
        Rooms.Room r = Rooms.of(LiveFlow.store()).held(LiveFlow.user(me)).get(0);

        Flow.Account guest = Flow.signUp("阿德", "1");
        LiveFlow.user(guest).diamond = 60;
        // The guest matches through the API as its device would; the server must place it in this
        // host's room.
        JSONObject join = Flow.call("cp-live/join-room?room_type=video", guest.skey).getJSONObject("data");
        assertEquals(r.roomId, join.getString("roomId"));
        LiveFlow.Device camera = new LiveFlow.Device(r.roomId, guest.uid, join.getString("streamId"));
        camera.send(r.roomId, "add_user", "阿德: 60 💎", "");
        Flow.until("guest shown", () -> Flow.text(room, R.id.userNameDiamond).equals("阿德: 60 💎"));
        LiveFlow.say(room, "欢迎");
        Flow.until("guest got the chat", () -> camera.got("Ta: 欢迎"));
        camera.leave();
        Flow.until("guest's end", () -> room.findViewById(R.id.liveEnd).getVisibility() == View.VISIBLE);
        assertEquals("60", Flow.text(room, R.id.diamondEndText));
        // After the guest's end the room is no longer open; pressing endBtn reopens it for
        // matching.
        assertFalse(r.open);
        Flow.click(room, R.id.endBtn);
        Flow.until("ready again", () -> r.open);

        LiveFlow.closeRoom(room);
        Flow.until("room closed", () -> r.closed);
    }

    /** Job 70 (audio host, by its intent): only a verified anchor opens a room; a failed request shows the network error. */
    @Test
    public void hostAudioRoomGates() {
        Flow.Account me = Flow.signUp("小南", "2");
        LiveFlow.login(me);
        LiveAudioRoomActivity room = LiveFlow.start(new Intent(RuntimeEnvironment.getApplication(), LiveAudioRoomActivity.class));
        Flow.click(room, R.id.cl_start_live);
        Flow.until("refused", () -> "主播认证通过后才能开播".equals(Flow.lastToast()));
        String api = ApiHttpClient.API_URL;
        // Port 1 on loopback refuses connections, so the start request fails and the screen shows
        // its network-error toast.
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        try {
            Flow.click(room, R.id.cl_start_live);
            Flow.until("network error", () -> room.getString(R.string.error_network).equals(Flow.lastToast()));
        } finally {
            ApiHttpClient.API_URL = api;
        }
        // Once the account is verified, the same button creates an audio room.
        AnchorApi.verify(LiveFlow.store(), me.uid);
        Flow.click(room, R.id.cl_start_live);
        Flow.until("created", () -> "创建成功".equals(Flow.lastToast()));
        Rooms.Room r = Rooms.of(LiveFlow.store()).held(LiveFlow.user(me)).get(0);
        assertEquals("audio", r.type);
        LiveFlow.closeRoom(room);
        Flow.until("room closed", () -> r.closed);
    }

    /** A host whose room config could not be fetched can still tap the microphone and leave the room. */
    @Test
    public void hostAudioRoomWithoutItsConfig() {
        LiveFlow.login(Flow.signUp("小北", "2"));
        String api = ApiHttpClient.API_URL;
        long appId = Constants.LIVE_APPID;
        // With the API unreachable and the app id set to 0, the screen starts without its room
        // config; the test checks that the microphone tap and closing still work.
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        Constants.LIVE_APPID = 0;
        try {
            LiveAudioRoomActivity room = LiveFlow.start(new Intent(RuntimeEnvironment.getApplication(), LiveAudioRoomActivity.class));
            Flow.until("network error", () -> room.getString(R.string.error_network).equals(Flow.lastToast()));
            Flow.click(room, R.id.microphoneSwitch);
            LiveFlow.closeRoom(room);
            assertTrue(room.isDestroyed());
        } finally {
            ApiHttpClient.API_URL = api;
            Constants.LIVE_APPID = appId;
        }
    }

    /**
     * Depth-first: returns the first fragment of the class, looking inside a fragment's child
     * manager only when that fragment is added; returns null when nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
