// Stands in for the backend's notices (API.md 5.E): official notices, the secretary (小秘书), server time.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Notices are admin content: a few are seeded on first use, {@link #addNotice} adds more. */
public final class NoticeApi {

    /** Official notices: title, content, poster path, page path, message_type, action_type. */
    private static final String[][] SYSTEM_SEED = {
            {"欢迎来到漂流瓶", "扔一个瓶子，遇见一个有趣的灵魂。请文明聊天，友善交友。", "", "", "", ""},
            {"防骗提醒", "不要向陌生人转账，不要透露验证码，遇到可疑的人请举报。", "preset/avatar-bg-1.png", "notice/safety.html", "in_link", ""},
            {"社区公约", "共同维护干净、友善的交友环境。", "preset/avatar-bg-3.png", "notice/rules.html", "out_link_token", ""}};
    /** Secretary messages, oldest first; the newest is the popup of the message tab. */
    private static final String[][] SECRETARY_SEED = {
            {"小秘书欢迎你", "有任何问题都可以在这里找到小秘书～", "", "", "page_mishu", ""},
            {"推广有礼", "邀请好友注册，双方都能获得奖励。", "", "notice/share.html", "share", ""},
            {"恋爱小课堂", "聊天开场不冷场的十个小技巧。", "preset/avatar-bg-2.png", "notice/lesson.html", "in_link", "url_limit"},
            {"真人视频陪聊", "主播在线等你来聊，点击查看推荐主播。", "", "notice/anchor.html", "call", ""}};

    private static final class Notices {
        final List<JSONObject> system = new ArrayList<>();
        final List<JSONObject> secretary = new ArrayList<>();
        /** When each user last read the official notices. */
        final Map<String, Long> read = new HashMap<>();
    }

    private static final Map<Store, Notices> STATE = Collections.synchronizedMap(new WeakHashMap<>());

    private NoticeApi() {
    }

    static void register() {
        Api.register("cp-chat/get-system-chat-list-v2", NoticeApi::getSystemChatList);
        Api.register("cp-chat/get-system-notice-list", NoticeApi::getSystemNoticeList);
        Api.register("cp-chat/write-system-notice-read", NoticeApi::writeSystemNoticeRead);
        Api.register("cp-live/get-private-notice", NoticeApi::getPrivateNotice);
        Api.register("cp-live/get-private-message", NoticeApi::getPrivateMessage);
        Api.register("cp-live/get-current-time", req -> Store.time(System.currentTimeMillis()));
    }

    private static Notices of(Store store) {
        return STATE.computeIfAbsent(store, k -> {
            Notices n = new Notices();
            for (String[] s : SYSTEM_SEED) {
                n.system.add(notice(store, s));
            }
            for (String[] s : SECRETARY_SEED) {
                n.secretary.add(notice(store, s));
            }
            return n;
        });
    }

    /**
     * Adds an official notice (secretary false) or a secretary message: title, content, poster path,
     * page path, message_type, action_type. The page gets a small stored HTML page.
     */
    public static void addNotice(Store store, boolean secretary, String... fields) {
        synchronized (store) {
            Notices n = of(store);
            (secretary ? n.secretary : n.system).add(notice(store, fields));
        }
    }

    /** Adds a secretary message (fields as {@link #addNotice}) that only the user uid gets. */
    public static void addSecretaryMessage(Store store, String uid, String... fields) {
        synchronized (store) {
            JSONObject notice = notice(store, fields);
            notice.put("to_uid", uid);
            of(store).secretary.add(notice);
        }
    }

    /** The secretary messages the user gets, oldest first. */
    private static List<JSONObject> secretary(Req req) {
        User me = req.user();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject n : of(req.store()).secretary) {
            if (!n.containsKey("to_uid") || n.getString("to_uid").equals(me.id)) {
                mine.add(n);
            }
        }
        return mine;
    }

    private static JSONObject notice(Store store, String[] s) {
        if (!s[3].isEmpty()) {
            store.files.put(s[3], ("<html><head><meta charset=\"utf-8\"><title>" + s[0] + "</title></head><body><h3>"
                    + s[0] + "</h3><p>" + s[1] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        long mill = store.nextMill();
        return Json.obj("id", store.nextId(), "title", s[0], "content", s[1], "poster", s[2], "detail_src", s[3],
                "message_type", s[4], "action_type", s[5], "create_time", Store.time(mill), "mill", mill);
    }

    /** A notice as the app reads it: stored paths become URLs, the subtitle is the date. */
    private static JSONObject show(Req req, JSONObject n) {
        JSONObject o = Json.obj("id", n.get("id"), "title", n.get("title"), "subtitle", n.get("create_time"),
                "content", n.get("content"), "create_time", n.get("create_time"), "message_type", n.get("message_type"),
                "action_type", n.get("action_type"));
        for (String column : new String[]{"poster", "detail_src"}) {
            String path = n.getString(column);
            o.put(column, path.isEmpty() ? "" : req.ossUrl(path));
        }
        return o;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> notices) {
        List<JSONObject> list = new ArrayList<>(notices);
        Collections.reverse(list);
        return list;
    }

    /** Row -2 of the chat list: the latest official notice, with how many are unread. */
    private static Object getSystemChatList(Req req) {
        User me = req.user();
        Notices n = of(req.store());
        JSONArray rows = new JSONArray();
        if (n.system.isEmpty()) {
            return rows;
        }
        JSONObject last = n.system.get(n.system.size() - 1);
        long read = n.read.getOrDefault(me.id, 0L);
        int unread = 0;
        for (JSONObject notice : n.system) {
            unread += notice.getLongValue("mill") > read ? 1 : 0;
        }
        rows.add(Json.obj("push_type", "", "im_code", 2, "chat_id", "-2", "message_id", last.get("id"),
                "last_id", last.get("id"), "gi_uid", "", "from_uid", "0", "to_uid", me.id, "content", last.get("title"),
                "type", "1", "size", "", "local_id", "", "status", "1", "last_time", last.get("create_time"),
                "last_time_mill", last.get("mill"), "time", last.get("create_time"), "create_time", last.get("create_time"),
                "unread", unread, "isMeSend", 0, "isRead", unread > 0 ? "0" : "1",
                "user_id", me.id, "user_type", me.get("type"), "user_name", me.get("name"), "user_avatar", me.get("avatar"),
                "user_sex", me.get("sex"), "another_id", "0", "another_type", "", "another_name", "官方通知",
                "another_avatar", "", "another_sex", "", "prefix_title", "", "title", last.get("title"),
                "message_type", last.get("message_type"), "detail_src", "", "dynamic_notice_count", ""));
        return rows;
    }

    private static Object getSystemNoticeList(Req req) {
        req.user();
        JSONArray rows = new JSONArray();
        for (JSONObject n : newestFirst(of(req.store()).system)) {
            rows.add(show(req, n));
        }
        return Json.obj("list", RelationApi.page(rows, req, 10));
    }

    private static Object writeSystemNoticeRead(Req req) {
        of(req.store()).read.put(req.user().id, req.store().nextMill());
        return true;
    }

    /** The latest secretary message; none (no data) while there is none. */
    private static Object getPrivateNotice(Req req) {
        List<JSONObject> secretary = secretary(req);
        return secretary.isEmpty() ? null : show(req, secretary.get(secretary.size() - 1));
    }

    /** The newest messages first, 20 a page. */
    private static Object getPrivateMessage(Req req) {
        JSONArray rows = new JSONArray();
        for (JSONObject n : newestFirst(secretary(req))) {
            rows.add(show(req, n));
        }
        return RelationApi.page(rows, req, 20);
    }
}
