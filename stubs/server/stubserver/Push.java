// Stands in for the backend's push socket (API.md 6): identifies clients, keeps and relays frames.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * A client is known by the session cookie of its handshake ({@code Cookie: skey=<skey>}), a {@code skey}
 * query param, or a first frame {@code {"push_type":"login","content":"<skey>"}} (or any frame with a
 * {@code skey} field; a {@code uid} beside it must match). Once known it gets {@code off_line_message}
 * with what waited (possibly an empty list). Frames of an unknown client are dropped.
 */
public final class Push extends WebSocketServer {

    public interface Handler {
        void handle(Push push, User from, JSONObject frame);
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();

    static {
        on("say", Push::say);
        on("push_bottle_match", Push::bottleMatch);
        on("start_match_audio_action", Push::audioMatch);
        on("start_match_audio", Push::audioMatch);
        on("change_online_status", Push::changeOnlineStatus);
    }

    private final Store store;
    private final Map<String, Set<WebSocket>> online = new HashMap<>();
    private final Set<String> audioQueue = new LinkedHashSet<>();
    private final CountDownLatch started = new CountDownLatch(1);

    Push(Store store) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.store = store;
        setReuseAddr(true);
    }

    /** Handles the push_type; the others are relayed to to_uid. */
    public static void on(String pushType, Handler handler) {
        HANDLERS.put(pushType, handler);
    }

