// Stands in for the backend's chat area (API.md 5.E): chat lists, message history, deletes, unread badges.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiFunction;

public final class ChatApi {

    private static final class Chats {
        /** When a member deleted the chat from their list, by "chat_id>uid". */
        final Map<String, Long> deleted = new HashMap<>();
        /** Users who turned the live-room notices off. */
        final Map<String, Boolean> noticeAccept = new HashMap<>();
    }

    private static final Map<Store, Chats> STATE = Collections.synchronizedMap(new WeakHashMap<>());
    /** Badge counts of get-unread-status by key; areas add theirs through {@link #unreadCounter}. */
    private static final Map<String, BiFunction<Store, User, Integer>> COUNTERS = new LinkedHashMap<>();

    private ChatApi() {
    }

    static void register() {
        Api.register("cp-chat/get-cp-chat-list", ChatApi::getCpChatList);
        Api.register("cp-chat/get-bottle-chat-message", ChatApi::getCpChatMessage);
        Api.register("huashu/get-bottle-chat-message", ChatApi::getBottleChatMessage);
        Api.register("cp-chat/get-chat-info", ChatApi::getChatInfo);
        Api.register("cp-chat/delete-user-chat", ChatApi::deleteUserChat);
        Api.register("cp-chat/get-unread-status", ChatApi::getUnreadStatus);
        Api.register("cp-live/get-user-notice-action", ChatApi::getUserNoticeAction);
        Api.register("cp-live/write-user-notice-action", ChatApi::writeUserNoticeAction);
        unreadCounter("dynamic", (store, u) -> DynamicApi.feed(store).unread(u.id));
    }

    /** Adds a count to get-unread-status under key ("dynamic", "star", "me" ...). */
    public static synchronized void unreadCounter(String key, BiFunction<Store, User, Integer> counter) {
        COUNTERS.put(key, counter);
    }

    private static Chats of(Store store) {
        return STATE.computeIfAbsent(store, k -> new Chats());
    }

    /** The chat of chat_id when the user is one of its two members. */
    private static Store.Chat chat(Req req, User me) {
        Store.Chat chat = req.store().chat(req.param("chat_id"));
        if (chat == null || !chat.has(me.id)) {
            throw Api.fail("会话不存在");
        }
        return chat;
    }

    /** The chat's list row as me sees it: the last message, or the chat's opening when it has none. */
    private static JSONObject summary(Req req, Store.Chat chat, User me) {
        JSONObject last = chat.messages.isEmpty()
                ? Json.obj("chat_id", chat.id, "message_id", "", "from_uid", chat.other(me.id), "to_uid", me.id,
                "content", "", "type", "1", "size", "", "local_id", "", "last_time", Store.time(chat.created),
                "last_time_mill", chat.created)
                : chat.messages.get(chat.messages.size() - 1);
        return req.push().sayFrame(last, me.id);
    }

    private static long lastMill(Store.Chat chat) {
        return chat.messages.isEmpty() ? chat.created : chat.messages.get(chat.messages.size() - 1).getLongValue("last_time_mill");
    }

    /** My chats, latest first, without those I deleted and nobody wrote in since. */
    private static Object getCpChatList(Req req) {
        User me = req.user();
        List<Store.Chat> mine = new ArrayList<>();
        for (Store.Chat chat : req.store().chats.values()) {
            Long deleted = of(req.store()).deleted.get(chat.id + ">" + me.id);
            if (chat.has(me.id) && (deleted == null || lastMill(chat) > deleted)) {
                mine.add(chat);
            }
        }
        mine.sort((a, b) -> Long.compare(lastMill(b), lastMill(a)));
        JSONArray rows = new JSONArray();
        for (Store.Chat chat : mine) {
            rows.add(summary(req, chat, me));
        }
        return Json.obj("list", RelationApi.page(rows, req, 20));
    }

    /** The page-th newest page_size messages of the chat, oldest first. */
    private static Object getCpChatMessage(Req req) {
        User me = req.user();
        List<JSONObject> messages = new ArrayList<>(chat(req, me).messages);
        Collections.reverse(messages);
        JSONArray rows = new JSONArray();
        for (Object row : RelationApi.page(messages, req, 20)) {
            rows.add(0, req.push().sayFrame((JSONObject) row, me.id));
        }
        return Json.obj("list", rows);
    }

    /** Messages with an id above max_id, oldest first, 20 a page. */
    private static Object getBottleChatMessage(Req req) {
        User me = req.user();
        long maxId = RelationApi.number(req.param("max_id"), 0);
        List<JSONObject> newer = new ArrayList<>();
        for (JSONObject m : chat(req, me).messages) {
            if (m.getLongValue("message_id") > maxId) {
                newer.add(Json.obj("id", m.getString("message_id"), "chat_id", m.getString("chat_id"),
                        "from_uid", m.getString("from_uid"), "to_uid", m.getString("to_uid"),
                        "content", m.getString("content"), "type", m.getString("type"),
                        "isMeSend", m.getString("from_uid").equals(me.id) ? 1 : 0, "status", "1",
                        "create_time", m.getString("last_time")));
            }
        }
        return Json.obj("list", RelationApi.page(newer, req, 20));
    }

    private static Object getChatInfo(Req req) {
        User me = req.user();
        return summary(req, chat(req, me), me);
    }

    private static Object deleteUserChat(Req req) {
        User me = req.user();
        of(req.store()).deleted.put(chat(req, me).id + ">" + me.id, req.store().nextMill());
        return true;
    }

    private static Object getUnreadStatus(Req req) {
        User me = req.user();
        JSONObject counts = new JSONObject(true);
        synchronized (ChatApi.class) {
            for (Map.Entry<String, BiFunction<Store, User, Integer>> e : COUNTERS.entrySet()) {
                counts.put(e.getKey(), e.getValue().apply(req.store(), me));
            }
        }
        return counts;
    }

    private static Object getUserNoticeAction(Req req) {
        return of(req.store()).noticeAccept.getOrDefault(req.user().id, true);
    }

    private static Object writeUserNoticeAction(Req req) {
        User me = req.user();
        String accept = req.param("accept");
        if (!accept.matches("1|0|true|false")) {
            throw Api.fail("设置值不正确");
        }
        of(req.store()).noticeAccept.put(me.id, accept.equals("1") || accept.equals("true"));
        return true;
    }
}
