// Stands in for the backend's config area (API.md 5.J): settings by name, feedback, whitelist buttons, live auth.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class ConfigApi {

    /** Product fields every setting carries, "" unless the setting gives them. */
    private static final String[] PRODUCT_FIELDS = {"title", "total", "content", "qq", "vx", "roomRule",
            "downloadText", "downloadSrc", "onlineScore"};
    private static final String DOWNLOAD_PATH = "download/bottle.apk";

    /** Feedback rows and whitelist entries ("uid:name") of each server. */
    private static final Map<Store, List<JSONObject>> FEEDBACK = new WeakHashMap<>();
    private static final Map<Store, Set<String>> WHITELIST = new WeakHashMap<>();

    private ConfigApi() {
    }

    static void register() {
        Api.register("cp-biz/get-cp-setting", ConfigApi::getCpSetting);
        Api.register("cp-biz/write-user-feed-back", ConfigApi::writeUserFeedBack);
        Api.register("cp-live/get-white-btn", ConfigApi::getWhiteBtn);
        Api.register("cp-live/get-live-room-create-auth", ConfigApi::getLiveRoomCreateAuth);
    }

    private static Object getCpSetting(Req req) {
        req.user();
        String name = req.param("name");
        Map<String, Object> s = new HashMap<>();
        switch (name) {
            case "download_info":
                s.put("content", req.ossUrl(DOWNLOAD_PATH));
                break;
            case "share_text":
                s.put("content", "填写你分享到的平台和账号，审核通过后发放奖励");
                s.put("onlineScore", "填写你在线推广的平台和账号，每带来一位新用户奖励50金币");
                s.put("downloadText", "我在漂流瓶里等你，快来下载吧");
                s.put("downloadSrc", req.ossUrl(DOWNLOAD_PATH));
                break;
            case "kefu":
                s.put("content", "工作日 9:00-18:00 在线");
                s.put("vx", "bottle_kefu");
                break;
            case "match_audio_text":
                s.put("content", "匹配成功后即可与对方语音连线，请文明聊天");
                break;
            case "anchor_withdraw":
                s.put("content", "满100钻可提现，每周一统一审核打款");
                break;
            case "video_use_text":
                s.put("title", "视频连线");
                s.put("content", "使用一次视频连线，与对方面对面聊天");
                break;
            case "vip_price":
                return vipPrice();
            default:
                throw Api.fail("配置不存在");
        }
        JSONObject o = new JSONObject(true);
        for (String field : PRODUCT_FIELDS) {
            o.put(field, Json.str(s.get(field)));
        }
        return o;
    }

    /** The CpChargeSettingEntity table: each tier's month count (name) and price in yuan (total). */
    private static JSONObject vipPrice() {
        return Json.obj("one", tier("1", "30"), "two", tier("3", "68"), "three", tier("6", "118"),
                "year", tier("12", "198"), "forever", tier("永久", "298"),
                "one_super", tier("1", "60"), "three_super", tier("3", "138"), "year_super", tier("12", "398"));
    }

    private static JSONObject tier(String months, String price) {
        return Json.obj("name", months, "total", price);
    }

    private static Object writeUserFeedBack(Req req) {
        User u = req.user();
        String content = req.param("content");
        if (content.trim().isEmpty()) {
            throw Api.fail("内容不能为空");
        }
        String uid = req.param("uid");
        if (!uid.isEmpty() && req.store().user(uid) == null) {
            throw Api.fail("用户不存在");
        }
        feedback(req.store()).add(Json.obj("id", req.store().nextId(), "user_id", u.id, "target_uid", uid,
                "content", content, "attachment", req.param("attachment"), "type", req.param("type"),
                "create_time", Store.time(System.currentTimeMillis())));
        return "反馈已提交";
    }

    /** Code 0 when the user is on the button's whitelist. */
    private static Object getWhiteBtn(Req req) {
        User u = req.user();
        if (!whitelist(req.store()).contains(u.id + ":" + req.param("name"))) {
            throw Api.fail("不在白名单");
        }
        return true;
    }

    private static Object getLiveRoomCreateAuth(Req req) {
        User u = req.user();
        if (!whitelist(req.store()).contains(u.id + ":create_live")) {
            throw Api.fail("暂无开播权限，请联系客服申请");
        }
        return true;
    }

    /** The stored feedback and report rows, oldest first. */
    public static List<JSONObject> feedback(Store store) {
        return FEEDBACK.computeIfAbsent(store, s -> new ArrayList<>());
    }

    /** Whitelist entries "uid:name" (create_live, create_room); admin-granted, so only test code adds any. */
    public static Set<String> whitelist(Store store) {
        return WHITELIST.computeIfAbsent(store, s -> new HashSet<>());
    }
}
