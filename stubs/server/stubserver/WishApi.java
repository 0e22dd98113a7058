// Stands in for the backend's wish bottles (API.md 5.D): make, list, claim (one claimer a wish), delete.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

public final class WishApi {

    private static final int MAX_LENGTH = 200;
    private static final int PAGE_SIZE = 10;

    private static final class Wish {
        final String id;
        final String owner;
        final String content;
        final long created = System.currentTimeMillis();
        String claimer = "";
        boolean deleted;

        Wish(String id, String owner, String content) {
            this.id = id;
            this.owner = owner;
            this.content = content;
        }
    }

    private static final Map<Store, List<Wish>> WISHES = Collections.synchronizedMap(new WeakHashMap<>());

    private WishApi() {
    }

    static void register() {
        Api.register("cp-chat/write-cp-bottle", WishApi::writeCpBottle);
        Api.register("cp-chat/get-match-bottle-list", WishApi::getMatchBottleList);
        Api.register("cp-chat/write-bottle-action", WishApi::writeBottleAction);
        Api.register("cp-chat/get-user-bottle-list", WishApi::getUserBottleList);
        Api.register("cp-chat/get-user-action-bottle-list", WishApi::getUserActionBottleList);
        Api.register("cp-chat/delete-user-bottle", WishApi::deleteUserBottle);
    }

    private static List<Wish> wishes(Store store) {
        return WISHES.computeIfAbsent(store, s -> new ArrayList<>());
    }

    private static Object writeCpBottle(Req req) {
        User u = req.user();
        String content = req.param("content").trim();
        if (content.isEmpty()) {
            throw Api.fail("心愿内容不能为空");
        }
        if (content.length() > MAX_LENGTH) {
            throw Api.fail("心愿最多" + MAX_LENGTH + "个字");
        }
        Wish w = new Wish(req.store().nextId(), u.id, content);
        wishes(req.store()).add(w);
        return w.id;
    }

    /** Others' live wishes I have not claimed, newest first; has_get tells that someone claimed it. */
    private static Object getMatchBottleList(Req req) {
        User me = req.user();
        return page(req, w -> !w.owner.equals(me.id) && !w.claimer.equals(me.id) && active(req.store(), w.owner));
    }

    private static Object writeBottleAction(Req req) {
        User me = req.user();
        Wish w = find(req, req.param("bottle_id"));
        if (w == null) {
            throw Api.fail("心愿不存在或已删除");
        }
        if (w.owner.equals(me.id)) {
            throw Api.fail("不能领取自己的心愿");
        }
        if (!w.claimer.isEmpty()) {
            throw Api.fail(w.claimer.equals(me.id) ? "你已经领取过这个心愿了" : "这个心愿已经被别人领取了");
        }
        w.claimer = me.id;
        return true;
    }

    private static Object getUserBottleList(Req req) {
        User me = req.user();
        return Json.obj("list", page(req, w -> w.owner.equals(me.id)), "total_count", count(req, w -> w.owner.equals(me.id)));
    }

    private static Object getUserActionBottleList(Req req) {
        User me = req.user();
        return Json.obj("list", page(req, w -> w.claimer.equals(me.id)), "total_count", count(req, w -> w.claimer.equals(me.id)));
    }

    private static Object deleteUserBottle(Req req) {
        User me = req.user();
        Wish w = find(req, req.param("bottle_id"));
        if (w == null || !w.owner.equals(me.id)) {
            throw Api.fail("心愿不存在或已删除");
        }
        w.deleted = true;
        return true;
    }

    private static boolean active(Store store, String uid) {
        User u = store.user(uid);
        return store.userByPhone(u.phone) == u;
    }

    private static Wish find(Req req, String id) {
        for (Wish w : wishes(req.store())) {
            if (w.id.equals(id) && !w.deleted) {
                return w;
            }
        }
        return null;
    }

    private static String count(Req req, Predicate<Wish> which) {
        return String.valueOf(wishes(req.store()).stream().filter(w -> !w.deleted && which.test(w)).count());
    }

    /** The CpBottle rows of the requested page (1-based), newest first. */
    private static JSONArray page(Req req, Predicate<Wish> which) {
        int page = req.param("page").matches("\\d+") ? Math.max(1, Integer.parseInt(req.param("page"))) : 1;
        int size = req.param("page_size").matches("\\d+") ? Math.max(1, Integer.parseInt(req.param("page_size"))) : PAGE_SIZE;
        List<Wish> all = wishes(req.store());
        JSONArray rows = new JSONArray();
        int skip = (page - 1) * size;
        for (int i = all.size() - 1; i >= 0 && rows.size() < size; i--) {
            Wish w = all.get(i);
            if (w.deleted || !which.test(w)) {
                continue;
            }
            if (skip > 0) {
                skip--;
                continue;
            }
            User owner = req.store().user(w.owner);
            JSONObject user = Json.obj("id", owner.id, "name", owner.get("name"), "avatar", owner.get("avatar"),
                    "sex", owner.get("sex"));
            rows.add(Json.obj("id", w.id, "bottle_id", w.id, "content", w.content, "create_time", Store.time(w.created),
                    "has_get", !w.claimer.isEmpty(), "user", user));
        }
        return rows;
    }
}
