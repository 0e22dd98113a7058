// Stands in for the backend's profile area (API.md 5.B): random profile, tags, match settings.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class ProfileApi {

    /** Diamonds one tag change costs once tags were saved from match settings. */
    private static final int TAG_CHANGE_PRICE = 10;

    private static final String[][] TAG_CATEGORIES = {
            {"性格", "温柔", "幽默", "开朗", "安静", "直率", "体贴"},
            {"爱好", "旅行", "音乐", "电影", "美食", "运动", "读书", "游戏", "摄影"},
            {"生活", "宅家", "夜猫子", "早睡早起", "养宠物", "健身", "做饭"}};
    /** Tag titles by id; ids count up through the categories from 1. */
    private static final Map<String, String> TAGS = new LinkedHashMap<>();

    private static final String[] SIGNATURES = {"愿你被这个世界温柔以待", "把日子过成喜欢的样子", "慢慢来，比较快",
            "在等一个有趣的灵魂", "今天也要好好吃饭", "海风吹过的地方都是自由"};
    private static final Color[][] BACKGROUNDS = {
            {new Color(0xFF9A9E), new Color(0xFAD0C4)}, {new Color(0xA1C4FD), new Color(0xC2E9FB)},
            {new Color(0x84FAB0), new Color(0x8FD3F4)}, {new Color(0xFBC2EB), new Color(0xA6C1EE)}};
    private static final String BACKGROUND_PATH = "preset/avatar-bg-%d.png";

    private static final List<String> MATCH_COLUMNS = Arrays.asList("location_type", "sex", "start_age", "end_age",
            "province_code", "city_code", "area_code", "street_code", "new_location_flag", "tags", "be_hello_count");

    private static final Random RANDOM = new Random();

    static {
        int id = 0;
        for (String[] category : TAG_CATEGORIES) {
            for (int i = 1; i < category.length; i++) {
                TAGS.put(String.valueOf(++id), category[i]);
            }
        }
    }

    private ProfileApi() {
    }

    static void register() {
        Api.register("cp-biz/get-random-profile", ProfileApi::getRandomProfile);
        Api.register("cp-biz/get-cp-tag-list", ProfileApi::getCpTagList);
        Api.register("cp-biz/write-cp-tag", ProfileApi::writeCpTag);
        Api.register("cp-live/write-user-tag-auth", ProfileApi::writeUserTagAuth);
        Api.register("cp-biz/get-user-match-setting", ProfileApi::getUserMatchSetting);
        Api.register("cp-biz/write-user-match-setting", ProfileApi::writeUserMatchSetting);
    }

    /** Puts the preset background images into the store's files. */
    static void seed(Store store) {
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            store.files.put(String.format(BACKGROUND_PATH, i + 1), DynamicApi.png(360, 640, BACKGROUNDS[i][0], BACKGROUNDS[i][1]));
        }
    }

    private static Object getRandomProfile(Req req) {
        req.user();
        String bg = String.format(BACKGROUND_PATH, RANDOM.nextInt(BACKGROUNDS.length) + 1);
        return Json.obj("user_sign", SIGNATURES[RANDOM.nextInt(SIGNATURES.length)], "avatar_bg", req.ossUrl(bg));
    }

    private static Object getCpTagList(Req req) {
        req.user();
        JSONArray categories = new JSONArray();
        int id = 0;
        for (int c = 0; c < TAG_CATEGORIES.length; c++) {
            JSONArray list = new JSONArray();
            for (int i = 1; i < TAG_CATEGORIES[c].length; i++) {
                list.add(Json.obj("id", String.valueOf(++id), "title", TAG_CATEGORIES[c][i]));
            }
            categories.add(Json.obj("id", String.valueOf(c + 1), "title", TAG_CATEGORIES[c][0], "list", list));
        }
        return categories;
    }

    private static Object writeCpTag(Req req) {
        User u = req.user();
        List<String> ids = tagIds(req.param("tag_list"));
        if (ids.size() < 2) {
            throw Api.fail("请至少选择2个标签");
        }
        payTagChange(u);
        u.tags.clear();
        u.tags.addAll(ids);
        return true;
    }

    private static Object writeUserTagAuth(Req req) {
        User u = req.user();
        if (!u.spend(TAG_CHANGE_PRICE, "修改标签")) {
            throw Api.fail("钻石不足，请先充值");
        }
        u.tagCredits++;
        return true;
    }

    private static Object getUserMatchSetting(Req req) {
        return matchSetting(req.user());
    }

    private static Object writeUserMatchSetting(Req req) {
        User u = req.user();
        for (String column : Arrays.asList("start_age", "end_age", "be_hello_count")) {
            if (req.has(column) && !req.param(column).matches("-?\\d+")) {
                throw Api.fail("设置值不正确");
            }
        }
        if (req.has("tags")) {
            List<String> ids = tagIds(req.param("tags"));
            if (ids.size() < 2) {
                throw Api.fail("请至少选择2个标签");
            }
            payTagChange(u);
            u.tagsLocked = true;
            u.match.put("tags", String.join(",", ids));
        }
        for (String column : MATCH_COLUMNS) {
            if (req.has(column) && !column.equals("tags")) {
                u.match.put(column, req.param(column).trim());
            }
        }
        return true;
    }

    /** The CpMatchSetting bean: stored columns over the defaults; show flags are the user's. */
    public static JSONObject matchSetting(User u) {
        String sex = u.get("sex").equals("1") ? "2" : u.get("sex").equals("2") ? "1" : "3";
        JSONObject o = Json.obj("location_type", "3", "sex", sex, "start_age", "18", "end_age", "60",
                "province_code", "", "city_code", "", "area_code", "", "street_code", "", "new_location_flag", "0",
                "tags", "", "be_hello_count", "-1");
        o.putAll(u.match);
        o.put("tags_text", tagText(tagIds(o.getString("tags"))));
        o.put("show_age_flag", u.get("show_age_flag"));
        o.put("show_position_flag", u.get("show_position_flag"));
        return o;
    }

    /** Once tags are locked, each change uses a credit bought through write-user-tag-auth. */
    private static void payTagChange(User u) {
        if (!u.tagsLocked) {
            return;
        }
        if (u.tagCredits <= 0) {
            throw Api.fail("每次修改消耗" + TAG_CHANGE_PRICE + "钻");
        }
        u.tagCredits--;
    }

    /** The known tag ids of "id,id,...", once each, in order. */
    private static List<String> tagIds(String csv) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : csv.split(",")) {
            if (TAGS.containsKey(id.trim())) {
                ids.add(id.trim());
            }
        }
        return new ArrayList<>(ids);
    }

    static JSONArray tagList(List<String> ids) {
        JSONArray list = new JSONArray();
        for (String id : ids) {
            list.add(Json.obj("tag_id", id, "tag_title", TAGS.get(id)));
        }
        return list;
    }

    static String tagText(List<String> ids) {
        List<String> titles = new ArrayList<>();
        for (String id : ids) {
            titles.add(TAGS.get(id));
        }
        return String.join("、", titles);
    }
}
