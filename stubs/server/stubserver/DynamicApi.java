// Stands in for the backend's dynamics area (API.md 5.F): posts, likes, comments, topics, notices, paid greetings.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

public final class DynamicApi {

    private static final int PAGE_SIZE = 10;
    private static final int DAILY_POSTS = 5;
    private static final int HELLO_PRICE = 10;
    /** New people a non-member may greet per day. */
    private static final int FREE_HELLOS = 3;
    private static final String[] TOPICS = {"今天的心情", "晒晒我的宠物", "周末去哪儿", "深夜食堂", "我的日常", "分享一首歌"};
    private static final String POSTER_PATH = "topic/poster-%d.png";
    private static final List<String> MEDIA_TYPES = Arrays.asList("2", "3", "4");

    private static final Map<Store, Feed> FEEDS = new WeakHashMap<>();

    /** A post; private (limit_type "1") posts show to their author only. */
    static final class Dynamic {
        final String id;
        final User author;
        final long created;
        final String content;
        final String type;
        final List<String> topicIds;
        final String city;
        final String place;
        /** The show category ("1".."5", "" for none) and the day-record flag; they feed the author's badges. */
        final String showType;
        final boolean dayRecord;
        /** The author's position at posting time, null when unknown. */
        final double[] position;
        final List<JSONObject> assets = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        String limitType;
        int topIndex;
        boolean deleted;

        Dynamic(String id, User author, long created, Req req, List<String> topicIds, double[] position) {
            this.id = id;
            this.author = author;
            this.created = created;
            this.content = req.param("content").trim();
            this.type = req.param("type");
            this.topicIds = topicIds;
            this.city = req.param("location_city");
            this.place = req.param("location_name");
            this.showType = req.param("topic_id");
            this.dayRecord = req.param("record_type").equals("1");
            this.limitType = req.param("limit_type").equals("1") ? "1" : "0";
            this.position = position;
        }

        boolean visibleTo(User u) {
            return !deleted && (limitType.equals("0") || author == u);
        }
    }

    static final class Comment {
        final String cid;
        final User author;
        final long created;
        final String content;
        final String type;
        final String size;
        final String parentId;
        final String replyUserId;
        final String replyName;
        final Set<String> likes = new HashSet<>();

        Comment(String cid, User author, long created, Req req) {
            this.cid = cid;
            this.author = author;
            this.created = created;
            this.content = req.param("content").trim();
            this.type = req.param("type").equals("2") ? "2" : "1";
            this.size = req.param("size");
            this.parentId = req.param("parent_id");
            this.replyUserId = req.param("reply_user_id");
            this.replyName = req.param("reply_name");
        }
    }

    /** notice_type: "1" post liked, "2" comment liked, "3" commented, "4" replied. */
    static final class Notice {
        final String to;
        final User actor;
        final Dynamic dynamic;
        final String noticeType;
        final String content;
        final String type;
        boolean read;

        Notice(String to, User actor, Dynamic dynamic, String noticeType, String content, String type) {
            this.to = to;
            this.actor = actor;
            this.dynamic = dynamic;
            this.noticeType = noticeType;
            this.content = content;
            this.type = type;
        }
    }

    static final class Feed {
        final Store store;
        final Map<String, Dynamic> dynamics = new LinkedHashMap<>();
        final Map<String, Comment> comments = new HashMap<>();
        final List<Notice> notices = new ArrayList<>();
        /** Paid greetings: "from:to" with the day they were paid. */
        final Map<String, LocalDate> hellos = new HashMap<>();

        Feed(Store store) {
            this.store = store;
        }

        Dynamic dynamic(String id, User viewer) {
            Dynamic d = dynamics.get(id);
            if (d == null || !d.visibleTo(viewer)) {
                throw Api.fail("动态不存在或已删除");
            }
            return d;
        }

        int unread(String uid) {
            int n = 0;
            for (Notice notice : notices) {
                if (notice.to.equals(uid) && !notice.read) {
                    n++;
                }
            }
            return n;
        }

        void notice(String to, User actor, Dynamic d, String noticeType, String content, String type) {
            if (!to.equals(actor.id) && store.user(to) != null) {
                notices.add(new Notice(to, actor, d, noticeType, content, type));
            }
        }
    }

    private DynamicApi() {
    }

