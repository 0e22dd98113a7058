// Stand-in for the Zego Express SDK (host service): engines of this process share in-memory rooms, events arrive on the main thread.
package im.zego.zegoexpress;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import im.zego.zegoexpress.callback.IZegoDestroyCompletionCallback;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoIMSendBroadcastMessageCallback;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoEffectsBeautyParam;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

public class ZegoExpressEngine {
    public static final int ERROR_ROOM_NOT_LOGGED_IN = 1002001;

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The engines the app created with createEngine, newest last; another device's engine is not among them. */
    private static final List<ZegoExpressEngine> ENGINES = new ArrayList<>();
    /**
     * Rooms are an in-memory map of this process's engines, so streams and messages reach only
     * engines in the same process, whereas the SDK exchanges them through its servers with other
     * devices.
     */
    private static final Map<String, List<ZegoExpressEngine>> ROOMS = new HashMap<>();
    private static final AtomicLong MESSAGE_IDS = new AtomicLong();

    private interface Event {
        void fire(IZegoEventHandler handler);
    }

    private final ZegoEngineProfile profile;
    private IZegoEventHandler eventHandler;
    boolean alive = true;
    private String roomID;
    private ZegoUser user;
    private String publishStreamID;
    private final Map<String, ZegoCanvas> playing = new HashMap<>();
    private final List<ZegoMediaPlayer> mediaPlayers = new ArrayList<>();
    private ZegoCanvas previewCanvas;
    private ZegoVideoConfig videoConfig;
    private ZegoEffectsBeautyParam beautyParam;
    private boolean microphoneMuted, publishAudioMuted, publishVideoMuted, allPlayVideoMuted;
    private int captureVolume = 100;
    private boolean frontCamera = true, audioRouteSpeaker, effectsEnv, effectsBeauty;

    /** Another device's engine (a test plays it): it joins rooms, but getEngine and destroyEngine never reach it. */
    public ZegoExpressEngine(ZegoEngineProfile profile, IZegoEventHandler eventHandler) {
        this.profile = profile;
        this.eventHandler = eventHandler;
    }

    public static synchronized ZegoExpressEngine createEngine(ZegoEngineProfile profile, IZegoEventHandler eventHandler) {
        ZegoExpressEngine engine = new ZegoExpressEngine(profile, eventHandler);
        ENGINES.add(engine);
        return engine;
    }

    public static synchronized ZegoExpressEngine getEngine() {
        return ENGINES.isEmpty() ? null : ENGINES.get(ENGINES.size() - 1);
    }

    /** Destroys the app's newest engine: it leaves its room and reports nothing more. */
    public static synchronized void destroyEngine(final IZegoDestroyCompletionCallback callback) {
        ZegoExpressEngine engine = getEngine();
        if (engine != null) {
            engine.logoutRoom();
            engine.alive = false;
            ENGINES.remove(engine);
        }
        if (callback != null) {
            MAIN.post(callback::onDestroyCompletion);
        }
    }

