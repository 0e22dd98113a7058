// Stands in for the backend's live rooms and calls (API.md 5.K, section 6): room life, per-minute billing, gifts, media, coupon videos.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A room session charges its guest the room type's price for every minute begun (the polls and the
 * end settle it) and credits the anchor; voice-match calls are free. Gifts move diamonds the same way.
 */
public final class LiveApi {

    /** Gifts: id, name, diamonds. */
    private static final String[][] GIFTS = {{"1", "玫瑰", "10"}, {"2", "棒棒糖", "30"}, {"3", "跑车", "520"}, {"4", "城堡", "1314"}};
    /** Background media: name, subname. */
    private static final String[][] MEDIA = {{"晚风", "轻音乐"}, {"雨天", "白噪音"}, {"夏夜", "吉他弹唱"}};
    private static final int VIDEO_COUNT = 9;
    private static final int VIDEO_GROUP = 3;
    /** Coins a group of coupon videos costs when paid with coins. */
    private static final int VIDEO_COINS = 50;
    private static final String PLAY_ROOM_HOST = "17100000001";

    private static final class State {
        final long appId = 1 + new SecureRandom().nextInt(Integer.MAX_VALUE);
        String ossUrl = "";
        /** Who may open a call room with whom: callee (or matched user) -> caller, room type, free. */
        final Map<String, String[]> pending = new HashMap<>();
        /** The virtual anchor whose recorded video each user asked to watch. */
        final Map<String, String> recorded = new HashMap<>();
        /** End results of sessions by stream id, for the second side that ends the same session. */
        final Map<String, JSONObject> ended = new HashMap<>();
        final Map<String, Integer> coupons = new HashMap<>();
        final Map<String, Integer> videoGroups = new HashMap<>();
    }

    private static final Map<Store, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private LiveApi() {
    }

    private static State state(Store store) {
        return STATES.computeIfAbsent(store, k -> new State());
    }

    static void register() {
        Api.register("cp-live/get-live-config", LiveApi::getLiveConfig);
        Api.register("cp-live/get-anchor-live-auth", req -> {
            if (!AnchorApi.verified(req.store(), req.user().id)) {
                throw Api.fail("主播认证通过后才能开播");
            }
            return true;
        });
        Api.register("cp-live/create-room", LiveApi::createRoom);
        Api.register("cp-live/chat-join-room-auth", LiveApi::chatJoinRoomAuth);
        Api.register("cp-live/chat-join-room", LiveApi::chatJoinRoom);
        Api.register("cp-live/get-chat-anchor-assets", LiveApi::getAnchorAssets);
        Api.register("cp-live/get-chat-anchor-config", LiveApi::getAnchorConfig);
        Api.register("cp-live/over-room", req -> overRoom(req, heldRoom(req)));
        Api.register("cp-live/over-room-by-anchor", req -> overRoom(req, Rooms.of(req.store()).byStream(req.param("stream_id"))));
        Api.register("cp-live/over-room-by-stream", LiveApi::overRoomByStream);
        Api.register("cp-live/update-chat-room-status", LiveApi::updateChatRoomStatus);
        Api.register("cp-live/check-video-chat-account", req -> checkAccount(req, false));
        Api.register("cp-live/check-live-video-account", req -> checkAccount(req, true));
        Api.register("cp-live/send-gift", LiveApi::sendGift);
        Api.register("cp-live/get-live-gift", LiveApi::getLiveGift);
        Api.register("cp-live/get-live-media", LiveApi::getLiveMedia);
        Api.register("cp-live/get-audio-avatar", req -> Json.obj("avatar", someone(req, req.param("user_id")).get("avatar")));
        Api.register("cp-live/consume-assets", LiveApi::consumeAssets);
        Push.on("start_notice_action_v2", LiveApi::invite);
    }

    /** Gift pictures and animations, media, coupon videos, and the open play room with its host. */
    static void seed(Store store, String ossUrl) {
        state(store).ossUrl = ossUrl;
        for (int i = 0; i < GIFTS.length; i++) {
            store.files.put("gift/" + GIFTS[i][0] + ".png", DynamicApi.png(120, 120, new Color(0xFF6A88 - i * 0x101000), new Color(0xFF99AC)));
            store.files.put("gift/" + GIFTS[i][0] + ".mp4", video("gift " + GIFTS[i][1]));
        }
        for (int i = 0; i < MEDIA.length; i++) {
            store.files.put("media/" + (i + 1) + ".png", DynamicApi.png(96, 96, new Color(0x43CBFF), new Color(0x9708CC + i * 0x100000)));
            store.files.put("media/" + (i + 1) + ".mp3", video("media " + MEDIA[i][0]));
        }
        for (int i = 1; i <= VIDEO_COUNT; i++) {
            store.files.put("video/clip-" + i + ".mp4", video("clip " + i));
        }
        store.files.put("play/room-1.mp4", video("play room"));
        User host = store.createUser(PLAY_ROOM_HOST);
        host.info.put("name", "一起玩房主");
        host.info.put("sex", "2");
        Rooms.of(store).open(host, "play_room", ossUrl + "play/room-1.mp4");
    }

