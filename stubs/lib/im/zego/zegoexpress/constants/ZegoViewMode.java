// Stand-in for the Zego Express SDK (host service): how a canvas scales video.
package im.zego.zegoexpress.constants;

public enum ZegoViewMode {
    ASPECT_FILL(1);

    private final int value;

    ZegoViewMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
