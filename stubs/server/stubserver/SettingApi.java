// Stands in for the backend's named settings (API.md 5.J get-cp-setting): one admin-made object per name.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

/** Areas add their names to {@link #SETTINGS}; values under {@link #PRESET} are answered as stored-file URLs. */
public final class SettingApi {

    static final String PRESET = "preset/";
    private static final String SHARE_POSTER = PRESET + "share-poster.png";

    static final Map<String, JSONObject> SETTINGS = new LinkedHashMap<>();

    static {
        SETTINGS.put("vip_price", Json.obj(
                "one", Json.obj("name", "1", "total", "30"),
                "two", Json.obj("name", "3", "total", "68"),
                "forever", Json.obj("name", "永久", "total", "198")));
        SETTINGS.put("anchor_withdraw", Json.obj("content", "提现按1钻石=0.08元结算，提交后1-3个工作日内审核到账"));
        SETTINGS.put("share_text", Json.obj("content", "分享海报到朋友圈或群聊，截图上传即可领取视频券",
                "onlineScore", "邀请好友注册并上线，截图上传领取奖励",
                "downloadSrc", SHARE_POSTER,
                "downloadText", "来漂流瓶，遇见有趣的灵魂，下载即送视频券"));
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
