// Stand-in for the Zego Express SDK (host service): a media player that tracks load/play state without decoding or rendering.
package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;
import im.zego.zegoexpress.entity.ZegoCanvas;

/**
 * Tracks a path and a play state, posting load results and state changes to the engine's main
 * queue; unlike the SDK, the path is never opened, any non-blank path loads, and play never ends
 * on its own.
 */
public class ZegoMediaPlayer {
    public static final int ERROR_RESOURCE_EMPTY = 1008001;

    private final ZegoExpressEngine engine;
    boolean destroyed;
    private IZegoMediaPlayerEventHandler eventHandler;
    private String resource;
    private ZegoMediaPlayerState state = ZegoMediaPlayerState.NO_PLAY;
    private boolean repeat, aux;
    private int volume = 60;
    private ZegoCanvas canvas;

    ZegoMediaPlayer(ZegoExpressEngine engine) {
        this.engine = engine;
    }

    private boolean active() {
        return engine.alive && !destroyed;
    }

    public void setEventHandler(IZegoMediaPlayerEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void loadResource(String path, final IZegoMediaPlayerLoadResourceCallback callback) {
        stop();
        final int errorCode = path == null || path.trim().isEmpty() ? ERROR_RESOURCE_EMPTY : 0;
        resource = errorCode == 0 ? path : null;
        ZegoExpressEngine.MAIN.post(() -> {
            if (active() && callback != null) {
                callback.onLoadResourceCallback(errorCode);
            }
        });
    }

    public void start() {
        if (resource != null && state != ZegoMediaPlayerState.PLAYING) {
            changeState(ZegoMediaPlayerState.PLAYING);
        }
    }

    public void stop() {
        if (state == ZegoMediaPlayerState.PLAYING) {
            changeState(ZegoMediaPlayerState.PLAY_ENDED);
        }
    }

    private void changeState(final ZegoMediaPlayerState newState) {
        state = newState;
        ZegoExpressEngine.MAIN.post(() -> {
            if (active() && eventHandler != null) {
                eventHandler.onMediaPlayerStateUpdate(this, newState, 0);
            }
        });
    }

    public void enableRepeat(boolean enable) {
        repeat = enable;
    }

    public void enableAux(boolean enable) {
        aux = enable;
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(200, volume));
    }

    public void setPlayerCanvas(ZegoCanvas canvas) {
        this.canvas = canvas;
    }

    public void clearView() {
        canvas = null;
    }
}
