// Stands in for the backend's anchor income area (API.md 5.K): verification, withdrawals, taking orders.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A submitted verification waits for review (status 0); a reviewer, not in this server, passes it
 * (status 1) through {@link #verify}. Only verified anchors take call orders.
 */
public final class AnchorApi {

    /** Withdrawal options: diamonds and the yuan paid out for them. */
    private static final String[][] WITHDRAWALS = {{"1000", "80"}, {"3000", "240"}, {"5000", "400"}, {"10000", "800"}};
    private static final String[] SETTING_COLUMNS = {"src", "pay_src", "poster", "weixin"};

    /** AnchorSettingInfo (status, anchor_status, src, pay_src, poster, weixin) by user id, per store. */
    private static final Map<Store, Map<String, JSONObject>> SETTINGS = Collections.synchronizedMap(new WeakHashMap<>());

    private AnchorApi() {
    }

    static void register() {
        Api.register("cp-live/update-anchor-setting", AnchorApi::updateAnchorSetting);
        Api.register("cp-live/get-anchor-setting", AnchorApi::getAnchorSetting);
        Api.register("cp-live/get-anchor-withdrawal", AnchorApi::getAnchorWithdrawal);
        Api.register("cp-live/write-anchor-withdrawal", AnchorApi::writeAnchorWithdrawal);
        Api.register("cp-live/start-anchor-job", AnchorApi::startAnchorJob);
    }

    private static JSONObject setting(Store store, String uid) {
        return SETTINGS.computeIfAbsent(store, k -> new HashMap<>()).computeIfAbsent(uid, k -> Json.obj("status", 0, "anchor_status", 0,
                "src", "", "pay_src", "", "poster", "", "weixin", ""));
    }

    /** TEST CODE ONLY (the reviewer): passes the user's submitted verification. */
    public static void verify(Store store, String uid) {
        synchronized (store) {
            setting(store, uid).put("status", 1);
        }
    }

    /** True once the user's verification passed (such anchors host random rooms). */
    static boolean verified(Store store, String uid) {
        return setting(store, uid).getIntValue("status") == 1;
    }

    /** A new submission goes back to review, and the anchor stops taking orders until it passes. */
    private static Object updateAnchorSetting(Req req) {
        User u = req.user();
        for (String column : SETTING_COLUMNS) {
            if (req.param(column).trim().isEmpty()) {
                throw Api.fail("请完善认证资料");
            }
        }
        JSONObject s = setting(req.store(), u.id);
        for (String column : SETTING_COLUMNS) {
            s.put(column, req.param(column).trim());
        }
        s.put("status", 0);
        s.put("anchor_status", 0);
        return "提交成功，请等待审核";
    }

    private static Object getAnchorSetting(Req req) {
        return setting(req.store(), req.user().id).clone();
    }

    private static Object getAnchorWithdrawal(Req req) {
        req.user();
        JSONArray list = new JSONArray();
        for (String[] w : WITHDRAWALS) {
            list.add(Json.obj("diamond", w[0], "total", w[1]));
        }
        return list;
    }

    /** Takes count diamonds off the balance; the ledger row is the request the payout follows. */
    private static Object writeAnchorWithdrawal(Req req) {
        User u = req.user();
        String count = req.param("count");
        boolean offered = false;
        for (String[] w : WITHDRAWALS) {
            offered |= w[0].equals(count);
        }
        if (!offered) {
            throw Api.fail("请选择提现金额");
        }
        if (!u.spend(Integer.parseInt(count), "提现")) {
            throw Api.fail("钻石余额不足，无法提现");
        }
        return true;
    }

    /** submitType "1" starts taking call orders (verified anchors only), "2" stops. */
    private static Object startAnchorJob(Req req) {
        JSONObject s = setting(req.store(), req.user().id);
        switch (req.param("submitType")) {
            case "1":
                if (s.getIntValue("status") != 1) {
                    throw Api.fail("主播认证通过后才能接单");
                }
                s.put("anchor_status", 1);
                return "已开始接单";
            case "2":
                s.put("anchor_status", 0);
                return "已关闭接单";
            default:
                throw Api.fail("操作类型不正确");
        }
    }
}
