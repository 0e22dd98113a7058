// Stands in for the backend's sticker area (API.md 5.G): packs, packs in use, collected stickers.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** Pack ids count from 1; stickers of pack p are stored as preset/face/p-i.png. */
public final class FaceApi {

    private static final int PAGE_SIZE = 10;
    private static final int STICKERS_PER_PACK = 8;
    private static final String[] PACKS = {"圆圆脸", "心情日记", "萌萌哒"};
    private static final Color[] PACK_COLORS = {new Color(0xFFC83D), new Color(0x7AC8FF), new Color(0xFF8FB1)};

    private static final class State {
        /** Pack ids in use by user id, in the order turned on. */
        final Map<String, Set<String>> inUse = new HashMap<>();
        /** Collected stickers (collect_id, url, size) by user id. */
        final Map<String, List<JSONObject>> collect = new HashMap<>();
    }

    private static final Map<Store, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private FaceApi() {
    }

    static void register() {
        Api.register("cp-biz/get-face-templates", FaceApi::getFaceTemplates);
        Api.register("cp-biz/write-face-use", FaceApi::writeFaceUse);
        Api.register("cp-biz/get-face-use", FaceApi::getFaceUse);
        Api.register("cp-biz/get-face-list", FaceApi::getFaceList);
        Api.register("cp-biz/get-face-collect", FaceApi::getFaceCollect);
        Api.register("cp-biz/write-face-collect", FaceApi::writeFaceCollect);
        Api.register("cp-biz/write-face-collect-upload", FaceApi::writeFaceCollectUpload);
    }

    /** Draws each pack's stickers: a face in the pack's colour, eyes and mouth changing per sticker. */
    static void seed(Store store) {
        for (int p = 0; p < PACKS.length; p++) {
            for (int i = 0; i < STICKERS_PER_PACK; i++) {
                BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(PACK_COLORS[p]);
                g.fillOval(6, 6, 108, 108);
                g.setColor(new Color(0x333333));
                int eye = 8 + (i % 3) * 4;
                g.fillOval(38 - eye / 2, 45, eye, eye);
                g.fillOval(82 - eye / 2, 45, eye, eye);
                g.setStroke(new BasicStroke(5));
                int start = i % 2 == 0 ? 200 : 20;
                g.draw(new Arc2D.Double(35, i % 2 == 0 ? 55 : 80, 50, 30 + i * 2, start, 140, Arc2D.OPEN));
                g.dispose();
                store.files.put(stickerPath(p + 1, i + 1), png(img));
            }
        }
    }

    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String stickerPath(int pack, int i) {
        return SettingApi.PRESET + "face/" + pack + "-" + i + ".png";
    }

    private static State state(Store store) {
        return STATES.computeIfAbsent(store, s -> new State());
    }

    private static Set<String> inUse(Store store, User u) {
        return state(store).inUse.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }

    private static List<JSONObject> collect(Store store, User u) {
        return state(store).collect.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    /** The pack id of the param, or a refusal when no such pack exists. */
    private static int pack(Req req) {
        int id = PayApi.parseInt(req.param("face_id"));
        if (id < 1 || id > PACKS.length) {
            throw Api.fail("表情包不存在");
        }
        return id;
    }

    private static JSONArray stickers(Req req, int pack) {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= STICKERS_PER_PACK; i++) {
            list.add(Json.obj("id", pack + "-" + i, "face_id", String.valueOf(pack), "url", req.ossUrl(stickerPath(pack, i))));
        }
        return list;
    }

    private static Object getFaceTemplates(Req req) {
        Set<String> used = inUse(req.store(), req.user());
        int page = Math.max(1, PayApi.parseInt(req.param("page", "1")));
        JSONArray list = new JSONArray();
        for (int id = (page - 1) * PAGE_SIZE + 1; id <= Math.min(PACKS.length, page * PAGE_SIZE); id++) {
            list.add(Json.obj("id", String.valueOf(id), "title", PACKS[id - 1], "use_flag", used.contains(String.valueOf(id)),
                    "list", stickers(req, id)));
        }
        return Json.obj("list", list);
    }

    /** face_id turns a pack on; with delete_flag 1 it turns it off. */
    private static Object writeFaceUse(Req req) {
        Set<String> used = inUse(req.store(), req.user());
        String id = String.valueOf(pack(req));
        if (req.param("delete_flag").equals("1")) {
            used.remove(id);
        } else {
            used.add(id);
        }
        return true;
    }

    /** The packs the user has turned on (face_id, title, url of the first sticker), one chat keyboard page each. */
    private static Object getFaceUse(Req req) {
        JSONArray list = new JSONArray();
        for (String id : inUse(req.store(), req.user())) {
            int pack = Integer.parseInt(id);
            list.add(Json.obj("id", id, "face_id", id, "title", PACKS[pack - 1], "url", req.ossUrl(stickerPath(pack, 1))));
        }
        return list;
    }

    private static Object getFaceList(Req req) {
        req.user();
        return stickers(req, pack(req));
    }

    private static Object getFaceCollect(Req req) {
        return new JSONArray(new ArrayList<>(collect(req.store(), req.user())));
    }

    /** Deletes the user's collected sticker collect_id. */
    private static Object writeFaceCollect(Req req) {
        List<JSONObject> mine = collect(req.store(), req.user());
        String id = req.param("collect_id");
        if (!mine.removeIf(o -> o.getString("collect_id").equals(id))) {
            throw Api.fail("表情不存在");
        }
        return true;
    }

    private static Object writeFaceCollectUpload(Req req) {
        List<JSONObject> mine = collect(req.store(), req.user());
        String url = req.param("url").trim();
        if (url.isEmpty()) {
            throw Api.fail("请先上传表情图片");
        }
        for (JSONObject o : mine) {
            if (o.getString("url").equals(url)) {
                throw Api.fail("已添加过该表情");
            }
        }
        mine.add(Json.obj("collect_id", req.store().nextId(), "url", url, "size", req.param("size")));
        return true;
    }
}
