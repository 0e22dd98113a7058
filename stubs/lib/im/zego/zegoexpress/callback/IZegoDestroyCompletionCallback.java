// Stand-in for the Zego Express SDK (host service): told when the engine has been destroyed.
package im.zego.zegoexpress.callback;

public interface IZegoDestroyCompletionCallback {
    void onDestroyCompletion();
}