    private static byte[] video(String label) {
        return ("ftypisom " + label).getBytes(StandardCharsets.UTF_8);
    }

    private static String url(Store store, String path) {
        return state(store).ossUrl + path;
    }

    /** TEST CODE ONLY: video coupons per user id (no endpoint sells or grants them). */
    public static Map<String, Integer> coupons(Store store) {
        return state(store).coupons;
    }

    private static User someone(Req req, String uid) {
        req.user();
        User u = req.store().user(uid);
        if (u == null) {
            throw Api.fail("用户不存在");
        }
        return u;
    }

    private static Object getLiveConfig(Req req) {
        req.user();
        return Json.obj("appId", state(req.store()).appId, "preset", 2);
    }

    private static Object createRoom(Req req) {
        User me = req.user();
        String type = req.param("room_type");
        Rooms rooms = Rooms.of(req.store());
        switch (type) {
            case "live_video":
                if (!ConfigApi.whitelist(req.store()).contains(me.id + ":create_live")) {
                    throw Api.fail("暂无开播权限，请联系客服申请");
                }
                return rooms.join(rooms.open(me, type), me);
            case "audio":
            case "video":
                if (!AnchorApi.verified(req.store(), me.id)) {
                    throw Api.fail("主播认证通过后才能开播");
                }
                return rooms.join(rooms.open(me, type), me);
            case "chat_video":
            case "chat_audio":
                String[] call = state(req.store()).pending.get(me.id);
                if (call == null || !call[1].equals(type)) {
                    throw Api.fail("通话已结束");
                }
                state(req.store()).pending.remove(me.id);
                Rooms.Room r = rooms.open(me, type);
                r.guest = call[0];
                r.free = call[2].equals("1");
                return rooms.join(r, me);
            default:
                throw Api.fail("房间类型不正确");
        }
    }

    private static Object chatJoinRoomAuth(Req req) {
        User me = req.user();
        String type = req.param("room_type");
        if (!type.equals("chat_video") && !type.equals("chat_audio")) {
            throw Api.fail("房间类型不正确");
        }
        afford(me, type);
        return true;
    }

    private static void afford(User u, String type) {
        if (u.diamond < Rooms.price(type)) {
            throw Api.fail("钻石不足，" + (type.endsWith("audio") ? "语音" : "视频") + "通话每分钟需要" + Rooms.price(type) + "钻石，请先充值");
        }
    }

    /** Room "1" is the recorded video of the virtual anchor asked for last; other ids are rooms a callee opened. */
    private static Object chatJoinRoom(Req req) {
        User me = req.user();
        String type = req.param("room_type");
        Rooms rooms = Rooms.of(req.store());
        Rooms.Room r;
        boolean free = false;
        if (req.param("room_id").equals("1")) {
            User anchor = req.store().user(Json.str(state(req.store()).recorded.get(me.id)));
            if (anchor == null || !type.equals("chat_video")) {
                throw Api.fail("主播暂时无法接听");
            }
            afford(me, type);
            r = rooms.open(anchor, type);
            r.guest = me.id;
        } else {
            r = rooms.byRoomId(req.param("room_id"));
            if (r == null || !r.open || !r.type.equals(type)) {
                throw Api.fail("通话已结束");
            }
            if (!r.guest.isEmpty() && !r.guest.equals(me.id) || r.anchor == me) {
                throw Api.fail("无法加入该房间");
            }
            free = r.free && req.param("freeFlag").equals("1");
            if (!free) {
                afford(me, type);
            }
        }
        JSONObject room = rooms.join(r, me);
        r.members.get(me.id).free = free;
        return room;
    }

