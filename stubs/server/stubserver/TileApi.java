// Stands in for the backend's feed tiles (API.md 5.F get-dynamic-btn, 5.J video auth, 5.K room entry).
package stubserver;

import com.alibaba.fastjson.JSONArray;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class TileApi {

    /** Tiles: type, title, room type behind it ("" for links). */
    private static final String[][] TILES = {{"video_chat", "视频速配", "video"}, {"audio_chat", "语音匹配", ""},
            {"live_video", "直播广场", "live_video"}, {"play_room", "一起玩", "play_room"},
            {"in_link", "小游戏", ""}, {"out_link", "活动中心", ""}};
    private static final String TILE_PATH = "tile/%s.png";
    private static final String GAMES_PAGE = "page/games.html";
    private static final String EVENT_PAGE = "page/event.html";
    private static final int VIDEO_PASS_PRICE = 20;
    private static final long VIDEO_PASS_MILLIS = 24L * 3600 * 1000;

    /** Until when each user may open hot videos, bought through write-view-video-auth. */
    private static final Map<User, Long> VIDEO_PASS = new WeakHashMap<>();

    private TileApi() {
    }

    static void register() {
        Api.register("cp-live/get-dynamic-btn", TileApi::getDynamicBtn);
        Api.register("cp-live/get-view-video-auth", TileApi::getViewVideoAuth);
        Api.register("cp-live/write-view-video-auth", TileApi::writeViewVideoAuth);
        Api.register("cp-live/join-room", req -> enter(req, req.param("room_type"), "video", "audio"));
        Api.register("cp-live/live-join-room", req -> enter(req, req.param("room_type"), "live_video"));
        Api.register("cp-live/play-room-join", req -> enter(req, req.param("room_type"), "play_room"));
    }

    /** Puts the tile backgrounds and the linked pages into the store's files. */
    static void seed(Store store) {
        for (int i = 0; i < TILES.length; i++) {
            store.files.put(String.format(TILE_PATH, TILES[i][0]),
                    DynamicApi.png(390, 270, new Color(0x43CBFF + i * 0x0A0A00), new Color(0x9708CC + i * 0x000A0A)));
        }
        store.files.put(GAMES_PAGE, page("小游戏", "<a href=\"event.html\">活动中心</a>"));
        store.files.put(EVENT_PAGE, page("活动中心", "每日签到领金币，连续签到奖励翻倍"));
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Room tiles show how many rooms are open and keep their mask while none is. */
    private static Object getDynamicBtn(Req req) {
        User me = req.user();
        JSONArray list = new JSONArray();
        for (String[] t : TILES) {
            String type = t[0];
            int open = t[2].isEmpty() ? -1 : Rooms.of(req.store()).openRooms(t[2], me).size();
            String link = type.equals("in_link") ? req.ossUrl(GAMES_PAGE) : type.equals("out_link") ? req.ossUrl(EVENT_PAGE) : "";
            String desc = t[2].isEmpty() || Rooms.price(t[2]) == 0 ? "" : "每分钟" + Rooms.price(t[2]) + "钻石，确定进入吗？";
            list.add(Json.obj("title", t[1], "desc", desc, "tag_name", open > 0 ? open + "个房间在线" : "",
                    "btn_src", req.ossUrl(String.format(TILE_PATH, type)), "icon_src", open == 0 ? "" : "1",
                    "type", type, "link_url", link));
        }
        return list;
    }

    private static Object getViewVideoAuth(Req req) {
        User me = req.user();
        Long until = VIDEO_PASS.get(me);
        if (!me.vip() && !me.superVip && (until == null || until < System.currentTimeMillis())) {
            throw Api.fail("热门视频需开通会员观看，或花费" + VIDEO_PASS_PRICE + "钻石解锁24小时");
        }
        return true;
    }

    private static Object writeViewVideoAuth(Req req) {
        User me = req.user();
        if (!me.spend(VIDEO_PASS_PRICE, "解锁热门视频")) {
            throw Api.fail("钻石不足，解锁需要" + VIDEO_PASS_PRICE + "钻石，请先充值");
        }
        VIDEO_PASS.put(me, System.currentTimeMillis() + VIDEO_PASS_MILLIS);
        return true;
    }

    /** Enters an open room of the type; 1v1 types only a room whose anchor is alone (or already with this user). */
    private static Object enter(Req req, String type, String... allowed) {
        User me = req.user();
        if (!Arrays.asList(allowed).contains(type)) {
            throw Api.fail("房间类型不正确");
        }
        int price = Rooms.price(type);
        if (me.diamond < price) {
            throw Api.fail("钻石不足，每分钟需要" + price + "钻石，请先充值");
        }
        boolean oneToOne = type.equals("video") || type.equals("audio");
        List<Rooms.Room> open = Rooms.of(req.store()).openRooms(type, me);
        for (Rooms.Room r : open) {
            if (!oneToOne || r.members.size() == 1 || r.members.containsKey(me.id)) {
                return Rooms.of(req.store()).join(r, me);
            }
        }
        throw Api.fail(open.isEmpty() ? "暂无主播在线，请稍后再试" : "主播都在忙，请稍后再试");
    }
}
