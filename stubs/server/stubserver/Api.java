// Stands in for the backend's request router: maps each /api/<path> to the handler of its area.
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Api {

    /** Code every refusal uses unless API.md gives the path its own (10000 VIP, 10001 quota, ...). */
    public static final int REFUSED = 1;
    public static final int VIP_REQUIRED = 10000;

    public interface Handler {
        /** Returns the envelope's data (null leaves it out); throws {@link Fail} to refuse. */
        Object handle(Req req);
    }

    /** A refusal: the envelope carries this code and msg, and data if the caller needs it well-formed. */
    public static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        public Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();

    private Api() {
    }

    public static void register(String path, Handler handler) {
        HANDLERS.put(path, handler);
    }

    public static Fail fail(int code, String msg) {
        return new Fail(code, msg, null);
    }

    public static Fail fail(String msg) {
        return new Fail(REFUSED, msg, null);
    }

    static String call(String path, Req req) {
        Handler handler = HANDLERS.get(path);
        if (handler == null) {
            return Json.envelope(REFUSED, "接口不存在: " + path, null);
        }
        try {
            Object data;
            synchronized (req.store()) {
                data = handler.handle(req);
            }
            return Json.envelope(0, "", data);
        } catch (Fail f) {
            return Json.envelope(f.code, f.getMessage(), f.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Json.envelope(REFUSED, "服务器错误: " + e, null);
        }
    }
}
