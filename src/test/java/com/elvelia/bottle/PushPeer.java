package com.elvelia.bottle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Another user's client on the stand-in's push socket, logged in by its session: sends frames, keeps what arrives. */
public final class PushPeer extends WebSocketClient {

    private final List<JSONObject> frames = Collections.synchronizedList(new ArrayList<>());

    public PushPeer(Flow.Account account) throws InterruptedException {
        super(URI.create(Flow.server().wsUrl()), Collections.singletonMap("Cookie", "skey=" + account.skey));
        connectBlocking();
        next("off_line_message");
    }

    /** Sends a frame built from key, value, key, value ... as the app's ChatMessage frames are (im_code 2). */
    public void send(Object... keyValues) {
        JSONObject frame = new JSONObject(true);
        frame.put("im_code", 2);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            frame.put((String) keyValues[i], keyValues[i + 1]);
        }
        send(frame.toJSONString());
    }

    /** Waits (running the app meanwhile) for the next frame of the push type and takes it. */
    public JSONObject next(String pushType) {
        JSONObject[] found = new JSONObject[1];
        Flow.until(pushType + " on the peer's socket", () -> {
            synchronized (frames) {
                for (JSONObject f : frames) {
                    if (pushType.equals(f.getString("push_type"))) {
                        frames.remove(f);
                        return (found[0] = f) != null;
                    }
                }
            }
            return false;
        });
        return found[0];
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
}
