// Stands in for the backend's chat helpers (API.md 5.E, 5.J, 5.K): chat scripts, quick phrases, chat anchors.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class TalkApi {

    /** Scripts (话术) one page holds; members see every page, others the first. */
    private static final int SCRIPT_PAGE = 10;
    /** Each script: a tag, then (ans_sex, line) pairs; ans_sex "0" is the situation, "1"/"2" who says it. */
    private static final String[][] SCRIPTS = {
            {"开场", "0", "第一次打招呼", "1", "你的头像好有感觉，是在海边拍的吗？", "2", "对呀，上个月去旅行拍的～"},
            {"开场", "0", "对方回复很冷淡", "1", "看来今天心情一般？要不要听个笑话", "2", "说来听听"},
            {"兴趣", "0", "聊到音乐", "1", "最近单曲循环哪首歌？", "2", "一首很老的情歌", "1", "巧了，我也喜欢老歌"},
            {"兴趣", "0", "聊到电影", "2", "你喜欢看什么类型的电影？", "1", "悬疑片，越烧脑越好"},
            {"美食", "0", "聊到吃饭", "1", "晚饭吃了什么好吃的？", "2", "火锅！", "1", "下次带你去吃一家超正宗的"},
            {"晚安", "0", "聊天结束", "1", "今天聊得很开心，早点休息，晚安", "2", "晚安，明天见"},
            {"约会", "0", "想约对方见面", "1", "周末有空吗？附近新开了一家咖啡店", "2", "可以呀，几点？"},
            {"安慰", "0", "对方工作不顺", "1", "辛苦啦，抱抱你，要不要吐槽一下", "2", "今天被领导批评了"}};
    private static final String[] PHRASES = {"你好呀，很高兴认识你", "在干嘛呢？", "你喜欢什么类型的音乐？",
            "周末一般怎么过？", "今天过得怎么样？", "晚安，做个好梦"};
    /** Virtual chat anchors: name, title, subtitle; each gets an account and a preset poster. */
    private static final String[][] ANCHORS = {
            {"小鹿", "温柔陪聊 · 小鹿", "声音甜甜的邻家女孩"},
            {"夏天", "元气少女 · 夏天", "爱笑爱唱歌，等你来聊"},
            {"木木", "知心姐姐 · 木木", "失眠了？来找我聊聊天"}};

    private static final Map<Store, List<JSONObject>> ANCHOR_ROWS = Collections.synchronizedMap(new WeakHashMap<>());

    private TalkApi() {
    }

    static void register() {
        Api.register("huashu/get-talk-list", TalkApi::getTalkList);
        Api.register("cp-biz/get-talk-message-list", TalkApi::getTalkMessageList);
        Api.register("cp-live/get-chat-anchor-list", TalkApi::getChatAnchorList);
    }

    /** Scripts whose tag or lines hold the keyword; pages past the first need a membership (-115). */
    private static Object getTalkList(Req req) {
        User me = req.user();
        if (RelationApi.number(req.param("page"), 1) > 1 && !me.vip() && !me.superVip) {
            throw Api.fail(-115, "开通会员后查看全部话术");
        }
        String keyword = req.param("keyword").trim();
        List<JSONObject> found = new ArrayList<>();
        for (String[] script : SCRIPTS) {
            StringBuilder text = new StringBuilder(script[0]);
            JSONArray chats = new JSONArray();
            for (int i = 1; i + 1 < script.length; i += 2) {
                chats.add(Json.obj("ans_sex", script[i], "content", script[i + 1]));
                text.append('\n').append(script[i + 1]);
            }
            if (text.indexOf(keyword) >= 0) {
                found.add(Json.obj("tag", script[0], "chats", chats));
            }
        }
        return Json.obj("list", RelationApi.page(found, req, SCRIPT_PAGE));
    }

    private static Object getTalkMessageList(Req req) {
        req.user();
        JSONArray list = new JSONArray();
        for (int i = 0; i < PHRASES.length; i++) {
            list.add(Json.obj("id", String.valueOf(i + 1), "content", PHRASES[i]));
        }
        return list;
    }

    private static Object getChatAnchorList(Req req) {
        req.user();
        return Json.obj("list", RelationApi.page(anchors(req), req, 10));
    }

    /** True when the user is a listed virtual anchor (type "0", who answers with a recorded video). */
    static boolean virtualAnchor(Store store, String uid) {
        for (JSONObject row : ANCHOR_ROWS.getOrDefault(store, Collections.emptyList())) {
            if (row.getString("user_id").equals(uid) && row.getString("type").equals("0")) {
                return true;
            }
        }
        return false;
    }

    /** The anchor rows, their accounts made on first use. */
    private static List<JSONObject> anchors(Req req) {
        Store store = req.store();
        return ANCHOR_ROWS.computeIfAbsent(store, k -> {
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < ANCHORS.length; i++) {
                User u = store.createUser("170" + String.format("%08d", i + 1));
                String poster = req.ossUrl("preset/avatar-bg-" + (i + 1) + ".png");
                u.info.put("type", "1");
                u.info.put("name", ANCHORS[i][0]);
                u.info.put("sex", "2");
                u.info.put("avatar", poster);
                u.info.put("avatar_bg", poster);
                u.info.put("sign_content", ANCHORS[i][2]);
                rows.add(Json.obj("user_id", u.id, "type", "0", "poster", poster, "bg_poster", poster,
                        "title", ANCHORS[i][1], "subtitle", ANCHORS[i][2]));
            }
            return rows;
        });
    }
}
