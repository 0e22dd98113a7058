// Stands in for the backend's user row: profile columns, session key, tags, match setting and wallet.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Public fields are plain state on purpose: only test code may raise diamond, vipUntil or superVip
 * (no endpoint grants them), and later areas add their own columns to {@link #info}.
 */
public final class User {

    public final String id;
    public final String phone;
    public final String skey;
    public final long created = System.currentTimeMillis();
    public long updated = created;

    /** UserInfo string columns by their JSON name (name, avatar, sex, birthday, show_age_flag ...). */
    public final Map<String, String> info = new HashMap<>();
    /** CpMatchSetting columns (location_type, sex, start_age ... tags, be_hello_count). */
    public final Map<String, String> match = new HashMap<>();
    /** Device fields sent at login and by report-basic-info. */
    public final Map<String, String> device = new HashMap<>();
    /** Chosen tag ids, in the order sent. */
    public final List<String> tags = new ArrayList<>();
    /** Diamond ledger rows (LiveBill shape: from_text, create_time, bill_type, diamond). */
    public final List<JSONObject> bills = new ArrayList<>();

    public int diamond;
    /** Signed-in coins. */
    public int score;
    /** Paid tag changes left (write-user-tag-auth buys one). */
    public int tagCredits;
    /** Millis until which the plain membership lasts; 0 = never had one. */
    public long vipUntil;
    /** Permanent super membership. */
    public boolean superVip;
    /** Set once tags were saved from match settings; later tag changes cost diamonds. */
    public boolean tagsLocked;

    User(String id, String phone, String skey) {
        this.id = id;
        this.phone = phone;
        this.skey = skey;
    }

    /** The column's value, "" when unset. */
    public String get(String column) {
        String v = info.get(column);
        return v == null ? "" : v;
    }

    public boolean vip() {
        return vipUntil > System.currentTimeMillis();
    }

    /** True once sex and name are set, i.e. onboarding is over. */
    public boolean profileComplete() {
        return !get("sex").isEmpty() && !get("name").isEmpty();
    }

    /** Takes amount diamonds and writes a ledger row; false (nothing taken) when the balance is short. */
    public boolean spend(int amount, String text) {
        if (diamond < amount) {
            return false;
        }
        diamond -= amount;
        bills.add(Json.obj("from_text", text, "create_time", Store.time(System.currentTimeMillis()),
                "bill_type", "-1", "diamond", String.valueOf(amount)));
        return true;
    }

    void touch() {
        updated = System.currentTimeMillis();
    }
}
