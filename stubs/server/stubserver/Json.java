// Stands in for the backend's response writer: the {code, msg, data} envelope, never a null string.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class Json {

    private Json() {
    }

    static String envelope(int code, String msg, Object data) {
        JSONObject o = obj("code", code, "msg", msg);
        if (data != null) {
            o.put("data", data);
        }
        return JSON.toJSONString(o);
    }

    /** An ordered object from key, value, key, value ...; null values become "". */
    public static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.put((String) keyValues[i], v == null ? "" : v);
        }
        return o;
    }

    public static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }
}
