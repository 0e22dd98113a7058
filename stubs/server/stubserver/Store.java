// Stands in for the backend's database: users, sessions, SMS codes, chats, messages and stored files.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** All state of one server, in memory. Handlers run under this object's lock. */
public final class Store {

    /** Cookie name of the session, returned by login as skeyName. */
    public static final String SKEY_NAME = "skey";

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Every user by id, cancelled accounts included; test code may change their wallet and VIP. */
    public final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> bySkey = new HashMap<>();
    /** Latest valid login code per phone. */
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Chat> chats = new LinkedHashMap<>();
    /** say messages waiting for a user who was away, by recipient id. */
    final Map<String, List<JSONObject>> offline = new HashMap<>();
    /** Uploaded objects by their path under /oss/. */
    final Map<String, byte[]> files = new HashMap<>();

    private int lastUserId = 10000;
    private int lastId;
    private long lastMill;

    public static final class Chat {
        public final String id;
        public final String a;
        public final String b;
        public final long created = System.currentTimeMillis();
        /** Message rows in order (chat_id, message_id, from_uid, to_uid, content, type, size, local_id, last_time, last_time_mill). */
        public final List<JSONObject> messages = new ArrayList<>();

        Chat(String id, String a, String b) {
            this.id = id;
            this.a = a;
            this.b = b;
        }

        public boolean has(String uid) {
            return a.equals(uid) || b.equals(uid);
        }

        public String other(String uid) {
            return a.equals(uid) ? b : a;
        }
    }

    public User user(String id) {
        return users.get(id);
    }

    public User userByPhone(String phone) {
        return byPhone.get(phone);
    }

    User userBySkey(String skey) {
        return bySkey.get(skey);
    }

    User createUser(String phone) {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        StringBuilder skey = new StringBuilder();
        for (byte b : key) {
            skey.append(String.format("%02x", b));
        }
        User u = new User(String.valueOf(++lastUserId), phone, skey.toString());
        users.put(u.id, u);
        byPhone.put(phone, u);
        bySkey.put(u.skey, u);
        return u;
    }

    /** Ends the account: its session stops working and its phone signs up afresh. */
    void cancel(User u) {
        byPhone.remove(u.phone);
        bySkey.remove(u.skey);
        smsCodes.remove(u.phone);
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    public Chat chat(String id) {
        return chats.get(id);
    }

    /** The chat of the two users, opened on first use. */
    public Chat chatBetween(String uid, String another) {
        for (Chat c : chats.values()) {
            if (c.has(uid) && c.has(another)) {
                return c;
            }
        }
        Chat c = new Chat(nextId(), uid, another);
        chats.put(c.id, c);
        return c;
    }

    /** Keeps a message from one member of the chat to the other and returns its row. */
    public JSONObject addMessage(Chat chat, String fromUid, String content, String type, String size, String localId) {
        long mill = nextMill();
        JSONObject row = Json.obj("chat_id", chat.id, "message_id", nextId(), "from_uid", fromUid,
                "to_uid", chat.other(fromUid), "content", content, "type", type, "size", size,
                "local_id", localId, "last_time", time(mill), "last_time_mill", mill);
        chat.messages.add(row);
        return row;
    }

    /** A new id, unique across the store (chats, messages, pushed frames ...). */
    public String nextId() {
        return String.valueOf(++lastId);
    }

    /** The current time in millis, strictly above every value handed out before. */
    public long nextMill() {
        lastMill = Math.max(System.currentTimeMillis(), lastMill + 1);
        return lastMill;
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
