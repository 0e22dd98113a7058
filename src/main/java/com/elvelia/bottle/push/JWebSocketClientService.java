/*
 * Owns the single JWebSocketClient and all traffic through it. onCreate connects and starts
 * mHeartBeat on the main looper. Callers bind, then use sendMsg and checkSession. Outgoing text
 * waits in mPending until onSocketOpen drains it, and incoming frames go through onSocketMessage.
 * cookie() reads the handshake cookie from preferences at every connect and reconnect and records
 * it in mCookie.
 */
package com.elvelia.bottle.push;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.elvelia.bottle.Setting;
import com.elvelia.bottle.utils.SPUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the push socket to Setting.WS_URL open, logged in by the session cookie in the handshake.
 * Every received frame is broadcast inside the app (action BROADCAST_ACTION, extra "message");
 * frames sent while the socket is down wait and go out once it is open again. A heartbeat checks
 * the socket and reconnects a closed one.
 */
public class JWebSocketClientService extends Service {

    private static final String TAG = "JWebSocketClientService";
    public static final String BROADCAST_ACTION = "com.xch.servicecallback.content.piaoliu";
    /**
     * The heartbeat runs every 10 000 ms, so a dropped socket can stay closed for up to this long.
     */
    private static final long HEART_BEAT_RATE = 10 * 1000;

    public JWebSocketClient client;
    private final JWebSocketClientBinder mBinder = new JWebSocketClientBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The queue is concurrent because sendMsg runs on the caller's thread while onSocketOpen runs
     * on the socket thread.
     */
    private final Queue<String> mPending = new ConcurrentLinkedQueue<>();
    /**
     * The flag stays set while a reconnect thread runs, so the heartbeat and sendMsg never start a
     * second reconnectBlocking on the same client.
     */
    private final AtomicBoolean mReconnecting = new AtomicBoolean();
    private String mCookie;

    public class JWebSocketClientBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }

    private final Runnable mHeartBeat = new Runnable() {
        @Override
        public void run() {
            if (client == null) {
                connect();
            } else if (client.isClosed()) {
                reconnect();
            }
            // The heartbeat reschedules itself after every run and stops only when onDestroy
            // clears the handler.
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        connect();
        mHandler.postDelayed(mHeartBeat, HEART_BEAT_RATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and onCreate then
        // connects again.
        return START_STICKY;
    }

    /** At a logout or a new login: a socket opened as another session goes on as the stored one. */
    public void checkSession() {
        // This compares the "name=value" strings. When the stored session differs, the old client
        // is closed and a new one connects with the fresh cookie. A null client is left for the
        // heartbeat to create.
        if (client != null && !cookie().equals(mCookie)) {
            client.close();
            connect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (client != null) client.close();
        client = null;
        super.onDestroy();
    }

    public void sendMsg(String msg) {
        if (client != null && client.isOpen()) {
            client.send(msg);
        } else {
            mPending.add(msg);
            // A client that is still connecting, neither open nor closed, is left alone, and its
            // onOpen drains the queue. If the socket opened between the first check and the add,
            // onSocketOpen sends the message now.
            if (client == null) connect();
            else if (client.isOpen()) onSocketOpen();
            else if (client.isClosed()) reconnect();
        }
    }

    void onSocketOpen() {
        String msg;
        // Draining stops as soon as the socket is no longer open, and the rest stays queued for
        // the next open.
        while (client != null && client.isOpen() && (msg = mPending.poll()) != null) {
            client.send(msg);
        }
    }

    void onSocketMessage(final String message) {
        // setPackage limits the broadcast to this app's own receivers.
        mHandler.post(() -> {
            Intent intent = new Intent(BROADCAST_ACTION);
            intent.setPackage(getPackageName());
            intent.putExtra("message", message);
            sendBroadcast(intent);
        });
    }

    private void connect() {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Cookie", mCookie = cookie());
            client = new JWebSocketClient(URI.create(Setting.WS_URL), headers, this);
            client.connect();
        } catch (RuntimeException e) {
            Log.w(TAG, "connect " + Setting.WS_URL, e);
            client = null;
        }
    }

    private void reconnect() {
        if (!mReconnecting.compareAndSet(false, true)) return;
        // The same client object reconnects with a refreshed Cookie header. reconnectBlocking
        // waits until it is done, so it runs on its own thread, and finally clears the flag even
        // after an interrupt.
        final JWebSocketClient c = client;
        c.addHeader("Cookie", mCookie = cookie());
        new Thread(() -> {
            try {
                c.reconnectBlocking();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                mReconnecting.set(false);
            }
        }).start();
    }

    private String cookie() {
        return SPUtil.get(this, Setting.SKEY_NAME, "") + "=" + SPUtil.get(this, Setting.SKEY, "");
    }
}