    /** Virtual anchors answer with their recorded video; anchor_record "1" makes it the next room "1". */
    private static Object getAnchorAssets(Req req) {
        User me = req.user();
        User anchor = someone(req, req.param("anchor_id"));
        if (!TalkApi.virtualAnchor(req.store(), anchor.id)) {
            throw Api.fail("该主播没有录制视频");
        }
        String path = "anchor-video/" + anchor.id + ".mp4";
        req.store().files.computeIfAbsent(path, k -> video("anchor " + anchor.get("name")));
        if (req.param("anchor_record").equals("1")) {
            state(req.store()).recorded.put(me.id, anchor.id);
        }
        return Json.obj("src", req.ossUrl(path), "user_id", anchor.id, "user_name", anchor.get("name"),
                "avatar", anchor.get("avatar"), "avatar_bg", anchor.get("avatar_bg"));
    }

    private static Object getAnchorConfig(Req req) {
        User anchor = someone(req, req.param("anchor_id"));
        String type = req.param("room_type").equals("chat_audio") ? "chat_audio" : "chat_video";
        return Json.obj("content", anchor.get("name") + (type.equals("chat_audio") ? " 语音" : " 视频") + "通话每分钟"
                + Rooms.price(type) + "钻石");
    }

    /** The newest room the user holds. */
    private static Rooms.Room heldRoom(Req req) {
        List<Rooms.Room> held = Rooms.of(req.store()).held(req.user());
        return held.isEmpty() ? null : held.get(held.size() - 1);
    }

    /** The anchor ends the room: every guest's session is settled; the answer is the room's time and earnings. */
    private static Object overRoom(Req req, Rooms.Room r) {
        User me = req.user();
        if (r == null || r.anchor != me || r.closed) {
            throw Api.fail("房间不存在");
        }
        for (Rooms.Member m : new ArrayList<>(r.members.values())) {
            if (m.user != me) {
                end(req.store(), r, m);
            }
        }
        r.open = false;
        r.closed = true;
        return Json.obj("duration", String.valueOf((System.currentTimeMillis() - r.started) / 1000), "total", String.valueOf(r.earned));
    }

    /** A guest's session ends, by the guest or by the anchor (stream_type user_stream); both get the same result. */
    private static Object overRoomByStream(Req req) {
        User me = req.user();
        String stream = req.param("stream_id");
        State s = state(req.store());
        if (s.ended.containsKey(stream)) {
            return s.ended.get(stream);
        }
        Rooms.Room r = Rooms.of(req.store()).byStream(stream);
        Rooms.Member m = r == null ? null : Rooms.member(r, stream);
        if (m == null || m.user == r.anchor || m.user != me && r.anchor != me) {
            throw Api.fail("通话已结束");
        }
        return end(req.store(), r, m);
    }

    private static JSONObject end(Store store, Rooms.Room r, Rooms.Member m) {
        settle(r, m);
        r.members.remove(m.user.id);
        if (!r.type.equals("live_video")) {
            r.open = false;
            r.closed |= r.type.startsWith("chat_");
        }
        JSONObject result = Json.obj("duration", String.valueOf((System.currentTimeMillis() - m.joined) / 1000), "total", String.valueOf(m.spent));
        state(store).ended.put(m.streamId, result);
        return result;
    }

    /** The anchor of a random room is ready for the next guest. */
    private static Object updateChatRoomStatus(Req req) {
        User me = req.user();
        Rooms.Room r = Rooms.of(req.store()).byStream(req.param("stream_id"));
        if (r == null || r.anchor != me || r.closed) {
            throw Api.fail("房间不存在");
        }
        r.open = true;
        return true;
    }

    /** True tells the client to stop: the session is over or the next minute cannot be paid. */
    private static Object checkAccount(Req req, boolean live) {
        req.user();
        Rooms.Room r = Rooms.of(req.store()).byStream(req.param("stream_id"));
        Rooms.Member m = r == null ? null : Rooms.member(r, req.param("stream_id"));
        if (r != null && r.type.equals("live_video") != live) {
            throw Api.fail("房间类型不正确");
        }
        return m == null || r.closed || !settle(r, m);
    }

    /** Charges every minute begun since the guest joined; false when the balance runs short. */
    private static boolean settle(Rooms.Room r, Rooms.Member m) {
        if (m.free || m.user == r.anchor) {
            return true;
        }
        int price = Rooms.price(r.type);
        long due = (System.currentTimeMillis() - m.joined) / 60000 + 1;
        while (m.minutes < due) {
            if (!m.user.spend(price, "房间消费(" + r.anchor.get("name") + ")")) {
                return false;
            }
            credit(r.anchor, price, "房间收入(" + m.user.get("name") + ")");
            m.minutes++;
            m.spent += price;
            r.earned += price;
        }
        return true;
    }

