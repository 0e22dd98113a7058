// Stands in for the backend's named settings (API.md 5.J get-cp-setting): one admin-made object per name.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Areas add their names to {@link #SETTINGS}; values under {@link #PRESET} are answered as stored-file URLs. */
public final class SettingApi {

    static final String PRESET = "preset/";
    private static final String SHARE_POSTER = PRESET + "share-poster.png";

    static final Map<String, JSONObject> SETTINGS = new LinkedHashMap<>();

    /** Product string fields every Product-shaped setting carries, "" unless given. */
    private static final String[] PRODUCT_FIELDS = {"title", "total", "content", "qq", "vx", "roomRule",
            "downloadText", "downloadSrc", "onlineScore"};
    private static final String DOWNLOAD_PAGE = PRESET + "download.html";

    static {
        SETTINGS.put("vip_price", Json.obj("one", tier("1", "30"), "two", tier("3", "68"), "three", tier("6", "118"),
                "year", tier("12", "168"), "forever", tier("永久", "198"), "one_super", tier("1", "60"),
                "three_super", tier("3", "138"), "year_super", tier("12", "298")));
        SETTINGS.put("anchor_withdraw", product("content", "提现按1钻石=0.08元结算，提交后1-3个工作日内审核到账"));
        SETTINGS.put("share_text", product("content", "分享海报到朋友圈或群聊，截图上传即可领取视频券",
                "onlineScore", "邀请好友注册并上线，截图上传领取奖励",
                "downloadSrc", SHARE_POSTER,
                "downloadText", "来漂流瓶，遇见有趣的灵魂，下载即送视频券"));
        SETTINGS.put("download_info", product("content", DOWNLOAD_PAGE));
        SETTINGS.put("kefu", product("content", "工作日 9:00-18:00 在线", "vx", "bottle_kefu"));
        SETTINGS.put("match_audio_text", product("content", "匹配成功后即可与对方语音连线，请文明聊天"));
        SETTINGS.put("video_use_text", product("title", "视频连线", "content", "使用一次视频连线，与对方面对面聊天"));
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

    /** A CpSettingItem: the tier's month count (name) and price in yuan (total). */
    private static JSONObject tier(String months, String price) {
        return Json.obj("name", months, "total", price);
    }

    private SettingApi() {
    }

    static void register() {
        Api.register("cp-biz/get-cp-setting", SettingApi::getCpSetting);
    }

    static void seed(Store store) {
        BufferedImage img = new BufferedImage(540, 960, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x6A11CB), 0, 960, new Color(0x2575FC)));
        g.fillRect(0, 0, 540, 960);
        g.setColor(Color.WHITE);
        g.fillRoundRect(120, 600, 300, 300, 24, 24);
        g.dispose();
        store.files.put(SHARE_POSTER, FaceApi.png(img));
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
}
