// Stands in for the backend's theme area (API.md 5.H): star planet matching, CP tasks, love tests,
// answer counters and the blur list.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class ThemeApi {

    private static final int STAR_MIN = 2;
    private static final int STAR_MAX = 20;
    private static final int STAR_SCENE = 20;
    private static final int PAGE_SIZE = 10;
    private static final long REWARD_MILLIS = 7L * 24 * 3600 * 1000;
    /** Preset phrases by content_type: 0 the tag cloud, 1-3 the toolbox pages. */
    private static final String[][] STAR_PHRASES = {
            {"今晚的月亮真好看", "想去看海", "周末去爬山", "一起听歌吧", "喜欢下雨天", "奶茶续命", "想养一只猫", "又失眠了"},
            {"在吗", "今天过得怎么样", "早安", "晚安，好梦"},
            {"最近在追什么剧", "推荐一首歌给我", "你喜欢什么电影"},
            {"想找个人一起旅行", "一起去吃火锅", "有人一起打游戏吗"}};
    /** Phrases written by at least two users that join the tag cloud, at most this many. */
    private static final int POPULAR = 6;
    private static final String[] TASKS = {"互相道一声早安", "分享一首最近喜欢的歌", "聊聊各自的家乡", "互换一张今天拍的照片",
            "说出对方的三个优点", "分享一件最近开心的事", "约定下次聊天的话题"};
    /** Love tests: title, subtitle, then the questions. */
    private static final String[][] LOVE_TESTS = {
            {"你的恋爱性格是哪一种", "测测你在爱里的样子", "你会主动表白吗", "吵架后你会先低头吗", "你需要很多独处时间吗"},
            {"你适合异地恋吗", "距离会不会打败你们", "你能接受几个月才见一面吗", "你每天都想视频通话吗", "你信任对方的社交吗"},
            {"你的理想型是什么样", "看看你心里的那个人", "你更看重外表还是性格", "你喜欢比你大的人吗", "你希望对方很会做饭吗"},
            {"你是恋爱脑吗", "测测你的上头指数", "恋爱后你会疏远朋友吗", "你会为对方改变计划吗", "你会反复看聊天记录吗"},
            {"你的吃醋指数", "你是醋坛子吗", "对方和异性聊天你会在意吗", "你会查看对方手机吗", "你会因为小事生闷气吗"},
            {"你在爱里缺什么", "找到你的情感需求", "你需要对方常说爱你吗", "你喜欢收到惊喜吗", "你需要对方陪你做决定吗"},
            {"你会被什么样的人吸引", "你的心动信号", "你喜欢幽默的人吗", "你会被认真工作的人吸引吗", "你喜欢安静的人吗"},
            {"你们的契合度有多高", "和TA一起来测", "你们的作息相近吗", "你们喜欢同样的食物吗", "你们对未来有相同的规划吗"},
            {"你的分手后遗症", "走出来需要多久", "分手后你会删掉联系方式吗", "你会偷偷看前任的动态吗", "你会很快开始新的恋爱吗"},
            {"你的约会偏好", "最适合你的约会方式", "你喜欢在家约会吗", "你喜欢提前计划行程吗", "你喜欢热闹的地方吗"},
            {"你是哪种恋人", "你在TA眼里的样子", "你记得每一个纪念日吗", "你会照顾对方的情绪吗", "你会主动分享日常吗"},
            {"你的婚恋观", "你准备好走进婚姻了吗", "你认同先立业后成家吗", "你能接受婚后和父母同住吗", "你想要孩子吗"}};
    private static final String[] ANSWERS = {"是", "否", "看情况"};
    private static final int[] COLORS = {0xFF9A9E, 0xA1C4FD, 0x84FAB0, 0xFBC2EB};

    private static final Map<Store, Theme> THEMES = Collections.synchronizedMap(new WeakHashMap<>());

    private static final class Star {
        final String id;
        final String uid;
        final String content;

        Star(String id, String uid, String content) {
            this.id = id;
            this.uid = uid;
            this.content = content;
        }
    }

    /** Two users who wrote the same words; each side reads and deletes it on its own. */
    private static final class Match {
        final Star a;
        final Star b;
        final Set<String> unread = new HashSet<>();
        final Set<String> deleted = new HashSet<>();

        Match(Star a, Star b) {
            this.a = a;
            this.b = b;
            unread.add(a.uid);
            unread.add(b.uid);
        }

        boolean shows(String uid) {
            return (a.uid.equals(uid) || b.uid.equals(uid)) && !deleted.contains(uid);
        }

        Star of(String uid) {
            return a.uid.equals(uid) ? a : b;
        }

        Star other(String uid) {
            return a.uid.equals(uid) ? b : a;
        }
    }

    /** Two CP task partners; checks holds, per task, who confirmed it. */
    private static final class Pair {
        final String a;
        final String b;
        int index;
        final List<Set<String>> checks = new ArrayList<>();
        final Set<String> rewarded = new HashSet<>();

        Pair(String a, String b) {
            this.a = a;
            this.b = b;
            for (int i = 0; i < TASKS.length; i++) {
                checks.add(new HashSet<>());
            }
        }

        String other(String uid) {
            return a.equals(uid) ? b : a;
        }
    }

    private static final class Theme {
        final List<Star> stars = new ArrayList<>();
        /** Oldest first. */
        final List<Match> matches = new ArrayList<>();
        final Set<String> taskQueue = new LinkedHashSet<>();
        final Map<String, Pair> pairs = new HashMap<>();
    }

    private ThemeApi() {
    }

    static void register() {
        Api.register("cp-theme/write-cp-star", ThemeApi::writeCpStar);
        Api.register("cp-theme/get-star-match", ThemeApi::getStarMatch);
        Api.register("cp-theme/get-star-match-bottle", ThemeApi::getStarMatchBottle);
        Api.register("cp-theme/write-star-chat", ThemeApi::writeStarChat);
        Api.register("cp-theme/get-star-match-list", ThemeApi::getStarMatchList);
        Api.register("cp-theme/write-star-read", ThemeApi::writeStarRead);
        Api.register("cp-theme/delete-star-history", ThemeApi::deleteStarHistory);
        Api.register("cp-theme/get-star-basic-data", ThemeApi::getStarBasicData);
        Api.register("cp-chat/get-theme-task", ThemeApi::getThemeTask);
        Api.register("cp-chat/match-theme-task-user", ThemeApi::matchThemeTaskUser);
        Api.register("cp-chat/delete-theme-task-user", ThemeApi::deleteThemeTaskUser);
        Api.register("cp-chat/write-theme-task-index", ThemeApi::writeThemeTaskIndex);
        Api.register("cp-chat/get-theme-task-reward", ThemeApi::getThemeTaskReward);
        Api.register("cp-theme/get-cp-love-test-list", ThemeApi::getCpLoveTestList);
        Api.register("cp-biz/get-answer-type-count", ThemeApi::getAnswerTypeCount);
        Api.register("cp-biz/get-theme-blur-list", ThemeApi::getThemeBlurList);
    }

    private static Theme theme(Store store) {
        return THEMES.computeIfAbsent(store, k -> new Theme());
    }

    private static boolean live(Store store, String uid) {
        User u = store.user(uid);
        return u != null && store.userByPhone(u.phone) == u;
    }

    /** Pairs the entry with the latest entry of the same words of every other user. */
    private static Object writeCpStar(Req req) {
        User u = req.user();
        String content = req.param("content").trim();
        if (content.length() < STAR_MIN) {
            throw Api.fail("字符数不能小于" + STAR_MIN);
        }
        if (content.length() > STAR_MAX) {
            throw Api.fail("字符数不能大于" + STAR_MAX);
        }
        Theme t = theme(req.store());
        Map<String, Star> latest = new LinkedHashMap<>();
        for (Star s : t.stars) {
            if (!s.uid.equals(u.id) && s.content.equalsIgnoreCase(content) && live(req.store(), s.uid)) {
                latest.put(s.uid, s);
            }
        }
        Star mine = new Star(req.store().nextId(), u.id, content);
        t.stars.add(mine);
        for (Star other : latest.values()) {
            t.matches.add(new Match(mine, other));
        }
        return true;
    }

    private static Object getStarMatch(Req req) {
        User u = req.user();
        int unread = 0;
        for (Match m : theme(req.store()).matches) {
            if (m.shows(u.id) && m.unread.contains(u.id)) {
                unread++;
            }
        }
        return String.valueOf(unread);
    }

    /** The newest match of my latest entry. */
    private static Object getStarMatchBottle(Req req) {
        User u = req.user();
        Theme t = theme(req.store());
        Star latest = null;
        for (Star s : t.stars) {
            if (s.uid.equals(u.id)) {
                latest = s;
            }
        }
        for (int i = t.matches.size() - 1; i >= 0 && latest != null; i--) {
            Match m = t.matches.get(i);
            if (m.shows(u.id) && m.of(u.id) == latest) {
                return bottle(req.store(), m, u.id);
            }
        }
        throw Api.fail("暂时还没有人和你说相同的话，可稍后在相遇通知里查看");
    }

    /** The CpStarBottle of the match as the viewer sees it. */
    private static JSONObject bottle(Store store, Match m, String viewer) {
        Star mine = m.of(viewer);
        Star other = m.other(viewer);
        return Json.obj("user_star_id", mine.id, "another_star_id", other.id, "user_content", mine.content,
                "another_content", other.content, "user", AccountApi.userInfo(store.user(mine.uid), true),
                "another_user", AccountApi.userInfo(store.user(other.uid), false));
    }

    private static Match match(Req req, String uid) {
        for (Match m : theme(req.store()).matches) {
            if (m.shows(uid) && m.of(uid).id.equals(req.param("user_star_id"))
                    && m.other(uid).id.equals(req.param("another_star_id"))) {
                return m;
            }
        }
        throw Api.fail("相遇记录不存在");
    }

    /** Opens the chat of a match; a first chat counts against the day's free new chats (10000 past them). */
    private static Object writeStarChat(Req req) {
        User u = req.user();
        Match m = match(req, u.id);
        if (!m.other(u.id).uid.equals(req.param("to_uid"))) {
            throw Api.fail("相遇记录不存在");
        }
        JSONObject joined = BottleApi.openChat(req, u, req.param("to_uid"), STAR_SCENE);
        m.unread.remove(u.id);
        return joined;
    }

    private static Object getStarMatchList(Req req) {
        User u = req.user();
        List<Match> mine = new ArrayList<>();
        for (Match m : theme(req.store()).matches) {
            if (m.shows(u.id)) {
                mine.add(0, m);
            }
        }
        JSONArray list = new JSONArray();
        for (Match m : page(mine, req)) {
            list.add(bottle(req.store(), m, u.id));
        }
        return Json.obj("list", list);
    }

    private static Object writeStarRead(Req req) {
        User u = req.user();
        for (Match m : theme(req.store()).matches) {
            m.unread.remove(u.id);
        }
        return true;
    }

    private static Object deleteStarHistory(Req req) {
        User u = req.user();
        Match m = match(req, u.id);
        m.deleted.add(u.id);
        m.unread.remove(u.id);
        return true;
    }

    private static Object getStarBasicData(Req req) {
        req.user();
        String type = req.param("content_type");
        JSONArray list = new JSONArray();
        if (!type.matches("[0-3]")) {
            return list;
        }
        List<String> phrases = new ArrayList<>(Arrays.asList(STAR_PHRASES[Integer.parseInt(type)]));
        if (type.equals("0")) {
            Map<String, Set<String>> writers = new HashMap<>();
            for (Star s : theme(req.store()).stars) {
                writers.computeIfAbsent(s.content, k -> new HashSet<>()).add(s.uid);
            }
            writers.entrySet().stream().filter(e -> e.getValue().size() > 1 && !phrases.contains(e.getKey()))
                    .sorted((x, y) -> y.getValue().size() - x.getValue().size()).limit(POPULAR)
                    .forEach(e -> phrases.add(e.getKey()));
        }
        for (String phrase : phrases) {
            list.add(Json.obj("content", phrase));
        }
        return list;
    }

    private static Object getThemeTask(Req req) {
        User u = req.user();
        Pair p = theme(req.store()).pairs.get(u.id);
        return p == null ? null : task(req.store(), p, u.id);
    }

    /** The CpThemeTask bean as the viewer sees it. */
    private static JSONObject task(Store store, Pair p, String viewer) {
        String other = p.other(viewer);
        JSONArray payload = new JSONArray();
        for (int i = 0; i < TASKS.length; i++) {
            payload.add(Json.obj("content", TASKS[i], "checked", p.checks.get(i).contains(viewer),
                    "another_checked", p.checks.get(i).contains(other)));
        }
        return Json.obj("another_user", AccountApi.userInfo(store.user(other), false), "task_index", p.index,
                "payload", payload, "current_item", payload.get(Math.min(p.index, TASKS.length - 1)));
    }

    /** Members only: pairs me with a waiting member of the other sex, or puts me in the queue. */
    private static Object matchThemeTaskUser(Req req) {
        User u = req.user();
        if (!u.vip() && !u.superVip) {
            throw Api.fail(10003, "开通会员后才能匹配CP任务");
        }
        Theme t = theme(req.store());
        Pair p = t.pairs.get(u.id);
        if (p != null) {
            return task(req.store(), p, u.id);
        }
        for (String peer : t.taskQueue) {
            User other = req.store().user(peer);
            if (!peer.equals(u.id) && live(req.store(), peer) && !other.get("sex").equals(u.get("sex"))) {
                t.taskQueue.remove(peer);
                p = new Pair(peer, u.id);
                t.pairs.put(peer, p);
                t.pairs.put(u.id, p);
                return task(req.store(), p, u.id);
            }
        }
        t.taskQueue.add(u.id);
        throw Api.fail("正在为你寻找CP搭档，请稍后再来看看");
    }

    private static Pair pair(Req req, User u) {
        Pair p = theme(req.store()).pairs.get(u.id);
        if (p == null || !p.other(u.id).equals(req.param("uid"))) {
            throw Api.fail("CP搭档已解除");
        }
        return p;
    }

    private static Object deleteThemeTaskUser(Req req) {
        User u = req.user();
        Pair p = pair(req, u);
        Theme t = theme(req.store());
        t.pairs.remove(p.a);
        t.pairs.remove(p.b);
        return true;
    }

    /** Confirms the current task; it is done once both partners confirmed it. */
    private static Object writeThemeTaskIndex(Req req) {
        User u = req.user();
        Pair p = pair(req, u);
        if (p.index >= TASKS.length) {
            throw Api.fail("CP任务已全部完成");
        }
        if (!req.param("task_index").equals(String.valueOf(p.index))) {
            throw Api.fail("任务进度已更新，请刷新");
        }
        Set<String> checked = p.checks.get(p.index);
        checked.add(u.id);
        if (checked.size() == 2) {
            p.index++;
        }
        return true;
    }

    /** After the last task, each partner once gets seven days of avatar frames (DressActivity's "cp任务7天特权"). */
    private static Object getThemeTaskReward(Req req) {
        User u = req.user();
        Pair p = pair(req, u);
        if (p.index < TASKS.length) {
            throw Api.fail("完成全部CP任务后才能领取奖励");
        }
        if (!p.rewarded.add(u.id)) {
            throw Api.fail("奖励已领取");
        }
        u.info.put("avatar_frame_count", "1");
        u.info.put("avatar_frame_time", Store.time(System.currentTimeMillis() + REWARD_MILLIS));
        return true;
    }

    /** Pages of the love tests; each test's picture and page are served from the stand-in's storage. */
    private static Object getCpLoveTestList(Req req) {
        req.user();
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < LOVE_TESTS.length; i++) {
            all.add(i);
        }
        JSONArray list = new JSONArray();
        for (int i : page(all, req)) {
            String[] test = LOVE_TESTS[i];
            String picture = "preset/love-test-" + (i + 1) + ".png";
            String page = "love-test/" + (i + 1) + ".html";
            req.store().files.computeIfAbsent(picture, k -> GuanPeiApi.png(COLORS[i % COLORS.length]));
            req.store().files.computeIfAbsent(page, k -> testPage(test));
            list.add(Json.obj("src", req.ossUrl(picture), "title", test[0], "subtitle", test[1],
                    "count", (test.length - 2) + "道题", "url", req.ossUrl(page)));
        }
        return Json.obj("list", list);
    }

    private static byte[] testPage(String[] test) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(test[0]).append("</title></head><body><h3>").append(test[0]).append("</h3><p>")
                .append(test[1]).append("</p><form>");
        for (int q = 2; q < test.length; q++) {
            html.append("<p>").append(q - 1).append(". ").append(test[q]).append("</p>");
            for (String answer : ANSWERS) {
                html.append("<label><input type=\"radio\" name=\"q").append(q).append("\">").append(answer).append("</label> ");
            }
        }
        return html.append("</form></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** love_test_count: tests on offer; guanpei_count: candidates I could be matched with. */
    private static Object getAnswerTypeCount(Req req) {
        User u = req.user();
        switch (req.param("name")) {
            case "love_test_count":
                return Json.obj("count", String.valueOf(LOVE_TESTS.length));
            case "guanpei_count":
                return Json.obj("count", String.valueOf(GuanPeiApi.candidates(req.store(), u).size()));
            default:
                throw Api.fail("未知的计数");
        }
    }

    /** The guanpei candidates, paged and blurred (nothing unlocks them). */
    private static Object getThemeBlurList(Req req) {
        User u = req.user();
        JSONArray list = new JSONArray();
        for (User other : page(GuanPeiApi.candidates(req.store(), u), req)) {
            JSONObject info = AccountApi.userInfo(other, false);
            info.put("blur_flag", true);
            list.add(info);
        }
        return Json.obj("list", list);
    }

    private static <T> List<T> page(List<T> all, Req req) {
        String p = req.param("page");
        int page = p.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(p)) : 1;
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }
}
