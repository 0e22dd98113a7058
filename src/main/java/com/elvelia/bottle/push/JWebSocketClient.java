/*
 * Connects the Java-WebSocket client to the service that owns it. Opening the socket triggers the
 * service's pending-queue flush, and each text frame goes to onSocketMessage.
 */
package com.elvelia.bottle.push;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Map;

/**
 * The push socket of JWebSocketClientService; hands opening and every text frame to the service.
 */
public class JWebSocketClient extends WebSocketClient {

    private static final String TAG = "JWebSocketClient";
    private final JWebSocketClientService mOwner;

    public JWebSocketClient(URI serverUri, Map<String, String> headers, JWebSocketClientService owner) {
        super(serverUri, headers);
        mOwner = owner;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Log.i(TAG, "open " + getURI());
        mOwner.onSocketOpen();
    }

    /**
     * This runs on the library's socket thread, so the service posts its broadcast to the main
     * thread itself.
     */
    @Override
    public void onMessage(String message) {
        mOwner.onSocketMessage(message);
    }

    /**
     * Close and error are only logged. Reconnecting is left to the service's heartbeat, which sees
     * isClosed().
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.i(TAG, "closed " + code + " " + reason);
    }

    @Override
    public void onError(Exception ex) {
        Log.w(TAG, "error", ex);
    }
}