    public void setEventHandler(IZegoEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    private void emit(final Event event) {
        MAIN.post(() -> {
            if (alive && eventHandler != null) {
                event.fire(eventHandler);
            }
        });
    }

    private List<ZegoExpressEngine> others() {
        List<ZegoExpressEngine> members = roomID == null ? null : ROOMS.get(roomID);
        List<ZegoExpressEngine> result = members == null ? new ArrayList<>() : new ArrayList<>(members);
        result.remove(this);
        return result;
    }

    private void tellOthers(final ZegoUpdateType type, final ZegoStream stream) {
        final String room = roomID;
        for (ZegoExpressEngine other : others()) {
            other.emit(h -> h.onRoomStreamUpdate(room, type, new ArrayList<>(Collections.singletonList(stream)), new JSONObject()));
        }
    }

    public synchronized void loginRoom(final String roomID, ZegoUser user, ZegoRoomConfig config) {
        logoutRoom();
        this.roomID = roomID;
        this.user = user;
        final ArrayList<ZegoStream> streams = new ArrayList<>();
        for (ZegoExpressEngine other : others()) {
            if (other.publishStreamID != null) {
                streams.add(new ZegoStream(other.user, other.publishStreamID));
            }
        }
        List<ZegoExpressEngine> members = ROOMS.get(roomID);
        if (members == null) {
            members = new ArrayList<>();
            ROOMS.put(roomID, members);
        }
        members.add(this);
        // Reports CONNECTED at once and ignores config; the SDK first reports CONNECTING and
        // connects over the network.
        emit(h -> h.onRoomStateUpdate(roomID, ZegoRoomState.CONNECTED, 0, new JSONObject()));
        if (!streams.isEmpty()) {
            emit(h -> h.onRoomStreamUpdate(roomID, ZegoUpdateType.ADD, streams, new JSONObject()));
        }
    }

    public synchronized void logoutRoom() {
        if (roomID == null) {
            return;
        }
        stopPublishingStream();
        playing.clear();
        final String room = roomID;
        List<ZegoExpressEngine> members = ROOMS.get(room);
        members.remove(this);
        if (members.isEmpty()) {
            ROOMS.remove(room);
        }
        roomID = null;
        emit(h -> h.onRoomStateUpdate(room, ZegoRoomState.DISCONNECTED, 0, new JSONObject()));
    }

    public void startPreview(ZegoCanvas canvas) {
        // Only stores the canvas: no camera is opened and nothing is drawn, unlike the SDK, which
        // renders the local preview into the canvas view.
        previewCanvas = canvas;
    }

    public synchronized void startPublishingStream(final String streamID) {
        if (roomID == null) {
            emit(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.NO_PUBLISH, ERROR_ROOM_NOT_LOGGED_IN, new JSONObject()));
            return;
        }
        if (streamID.equals(publishStreamID)) {
            return;
        }
        stopPublishingStream();
        publishStreamID = streamID;
        emit(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISHING, 0, new JSONObject()));
        tellOthers(ZegoUpdateType.ADD, new ZegoStream(user, streamID));
    }

    public synchronized void stopPublishingStream() {
        final String streamID = publishStreamID;
        if (streamID == null) {
            return;
        }
        publishStreamID = null;
        emit(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.NO_PUBLISH, 0, new JSONObject()));
        tellOthers(ZegoUpdateType.DELETE, new ZegoStream(user, streamID));
    }

    public void startPlayingStream(final String streamID, ZegoCanvas canvas) {
        // Reports PLAYING at once, even for a stream nobody publishes, and draws nothing; the SDK
        // pulls the stream from its servers and renders it into the canvas.
        playing.put(streamID, canvas);
        emit(h -> h.onPlayerStateUpdate(streamID, ZegoPlayerState.PLAYING, 0, new JSONObject()));
    }

    public void stopPlayingStream(final String streamID) {
        if (playing.containsKey(streamID)) {
            playing.remove(streamID);
            emit(h -> h.onPlayerStateUpdate(streamID, ZegoPlayerState.NO_PLAY, 0, new JSONObject()));
        }
    }

    /** Reaches the other engines logged into roomID; the sender must be logged into it too. */
    public void sendBroadcastMessage(final String roomID, String message, final IZegoIMSendBroadcastMessageCallback callback) {
        final long messageID = MESSAGE_IDS.incrementAndGet();
        final int errorCode = roomID != null && roomID.equals(this.roomID) ? 0 : ERROR_ROOM_NOT_LOGGED_IN;
        if (errorCode == 0) {
            final ZegoBroadcastMessageInfo info = new ZegoBroadcastMessageInfo(message, messageID, System.currentTimeMillis(), user);
            for (ZegoExpressEngine other : others()) {
                other.emit(h -> h.onIMRecvBroadcastMessage(roomID, new ArrayList<>(Collections.singletonList(info))));
            }
        }
        if (callback != null) {
            MAIN.post(() -> {
                if (alive) {
                    callback.onIMSendBroadcastMessageResult(errorCode, messageID);
                }
            });
        }
    }

    /**
     * This setter and the ones below only store their value in this stub; no audio, camera, beauty
     * or video output changes as it would in the SDK.
     */
    public void setCaptureVolume(int volume) {
        captureVolume = volume;
    }

    public void muteMicrophone(boolean mute) {
        microphoneMuted = mute;
    }

    public void mutePublishStreamAudio(boolean mute) {
        publishAudioMuted = mute;
    }

    public void mutePublishStreamVideo(boolean mute) {
        publishVideoMuted = mute;
    }

    public void muteAllPlayStreamVideo(boolean mute) {
        allPlayVideoMuted = mute;
    }

    public void useFrontCamera(boolean enable) {
        frontCamera = enable;
    }

    public void setAudioRouteToSpeaker(boolean defaultToSpeaker) {
        audioRouteSpeaker = defaultToSpeaker;
    }

    public void startEffectsEnv() {
        effectsEnv = true;
    }

    /** Beauty works only once the effects environment has been started. */
    public void enableEffectsBeauty(boolean enable) {
        effectsBeauty = enable && effectsEnv;
    }

    public void setEffectsBeautyParam(ZegoEffectsBeautyParam param) {
        beautyParam = param;
    }

    public void setVideoConfig(ZegoVideoConfig config) {
        videoConfig = config;
    }

    public ZegoMediaPlayer createMediaPlayer() {
        ZegoMediaPlayer player = new ZegoMediaPlayer(this);
        mediaPlayers.add(player);
        return player;
    }

    public void destroyMediaPlayer(ZegoMediaPlayer player) {
        if (mediaPlayers.remove(player)) {
            player.stop();
            player.destroyed = true;
        }
    }
}
