// Stands in for the backend's request context: merged query/form params and the session's user.
package stubserver;

import java.util.Map;

public final class Req {

    private final StubServer server;
    private final Map<String, String> params;
    private final String skey;

    Req(StubServer server, Map<String, String> params, String skey) {
        this.server = server;
        this.params = params;
        this.skey = skey;
    }

    /** The param's value, "" when absent. */
    public String param(String name) {
        return param(name, "");
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public Map<String, String> params() {
        return params;
    }

    /** The session's user, or null when the request carries no valid session cookie. */
    public User userOrNull() {
        return skey.isEmpty() ? null : store().userBySkey(skey);
    }

    /** The session's user; refuses the call when there is none. */
    public User user() {
        User u = userOrNull();
        if (u == null) {
            throw Api.fail("请先登录");
        }
        u.touch();
        return u;
    }

    public Store store() {
        return server.store();
    }

    public Push push() {
        return server.push();
    }

    /** The readable URL of a stored object path (as AliOssUtil reports it). */
    public String ossUrl(String path) {
        return server.ossUrl() + path;
    }
}
