// Stands in for the backend's config area (API.md 5.J, 5.K): feedback and reports, whitelist buttons, live auth.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class ConfigApi {

    /** Feedback rows and whitelist entries ("uid:name") of each server. */
    private static final Map<Store, List<JSONObject>> FEEDBACK = new WeakHashMap<>();
    private static final Map<Store, Set<String>> WHITELIST = new WeakHashMap<>();

    private ConfigApi() {
    }

    static void register() {
        Api.register("cp-biz/write-user-feed-back", ConfigApi::writeUserFeedBack);
        Api.register("cp-live/get-white-btn", ConfigApi::getWhiteBtn);
        Api.register("cp-live/get-live-room-create-auth", ConfigApi::getLiveRoomCreateAuth);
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
