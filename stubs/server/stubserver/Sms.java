// Stands in for the SMS provider: login codes go to an outbox a run can read, and are printed.
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Sms {

    public static final int CODE_LENGTH = 6;

    private static final Map<String, String> OUTBOX = new ConcurrentHashMap<>();

    private Sms() {
    }

    static void send(String phone, String code) {
        OUTBOX.put(phone, code);
        System.out.println("[sms] " + phone + ": 验证码 " + code);
    }

    /** The last code sent to the phone by any server of this process, or null. */
    public static String lastCode(String phone) {
        return OUTBOX.get(phone);
    }
}
