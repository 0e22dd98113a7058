// Stands in for the backend's match area (API.md 5.C): drift bottles, match cards and their history,
// likes, opening chats, daily and monthly limits, super exposure and the text-match queue.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class BottleApi {

    /** Free uses a day (throws, match cards, new chats, text and voice matches) without VIP. */
    private static final int FREE_THROWS = 5;
    private static final int FREE_MATCHES = 30;
    private static final int FREE_NEW_CHATS = 10;
    private static final int FREE_TEXT_MATCHES = 3;
    private static final int FREE_AUDIO_MATCHES = 3;
    /** Exposures a month for super VIP members, each lasting a day. */
    private static final int SUPER_SHOWS = 3;
    private static final long SUPER_SHOW_MILLIS = 24L * 3600 * 1000;
    private static final int GUANPEI_SCENE = 4;

    private static final String[][] BOTTLE_TAGS = {{"1", "心情"}, {"2", "交友"}, {"3", "倾诉"}, {"4", "祝福"},
            {"5", "秘密"}, {"6", "吐槽"}};

    private static final class Bottle {
        final String id;
        final String owner;
        final String content;
        final String image;
        final String size;
        final String matchType;
        final long created = System.currentTimeMillis();
        final Set<String> pickedBy = new LinkedHashSet<>();

        Bottle(String id, String owner, String content, String image, String size, String matchType) {
            this.id = id;
            this.owner = owner;
            this.content = content;
            this.image = image;
            this.size = size;
            this.matchType = matchType;
        }
    }

    /** One card shown to owner; history_id is id. */
    private static final class Shown {
        final String id;
        final String owner;
        final String matched;
        final long time = System.currentTimeMillis();

        Shown(String id, String owner, String matched) {
            this.id = id;
            this.owner = owner;
            this.matched = matched;
        }
    }

    /** A user's counters; the daily ones restart with the day, the exposures with the month. */
    private static final class Limits {
        final long created = System.currentTimeMillis();
        long updated = created;
        String day = "";
        String month = "";
        int throwCount;
        int matchCount;
        int newChats;
        int guanpeiChats;
        int textMatches;
        int audioMatches;
        int superShows;
        long superShowTime;

        Limits refresh() {
            Date now = new Date();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
            if (!today.equals(day)) {
                day = today;
                throwCount = matchCount = newChats = guanpeiChats = textMatches = audioMatches = 0;
            }
            String thisMonth = today.substring(0, 7);
            if (!thisMonth.equals(month)) {
                month = thisMonth;
                superShows = 0;
            }
            return this;
        }

        boolean superShowOn() {
            return System.currentTimeMillis() < superShowTime + SUPER_SHOW_MILLIS;
        }
    }

    private static final class State {
        final List<Bottle> bottles = new ArrayList<>();
        final List<Shown> shown = new ArrayList<>();
        /** like_type by "from>to". */
        final Map<String, String> likes = new HashMap<>();
        final Map<String, Limits> limits = new HashMap<>();
        /** Users whose write-match-chat was accepted and who have not yet entered the queue. */
        final Set<String> textTickets = new LinkedHashSet<>();
        final Set<String> textQueue = new LinkedHashSet<>();
    }

    private static final Map<Store, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private BottleApi() {
    }

    static void register() {
        Api.register("cp-biz/get-bottle-tag-list", BottleApi::getBottleTagList);
        Api.register("cp-chat/write-throw-bottle", BottleApi::writeThrowBottle);
        Api.register("cp-chat/write-pick-bottle", BottleApi::writePickBottle);
        Api.register("cp-chat/get-match-user", BottleApi::getMatchUser);
        Api.register("cp-chat/get-match-history-user", BottleApi::getMatchHistoryUser);
        Api.register("cp-chat/get-match-info", BottleApi::getMatchInfo);
        Api.register("cp-chat/write-match-action", BottleApi::writeMatchAction);
        Api.register("cp-chat/get-match-action", BottleApi::getMatchAction);
        Api.register("cp-chat/join-online-chat", BottleApi::joinOnlineChat);
        Api.register("cp-chat/get-user-limit-count", BottleApi::getUserLimitCount);
        Api.register("cp-chat/write-super-show", BottleApi::writeSuperShow);
        Api.register("cp-chat/write-match-chat", BottleApi::writeMatchChat);
        Api.register("cp-chat/write-match-audio", BottleApi::writeMatchAudio);
        Push.on("start_match_chat", BottleApi::startMatchChat);
    }

    private static State state(Store store) {
        return STATES.computeIfAbsent(store, s -> new State());
    }

    private static Limits limits(Store store, User u) {
        return state(store).limits.computeIfAbsent(u.id, k -> new Limits()).refresh();
    }

    private static boolean member(User u) {
        return u.vip() || u.superVip;
    }

    private static Object getBottleTagList(Req req) {
        req.user();
        JSONArray list = new JSONArray();
        for (String[] tag : BOTTLE_TAGS) {
            list.add(Json.obj("id", tag[0], "title", tag[1]));
        }
        return list;
    }

    private static String bottleTag(String id) {
        for (String[] tag : BOTTLE_TAGS) {
            if (tag[0].equals(id)) {
                return tag[1];
            }
        }
        return null;
    }

    private static Object writeThrowBottle(Req req) {
        User u = req.user();
        String content = req.param("content").trim();
        String image = req.param("bottle_image").trim();
        String matchType = req.param("match_type").trim();
        if (content.isEmpty()) {
            throw Api.fail("瓶子内容不能为空");
        }
        if (!matchType.isEmpty() && bottleTag(matchType) == null) {
            throw Api.fail("瓶子标签不存在");
        }
        if (!image.isEmpty() && !member(u)) {
            throw Api.fail(Api.VIP_REQUIRED, "会员才可以发送图片瓶子~~");
        }
        Limits limits = limits(req.store(), u);
        if (!member(u) && limits.throwCount >= FREE_THROWS) {
            throw Api.fail(Api.VIP_REQUIRED, "今天的" + FREE_THROWS + "次免费扔瓶子机会已用完，加入会员圈子无限畅扔");
        }
        limits.throwCount++;
        limits.updated = System.currentTimeMillis();
        state(req.store()).bottles.add(new Bottle(req.store().nextId(), u.id, content, image,
                req.param("size").trim(), matchType));
        return true;
    }

    /** Active accounts that have finished onboarding. */
    private static boolean active(Store store, User u) {
        return store.userByPhone(u.phone) == u && u.profileComplete();
    }

    /** Whether c fits me's match setting (sex, age range and place) and neither blocked the other. */
    private static boolean wanted(Store store, User me, User c) {
        if (RelationApi.blocked(store, me.id, c.id)) {
            return false;
        }
        JSONObject s = ProfileApi.matchSetting(me);
        String sex = s.getString("sex");
        if ((sex.equals("1") || sex.equals("2")) && !sex.equals(c.get("sex"))) {
            return false;
        }
        JSONObject info = AccountApi.userInfo(c, false);
        String age = info.getString("age");
        if (!age.isEmpty() && s.getString("start_age").matches("\\d+") && s.getString("end_age").matches("\\d+")) {
            int a = Integer.parseInt(age);
            if (a < Integer.parseInt(s.getString("start_age")) || a > Integer.parseInt(s.getString("end_age"))) {
                return false;
            }
        }
        boolean chosen = s.getString("new_location_flag").equals("1");
        String province = chosen ? s.getString("province_code") : me.get("province_code");
        String city = chosen ? s.getString("city_code") : me.get("city_code");
        switch (s.getString("location_type")) {
            case "1":
                return city.isEmpty() || city.equals(c.get("city_code"));
            case "2":
                return province.isEmpty() || province.equals(c.get("province_code"));
            default:
                return true;
        }
    }

    /**
     * The next card for me: first the owner of the newest bottle I have not picked, then users in
     * super exposure, then the ones shown to me least recently (never shown first, the most recently
     * active of them first). The chosen bottle counts as picked by me.
     */
    /** The newest bottle me has not picked from a wanted owner, with its owner's profile; null when none is left. */
    private static Object writePickBottle(Req req) {
        User me = req.user();
        Store store = req.store();
        List<Bottle> bottles = state(store).bottles;
        for (int i = bottles.size() - 1; i >= 0; i--) {
            Bottle b = bottles.get(i);
            User owner = store.user(b.owner);
            if (!b.owner.equals(me.id) && !b.pickedBy.contains(me.id) && active(store, owner) && wanted(store, me, owner)) {
                b.pickedBy.add(me.id);
                JSONObject o = AccountApi.userInfo(owner, false);
                o.put("bottle_id", b.id);
                o.put("content", b.content);
                o.put("bottle_image", b.image);
                o.put("size", b.size);
                o.put("match_type", b.matchType);
                return o;
            }
        }
        return null;
    }

    private static Object getMatchUser(Req req) {
        User me = req.user();
        Store store = req.store();
        State st = state(store);
        Limits limits = limits(store, me);
        if (!member(me) && limits.matchCount >= FREE_MATCHES) {
            throw Api.fail(10001, "今天的" + FREE_MATCHES + "次免费匹配已用完，加入会员圈子无限匹配");
        }
        User match = null;
        long best = Long.MAX_VALUE;
        for (User c : store.users.values()) {
            if (c == me || !active(store, c) || !wanted(store, me, c)) {
                continue;
            }
            long last = lastShown(st, me.id, c.id);
            Limits cl = st.limits.get(c.id);
            long rank = cl != null && cl.superShowOn() ? Long.MIN_VALUE : last == 0 ? -c.updated : last;
            if (match == null || rank < best) {
                match = c;
                best = rank;
            }
        }
        if (match == null) {
            throw Api.fail("暂时没有合适的人，稍后再来看看吧");
        }
        limits.matchCount++;
        limits.updated = System.currentTimeMillis();
        Shown shown = new Shown(store.nextId(), me.id, match.id);
        st.shown.add(shown);
        JSONObject o = AccountApi.userInfo(match, false);
        o.put("history_id", shown.id);
        return o;
    }

    private static long lastShown(State st, String owner, String matched) {
        long last = 0;
        for (Shown s : st.shown) {
            if (s.owner.equals(owner) && s.matched.equals(matched)) {
                last = s.time;
            }
        }
        return last;
    }

    /** The card shown before history_id (without it, the latest one). */
    private static Object getMatchHistoryUser(Req req) {
        User me = req.user();
        String before = req.param("history_id");
        Shown found = null;
        for (Shown s : state(req.store()).shown) {
            if (s.owner.equals(me.id)) {
                if (s.id.equals(before)) {
                    break;
                }
                found = s;
            }
        }
        if (found == null) {
            throw Api.fail("没有更早的记录了");
        }
        JSONObject o = AccountApi.userInfo(req.store().user(found.matched), false);
        o.put("history_id", found.id);
        return o;
    }

    /** What the two users share: tags, city, constellation. */
    private static Object getMatchInfo(Req req) {
        User me = req.user();
        User other = req.store().user(req.param("match_user_id"));
        if (other == null) {
            throw Api.fail("用户不存在");
        }
        JSONArray list = new JSONArray();
        if (!me.get("city_code").isEmpty() && me.get("city_code").equals(other.get("city_code"))) {
            list.add(Json.obj("prefix", "同城 · ", "tag_title", other.get("city_code"), "src", ""));
        }
        for (String tag : other.tags) {
            if (me.tags.contains(tag)) {
                list.add(Json.obj("prefix", "你们都是 · ", "tag_title", ProfileApi.tagText(Collections.singletonList(tag)), "src", ""));
            }
        }
        if (!me.get("constellation").isEmpty() && me.get("constellation").equals(other.get("constellation"))) {
            list.add(Json.obj("prefix", "同为 · ", "tag_title", other.get("constellation"), "src", ""));
        }
        return list;
    }

    private static Object writeMatchAction(Req req) {
        User me = req.user();
        User other = req.store().user(req.param("another_id"));
        String likeType = req.param("like_type");
        if (other == null || other == me) {
            throw Api.fail("用户不存在");
        }
        if (!likeType.equals("1") && !likeType.equals("2")) {
            throw Api.fail("操作不正确");
        }
        state(req.store()).likes.put(me.id + ">" + other.id, likeType);
        RelationApi.like(req.store(), me.id, other.id, likeType.equals("2"));
        return true;
    }

    /** like_type of from towards to: "2" liked, "1" removed, "" never. */
    public static String likeType(Store store, String from, String to) {
        return Json.str(state(store).likes.get(from + ">" + to));
    }

    private static Object getMatchAction(Req req) {
        User me = req.user();
        String uid = req.param("uid");
        if (req.store().user(uid) == null) {
            throw Api.fail("用户不存在");
        }
        return Json.obj("like_type", likeType(req.store(), me.id, uid), "block_flag", RelationApi.blocks(req.store(), me.id, uid) ? "1" : "0");
    }

    private static Object joinOnlineChat(Req req) {
        String scene = req.param("scene_id");
        if (!scene.matches("\\d+") || Integer.parseInt(scene) < 1 || Integer.parseInt(scene) > 20) {
            throw Api.fail("会话场景不正确");
        }
        return openChat(req, req.user(), req.param("to_uid"), Integer.parseInt(scene));
    }

    /**
     * Opens (or finds) the chat of me and to_uid for a scene and returns the JoinBottle callers read.
     * A first chat of the pair counts against me's daily free new chats.
     */
    public static JSONObject openChat(Req req, User me, String toUid, int scene) {
        Store store = req.store();
        User other = store.user(toUid);
        if (other == null || other == me || store.userByPhone(other.phone) != other) {
            throw Api.fail("对方账号不存在");
        }
        if (RelationApi.blocked(store, me.id, other.id)) {
            throw Api.fail(10002, "你们之间存在拉黑关系，无法聊天");
        }
        Limits limits = limits(store, me);
        if (store.chats.values().stream().noneMatch(c -> c.has(me.id) && c.has(other.id))) {
            if (!member(me) && limits.newChats >= FREE_NEW_CHATS) {
                throw Api.fail(Api.VIP_REQUIRED, "今天的" + FREE_NEW_CHATS + "次免费开启新会话已用完，加入会员圈子畅聊");
            }
            limits.newChats++;
            if (scene == GUANPEI_SCENE) {
                limits.guanpeiChats++;
            }
            limits.updated = System.currentTimeMillis();
        }
        Store.Chat chat = store.chatBetween(me.id, other.id);
        return Json.obj("chat_id", chat.id, "from_uid", me.id, "to_uid", other.id, "user_avatar", me.get("avatar"),
                "another_avatar", other.get("avatar"), "another_name", other.get("name"), "another_sex", other.get("sex"));
    }

    private static Object getUserLimitCount(Req req) {
        User u = req.user();
        Limits l = limits(req.store(), u);
        return Json.obj("id", u.id, "user_id", u.id, "score", String.valueOf(u.score), "bottle", String.valueOf(l.throwCount),
                "online_chat_count", String.valueOf(l.textMatches), "online_audio_count", String.valueOf(l.audioMatches),
                "super_show_count", String.valueOf(l.superShows), "match_count", String.valueOf(l.matchCount),
                "hello_count", String.valueOf(l.newChats), "mate_match_count", String.valueOf(l.guanpeiChats),
                "be_hello_count", ProfileApi.matchSetting(u).getString("be_hello_count"),
                "total_online_chat_count", String.valueOf(FREE_TEXT_MATCHES),
                "total_online_audio_count", String.valueOf(FREE_AUDIO_MATCHES),
                "total_super_show_count", String.valueOf(u.superVip ? SUPER_SHOWS : 0),
                "name", u.get("name"), "type", u.get("type"), "status", "1",
                "super_show_time", l.superShowTime == 0 ? "" : Store.time(l.superShowTime),
                "create_time", Store.time(l.created), "update_time", Store.time(l.updated),
                "super_show_flag", l.superShowOn());
    }

    private static Object writeSuperShow(Req req) {
        User u = req.user();
        Limits l = limits(req.store(), u);
        if (!u.superVip) {
            throw Api.fail(Api.VIP_REQUIRED, "超级曝光是超级会员的特权");
        }
        if (l.superShowOn()) {
            throw Api.fail("正在曝光中");
        }
        if (l.superShows >= SUPER_SHOWS) {
            throw Api.fail("本月的曝光次数已用完");
        }
        l.superShows++;
        l.superShowTime = l.updated = System.currentTimeMillis();
        return true;
    }

    private static Object writeMatchChat(Req req) {
        User u = req.user();
        Limits l = limits(req.store(), u);
        if (!member(u) && l.textMatches >= FREE_TEXT_MATCHES) {
            throw Api.fail(Api.VIP_REQUIRED, "今天的免费文字连线次数已用完，加入会员圈子无限连线");
        }
        l.textMatches++;
        l.updated = System.currentTimeMillis();
        state(req.store()).textTickets.add(u.id);
        return true;
    }

    private static Object writeMatchAudio(Req req) {
        User u = req.user();
        Limits l = limits(req.store(), u);
        if (!member(u) && l.audioMatches >= FREE_AUDIO_MATCHES) {
            throw Api.fail(Api.VIP_REQUIRED, "今天的免费语音连线次数已用完，加入会员圈子无限连线");
        }
        l.audioMatches++;
        l.updated = System.currentTimeMillis();
        return true;
    }

    /**
     * A user whose write-match-chat was accepted waits here; the first other online waiting user is
     * paired with them in a new chat, and both get start_match_chat seen from their side.
     */
    private static void startMatchChat(Push push, User from, JSONObject frame) {
        State st = state(push.store());
        if (!st.textTickets.remove(from.id)) {
            return;
        }
        for (String peer : new ArrayList<>(st.textQueue)) {
            if (!push.isOnline(peer)) {
                st.textQueue.remove(peer);
            } else if (!peer.equals(from.id) && !RelationApi.blocked(push.store(), from.id, peer)) {
                st.textQueue.remove(peer);
                Store.Chat chat = push.store().chatBetween(from.id, peer);
                push.send(from.id, matchFrame(push, chat, from.id));
                push.send(peer, matchFrame(push, chat, peer));
                return;
            }
        }
        st.textQueue.add(from.id);
    }

    private static JSONObject matchFrame(Push push, Store.Chat chat, String viewer) {
        User me = push.store().user(viewer);
        User other = push.store().user(chat.other(viewer));
        return Json.obj("push_type", "start_match_chat", "im_code", 2, "chat_id", chat.id,
                "message_id", push.store().nextId(), "from_uid", other.id, "to_uid", me.id, "content", "", "type", "1",
                "user_id", me.id, "user_type", me.get("type"), "user_name", me.get("name"), "user_avatar", me.get("avatar"),
                "user_sex", me.get("sex"), "another_id", other.id, "another_type", other.get("type"),
                "another_name", other.get("name"), "another_avatar", other.get("avatar"), "another_sex", other.get("sex"));
    }

    /** Takes uid out of the text-match queue (change_online_status). */
    static void leaveTextMatch(Store store, String uid) {
        state(store).textQueue.remove(uid);
    }
}
