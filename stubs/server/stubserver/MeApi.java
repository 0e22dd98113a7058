// Stands in for the backend's me-page area (API.md 5.B counts, 5.I, 5.H dress): counters, daily sign-in, coins for VIP, avatar frames.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class MeApi {

    private static final int SIGNIN_COINS = 20;
    private static final int VIP_PRICE_COINS = 300;
    private static final long VIP_DAYS_MILLIS = 7L * 24 * 3600 * 1000;
    /** Avatar frames (SVGA files under /oss/) by dress id. */
    private static final String[] FRAMES = {"dress/frame-1.svga", "dress/frame-2.svga", "dress/frame-3.svga"};

    /** Badge ladders: show posts (with a show category) and days with a day record needed per level. */
    private static final int[] SHOW_STEPS = {1, 5, 20};
    private static final String[] SHOW_TITLES = {"初次晒我", "晒我达人", "人气之星"};
    private static final int[] DAKA_STEPS = {1, 7, 30};
    private static final String[] DAKA_TITLES = {"打卡新人", "坚持一周", "打卡达人"};
    private static final String BADGE_PATH = "badge/%s-%d.png";

    /** The day each user last signed in (yyyy-MM-dd). */
    private static final Map<User, String> SIGNED_ON = new WeakHashMap<>();

    private MeApi() {
    }

    static void register() {
        Api.register("cp-biz/get-day-signin", MeApi::getDaySignin);
        Api.register("cp-biz/write-day-signin", MeApi::writeDaySignin);
        Api.register("cp-pay/write-exchange-vip", MeApi::writeExchangeVip);
        Api.register("cp-theme/get-cp-dress-list", MeApi::getCpDressList);
        Api.register("cp-theme/write-user-dress", MeApi::writeUserDress);
        Api.register("cp-biz/get-user-all-count", MeApi::getUserAllCount);
    }

    /** Puts the frame animations and the badge images into the store's files. */
    static void seed(Store store) {
        for (int i = 0; i < FRAMES.length; i++) {
            store.files.put(FRAMES[i], ("svga-stub duration=" + (1200 + 400 * i) + " frame " + (i + 1))
                    .getBytes(StandardCharsets.UTF_8));
        }
        Color[] colors = {new Color(0xCD7F32), new Color(0xC0C0C0), new Color(0xFFD700)};
        for (String kind : new String[]{"show", "daka"}) {
            for (int i = 0; i < colors.length; i++) {
                BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(colors[i]);
                g.fillOval(4, 4, 88, 88);
                g.setColor(kind.equals("show") ? new Color(0xFF6F91) : new Color(0x4FC3F7));
                g.fillOval(28, 28, 40, 40);
                g.dispose();
                store.files.put(String.format(BADGE_PATH, kind, i + 1), FaceApi.png(img));
            }
        }
    }

    /** Puts u's badges into the UserInfo: the earned ones (all_badge) and the way to the next (badge_show, badge_daka). */
    static void badges(Req req, User u, JSONObject info) {
        int shows = 0;
        Set<LocalDate> days = new HashSet<>();
        for (DynamicApi.Dynamic d : DynamicApi.feed(req.store()).dynamics.values()) {
            if (d.author == u && !d.deleted) {
                shows += d.showType.isEmpty() ? 0 : 1;
                if (d.dayRecord) {
                    days.add(Instant.ofEpochMilli(d.created).atZone(ZoneId.systemDefault()).toLocalDate());
                }
            }
        }
        JSONArray earned = new JSONArray();
        info.put("badge_show", ladder(req, "show", SHOW_STEPS, SHOW_TITLES, shows, earned));
        info.put("badge_daka", ladder(req, "daka", DAKA_STEPS, DAKA_TITLES, days.size(), earned));
        info.put("all_badge", earned);
    }

    /** Adds the levels reached to earned and answers the next level (the top one once all are reached). */
    private static JSONObject ladder(Req req, String kind, int[] steps, String[] titles, int done, JSONArray earned) {
        int next = 0;
        for (int i = 0; i < steps.length && done >= steps[i]; i++) {
            earned.add(Json.obj("src", req.ossUrl(String.format(BADGE_PATH, kind, i + 1)), "title", titles[i]));
            next = Math.min(i + 1, steps.length - 1);
        }
        return Json.obj("next_src", req.ossUrl(String.format(BADGE_PATH, kind, next + 1)), "next_text", titles[next],
                "done", Math.min(done, steps[next]), "total", steps[next]);
    }

    private static Object getDaySignin(Req req) {
        return LocalDate.now().toString().equals(SIGNED_ON.get(req.user()));
    }

    /** The coins awarded, "0" when the user already signed in today. */
    private static Object writeDaySignin(Req req) {
        User u = req.user();
        String today = LocalDate.now().toString();
        if (today.equals(SIGNED_ON.get(u))) {
            return "0";
        }
        SIGNED_ON.put(u, today);
        u.score += SIGNIN_COINS;
        return String.valueOf(SIGNIN_COINS);
    }

    /** The one rule that grants VIP: 300 signed-in coins buy 7 more days. */
    private static Object writeExchangeVip(Req req) {
        User u = req.user();
        if (u.score < VIP_PRICE_COINS) {
            throw Api.fail("金币不足" + VIP_PRICE_COINS + "，每日签到可获得金币");
        }
        u.score -= VIP_PRICE_COINS;
        u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis()) + VIP_DAYS_MILLIS;
        return "兑换成功，会员有效期至" + Store.time(u.vipUntil);
    }

    /** The me tab's counters; the *_new ones are what arrived since the lists were last opened. */
    private static Object getUserAllCount(Req req) {
        User u = req.user();
        Store s = req.store();
        return Json.obj("my_love_count", String.valueOf(RelationApi.count(s, u.id, false, false)),
                "love_me_count", String.valueOf(RelationApi.count(s, u.id, false, true)),
                "visit_me_count", String.valueOf(RelationApi.count(s, u.id, true, true)),
                "love_me_count_new", String.valueOf(RelationApi.unreadLikes(s, u.id)),
                "visit_me_count_new", String.valueOf(RelationApi.unreadVisits(s, u.id)));
    }

    private static Object getCpDressList(Req req) {
        req.user();
        JSONArray list = new JSONArray();
        for (int i = 0; i < FRAMES.length; i++) {
            list.add(Json.obj("id", String.valueOf(i + 1), "src", req.ossUrl(FRAMES[i])));
        }
        return list;
    }

    /** Members wear frames free; others only while a CP-task frame privilege lasts (avatar_frame_count "1"). */
    private static Object writeUserDress(Req req) {
        User u = req.user();
        if (req.param("cancel_flag").equals("1")) {
            u.info.put("avatar_frame", "");
            return "已取消使用";
        }
        int index;
        try {
            index = Integer.parseInt(req.param("dress_id")) - 1;
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= FRAMES.length) {
            throw Api.fail("头像框不存在");
        }
        if (!u.vip() && !u.superVip && !framePrivilege(u)) {
            throw Api.fail(Api.VIP_REQUIRED, "开通会员后可免费使用头像框");
        }
        u.info.put("avatar_frame", req.ossUrl(FRAMES[index]));
        return "使用成功";
    }

    private static boolean framePrivilege(User u) {
        if (!u.get("avatar_frame_count").equals("1")) {
            return false;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(u.get("avatar_frame_time")).getTime()
                    > System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