    void await() throws InterruptedException {
        started.await();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String skey = StubServer.sessionKey(handshake.getFieldValue("Cookie"));
        String path = handshake.getResourceDescriptor();
        int q = path.indexOf('?');
        for (String pair : q < 0 ? new String[0] : path.substring(q + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("skey")) {
                skey = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        synchronized (store) {
            identify(conn, skey, "");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JSONObject frame;
        try {
            frame = JSON.parseObject(message);
        } catch (RuntimeException e) {
            return;
        }
        if (frame == null) {
            return;
        }
        String type = Json.str(frame.getString("push_type"));
        synchronized (store) {
            if (type.equals("login") || frame.containsKey("skey")) {
                String skey = type.equals("login") && !frame.containsKey("skey") ? frame.getString("content") : frame.getString("skey");
                identify(conn, Json.str(skey), Json.str(frame.getString("uid")));
                if (type.equals("login")) {
                    return;
                }
            }
            User from = conn.getAttachment() == null ? null : store.user((String) conn.getAttachment());
            if (from == null) {
                System.out.println("[push] dropped frame of an unknown client: " + message);
                return;
            }
            from.touch();
            Handler handler = HANDLERS.get(type);
            if (handler != null) {
                handler.handle(this, from, frame);
            } else if (!Json.str(frame.getString("to_uid")).isEmpty()) {
                relay(from, frame);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (store) {
            unbind(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[push] " + ex);
    }

    private void identify(WebSocket conn, String skey, String uid) {
        User u = skey.isEmpty() ? null : store.userBySkey(skey);
        if (u == null || !uid.isEmpty() && !uid.equals(u.id)) {
            return;
        }
        unbind(conn);
        conn.setAttachment(u.id);
        online.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(conn);
        JSONArray list = new JSONArray();
        List<JSONObject> waiting = store.offline.remove(u.id);
        for (JSONObject row : waiting == null ? new ArrayList<JSONObject>() : waiting) {
            list.add(sayFrame(row, u.id));
        }
        conn.send(Json.obj("push_type", "off_line_message", "im_code", 2, "chat_id", "0",
                "message_id", store.nextId(), "list", list).toJSONString());
    }

    private void unbind(WebSocket conn) {
        String uid = conn.getAttachment();
        if (uid == null) {
            return;
        }
        Set<WebSocket> conns = online.get(uid);
        if (conns != null && conns.remove(conn) && conns.isEmpty()) {
            online.remove(uid);
            audioQueue.remove(uid);
        }
        conn.setAttachment(null);
    }

    public Store store() {
        return store;
    }

    public boolean isOnline(String uid) {
        return online.containsKey(uid);
    }

    /** Sends the frame to every connection of the user; false when the user is away. */
    public boolean send(String uid, JSONObject frame) {
        Set<WebSocket> conns = online.get(uid);
        if (conns == null) {
            return false;
        }
        String text = frame.toJSONString();
        for (WebSocket c : conns) {
            c.send(text);
        }
        return true;
    }

    /** Keeps a chat message and pushes it as say to the recipient (or queues it) and back to the sender. */
    public JSONObject deliver(Store.Chat chat, String fromUid, JSONObject frame) {
        JSONObject row = store.addMessage(chat, fromUid, Json.str(frame.getString("content")),
                Json.str(frame.getString("type")), Json.str(frame.getString("size")), Json.str(frame.getString("local_id")));
        String to = chat.other(fromUid);
        if (!send(to, sayFrame(row, to))) {
            store.offline.computeIfAbsent(to, k -> new ArrayList<>()).add(row);
        }
        send(fromUid, sayFrame(row, fromUid));
        return row;
    }

    /** A message row as the viewer sees it: user_* is the viewer, another_* the other party. */
    public JSONObject sayFrame(JSONObject row, String viewer) {
        String from = row.getString("from_uid");
        String another = viewer.equals(from) ? row.getString("to_uid") : from;
        JSONObject f = Json.obj("push_type", "say", "im_code", 2, "gi_uid", "", "isMeSend", viewer.equals(from) ? 1 : 0,
                "isRead", "0", "status", "1", "unread", 0, "last_id", row.getString("message_id"),
                "time", row.getString("last_time"), "create_time", row.getString("last_time"),
                "prefix_title", "", "title", "", "message_type", "", "detail_src", "", "dynamic_notice_count", "");
        f.putAll(row);
        party(f, "user", store.user(viewer));
        party(f, "another", store.user(another));
        return f;
    }

    private static void party(JSONObject f, String prefix, User u) {
        f.put(prefix + "_id", u.id);
        f.put(prefix + "_type", u.get("type"));
        f.put(prefix + "_name", u.get("name"));
        f.put(prefix + "_avatar", u.get("avatar"));
        f.put(prefix + "_sex", u.get("sex"));
    }

    /** The chat of chat_id, or else the one with to_uid; null when the sender may not write there. */
    private Store.Chat chatOf(User from, JSONObject frame) {
        Store.Chat chat = store.chat(Json.str(frame.getString("chat_id")));
        if (chat == null) {
            String to = Json.str(frame.getString("to_uid"));
            chat = to.equals(from.id) || store.user(to) == null ? null : store.chatBetween(from.id, to);
        }
        return chat != null && chat.has(from.id) ? chat : null;
    }

    private void say(User from, JSONObject frame) {
        Store.Chat chat = chatOf(from, frame);
        if (chat != null && !RelationApi.blocked(store, chat.a, chat.b)) {
            deliver(chat, from.id, frame);
        }
    }

    /**
     * The picker hands the bottle's text/image into the new chat; it shows as the owner's message.
     * A card without a bottle hands nothing (empty content).
     */
    private void bottleMatch(User from, JSONObject frame) {
        Store.Chat chat = chatOf(from, frame);
        if (chat != null && !Json.str(frame.getString("content")).isEmpty()) {
            deliver(chat, chat.other(from.id), frame);
        }
    }

    /** Pairs two waiting users: the later one gets match_audio_create_room with from_uid = the peer. */
    private void audioMatch(User from, JSONObject frame) {
        for (String peer : audioQueue) {
            if (!peer.equals(from.id)) {
                audioQueue.remove(peer);
                LiveApi.paired(store, from.id, peer);
                send(from.id, Json.obj("push_type", "match_audio_create_room", "im_code", 2, "chat_id", "0",
                        "message_id", store.nextId(), "from_uid", peer, "to_uid", from.id, "content", "",
                        "type", Json.str(frame.getString("type"))));
                return;
            }
        }
        audioQueue.add(from.id);
    }

    /** Releases the sender (content "") or the user named in content from the match queue. */
    private void changeOnlineStatus(User from, JSONObject frame) {
        String uid = Json.str(frame.getString("content"));
        audioQueue.remove(uid.isEmpty() ? from.id : uid);
        BottleApi.leaveTextMatch(store, uid.isEmpty() ? from.id : uid);
    }

    /** Passes the frame on to to_uid with the sender and a fresh message_id. */
    public void relay(User from, JSONObject frame) {
        JSONObject f = Json.obj("im_code", 2, "chat_id", "0");
        f.putAll(frame);
        f.remove("skey");
        f.put("from_uid", from.id);
        f.put("message_id", store.nextId());
        send(f.getString("to_uid"), f);
    }
}