    private static void credit(User u, int amount, String text) {
        u.diamond += amount;
        u.bills.add(Json.obj("from_text", text, "create_time", Store.time(System.currentTimeMillis()),
                "bill_type", "1", "diamond", String.valueOf(amount)));
    }

    private static String[] gift(String id) {
        for (String[] g : GIFTS) {
            if (g[0].equals(id)) {
                return g;
            }
        }
        throw Api.fail("礼物不存在");
    }

    private static Object sendGift(Req req) {
        User me = req.user();
        User to = someone(req, req.param("to_userid"));
        String[] g = gift(req.param("gift_id"));
        if (to == me) {
            throw Api.fail("不能给自己赠送礼物");
        }
        int price = Integer.parseInt(g[2]);
        if (!me.spend(price, "赠送" + g[1] + "给" + to.get("name"))) {
            throw Api.fail("钻石不足，赠送" + g[1] + "需要" + price + "钻石，请先充值");
        }
        credit(to, price, "收到" + me.get("name") + "的" + g[1]);
        for (Rooms.Room r : Rooms.of(req.store()).held(to)) {
            if (r.members.containsKey(me.id)) {
                r.earned += price;
            }
        }
        return Json.obj("type", "gift", "content", me.get("name") + ": 赠送了一个" + g[1], "url", req.ossUrl("gift/" + g[0] + ".mp4"),
                "fromName", me.get("name"));
    }

    private static Object getLiveGift(Req req) {
        req.user();
        JSONArray list = new JSONArray();
        for (String[] g : GIFTS) {
            list.add(Json.obj("id", g[0], "name", g[1], "icon", req.ossUrl("gift/" + g[0] + ".png"), "diamond", g[2],
                    "url", req.ossUrl("gift/" + g[0] + ".mp4")));
        }
        return list;
    }

    /** The media library; is_me lists the user's own uploads, which only the library's owner (none here) has. */
    private static Object getLiveMedia(Req req) {
        req.user();
        JSONArray list = new JSONArray();
        if (req.param("is_me").equals("1")) {
            return list;
        }
        for (int i = 0; i < MEDIA.length; i++) {
            list.add(Json.obj("name", MEDIA[i][0], "subname", MEDIA[i][1], "avatar", req.ossUrl("media/" + (i + 1) + ".png"),
                    "src", req.ossUrl("media/" + (i + 1) + ".mp3"), "playFlag", false));
        }
        return list;
    }

    /** Unlocks the user's next group of videos for a coupon (pay_type 1) or coins (pay_type 2). */
    private static Object consumeAssets(Req req) {
        User me = req.user();
        State s = state(req.store());
        if (!req.param("type").equals("1")) {
            throw Api.fail("类型不正确");
        }
        if (req.param("pay_type").equals("1")) {
            int left = s.coupons.getOrDefault(me.id, 0);
            if (left <= 0) {
                throw Api.fail("视频券不足");
            }
            s.coupons.put(me.id, left - 1);
        } else if (req.param("pay_type").equals("2")) {
            if (me.score < VIDEO_COINS) {
                throw Api.fail("视频币不足，需要" + VIDEO_COINS + "金币");
            }
            me.score -= VIDEO_COINS;
        } else {
            throw Api.fail("支付方式不正确");
        }
        int group = s.videoGroups.merge(me.id, 1, Integer::sum) - 1;
        JSONArray list = new JSONArray();
        for (int i = 0; i < VIDEO_GROUP; i++) {
            list.add(Json.obj("src", req.ossUrl("video/clip-" + ((group * VIDEO_GROUP + i) % VIDEO_COUNT + 1) + ".mp4")));
        }
        return list;
    }

    /** A call invite: relayed with the caller's name and avatar; the callee may then open the call room. */
    private static void invite(Push push, User from, JSONObject frame) {
        String to = Json.str(frame.getString("to_uid"));
        if (push.store().user(to) == null || to.equals(from.id)) {
            return;
        }
        state(push.store()).pending.put(to, new String[]{from.id, Json.str(frame.getString("type")), "0"});
        frame.put("user_id", from.id);
        frame.put("user_name", from.get("name"));
        frame.put("user_avatar", from.get("avatar"));
        frame.put("user_sex", from.get("sex"));
        push.relay(from, frame);
    }

    /** Two users paired by the voice match: the one told to open the room may open a free chat_audio room for the other. */
    static void paired(Store store, String opener, String peer) {
        state(store).pending.put(opener, new String[]{peer, "chat_audio", "1"});
    }
}