    static void register() {
        Api.register("cp-chat/get-dynamic-list", DynamicApi::getDynamicList);
        Api.register("cp-chat/get-hello-dynamic-list", DynamicApi::getHelloDynamicList);
        Api.register("cp-chat/get-dynamic-detail", DynamicApi::getDynamicDetail);
        Api.register("cp-dynamic/write-dynamic", DynamicApi::writeDynamic);
        Api.register("cp-dynamic/write-dynamic-assets", DynamicApi::writeDynamicAssets);
        Api.register("cp-dynamic/write-dynamic-action", DynamicApi::writeDynamicAction);
        Api.register("cp-dynamic/write-user-dynamic-action", DynamicApi::writeUserDynamicAction);
        Api.register("cp-dynamic/get-dynamic-comment", DynamicApi::getDynamicComment);
        Api.register("cp-dynamic/write-dynamic-comment", DynamicApi::writeDynamicComment);
        Api.register("cp-dynamic/delete-dynamic-comment", DynamicApi::deleteDynamicComment);
        Api.register("cp-dynamic/write-dynamic-comment-action", DynamicApi::writeDynamicCommentAction);
        Api.register("cp-dynamic/get-dynamic-topic-list", DynamicApi::getDynamicTopicList);
        Api.register("cp-dynamic/get-dynamic-topic", DynamicApi::getDynamicTopic);
        Api.register("cp-chat/get-dynamic-notice-list", DynamicApi::getDynamicNoticeList);
        Api.register("cp-chat/get-dynamic-notice-unread-count", DynamicApi::getDynamicNoticeUnreadCount);
        Api.register("cp-chat/write-dynamic-notice-unread-count", DynamicApi::writeDynamicNoticeUnreadCount);
        Api.register("cp-live/get-release-auth", DynamicApi::getReleaseAuth);
        Api.register("cp-live/write-pay-hello", DynamicApi::writePayHello);
        Push.on("dynamic_notice", DynamicApi::pushNotice);
        ChatApi.unreadCounter("dynamic", (store, u) -> feed(store).unread(u.id));
    }

    /** Puts the topic posters into the store's files. */
    static void seed(Store store) {
        for (int i = 0; i < TOPICS.length; i++) {
            store.files.put(String.format(POSTER_PATH, i + 1), png(750, 360, new Color(0x6A5AE0 + i * 0x101010),
                    new Color(0xF78CA0 - i * 0x080808)));
        }
    }

