package com.elvelia.bottle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Another user on the push socket, as that user's own device would be: sends frames, keeps what comes. */
public final class PushPeer extends WebSocketClient {

    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final Set<JSONObject> taken = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Flow.Account account;

    public PushPeer(Flow.Account account) throws InterruptedException {
        super(URI.create(Flow.server().wsUrl() + "?skey=" + account.skey));
        this.account = account;
        setDaemon(true);
        connectBlocking();
    }

    /** A text message into the chat, as the chat screen sends it. */
    public void say(String chatId, String toUid, String content) {
        send(new JSONObject().fluentPut("im_code", 2).fluentPut("push_type", "say").fluentPut("chat_id", chatId)
                .fluentPut("gi_uid", "").fluentPut("from_uid", account.uid).fluentPut("to_uid", toUid).fluentPut("content", content)
                .fluentPut("type", "1").fluentPut("size", "").fluentPut("local_id", account.uid + "_" + System.nanoTime()).toJSONString());
    }

    /** Sends a frame built from key, value, key, value ... as the app's ChatMessage frames are (im_code 2). */
    public void send(Object... keyValues) {
        JSONObject frame = new JSONObject(true).fluentPut("im_code", 2);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            frame.put((String) keyValues[i], keyValues[i + 1]);
        }
        send(frame.toJSONString());
    }

    /** Waits (running the app meanwhile) for a frame of the push type not taken before, and takes it. */
    public JSONObject next(String pushType) {
        JSONObject[] found = new JSONObject[1];
        Flow.until(pushType + " on the peer's socket", () -> {
            for (JSONObject f : received) {
                if (pushType.equals(f.getString("push_type")) && taken.add(f)) {
                    return (found[0] = f) != null;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The contents of the say frames received so far, in order. */
    public String said() {
        StringBuilder sb = new StringBuilder();
        for (JSONObject f : received) {
            if ("say".equals(f.getString("push_type"))) {
                sb.append(f.getString("content")).append('|');
            }
        }
        return sb.toString();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        received.add(JSON.parseObject(message));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }
}
