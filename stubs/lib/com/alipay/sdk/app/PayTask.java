// Stand-in for the Alipay SDK's PayTask (payment host, not rebuilt): every payment ends unpaid, as cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class PayTask {
    /**
     * Turns orderInfo into the result map. It stays the unpaid answer in the app: only test code
     * may replace it, to drive the paid path.
     */
    public static volatile Function<String, Map<String, String>> answer = PayTask::unpaid;

    public PayTask(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("PayTask needs an activity");
        }
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        return answer.apply(orderInfo);
    }

    private static Map<String, String> unpaid(String orderInfo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