    /** A vertical gradient PNG. */
    static byte[] png(int w, int h, Color top, Color bottom) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return FaceApi.png(img);
    }

    static Feed feed(Store store) {
        return FEEDS.computeIfAbsent(store, Feed::new);
    }

    private static Object getDynamicList(Req req) {
        User me = req.user();
        Feed f = feed(req.store());
        String action = req.param("action_type");
        List<Dynamic> list;
        if (req.has("action_id")) {
            User owner = req.store().user(req.param("action_id"));
            if (owner == null) {
                throw Api.fail("用户不存在");
            }
            list = select(f, me, d -> d.author == owner);
            list.sort(Comparator.comparingInt((Dynamic d) -> -d.topIndex));
        } else if (action.equals("near")) {
            return near(req, f, me);
        } else if (action.equals("heart")) {
            Set<User> liked = new HashSet<>();
            for (Dynamic d : f.dynamics.values()) {
                if (d.likes.contains(me.id) && d.author != me) {
                    liked.add(d.author);
                }
            }
            list = select(f, me, d -> liked.contains(d.author));
        } else if (action.equals("topic_detail")) {
            String topic = req.param("topic_detail_id");
            list = select(f, me, d -> d.topicIds.contains(topic));
        } else {
            list = select(f, me, d -> true);
        }
        JSONArray rows = new JSONArray();
        for (Dynamic d : page(list, req)) {
            rows.add(item(d, me, ""));
        }
        return Json.obj("list", rows);
    }

    /** Visible posts matching the filter, newest first. */
    private static List<Dynamic> select(Feed f, User viewer, Predicate<Dynamic> filter) {
        List<Dynamic> list = new ArrayList<>();
        for (Dynamic d : f.dynamics.values()) {
            if (d.visibleTo(viewer) && filter.test(d)) {
                list.add(0, d);
            }
        }
        return list;
    }

    /** Posts with a known place, nearest first, with their distance from the viewer. */
    private static Object near(Req req, Feed f, User me) {
        double[] here = position(req, me);
        if (here == null) {
            throw Api.fail("未获取到你的位置，请开启定位后重试");
        }
        List<Dynamic> list = select(f, me, d -> d.position != null);
        list.sort(Comparator.comparingDouble(d -> km(here, d.position)));
        JSONArray rows = new JSONArray();
        for (Dynamic d : page(list, req)) {
            rows.add(item(d, me, String.format("%.1f", km(here, d.position))));
        }
        return Json.obj("list", rows);
    }

    /** lat/lng of the request (kept as the user's last position; 0,0 is none), else the last one kept; null if none. */
    private static double[] position(Req req, User u) {
        double[] sent = coords(req.param("lat"), req.param("lng"));
        if (sent != null && (sent[0] != 0 || sent[1] != 0)) {
            u.device.put("lat", req.param("lat"));
            u.device.put("lng", req.param("lng"));
        }
        return coords(Json.str(u.device.get("lat")), Json.str(u.device.get("lng")));
    }

    private static double[] coords(String lat, String lng) {
        try {
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The recommend feed: public posts newest first, paged by the last_time cursor (a post's create millis). */
    private static Object getHelloDynamicList(Req req) {
        User me = req.user();
        long before = num(req.param("last_time"), Long.MAX_VALUE);
        List<Dynamic> list = select(feed(req.store()), me, d -> d.created < before);
        int size = (int) num(req.param("page_size"), PAGE_SIZE);
        JSONArray rows = new JSONArray();
        String next = req.param("last_time");
        for (Dynamic d : list.subList(0, Math.min(size, list.size()))) {
            rows.add(item(d, me, ""));
            next = String.valueOf(d.created);
        }
        return Json.obj("list", rows, "last_time", next,
                "pay_text", "认识Ta需要消耗" + HELLO_PRICE + "钻石，非会员每天可认识" + FREE_HELLOS + "位新朋友，确定要和Ta打招呼吗？");
    }

    private static Object getDynamicDetail(Req req) {
        User me = req.user();
        return item(feed(req.store()).dynamic(req.param("dynamic_id"), me), me, "");
    }

    /** The DynamicItem bean as the viewer sees it. */
    private static JSONObject item(Dynamic d, User viewer, String distance) {
        JSONArray topics = new JSONArray();
        for (String id : d.topicIds) {
            topics.add(Json.obj("topic_id", id, "title", TOPICS[Integer.parseInt(id) - 1]));
        }
        return Json.obj("id", d.id, "user_id", d.author.id, "user", AccountApi.userInfo(d.author, false),
                "content", d.content, "type", d.type, "list", assets(d), "topic_list", topics,
                "location_city", d.city, "location_name", d.place, "distance", distance,
                "like_flag", d.likes.contains(viewer.id), "like_count", count(d.likes.size()),
                "comment_count", count(d.comments.size()), "limit_type", d.limitType, "top_index", d.topIndex,
                "create_time", Store.time(d.created));
    }

    private static JSONArray assets(Dynamic d) {
        JSONArray list = new JSONArray();
        d.assets.stream().sorted(Comparator.comparingLong(a -> a.getLongValue("index"))).forEach(a ->
                list.add(Json.obj("src", a.getString("src"), "size", a.getString("size"), "type", a.getString("type"))));
        return list;
    }

    /** A count as the feed shows it: "" for none. */
    private static String count(int n) {
        return n > 0 ? String.valueOf(n) : "";
    }

    private static Object writeDynamic(Req req) {
        User me = req.user();
        Feed f = feed(req.store());
        checkReleaseAuth(f, me);
        String type = req.param("type");
        if (!type.equals("1") && !MEDIA_TYPES.contains(type)) {
            throw Api.fail("动态类型不正确");
        }
        if (type.equals("1") && req.param("content").trim().isEmpty()) {
            throw Api.fail("内容不能为空");
        }
        List<String> topicIds = new ArrayList<>();
        for (String id : req.param("topic_ids").split(",")) {
            int n = (int) num(id.trim(), 0);
            if (n >= 1 && n <= TOPICS.length && !topicIds.contains(id.trim())) {
                topicIds.add(id.trim());
            }
        }
        Dynamic d = new Dynamic(req.store().nextId(), me, req.store().nextMill(), req, topicIds, position(req, me));
        f.dynamics.put(d.id, d);
        return d.id;
    }

    private static Object writeDynamicAssets(Req req) {
        User me = req.user();
        Dynamic d = feed(req.store()).dynamic(req.param("dynamic_id"), me);
        if (d.author != me) {
            throw Api.fail("只能给自己的动态添加内容");
        }
        if (!MEDIA_TYPES.contains(req.param("type")) || req.param("src").isEmpty()) {
            throw Api.fail("资源不正确");
        }
        if (d.assets.size() >= 9) {
            throw Api.fail("最多添加9个文件");
        }
        d.assets.add(Json.obj("src", req.param("src"), "size", req.param("size"), "type", req.param("type"),
                "index", num(req.param("index"), d.assets.size())));
        return d.id;
    }

    private static Object writeDynamicAction(Req req) {
        User me = req.user();
        Feed f = feed(req.store());
        Dynamic d = f.dynamic(req.param("dynamic_id"), me);
        if (req.param("type").equals("2")) {
            if (d.likes.add(me.id)) {
                f.notice(d.author.id, me, d, "1", "", "1");
            }
        } else {
            d.likes.remove(me.id);
        }
        return true;
    }

    private static Object writeUserDynamicAction(Req req) {
        User me = req.user();
        Dynamic d = feed(req.store()).dynamic(req.param("dynamic_id"), me);
        if (d.author != me) {
            throw Api.fail("只能管理自己的动态");
        }
        String action = req.param("action_type");
        String value = req.param("action_value");
        switch (action) {
            case "limit":
                d.limitType = value.equals("1") ? "0" : "1";
                break;
            case "top":
                d.topIndex = value.equals("1") ? 100 : 0;
                break;
            case "delete":
                d.deleted = true;
                break;
            default:
                throw Api.fail("操作不正确");
        }
        return Json.obj("action_type", action, "action_value", value);
    }

    private static Object getDynamicComment(Req req) {
        User me = req.user();
        JSONArray list = new JSONArray();
        for (Comment c : feed(req.store()).dynamic(req.param("dynamic_id"), me).comments) {
            list.add(Json.obj("id", c.cid, "user_id", c.author.id, "user", AccountApi.userInfo(c.author, false),
                    "content", c.content, "type", c.type, "size", c.size, "create_time", Store.time(c.created),
                    "like_flag", c.likes.contains(me.id), "like_count", count(c.likes.size()),
                    "reply_user_id", c.replyUserId.isEmpty() ? "0" : c.replyUserId, "reply_name", c.replyName,
                    "parent_id", c.parentId));
        }
        return list;
    }

    private static Object writeDynamicComment(Req req) {
        User me = req.user();
        Feed f = feed(req.store());
        Dynamic d = f.dynamic(req.param("dynamic_id"), me);
        Comment c = new Comment(req.store().nextId(), me, req.store().nextMill(), req);
        if (c.content.isEmpty()) {
            throw Api.fail("评论内容不能为空");
        }
        d.comments.add(c);
        f.comments.put(c.cid, c);
        boolean reply = !c.replyUserId.isEmpty() && !c.replyUserId.equals("0");
        f.notice(reply ? c.replyUserId : d.author.id, me, d, reply ? "4" : "3", c.content, c.type);
        return true;
    }

    private static Object deleteDynamicComment(Req req) {
        User me = req.user();
        Feed f = feed(req.store());
        Comment c = f.comments.get(req.param("comment_id"));
        Dynamic d = c == null ? null : dynamicOf(f, c);
        if (d == null) {
            throw Api.fail("评论不存在");
        }
        if (c.author != me && d.author != me) {
            throw Api.fail("只能删除自己的评论");
        }
        d.comments.remove(c);
        f.comments.remove(c.cid);
        return true;
    }

    private static Dynamic dynamicOf(Feed f, Comment c) {
        for (Dynamic d : f.dynamics.values()) {
            if (d.comments.contains(c)) {
                return d;
            }
        }
        return null;
    }

    private static Object writeDynamicCommentAction(Req req) {
        User me = req.user();
        Feed f = feed(req.store());
        Comment c = f.comments.get(req.param("comment_id"));
        Dynamic d = c == null ? null : dynamicOf(f, c);
        if (d == null || !d.visibleTo(me)) {
            throw Api.fail("评论不存在");
        }
        if (req.param("type").equals("2")) {
            if (c.likes.add(me.id)) {
                f.notice(c.author.id, me, d, "2", c.content, c.type);
            }
        } else {
            c.likes.remove(me.id);
        }
        return true;
    }

    private static Object getDynamicTopicList(Req req) {
        req.user();
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < TOPICS.length; i++) {
            all.add(Json.obj("id", String.valueOf(i + 1), "title", TOPICS[i]));
        }
        return Json.obj("list", page(all, req));
    }

    private static Object getDynamicTopic(Req req) {
        req.user();
        int n = (int) num(req.param("topic_id"), 0);
        if (n < 1 || n > TOPICS.length) {
            throw Api.fail("话题不存在");
        }
        return Json.obj("id", String.valueOf(n), "topic_id", String.valueOf(n), "title", TOPICS[n - 1],
                "poster", req.ossUrl(String.format(POSTER_PATH, n)));
    }

    private static Object getDynamicNoticeList(Req req) {
        User me = req.user();
        List<Notice> mine = new ArrayList<>();
        for (Notice n : feed(req.store()).notices) {
            if (n.to.equals(me.id) && !n.dynamic.deleted) {
                mine.add(0, n);
            }
        }
        JSONArray rows = new JSONArray();
        for (Notice n : page(mine, req)) {
            rows.add(Json.obj("dynamic_id", n.dynamic.id, "dynamic", item(n.dynamic, me, ""),
                    "dynamic_assets", assets(n.dynamic), "another", AccountApi.userInfo(n.actor, false),
                    "notice_type", n.noticeType, "content", n.content, "type", n.type));
        }
        return Json.obj("list", rows);
    }

    private static Object getDynamicNoticeUnreadCount(Req req) {
        return String.valueOf(feed(req.store()).unread(req.user().id));
    }

    private static Object writeDynamicNoticeUnreadCount(Req req) {
        User me = req.user();
        for (Notice n : feed(req.store()).notices) {
            if (n.to.equals(me.id)) {
                n.read = true;
            }
        }
        return 0;
    }

    private static Object getReleaseAuth(Req req) {
        checkReleaseAuth(feed(req.store()), req.user());
        return true;
    }

    private static void checkReleaseAuth(Feed f, User me) {
        if (!me.profileComplete()) {
            throw Api.fail("请先完善资料");
        }
        LocalDate today = LocalDate.now();
        long posted = f.dynamics.values().stream().filter(d -> d.author == me && day(d.created).equals(today)).count();
        if (posted >= DAILY_POSTS) {
            throw Api.fail("每天最多发布" + DAILY_POSTS + "条动态，明天再来吧");
        }
    }

    private static LocalDate day(long millis) {
        return java.time.Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Charges a greeting once per person; non-members greet a limited number of new people a day. */
    private static Object writePayHello(Req req) {
        User me = req.user();
        Feed f = feed(req.store());
        User to = req.store().user(req.param("to_uid"));
        if (to == null) {
            throw Api.fail("用户不存在");
        }
        if (to == me) {
            throw Api.fail("不能和自己打招呼");
        }
        if (RelationApi.blocked(req.store(), me.id, to.id)) {
            throw Api.fail(10002, "你们之间存在拉黑关系，无法打招呼");
        }
        String key = me.id + ":" + to.id;
        if (!f.hellos.containsKey(key)) {
            LocalDate today = LocalDate.now();
            long todays = f.hellos.entrySet().stream()
                    .filter(e -> e.getKey().startsWith(me.id + ":") && e.getValue().equals(today)).count();
            if (!me.vip() && !me.superVip && todays >= FREE_HELLOS) {
                throw Api.fail("非会员每天最多认识" + FREE_HELLOS + "位新朋友，开通会员不限次数");
            }
            if (!me.spend(HELLO_PRICE, "认识Ta")) {
                throw Api.fail("钻石不足，认识Ta需要" + HELLO_PRICE + "钻石，请先充值");
            }
            f.hellos.put(key, today);
        }
        Store.Chat chat = req.store().chatBetween(me.id, to.id);
        return Json.obj("chat_id", chat.id, "from_uid", me.id, "to_uid", to.id, "user_avatar", me.get("avatar"),
                "another_avatar", to.get("avatar"), "another_name", to.get("name"), "another_sex", to.get("sex"));
    }

    /** The client asks after a like or comment that to_uid be told their unread count. */
    private static void pushNotice(Push push, User from, JSONObject frame) {
        String to = Json.str(frame.getString("to_uid"));
        for (Feed f : FEEDS.values()) {
            if (f.store.user(from.id) == from && f.store.user(to) != null) {
                push.send(to, Json.obj("push_type", "dynamic_notice", "im_code", 2, "chat_id", "0",
                        "message_id", f.store.nextId(), "from_uid", from.id, "to_uid", to,
                        "dynamic_notice_count", String.valueOf(f.unread(to))));
            }
        }
    }

    /** The page (1-based "page", "page_size" rows) of the list. */
    private static <T> List<T> page(List<T> all, Req req) {
        int size = (int) Math.max(1, num(req.param("page_size"), PAGE_SIZE));
        int from = (int) Math.max(0, (num(req.param("page"), 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static long num(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
