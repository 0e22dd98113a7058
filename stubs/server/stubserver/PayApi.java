// Stands in for the backend's payments area (API.md 5.I): orders, diamond products, balance and bills.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * An order is made unpaid and stays so: the payment host never reports back to this server. Only
 * test code may settle one, through {@link #paid}.
 */
public final class PayApi {

    private static final int BILL_PAGE_SIZE = 20;
    /** Recharge packages: diamonds and their price in yuan. */
    private static final String[][] DIAMOND_PRODUCTS = {{"60", "6"}, {"300", "30"}, {"680", "68"},
            {"1280", "128"}, {"3280", "328"}, {"6480", "648"}};
    /** The first paid recharge adds this share of its diamonds (percent). */
    private static final int FIRST_CHARGE_BONUS = 20;
    private static final String RECHARGE = "充值";

    private static final class Order {
        final String uid;
        final String productId;
        boolean paid;

        Order(String uid, String productId) {
            this.uid = uid;
            this.productId = productId;
        }
    }

    private static final Map<Store, Map<String, Order>> ORDERS = Collections.synchronizedMap(new WeakHashMap<>());

    private PayApi() {
    }

    static void register() {
        Api.register("cp-pay/get-pay-order-info", PayApi::getPayOrderInfo);
        Api.register("cp-biz/get-cp-discount", PayApi::getCpDiscount);
        Api.register("cp-pay/get-diamond-product", PayApi::getDiamondProduct);
        Api.register("cp-pay/get-user-diamond", PayApi::getUserDiamond);
        Api.register("cp-live/get-user-bill-list", PayApi::getUserBillList);
    }

    private static Map<String, Order> orders(Store store) {
        return ORDERS.computeIfAbsent(store, s -> new HashMap<>());
    }

    private static Object getPayOrderInfo(Req req) {
        User u = req.user();
        String productId = req.param("product_id");
        String total = price(productId);
        if (total == null) {
            throw Api.fail("商品不存在");
        }
        String no = req.store().nextId();
        orders(req.store()).put(no, new Order(u.id, productId));
        String subject = vipTier(productId) != null ? "会员-" + productId : productId + "钻石";
        return "out_trade_no=" + no + "&product_id=" + productId + "&subject=" + subject + "&total_amount=" + total;
    }

    /** The price in yuan of a VIP tier (vip_price setting) or a diamond package; null when sold neither. */
    private static String price(String productId) {
        JSONObject tier = vipTier(productId);
        if (tier != null) {
            return tier.getString("total");
        }
        for (String[] p : DIAMOND_PRODUCTS) {
            if (p[0].equals(productId)) {
                return p[1];
            }
        }
        return null;
    }

    /** A tier of the vip_price setting; the "_super" ones are not sold, super membership here being permanent only. */
    private static JSONObject vipTier(String productId) {
        return productId.endsWith("_super") ? null : SettingApi.SETTINGS.get("vip_price").getJSONObject(productId);
    }

    /**
     * TEST CODE ONLY: settles the order named in orderInfo as the payment host would after a paid
     * answer. A VIP tier adds its months (forever makes a permanent member); a package adds its
     * diamonds, plus the bonus on the user's first recharge.
     */
    public static void paid(Store store, String orderInfo) {
        synchronized (store) {
            String no = orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1");
            Order order = orders(store).get(no);
            if (order == null || order.paid) {
                return;
            }
            order.paid = true;
            User u = store.user(order.uid);
            JSONObject tier = vipTier(order.productId);
            if (order.productId.equals("forever")) {
                u.superVip = true;
            } else if (tier != null) {
                long now = System.currentTimeMillis();
                u.vipUntil = Math.max(now, u.vipUntil) + TimeUnit.DAYS.toMillis(30L * tier.getIntValue("name"));
            } else {
                int diamonds = Integer.parseInt(order.productId);
                boolean first = !charged(u);
                income(u, diamonds, RECHARGE);
                if (first) {
                    income(u, diamonds * FIRST_CHARGE_BONUS / 100, "首充奖励");
                }
            }
        }
    }

    /** True once the user's ledger holds a paid recharge. */
    static boolean charged(User u) {
        for (JSONObject bill : u.bills) {
            if (bill.getString("from_text").equals(RECHARGE)) {
                return true;
            }
        }
        return false;
    }

    private static void income(User u, int amount, String text) {
        u.diamond += amount;
        u.bills.add(Json.obj("from_text", text, "create_time", Store.time(System.currentTimeMillis()),
                "bill_type", "1", "diamond", String.valueOf(amount)));
    }

    private static Object getCpDiscount(Req req) {
        return AccountApi.userInfo(req.user(), true);
    }

    private static Object getDiamondProduct(Req req) {
        req.user();
        JSONArray list = new JSONArray();
        for (String[] p : DIAMOND_PRODUCTS) {
            list.add(Json.obj("diamond", p[0], "total", p[1]));
        }
        return list;
    }

    private static Object getUserDiamond(Req req) {
        return String.valueOf(req.user().diamond);
    }

    /** Newest first, BILL_PAGE_SIZE a page. */
    private static Object getUserBillList(Req req) {
        User u = req.user();
        int page = Math.max(1, parseInt(req.param("page", "1")));
        List<JSONObject> bills = new ArrayList<>(u.bills);
        Collections.reverse(bills);
        int from = Math.min(bills.size(), (page - 1) * BILL_PAGE_SIZE);
        return Json.obj("list", bills.subList(from, Math.min(bills.size(), from + BILL_PAGE_SIZE)),
                "total_count", String.valueOf(bills.size()));
    }

    static int parseInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
