// Stand-in for the Zego Express SDK (host service): room login options.
package im.zego.zegoexpress.entity;

public class ZegoRoomConfig {
    public String token = "";
}
