// Stands in for the backend's guanpei (matchmaking) area (API.md 5.B, 5.C): CP profile, partner criteria,
// badge proofs, the candidate grid and the hello check.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class GuanPeiApi {

    /** CP profile columns of User.info in form order; the first five must be filled. */
    private static final List<String> PROFILE = Arrays.asList("cp_avatar", "height", "weight", "live_position",
            "marry_type", "edu", "income", "house_type", "car_type", "smoke_flag", "drink_flag", "children_flag", "cp_say");
    /** Partner criteria: the profile's columns without photo and message; the first four must be filled. */
    private static final List<String> ASK = PROFILE.subList(1, 12);
    /** Badge proof type → {BadgeAuthEntity key, badge title, icon colour}. */
    private static final Map<String, Object[]> BADGES = new LinkedHashMap<>();
    private static final int CANDIDATES = 20;

    /** Partner criteria by user. */
    private static final Map<User, JSONObject> ASKS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Badge proofs by user, then type: {src, comment, icon} (icon empty until approved). */
    private static final Map<User, Map<String, JSONObject>> PROOFS = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        BADGES.put("2", new Object[]{"edu_auth", "学历认证", 0x4A90E2});
        BADGES.put("3", new Object[]{"house_auth", "房产认证", 0xF5A623});
        BADGES.put("4", new Object[]{"car_auth", "车辆认证", 0x7ED321});
    }

    private GuanPeiApi() {
    }

    static void register() {
        Api.register("cp-biz/update-guan-pei-info", GuanPeiApi::updateGuanPeiInfo);
        Api.register("cp-biz/get-cp-ask-info", GuanPeiApi::getCpAskInfo);
        Api.register("cp-biz/update-cp-ask-info", GuanPeiApi::updateCpAskInfo);
        Api.register("cp-biz/get-badge-auth", GuanPeiApi::getBadgeAuth);
        Api.register("cp-biz/write-badge-auth", GuanPeiApi::writeBadgeAuth);
        Api.register("cp-chat/get-guan-pei-user", GuanPeiApi::getGuanPeiUser);
        Api.register("cp-chat/get-guan-pei-user-limit", GuanPeiApi::getGuanPeiUserLimit);
    }

    private static Object updateGuanPeiInfo(Req req) {
        User u = req.user();
        for (String column : PROFILE.subList(0, 5)) {
            if (req.param(column).trim().isEmpty()) {
                throw Api.fail(column.equals("cp_avatar") ? "请上传个人封面" : "请填写必填项");
            }
        }
        for (String column : PROFILE) {
            u.info.put(column, req.param(column).trim());
        }
        return true;
    }

    private static Object getCpAskInfo(Req req) {
        User me = req.user();
        User u = req.param("uid").isEmpty() ? me : req.store().user(req.param("uid"));
        if (u == null) {
            throw Api.fail("用户不存在");
        }
        JSONObject ask = ASKS.get(u);
        if (ask == null) {
            return null;
        }
        JSONObject o = Json.obj("id", u.id);
        o.putAll(ask);
        return o;
    }

    private static Object updateCpAskInfo(Req req) {
        User u = req.user();
        for (String column : ASK.subList(0, 4)) {
            if (req.param(column).trim().isEmpty()) {
                throw Api.fail("请填写必填项");
            }
        }
        JSONObject ask = new JSONObject(true);
        for (String column : ASK) {
            ask.put(column, req.param(column).trim());
        }
        ASKS.put(u, ask);
        return true;
    }

    private static Object getBadgeAuth(Req req) {
        Map<String, JSONObject> proofs = proofs(req.user());
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, Object[]> badge : BADGES.entrySet()) {
            JSONObject proof = proofs.get(badge.getKey());
            if (proof != null) {
                o.put((String) badge.getValue()[0], Json.obj("src", proof.getString("src"), "comment", proof.getString("comment")));
            }
        }
        return o;
    }

    /** The stand-in's review passes a proof whose picture was uploaded to its own storage. */
    private static Object writeBadgeAuth(Req req) {
        User u = req.user();
        Object[] badge = BADGES.get(req.param("type"));
        if (badge == null) {
            throw Api.fail("认证类型不正确");
        }
        String src = req.param("src").trim();
        String base = req.ossUrl("");
        boolean stored = src.startsWith(base) && req.store().files.containsKey(src.substring(base.length()));
        String icon = "";
        if (stored) {
            String path = "preset/badge-" + req.param("type") + ".png";
            req.store().files.computeIfAbsent(path, p -> png((Integer) badge[2]));
            icon = req.ossUrl(path);
        }
        proofs(u).put(req.param("type"), Json.obj("src", src, "comment", stored ? "审核通过" : "审核未通过：图片无效，请重新上传",
                "icon", icon));
        return true;
    }

    private static Object getGuanPeiUser(Req req) {
        List<User> list = candidates(req.store(), req.user());
        JSONArray out = new JSONArray();
        for (User u : list.subList(0, Math.min(CANDIDATES, list.size()))) {
            out.add(AccountApi.userInfo(u, false));
        }
        return out;
    }

    private static Object getGuanPeiUserLimit(Req req) {
        return AccountApi.userInfo(req.user(), true);
    }

    /** Other live users with a filled CP profile, of the other sex when mine is set, last updated first. */
    static List<User> candidates(Store store, User me) {
        List<User> list = new ArrayList<>();
        for (User u : store.users.values()) {
            boolean otherSex = me.get("sex").isEmpty() || !me.get("sex").equals(u.get("sex"));
            if (u != me && store.userByPhone(u.phone) == u && hasProfile(u) && otherSex) {
                list.add(u);
            }
        }
        list.sort((a, b) -> Long.compare(b.updated, a.updated));
        return list;
    }

    private static boolean hasProfile(User u) {
        for (String column : PROFILE.subList(0, 5)) {
            if (u.get(column).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** True once both the CP profile and the partner criteria are saved. */
    public static boolean hasCpAsk(User u) {
        return hasProfile(u) && ASKS.containsKey(u);
    }

    /** Approved badges as UserInfo.badge_auth_list rows {src (badge icon), title}. */
    public static JSONArray badgeAuthList(User u) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> proof : proofs(u).entrySet()) {
            if (!proof.getValue().getString("icon").isEmpty()) {
                list.add(Json.obj("src", proof.getValue().getString("icon"), "title", BADGES.get(proof.getKey())[1]));
            }
        }
        return list;
    }

    private static Map<String, JSONObject> proofs(User u) {
        return PROOFS.computeIfAbsent(u, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** A small one-colour PNG for a picture the stand-in serves itself. */
    static byte[] png(int rgb) {
        return DynamicApi.png(96, 96, new Color(rgb), new Color(rgb));
    }
}
