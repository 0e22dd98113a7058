package com.elvelia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.live.api.ApiHttpClient;
import com.elvelia.live.bean.LiveMessage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.List;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoUser;
import stubserver.Rooms;
import stubserver.Store;
import stubserver.User;

/** What the room tests share: the app started as a user, dialogs, sheets, and the other people in a room or call. */
public final class LiveFlow {

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new IdentityHashMap<>();

    private LiveFlow() {
    }

    public static Store store() {
        return Flow.server().store();
    }

    public static User user(Flow.Account a) {
        return store().user(a.uid);
    }

    /** The saved login of the account, its main screen after the launcher; the live module's client too, as a fresh process has it. */
    public static MainActivity main(Flow.Account me) {
        login(me);
        return Flow.next(Flow.startApp(), MainActivity.class);
    }

    /** The account's session for the live screens started from their intent. */
    public static void login(Flow.Account me) {
        CONTROLLERS.clear();
        Flow.saveLogin(me);
        ApiHttpClient.init(RuntimeEnvironment.getApplication());
    }

    /** Starts the activity of the intent and keeps its controller, so that {@link #end} can destroy it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        Flow.hostDownloadService();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            CONTROLLERS.put(c.get(), c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Like Flow.next: waits until `from` starts an activity of the class, then starts it here. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] started = new Intent[1];
        Flow.until(cls.getSimpleName() + " to start", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        return cls.cast(start(started[0]));
    }

    /** Destroys a finishing activity as Android does after finish(). */
    public static void end(Activity a) {
        assertTrue(a.getClass().getSimpleName() + " finishing", a.isFinishing());
        CONTROLLERS.remove(a).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves a room screen by its close button, confirmed, and destroys it. */
    public static void closeRoom(Activity room) {
        Flow.click(room, R.id.close_room);
        answer(true);
        end(room);
    }

    /** The main screen's recommend page (dynamic tab): taps its tile of the title once the tiles have loaded. */
    public static void tile(MainActivity main, String title) {
        Flow.click(main, com.elvelia.bottle.R.id.nav_item_dynamic);
        View[] tile = new View[1];
        Flow.until("tile " + title, () -> {
            ViewGroup tiles = main.findViewById(com.elvelia.bottle.R.id.topicContainer);
            for (int i = 0; tiles != null && i < tiles.getChildCount(); i++) {
                if (((TextView) tiles.getChildAt(i).findViewById(com.elvelia.bottle.R.id.content)).getText().toString().equals(title)) {
                    tile[0] = tiles.getChildAt(i);
                }
            }
            return tile[0] != null;
        });
        tile[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A room held by the account, opened through the API as the anchor's device would. */
    public static Rooms.Room openRoom(Flow.Account anchor, String type) {
        JSONObject answer = Flow.call("cp-live/create-room?room_type=" + type, anchor.skey);
        assertEquals(answer.toJSONString(), 0, answer.getIntValue("code"));
        return Rooms.of(store()).byRoomId(answer.getJSONObject("data").getString("roomId"));
    }

    /** Ends every room the account still holds, so that no later test enters them. */
    public static void closeRooms(Flow.Account anchor) {
        while (Flow.call("cp-live/over-room?", anchor.skey).getIntValue("code") == 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the left (false) or right (true) button of the newest question dialog. */
    public static void answer(boolean right) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        d.findViewById(right ? R.id.w_inquiry_right : R.id.w_inquiry_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the newest question dialog, "" while the newest dialog is another kind. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView content = d == null ? null : d.findViewById(R.id.w_inquiry_content);
        return content == null ? "" : content.getText().toString();
    }

    /** Types into the room's chat input (opened by its editInputView) and sends. */
    public static void say(Activity a, String text) {
        say(a, R.id.editInputView, text);
    }

    /** The same with the screen's own chat button. */
    public static void say(Activity a, int button, String text) {
        Flow.click(a, button);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.w_input_text)).setText(text);
        d.findViewById(R.id.w_input_send).performClick();
    }

    /** Waits until the room's message list shows the text. */
    public static void shows(Activity a, String text) {
        Flow.until("message " + text, () -> {
            android.widget.Adapter list = ((AdapterView<?>) a.findViewById(R.id.list_view)).getAdapter();
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (((LiveMessage) list.getItem(i)).getContent().contains(text)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The bottom sheet of the class the activity shows, once its list has loaded. */
    public static <T extends Fragment> T sheet(FragmentActivity a, Class<T> cls, int listId) {
        T[] found = (T[]) new Fragment[1];
        Flow.until(cls.getSimpleName(), () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                    AdapterView<?> list = ((DialogFragment) f).getDialog().findViewById(listId);
                    if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                        found[0] = cls.cast(f);
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps row i of the list in the sheet's dialog. */
    public static void tapRow(Fragment sheet, int listId, int i) {
        AdapterView<?> list = ((DialogFragment) sheet).getDialog().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickIn(Fragment sheet, int id) {
        ((DialogFragment) sheet).getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets virtual time pass (the 5 s billing polls). */
    public static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The resource the media player is playing, "" when it is not playing (read from the stand-in's state). */
    public static String playing(ZegoMediaPlayer player) {
        return player != null && field(player, "state") == ZegoMediaPlayerState.PLAYING ? field(player, "resource") : "";
    }

    /** A private field's value, for state a device shows but no method returns. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another device in a Zego room: it publishes a stream and keeps the room messages it receives. */
    public static final class Device {
        public final ZegoExpressEngine engine;
        public final List<String> received = Collections.synchronizedList(new ArrayList<>());

        public Device(String roomId, String userId, String streamId) {
            ZegoEngineProfile profile = new ZegoEngineProfile();
            profile.application = RuntimeEnvironment.getApplication();
            engine = new ZegoExpressEngine(profile, new IZegoEventHandler() {
                @Override
                public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                    for (ZegoBroadcastMessageInfo m : messageList) {
                        received.add(m.message);
                    }
                }
            });
            engine.loginRoom(roomId, new ZegoUser(userId), null);
            if (streamId != null) {
                engine.startPublishingStream(streamId);
            }
        }

        public void send(String roomId, String type, String content, String url) {
            LiveMessage m = new LiveMessage();
            m.setType(type);
            m.setContent(content);
            m.setUrl(url);
            m.setFromName("");
            engine.sendBroadcastMessage(roomId, JSON.toJSONString(m), null);
        }

        public boolean got(String text) {
            synchronized (received) {
                for (String m : received) {
                    if (m.contains(text)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void leave() {
            engine.logoutRoom();
        }
    }

    /** Another device on the push socket, logged in as the account. */
    public static final class Peer extends WebSocketClient {
        public final List<JSONObject> frames = Collections.synchronizedList(new ArrayList<>());

        public Peer(Flow.Account account) throws InterruptedException {
            super(URI.create(Flow.server().wsUrl()), Collections.singletonMap("Cookie", "skey=" + account.skey));
            connectBlocking();
            Flow.until("peer online", () -> frame("off_line_message") != null);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            frames.add(JSON.parseObject(message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        /** The newest frame of the push type received, or null. */
        public JSONObject frame(String pushType) {
            synchronized (frames) {
                for (int i = frames.size() - 1; i >= 0; i--) {
                    if (pushType.equals(frames.get(i).getString("push_type"))) {
                        return frames.get(i);
                    }
                }
            }
            return null;
        }

        public void push(String pushType, String toUid, String content, String type) {
            send(new JSONObject(true).fluentPut("im_code", 2).fluentPut("push_type", pushType).fluentPut("chat_id", "0")
                    .fluentPut("gi_uid", "").fluentPut("to_uid", toUid).fluentPut("content", content).fluentPut("type", type)
                    .fluentPut("size", "").fluentPut("local_id", "").toJSONString());
        }
    }
}
