// Stands in for the backend's relations (API.md 5.E, 5.B marks): likes, visits, blocks and remark names.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class RelationApi {

    private static final int MARK_MAX = 50;

    /** One directed relation: from → to, when it last happened and how often. */
    private static final class Link {
        final String from;
        final String to;
        long time;
        int count;

        Link(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    private static final class Relations {
        final Map<String, Link> likes = new LinkedHashMap<>();
        final Map<String, Link> visits = new LinkedHashMap<>();
        final Set<String> blocks = new HashSet<>();
        final Map<String, String> marks = new HashMap<>();
        /** When each user last opened the list of likes / visits they received. */
        final Map<String, Long> likesRead = new HashMap<>();
        final Map<String, Long> visitsRead = new HashMap<>();
    }

    private static final Map<Store, Relations> STATE = Collections.synchronizedMap(new WeakHashMap<>());

    private RelationApi() {
    }

    static void register() {
        Api.register("cp-chat/write-user-block", RelationApi::writeUserBlock);
        Api.register("cp-biz/get-user-mark", RelationApi::getUserMark);
        Api.register("cp-biz/write-user-mark", RelationApi::writeUserMark);
        Api.register("cp-chat/get-my-friend-list", RelationApi::getMyFriendList);
        Api.register("cp-chat/get-user-visit", RelationApi::getUserVisit);
        Api.register("cp-biz/write-user-visit", RelationApi::writeUserVisit);
        Api.register("cp-chat/write-visit-unread-count", req -> markRead(req, of(req.store()).visits, of(req.store()).visitsRead));
        Api.register("cp-chat/write-love-unread-count", req -> markRead(req, of(req.store()).likes, of(req.store()).likesRead));
        ChatApi.unreadCounter("me", (store, u) -> unreadLikes(store, u.id) + unreadVisits(store, u.id));
    }

    private static Relations of(Store store) {
        return STATE.computeIfAbsent(store, k -> new Relations());
    }

    private static String key(String from, String to) {
        return from + ">" + to;
    }

    /** True when either of the two blocked the other. */
    public static boolean blocked(Store store, String a, String b) {
        return blocks(store, a, b) || blocks(store, b, a);
    }

    /** True when by blocked whom. */
    public static boolean blocks(Store store, String by, String whom) {
        return of(store).blocks.contains(key(by, whom));
    }

    /** Records that from likes to, or no longer does (write-match-action calls this). */
    public static void like(Store store, String from, String to, boolean liked) {
        if (liked) {
            touch(of(store).likes, store, from, to);
        } else {
            of(store).likes.remove(key(from, to));
        }
    }

    public static int unreadLikes(Store store, String uid) {
        return unread(of(store).likes, of(store).likesRead, uid);
    }

    public static int unreadVisits(Store store, String uid) {
        return unread(of(store).visits, of(store).visitsRead, uid);
    }

    /** How many likes (or visits) uid received (incoming) or gave. */
    public static int count(Store store, String uid, boolean visits, boolean incoming) {
        return newestFirst(visits ? of(store).visits : of(store).likes, uid, incoming).size();
    }

    private static void touch(Map<String, Link> links, Store store, String from, String to) {
        Link link = links.remove(key(from, to));
        if (link == null) {
            link = new Link(from, to);
        }
        link.time = store.nextMill();
        link.count++;
        links.put(key(from, to), link);
    }

    private static int unread(Map<String, Link> links, Map<String, Long> read, String uid) {
        long since = read.getOrDefault(uid, 0L);
        int n = 0;
        for (Link link : links.values()) {
            if (link.to.equals(uid) && link.time > since) {
                n++;
            }
        }
        return n;
    }

    private static User other(Req req, User me) {
        User u = req.store().user(req.param("uid"));
        if (u == null) {
            throw Api.fail("用户不存在");
        }
        if (u == me) {
            throw Api.fail("不能对自己操作");
        }
        return u;
    }

    private static Object writeUserBlock(Req req) {
        User me = req.user();
        User u = other(req, me);
        String type = req.param("type");
        if (type.equals("1")) {
            of(req.store()).blocks.add(key(me.id, u.id));
        } else if (type.equals("0")) {
            of(req.store()).blocks.remove(key(me.id, u.id));
        } else {
            throw Api.fail("操作类型不正确");
        }
        return true;
    }

    private static Object getUserMark(Req req) {
        User me = req.user();
        String name = of(req.store()).marks.get(key(me.id, other(req, me).id));
        return name == null ? null : Json.obj("name", name);
    }

    private static Object writeUserMark(Req req) {
        User me = req.user();
        User u = other(req, me);
        String name = req.param("name").trim();
        if (name.length() > MARK_MAX) {
            throw Api.fail("备注不能超过" + MARK_MAX + "个字");
        }
        of(req.store()).marks.put(key(me.id, u.id), name);
        return true;
    }

    /** Users I liked; with love_me, users who liked me (hidden from those without super membership). */
    private static Object getMyFriendList(Req req) {
        User me = req.user();
        boolean loveMe = req.param("love_me").equals("true") || req.param("love_me").equals("1");
        Relations r = of(req.store());
        long since = r.likesRead.getOrDefault(me.id, 0L);
        JSONArray rows = new JSONArray();
        for (Link link : newestFirst(r.likes, me.id, loveMe)) {
            User u = req.store().user(loveMe ? link.from : link.to);
            boolean fresh = loveMe && link.time > since;
            rows.add(row(u, link, fresh, loveMe && !me.superVip));
        }
        return Json.obj("list", page(rows, req, 10), "total_count", String.valueOf(rows.size()));
    }

    /** My visitors, newest first or (has_rank) by visit count; hidden from those without membership. */
    private static Object getUserVisit(Req req) {
        User me = req.user();
        boolean rank = req.param("has_rank").equals("true") || req.param("has_rank").equals("1");
        Relations r = of(req.store());
        long since = r.visitsRead.getOrDefault(me.id, 0L);
        List<Link> links = newestFirst(r.visits, me.id, true);
        if (rank) {
            links.sort((a, b) -> b.count - a.count);
        }
        JSONArray rows = new JSONArray();
        for (Link link : links) {
            JSONObject row = row(req.store().user(link.from), link, link.time > since, !me.vip() && !me.superVip);
            row.put(rank ? "visit_total_count" : "visit_count", String.valueOf(link.count));
            rows.add(row);
        }
        return Json.obj("list", page(rows, req, 10), "total_count", String.valueOf(rows.size()));
    }

    private static Object writeUserVisit(Req req) {
        User me = req.user();
        touch(of(req.store()).visits, req.store(), me.id, other(req, me).id);
        return true;
    }

    /** Clears the badge of what I received and answers how many were unread. */
    private static Object markRead(Req req, Map<String, Link> links, Map<String, Long> read) {
        User me = req.user();
        int n = unread(links, read, me.id);
        read.put(me.id, req.store().nextMill());
        return n;
    }

    /** Links to uid (incoming) or from uid, newest first. */
    private static List<Link> newestFirst(Map<String, Link> links, String uid, boolean incoming) {
        List<Link> list = new ArrayList<>();
        for (Link link : links.values()) {
            if ((incoming ? link.to : link.from).equals(uid)) {
                list.add(0, link);
            }
        }
        return list;
    }

    private static JSONObject row(User u, Link link, boolean fresh, boolean blur) {
        JSONObject row = AccountApi.userInfo(u, false);
        row.put("update_time", Store.time(link.time));
        row.put("new_unread_flag", fresh);
        row.put("read_flag", fresh ? "0" : "1");
        row.put("blur_flag", blur);
        return row;
    }

    /** The rows of the 1-based page param (page_size or def a page). */
    static JSONArray page(List<?> rows, Req req, int def) {
        int page = Math.max(1, number(req.param("page"), 1));
        int size = Math.max(1, number(req.param("page_size"), def));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    static int number(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
