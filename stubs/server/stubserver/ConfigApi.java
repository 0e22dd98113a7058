// Stands in for the backend's config area (API.md 5.J): admin-made settings by name, feedback, whitelist buttons, live auth.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class ConfigApi {

    /** Product fields every setting carries, "" unless the setting gives them. */
    private static final String[] PRODUCT_FIELDS = {"title", "total", "content", "qq", "vx", "roomRule",
            "downloadText", "downloadSrc", "onlineScore"};
    /** Setting values starting with this are stored files, answered as their URL. */
    static final String PRESET = "preset/";
    private static final String SHARE_POSTER = PRESET + "share-poster.png";
    private static final String DOWNLOAD_PAGE = PRESET + "download.html";

    /** The admin-made object of each setting name; other areas may add theirs. */
    static final Map<String, JSONObject> SETTINGS = new LinkedHashMap<>();

    static {
        SETTINGS.put("download_info", product("content", DOWNLOAD_PAGE));
        SETTINGS.put("share_text", product("content", "分享海报到朋友圈或群聊，截图上传即可领取奖励",
                "onlineScore", "邀请好友注册并上线，截图上传领取奖励",
                "downloadSrc", SHARE_POSTER, "downloadText", "来漂流瓶，遇见有趣的灵魂，下载地址见海报"));
        SETTINGS.put("kefu", product("content", "工作日 9:00-18:00 在线", "vx", "bottle_kefu"));
        SETTINGS.put("match_audio_text", product("content", "匹配成功后即可与对方语音连线，请文明聊天"));
        SETTINGS.put("anchor_withdraw", product("content", "提现按1钻石=0.08元结算，提交后1-3个工作日内审核到账"));
        SETTINGS.put("video_use_text", product("title", "视频连线", "content", "使用一次视频连线，与对方面对面聊天"));
        SETTINGS.put("vip_price", Json.obj("one", tier("1", "30"), "two", tier("3", "68"), "three", tier("6", "118"),
                "year", tier("12", "198"), "forever", tier("永久", "298"), "one_super", tier("1", "60"),
                "three_super", tier("3", "138"), "year_super", tier("12", "398")));
    }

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

    /** Puts the share poster and the download page into the store's files. */
    static void seed(Store store) {
        BufferedImage img = new BufferedImage(540, 960, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x6A11CB), 0, 960, new Color(0x2575FC)));
        g.fillRect(0, 0, 540, 960);
        g.setColor(Color.WHITE);
        g.fillRoundRect(120, 600, 300, 300, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        store.files.put(SHARE_POSTER, out.toByteArray());
        store.files.put(DOWNLOAD_PAGE, "<html><body><h1>漂流瓶</h1><p>扫码或点击下载安装包</p></body></html>"
                .getBytes(StandardCharsets.UTF_8));
    }

    private static Object getCpSetting(Req req) {
        req.user();
        JSONObject setting = SETTINGS.get(req.param("name"));
        if (setting == null) {
            throw Api.fail("配置不存在");
        }
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, Object> e : setting.entrySet()) {
            Object v = e.getValue();
            o.put(e.getKey(), v instanceof String && ((String) v).startsWith(PRESET) ? req.ossUrl((String) v) : v);
        }
        return o;
    }

    /** A Product with every string field, "" unless given as field, value, ... */
    private static JSONObject product(String... fieldValues) {
        JSONObject o = new JSONObject(true);
        for (String field : PRODUCT_FIELDS) {
            o.put(field, "");
        }
        for (int i = 0; i + 1 < fieldValues.length; i += 2) {
            o.put(fieldValues[i], fieldValues[i + 1]);
        }
        return o;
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
